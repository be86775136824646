package timing

import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: a clock source whose product is only the kind it is built with. */
class ClockSource(kind: Int) : PlainProvider({ kind })
