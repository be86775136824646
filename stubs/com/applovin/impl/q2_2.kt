/* A plain stand-in, not the real code: the AppLovin part that takes an ad (v4_2). */
package com.applovin.impl

/** An ad. */
class v4_2

/** Keeps the last ad handed to it. */
class q2_2 {
    var ad: v4_2? = null

    companion object {
        fun t(q: q2_2, ad: v4_2) {
            q.ad = ad
        }
    }
}
