package runtime

import inject.DependencyProvider
import provider.ValueProvider

/**
 * Base of the plain parts that stand for the transport runtime, a pipeline delivering events to a
 * server, which is not rebuilt: the product is just the list of what its parts give, read on each call.
 */
open class PlainProvider(private vararg val parts: () -> Any?) : DependencyProvider<List<Any?>>, ValueProvider<List<Any?>> {
    constructor(vararg providers: DependencyProvider<*>) : this(*Array<() -> Any?>(providers.size) { providers[it]::get })

    override fun get(): List<Any?> = parts.map { it() }

    override fun provide(): List<Any?> = get()
}
