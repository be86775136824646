package transport

import inject.DependencyProvider
import runtime.PlainProvider

/** The transport runtime itself, which is not rebuilt: a plain provider whose product is the list of its scheduler, uploader and initializer. */
class RuntimeFactory(vararg parts: DependencyProvider<*>) : PlainProvider(*parts)
