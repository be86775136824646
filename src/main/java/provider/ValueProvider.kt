package provider

/** Hands out a value on each provide(). */
interface ValueProvider<T> {
    fun provide(): T
}
