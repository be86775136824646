package omid

import device.OutputStatus

/** The output device status of a connected TV, set by whoever detects it; UNKNOWN until then. */
object DeviceState {
    var outputDeviceStatus = OutputStatus.UNKNOWN
}
