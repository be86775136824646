package di

import inject.DependencyProvider

/** Wraps a provider so that it builds its product once and then gives that same instance. */
object CachedProvider {
    fun <T> of(source: DependencyProvider<T>): DependencyProvider<T> {
        val value = lazy(source::get)
        return object : DependencyProvider<T> {
            override fun get(): T = value.value
        }
    }
}
