package connector

import android.os.Bundle

/** Logs an analytics event with its origin, name and parameters. */
fun interface EventConnector {
    fun logEvent(origin: String, name: String, params: Bundle?)
}
