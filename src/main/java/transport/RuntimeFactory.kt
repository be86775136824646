package transport

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product (the runtime) is what its three factories give. */
class RuntimeFactory(scheduler: DependencyProvider<*>, uploader: DependencyProvider<*>, initializer: DependencyProvider<*>) :
    PlainProvider(scheduler, uploader, initializer)
