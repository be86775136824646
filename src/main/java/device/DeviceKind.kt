package device

/** The kind of device, from its UI mode. */
enum class DeviceKind { MOBILE, CTV, OTHER }
