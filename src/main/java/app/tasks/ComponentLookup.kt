package app.tasks

/** Finds components by their key. */
fun interface ComponentLookup {
    fun get(key: QualifiedKey): Any?
}
