/* A plain stand-in, not the real code: the Vungle ad that is told of its impression. */
package com.vungle.ads

import android.view.View

/** Keeps the view of its last impression. */
class k0_2 {
    var view: View? = null

    companion object {
        fun a(ad: k0_2, view: View) {
            ad.view = view
        }
    }
}
