package upload

import com.applovin.impl.v4_2

/** Told of an ad. */
fun interface AdCallback {
    fun onAd(ad: v4_2)
}
