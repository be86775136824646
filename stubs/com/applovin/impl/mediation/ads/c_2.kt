// A plain stand-in for a part of an outside ad SDK, not the real one: it only keeps its owner.
package com.applovin.impl.mediation.ads

class c_2(val owner: Any?)
