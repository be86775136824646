package permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks for permissions through the activity-result API, so it must be made before the activity
 * starts, and reports whether all were granted.
 */
class PermissionsRequester(activity: ComponentActivity, private val permissions: Array<String>) {
    private var onResult: (Boolean) -> Unit = {}

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onResult(it.values.all { granted -> granted })
    }

    fun request(onGranted: () -> Unit, onDenied: () -> Unit) {
        onResult = { if (it) onGranted() else onDenied() }
        launcher.launch(permissions)
    }
}
