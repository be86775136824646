package scheduling

import inject.DependencyProvider
import runtime.PlainProvider

/** Plain part of the transport runtime, not rebuilt: its product (the scheduler) is what its providers give. */
class SchedulerFactory(
    executor: DependencyProvider<*>, backendRegistry: DependencyProvider<*>, workScheduler: DependencyProvider<*>,
    eventStore: DependencyProvider<*>, guard: DependencyProvider<*>
) : PlainProvider(executor, backendRegistry, workScheduler, eventStore, guard)
