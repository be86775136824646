package upload

import inject.DependencyProvider
import runtime.PlainProvider

/** The transport runtime's initializer, which is not rebuilt: a plain provider whose product is the list of what it is handed, read. */
class InitializerFactory(vararg parts: DependencyProvider<*>) : PlainProvider(*parts)
