package device

/** The kind of device, as its UI mode tells it. */
enum class DeviceKind { MOBILE, CTV, OTHER }
