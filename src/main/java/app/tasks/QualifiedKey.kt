package app.tasks

/** A component's key: its type under a qualifier annotation. */
data class QualifiedKey(val qualifier: Class<out Annotation>, val type: Class<*>)
