package app.analytics

import inject.DependencyProvider
import runtime.PlainProvider

/** A transport runtime part, which is not rebuilt: a plain provider whose product is the list of the value it is handed and its kind. */
class SwitchingProvider(source: DependencyProvider<*>, kind: Int) : PlainProvider(source, kind)
