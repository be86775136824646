package scheduling

import inject.DependencyProvider
import provider.ValueProvider

/**
 * A transport runtime part, which is not rebuilt: a plain provider whose product is the list of
 * the three values it is handed, each read through provide() where it is a ValueProvider, else
 * through get().
 */
class TripleFactory(private vararg val parts: Any) : DependencyProvider<List<Any?>>, ValueProvider<List<Any?>> {
    override fun get() = parts.map { if (it is ValueProvider<*>) it.provide() else (it as DependencyProvider<*>).get() }

    override fun provide() = get()
}
