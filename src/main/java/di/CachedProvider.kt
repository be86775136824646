package di

import inject.DependencyProvider

/** Wraps a provider so that its value is built on the first get() and then shared. */
object CachedProvider {
    fun <T> of(source: DependencyProvider<T>): DependencyProvider<T> {
        val value = lazy(source::get)
        return object : DependencyProvider<T> {
            override fun get() = value.value
        }
    }
}
