package device

/** Whether a connected TV's output device is known. */
enum class OutputStatus { UNKNOWN, NOT_DETECTED }
