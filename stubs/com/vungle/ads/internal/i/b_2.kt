/* A plain stand-in, not the real code: Vungle's impression listener. */
package com.vungle.ads.internal.i

import android.view.View

interface b_2 {
    fun onImpression(view: View)
}
