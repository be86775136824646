// A plain stand-in for an outside SDK part, not the real one: a schedule callback that ignores the outcome.
package com.google.android.gms.internal.ads

class a_2 : (Exception?) -> Unit {
    override fun invoke(error: Exception?) {}
}
