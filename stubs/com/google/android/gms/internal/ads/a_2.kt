// A plain stand-in for a part of an outside SDK, not the real one: a callback with nothing to do.
package com.google.android.gms.internal.ads

class a_2
