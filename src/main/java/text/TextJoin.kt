package text

/** Joins values into one string. */
object TextJoin {
    fun join(vararg parts: Any?): String = parts.joinToString("")
}
