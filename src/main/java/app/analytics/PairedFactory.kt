package app.analytics

import inject.DependencyProvider
import runtime.PlainProvider

/** A transport runtime part, which is not rebuilt: a plain provider whose product is the list of its kind and the two values it is handed. */
class PairedFactory(kind: Int, first: DependencyProvider<*>, second: DependencyProvider<*>) : PlainProvider(kind, first, second)
