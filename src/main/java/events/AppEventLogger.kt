package events

import android.os.Bundle

/** Logs an app event with its parameters. */
interface AppEventLogger {
    fun logAppEvent(bundle: Bundle?)
}
