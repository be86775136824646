package util

import android.app.Activity
import android.content.Intent
import permissions.PermissionsRequester

/**
 * What a launch with Intent.ACTION_RUN adds: the permission request, and closing the screen when
 * playback is stopped at once.
 */
object RunActionHelper {
    @Suppress("UNUSED_PARAMETER")
    fun handle(activity: Activity, requester: PermissionsRequester, onGranted: () -> Unit, onDenied: () -> Unit) =
        requester.request(onGranted, onDenied)

    fun onStoppedInstantly(activity: Activity) {
        if (activity.intent?.action == Intent.ACTION_RUN) activity.finish()
    }
}
