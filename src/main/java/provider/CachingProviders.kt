package provider

/** Wraps value providers so that each resolves once. */
object CachingProviders {
    fun <T> cached(source: ValueProvider<T>): ValueProvider<T> {
        val value = lazy(source::provide)
        return ValueProvider { value.value }
    }
}
