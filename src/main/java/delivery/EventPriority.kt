package delivery

/** How urgently a transport sends an event. */
enum class EventPriority { DEFAULT }
