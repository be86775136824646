package deferred

/** A value that is made available later, read through get(). */
fun interface DeferredValue<T> {
    fun get(): T
}
