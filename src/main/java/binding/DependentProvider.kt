package binding

import provider.ValueProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product is what its two providers give. */
class DependentProvider(first: ValueProvider<*>, second: ValueProvider<*>) : PlainProvider(first::provide, second::provide)
