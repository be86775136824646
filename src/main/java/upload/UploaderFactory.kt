package upload

import inject.DependencyProvider
import runtime.PlainProvider

/** The transport runtime's uploader, which is not rebuilt: a plain provider whose product is the list of what it is handed, read. */
class UploaderFactory(vararg parts: DependencyProvider<*>) : PlainProvider(*parts)
