package delivery

/** An event as a transport schedules it: its payload, its priority and an optional code. */
data class TransportEvent(val payload: Any?, val priority: EventPriority, val code: Int?)
