package omid

import device.OutputStatus

/** The last known status of the device's output device. */
object DeviceState {
    var outputDeviceStatus: OutputStatus = OutputStatus.UNKNOWN
}
