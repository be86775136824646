package text

/** Joins the text of each part, with nothing between them. */
object TextJoin {
    fun join(vararg parts: Any?) = parts.joinToString("")
}
