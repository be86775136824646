package sessions

/** An app quality session event to be sent. */
class SessionEvent
