/* A plain stand-in, not the real code: Remote Config's registrar, looking up a component. */
package com.google.firebase.remoteconfig

import app.tasks.ComponentLookup
import app.tasks.QualifiedKey

object RemoteConfigRegistrar {
    fun a(key: QualifiedKey, container: ComponentLookup) = container.get(key)
}
