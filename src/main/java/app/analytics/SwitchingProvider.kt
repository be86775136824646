package app.analytics

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product is its source's value and its index. */
class SwitchingProvider(source: DependencyProvider<*>, index: Int) : PlainProvider(source::get, { index })
