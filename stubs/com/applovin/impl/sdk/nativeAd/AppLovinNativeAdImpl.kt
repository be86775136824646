/* A plain stand-in, not the real code: the AppLovin native ad's hand-off of an ad to a callback. */
package com.applovin.impl.sdk.nativeAd

import com.applovin.impl.v4_2
import upload.AdCallback

object AppLovinNativeAdImpl {
    fun v(callback: AdCallback, ad: v4_2) = callback.onAd(ad)
}
