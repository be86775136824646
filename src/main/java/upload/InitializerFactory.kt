package upload

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product (the initializer) is what its providers give. */
class InitializerFactory(
    executor: DependencyProvider<*>, eventStore: DependencyProvider<*>, workScheduler: DependencyProvider<*>,
    guard: DependencyProvider<*>
) : PlainProvider(executor, eventStore, workScheduler, guard)
