package scheduling

import inject.DependencyProvider
import provider.ValueProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product is what its three providers give. */
class TripleFactory : PlainProvider {
    constructor(first: ValueProvider<*>, second: ValueProvider<*>, third: ValueProvider<*>) :
        super(first::provide, second::provide, third::provide)

    constructor(first: DependencyProvider<*>, second: DependencyProvider<*>, third: DependencyProvider<*>) :
        super(first, second, third)
}
