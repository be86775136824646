package provider

/** Gives a value on request. */
fun interface ValueProvider<T> {
    fun provide(): T
}
