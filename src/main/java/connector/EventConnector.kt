package connector

import android.os.Bundle

/** Takes analytics events, each with its origin, name and parameters. */
fun interface EventConnector {
    fun logEvent(origin: String, name: String, params: Bundle?)
}
