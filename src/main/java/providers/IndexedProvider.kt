package providers

import provider.ValueProvider

/** A transport runtime part, which is not rebuilt: a plain provider whose product is its source's value with the index it is handed. */
class IndexedProvider(private val source: ValueProvider<*>, private val index: Int) : ValueProvider<List<Any?>> {
    override fun provide() = listOf(source.provide(), index)
}
