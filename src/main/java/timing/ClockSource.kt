package timing

import runtime.PlainProvider

/** The transport runtime's clock, which is not rebuilt: a plain provider whose product is the list of the kind it is handed. */
class ClockSource(kind: Int) : PlainProvider(kind)
