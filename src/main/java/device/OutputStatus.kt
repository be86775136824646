package device

/** Whether a device's output device is detected. */
enum class OutputStatus { UNKNOWN, NOT_DETECTED }
