package deferred

/** A value that is made available later and read with get(). */
fun interface DeferredValue<T> {
    fun get(): T
}
