/* A plain stand-in, not the real code: the AppMetrica location part that takes a LocationManager. */
package io.appmetrica.analytics.location.impl

import android.location.LocationManager

/** Keeps the last LocationManager handed to it. */
class r_2 {
    var manager: LocationManager? = null

    companion object {
        fun a(r: r_2, manager: LocationManager) {
            r.manager = manager
        }
    }
}
