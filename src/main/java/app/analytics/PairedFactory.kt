package app.analytics

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product is its index and its two providers' values. */
class PairedFactory(index: Int, first: DependencyProvider<*>, second: DependencyProvider<*>) :
    PlainProvider({ index }, first::get, second::get)
