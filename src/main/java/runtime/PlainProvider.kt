package runtime

import inject.DependencyProvider

/**
 * Base of the transport runtime's parts, which stand for a pipeline that delivers events to a
 * server and is not rebuilt: a part's product is the list of what it was handed, each provider
 * among it read through get().
 */
open class PlainProvider(private vararg val parts: Any?) : DependencyProvider<List<Any?>> {
    override fun get() = parts.map { if (it is DependencyProvider<*>) it.get() else it }
}
