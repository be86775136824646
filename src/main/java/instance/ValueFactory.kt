package instance

import inject.DependencyProvider

/** Gives the one value that it is built with. */
class ValueFactory<T>(private val value: T) : DependencyProvider<T> {
    override fun get(): T = value
}
