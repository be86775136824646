package events

import android.os.Bundle

/** Logs the app's own analytics events. */
interface AppEventLogger {
    fun logAppEvent(bundle: Bundle?)
}
