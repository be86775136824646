// A plain stand-in for an outside SDK part, not the real one: it turns an event into the bytes of its text.
package com.applovin.impl.mediation.ads

class c_2(@JvmField val logger: Any?) : (Any?) -> ByteArray {
    override fun invoke(event: Any?) = event.toString().toByteArray()
}
