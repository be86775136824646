package env

import android.app.UiModeManager

/** The device's UI mode service, set by whoever starts the measurement; null until then. */
object DeviceInfo {
    var uiModeManager: UiModeManager? = null
}
