package sessions

/** An app session event, as it is sent to the sessions transport. */
class SessionEvent
