package delivery

/** The priority with which a transport event is delivered. */
enum class EventPriority { DEFAULT }
