package env

/** Registry of the listeners for app update status. */
class UpdateListenerRegistry
