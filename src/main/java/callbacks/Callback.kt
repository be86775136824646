package callbacks

/** Takes a value. */
fun interface Callback {
    fun invoke(value: Any?)
}
