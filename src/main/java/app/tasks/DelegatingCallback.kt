/*
 * Adapts one target object to many callback interfaces, with kind choosing the branch where an
 * interface has more than one. Each method casts target to the type its interface needs, so an
 * instance works only through the interface it was built for. The task continuation either copies
 * a task's outcome into a completion source or turns a messaging registration bundle into a token
 * or an IOException.
 */
package app.tasks

import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import callbacks.Callback
import com.applovin.impl.q2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v4_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.vungle.ads.k0_2
import inject.DependencyProvider
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.location.impl.r_2
import metrics.HistogramReporter
import upload.AdCallback
import util.ValueConsumer
import java.io.IOException

class DelegatingCallback(@JvmField val target: Any?, @JvmField val kind: Int) : ComponentCreator<Any?>, Continuation<Any?, Any?>,
    ValueConsumer<Any?>, com.vungle.ads.internal.i.b_2, DependencyProvider<Any?>, FunctionWithThrowable<Any?, Any?> {

    /**
     * Both branches invoke the same Callback with the value.
     */
    override fun accept(value: Any?) {
        when (kind) {
            2 -> {
                (target as Callback).invoke(value)
                return
            }
            else -> {
                (target as Callback).invoke(value)
                return
            }
        }
    }

    /**
     * Kinds 4 and 5 pass target and input to static helpers; any other kind treats input as a
     * LocationManager.
     */
    override fun apply(input: Any?): Any? {
        return when (kind) {
            4 -> q2_2.t(target as q2_2, input as v4_2)
            5 -> AppLovinNativeAdImpl.v(target as AdCallback, input as v4_2)
            else -> r_2.a(target as r_2, input as LocationManager)
        }
    }

    /**
     * Kind 0 returns target itself; any other kind passes target as a QualifiedKey, together with
     * the container, to the registrar.
     */
    override fun resolve(container: ComponentLookup): Any? {
        return when (kind) {
            0 -> target
            else -> RemoteConfigRegistrar.a(target as QualifiedKey, container)
        }
    }

    override fun get(): Any? {
        return target as HistogramReporter
    }

    override fun onImpression(view: View) {
        k0_2.a(target as k0_2, view)
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            // trySetResult and trySetException leave an already completed source unchanged, and a
            // failed task without an exception, such as a cancelled one, leaves the source
            // pending.
            1 -> {
                val source = target as TaskCompletionSource<Any?>
                if (task.isSuccessful) {
                    source.trySetResult(task.result)
                } else {
                    val exception = task.exception
                    if (exception != null) {
                        source.trySetException(exception)
                    }
                }
                return null
            }
            else -> {
                // getResult rethrows an IOException failure directly, and a null bundle counts as
                // an unavailable service.
                val result = task.getResult(IOException::class.java) as Bundle?
                if (result == null) {
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
                // The token comes from registration_id, then from unregistered; if neither is
                // present, an error of RST becomes INSTANCE_ID_RESET, any other error string is
                // thrown as given, and a bundle with none of these keys is logged and treated as
                // unavailable.
                var token = result.getString("registration_id")
                if (token == null) {
                    token = result.getString("unregistered")
                    if (token == null) {
                        val error = result.getString("error")
                        if ("RST" == error) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (error != null) {
                            throw IOException(error)
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + result, Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                return token
            }
        }
    }
}
