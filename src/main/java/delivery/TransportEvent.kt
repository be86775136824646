package delivery

/** An event handed to a transport: its payload, priority and optional product data. */
class TransportEvent(val payload: Any?, val priority: EventPriority, val productData: Any?)
