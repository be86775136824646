package scheduling

import inject.DependencyProvider
import runtime.PlainProvider

/** The transport runtime's scheduler, which is not rebuilt: a plain provider whose product is the list of what it is handed, read. */
class SchedulerFactory(vararg parts: DependencyProvider<*>) : PlainProvider(*parts)
