package provider

/** Wraps a provider so that its value is built on the first provide() and then shared. */
object CachingProviders {
    fun <T> cached(source: ValueProvider<T>): ValueProvider<T> {
        val value = lazy(source::provide)
        return object : ValueProvider<T> {
            override fun provide() = value.value
        }
    }
}
