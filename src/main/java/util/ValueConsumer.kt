package util

/** Takes a value. */
interface ValueConsumer<T> {
    fun accept(value: T)
}
