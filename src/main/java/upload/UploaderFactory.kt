package upload

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product (the uploader) is what its providers give. */
class UploaderFactory(
    context: DependencyProvider<*>, backendRegistry: DependencyProvider<*>, eventStore: DependencyProvider<*>,
    workScheduler: DependencyProvider<*>, executor: DependencyProvider<*>, guard: DependencyProvider<*>,
    clientHealth: DependencyProvider<*>
) : PlainProvider(context, backendRegistry, eventStore, workScheduler, executor, guard, clientHealth)
