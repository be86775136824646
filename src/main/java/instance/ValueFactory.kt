package instance

import inject.DependencyProvider

/** Provides the one value it was built with. */
class ValueFactory<T>(private val value: T) : DependencyProvider<T> {
    override fun get() = value
}
