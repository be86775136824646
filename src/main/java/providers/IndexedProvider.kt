package providers

import provider.ValueProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product is its source's value and its index. */
class IndexedProvider(source: ValueProvider<*>, index: Int) : PlainProvider(source::provide, { index })
