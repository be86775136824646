package env

/** The registry of listeners to app update states. */
class UpdateListenerRegistry
