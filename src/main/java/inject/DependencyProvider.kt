package inject

/**
 * Hands out a value on each get(); whether it is new or shared is up to the implementation.
 */
interface DependencyProvider<T> {
    fun get(): T
}
