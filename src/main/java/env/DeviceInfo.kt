package env

import android.app.UiModeManager

/** The device's UiModeManager, set by whoever knows the Context; null until then. */
object DeviceInfo {
    var uiModeManager: UiModeManager? = null
}
