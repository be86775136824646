package binding

import provider.ValueProvider

/** A transport runtime part, which is not rebuilt: a plain provider whose product is the values of the two providers it is handed. */
class DependentProvider(private val first: ValueProvider<*>, private val second: ValueProvider<*>) : ValueProvider<List<Any?>> {
    override fun provide() = listOf(first.provide(), second.provide())
}
