/*
 * Serves as one multipurpose class whose behaviour depends on the integer kind fixed at
 * construction and on the object stored in target. Each constructor fills target with a holder, a
 * database, a manifest metadata bundle, a collection or a chain of cached providers. Most methods
 * cast target back to the type they expect, so a method works only on an instance built with a
 * matching target. The methods cover event logging, output device reporting, inset handling for a
 * content view, wiring a transport runtime component, reading a sessions flag, scheduling session
 * events, map lookup and provider values.
 */
package app.analytics

import android.app.UiModeManager
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.work.impl.WorkDatabase
import appcompat.CompatDelegate
import binding.DependentProvider
import collection.ArrayBackedMap
import compat.ContextColors
import connector.EventConnector
import deferred.DeferredValue
import delivery.EventPriority
import delivery.PayloadEncoding
import delivery.TransportEvent
import delivery.TransportSource
import device.DeviceKind
import device.OutputStatus
import di.CachedProvider
import di.ProvidedFactory
import entries.StoredEntry
import env.DeviceInfo
import env.UpdateListenerRegistry
import events.AppEventLogger
import holder.ValueHolder
import inject.DependencyProvider
import instance.ValueFactory
import lookup.EntryLookup
import omid.DeviceState
import omid.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import provider.CachingProviders
import provider.ValueProvider
import providers.IndexedProvider
import registry.Entry
import runtime.ExecutorModule
import runtime.RuntimeComponent
import scheduling.SchedulerFactory
import scheduling.TripleFactory
import sessions.SessionEvent
import text.TextJoin
import timing.ClockSource
import transport.RuntimeFactory
import upload.InitializerFactory
import upload.UploaderFactory
import viewcompat.InsetsSnapshot
import viewcompat.ViewSupport
import viewcompat.WindowInsetsListener
import widget.SystemWindowsUtils
import java.lang.reflect.Method
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.WeakHashMap
import java.util.concurrent.Executor

class SwitchingFactory : ProvidedFactory<Any?>, AppEventLogger, WindowInsetsListener, ValueProvider<Any?>, EntryLookup {
    /**
     * Selects the branch in provide and the collection type in the kind-only constructor; the
     * other methods rely only on the type of target.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the object each method casts to; a null target makes the non-null casts throw, and
     * buildComponent reports it with an IllegalStateException.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so it must be assigned through the public field before any method that
     * casts it.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(holder: ValueHolder) {
        kind = 10
        // Kind 9 has no branch in provide, so this instance falls to the else branch and returns
        // the holder's value as a Context.
        val contextProvider = SwitchingFactory(holder, 9)
        val first: ValueProvider<*> = CachingProviders.cached(IndexedProvider(contextProvider, 5))
        val second: ValueProvider<*> = CachingProviders.cached(DependentProvider(contextProvider, first))
        // Kind 8 makes provide unwrap contextProvider's target to reach the holder, so this stage
        // depends on contextProvider being built from a ValueHolder.
        val registryProvider: ValueProvider<*> = CachingProviders.cached(SwitchingFactory(contextProvider, 8))
        val combined: ValueProvider<*> = CachingProviders.cached(TripleFactory(second, registryProvider, contextProvider))
        // The final stage wraps the combined triple, so target ends as a cached IndexedProvider
        // with index 4.
        target = CachingProviders.cached(IndexedProvider(combined, 4))
    }

    /**
     * Kind 11 gives an ArrayBackedMap, which get(key) requires; kind 15 gives a WeakHashMap; any
     * other kind, for example 3, gives a LinkedHashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            11 -> ArrayBackedMap<Any?, Any?>()
            15 -> WeakHashMap<Any?, Any?>()
            else -> LinkedHashSet<Any?>()
        }
    }

    constructor(workDatabase: WorkDatabase) {
        kind = 6
        target = workDatabase
    }

    constructor(context: Context) {
        kind = 13
        // getApplicationInfo throws NameNotFoundException if the package cannot be found; an
        // absent metadata bundle becomes Bundle.EMPTY, so isSessionsEnabled can read it without a
        // null check.
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        target = applicationInfo.metaData ?: Bundle.EMPTY
    }

    /**
     * Requires an EventConnector target and forwards the bundle with the fixed strings clx and _ae
     * as the first two arguments.
     */
    override fun logAppEvent(bundle: Bundle?) {
        (target as EventConnector).logEvent("clx", "_ae", bundle)
    }

    /**
     * Builds a state object of four zeros and adds noOutputDevice, which is true only in
     * television UI mode with DeviceState reporting NOT_DETECTED; for example a phone in normal
     * mode maps to MOBILE, its status becomes UNKNOWN and the flag stays false.
     */
    fun getOutputDeviceInfo(view: View?): JSONObject {
        var noOutputDevice = false
        val stateObject = JsonUtils.createStateObject(0, 0, 0, 0)
        val uiModeManager: UiModeManager? = DeviceInfo.uiModeManager
        val deviceKind = if (uiModeManager != null) {
            when (uiModeManager.currentModeType) {
                Configuration.UI_MODE_TYPE_NORMAL -> DeviceKind.MOBILE
                Configuration.UI_MODE_TYPE_TELEVISION -> DeviceKind.CTV
                else -> DeviceKind.OTHER
            }
        } else {
            // Without a UiModeManager the device counts as OTHER, so the flag is false.
            DeviceKind.OTHER
        }
        // Only connected TV devices report a real output device status.
        val outputDeviceStatus = if (deviceKind != DeviceKind.CTV) OutputStatus.UNKNOWN else DeviceState.outputDeviceStatus
        when (outputDeviceStatus) {
            OutputStatus.NOT_DETECTED -> noOutputDevice = true
            else -> {}
        }
        try {
            stateObject.put("noOutputDevice", noOutputDevice)
            return stateObject
        } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error with setting output device status", e)
            return stateObject
        }
    }

    /**
     * Gives marginView margins that keep it clear of the system insets as the content root
     * computes them, adds or resizes a guard view over the top band, and hands the view a zero top
     * inset when a guard exists outside overlay mode.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        val originalTop = insets.systemTop()
        val delegate = target as CompatDelegate
        val context: Context = delegate.context
        var newTop = insets.systemTop()
        val marginView: View? = delegate.marginView
        val showGuard: Boolean
        // Only a marginView with margin layout params is adjusted; otherwise showGuard is false
        // and the guard is hidden below.
        if (marginView != null && marginView.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams = delegate.marginView.layoutParams as ViewGroup.MarginLayoutParams
            var updateParams = true
            if (delegate.marginView.isShown) {
                // The two rects are allocated together on first use and reused on later passes.
                if (delegate.insetsRect == null) {
                    delegate.insetsRect = Rect()
                    delegate.fittedRect = Rect()
                }
                val insetsRect: Rect = delegate.insetsRect
                val fittedRect: Rect = delegate.fittedRect
                insetsRect.set(insets.systemLeft(), insets.systemTop(), insets.systemRight(), insets.systemBottom())
                val contentRoot: ViewGroup = delegate.contentRoot
                // Either path lets the content root adjust insetsRect, whose top, left and right
                // then become the margins; if the method cannot be found or invoked, the rect
                // keeps the raw system insets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SystemWindowsUtils.Api29.computeFitSystemWindows(contentRoot, insetsRect, fittedRect)
                } else {
                    // Before API 29 the method is hidden and is reached by reflection, looked up only once.
                    if (!SystemWindowsUtils.methodLookedUp) {
                        SystemWindowsUtils.methodLookedUp = true
                        try {
                            SystemWindowsUtils.fitSystemWindowsMethod =
                                View::class.java.getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java)
                            if (!SystemWindowsUtils.fitSystemWindowsMethod.isAccessible) {
                                SystemWindowsUtils.fitSystemWindowsMethod.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val method: Method? = SystemWindowsUtils.fitSystemWindowsMethod
                    if (method != null) {
                        try {
                            method.invoke(contentRoot, insetsRect, fittedRect)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                val top = insetsRect.top
                val left = insetsRect.left
                val right = insetsRect.right
                val rootInsets: InsetsSnapshot? = ViewSupport.RootInsets.getRootInsets(delegate.contentRoot)
                val rootLeft = rootInsets?.systemLeft() ?: 0
                val rootRight = rootInsets?.systemRight() ?: 0
                val marginsChanged: Boolean
                // Margins are written only when they differ, and marginsChanged decides whether
                // layoutParams is reassigned, which avoids a layout request when the insets are
                // unchanged.
                if (layoutParams.topMargin == top && layoutParams.leftMargin == left && layoutParams.rightMargin == right) {
                    marginsChanged = false
                } else {
                    layoutParams.topMargin = top
                    layoutParams.leftMargin = left
                    layoutParams.rightMargin = right
                    marginsChanged = true
                }
                // The guard is created hidden at the current top margin, full width and at the top
                // left. The visibility pass at the end shows it.
                if (top > 0 && delegate.guardView == null) {
                    delegate.guardView = View(context)
                    delegate.guardView.visibility = View.GONE
                    // The height equals the top margin, so the guard spans the band above
                    // marginView, and the root's side insets become its side margins.
                    val guardParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParams.topMargin, Gravity.TOP or Gravity.LEFT)
                    guardParams.leftMargin = rootLeft
                    guardParams.rightMargin = rootRight
                    delegate.contentRoot.addView(delegate.guardView, -1, guardParams)
                } else {
                    // An existing guard is resized only when its height or side margins differ;
                    // for example a top margin of 63 against a height of 0 sets the height to 63.
                    val existingGuard: View? = delegate.guardView
                    if (existingGuard != null) {
                        val marginLayoutParams = existingGuard.layoutParams as ViewGroup.MarginLayoutParams
                        val height = marginLayoutParams.height
                        val topMargin = layoutParams.topMargin
                        if (height != topMargin || marginLayoutParams.leftMargin != rootLeft || marginLayoutParams.rightMargin != rootRight) {
                            marginLayoutParams.height = topMargin
                            marginLayoutParams.leftMargin = rootLeft
                            marginLayoutParams.rightMargin = rootRight
                            delegate.guardView.layoutParams = marginLayoutParams
                        }
                    }
                }
                val currentGuard: View? = delegate.guardView
                val hasGuard = currentGuard != null
                // The colour is chosen only while the guard is not visible, so a visible guard
                // keeps its colour.
                if (currentGuard != null && currentGuard.visibility != View.VISIBLE) {
                    // With a light status bar the status bar icons are dark, so the lighter guard
                    // colour is used.
                    currentGuard.setBackgroundColor(
                        if ((currentGuard.windowSystemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) ContextColors.getColor(context, R.color.abc_decor_view_status_guard_light)
                        else ContextColors.getColor(context, R.color.abc_decor_view_status_guard)
                    )
                }
                // Outside overlay mode the guard covers the top band, so a top inset of 0 is
                // passed on; in overlay mode the original top is kept.
                if (!delegate.overlayMode && hasGuard) {
                    newTop = 0
                }
                showGuard = hasGuard
                updateParams = marginsChanged
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0
                showGuard = false
            } else {
                showGuard = false
                updateParams = false
            }
            if (updateParams) {
                delegate.marginView.layoutParams = layoutParams
            }
        } else {
            showGuard = false
        }
        // Runs on every path, so a guard left from an earlier pass is hidden whenever showGuard is
        // false.
        val guardView: View? = delegate.guardView
        if (guardView != null) {
            guardView.visibility = if (showGuard) View.VISIBLE else View.GONE
        }
        // A new snapshot is built only when the top changed; for example a top of 63 with a guard
        // outside overlay mode becomes left, 0, right, bottom.
        return ViewSupport.applyInsets(
            view,
            if (originalTop != newTop) {
                insets.withSystemInsets(insets.systemLeft(), newTop, insets.systemRight(), insets.systemBottom())
            } else {
                insets
            }
        )
    }

    /**
     * Requires a Context target and wires the transport runtime in dependency order: each factory
     * takes providers already assigned on component earlier in the method, ending with a runtime
     * built from the scheduler, uploader and initializer factories.
     */
    fun buildComponent(): RuntimeComponent {
        val context = target as Context?
        if (context == null) {
            throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        }
        val component = RuntimeComponent()
        component.executorProvider = CachedProvider.of(ExecutorModule.Holder.INSTANCE)
        val contextFactory = ValueFactory(context)
        component.contextFactory = contextFactory
        val contextProvider = SwitchingProvider(contextFactory, 5)
        component.backendRegistryProvider = CachedProvider.of(PairedFactory(6, contextFactory, contextProvider))
        // This kind 0 instance's get reads a Context from contextFactory and creates an
        // EventsDatabaseHelper; the event store provider pairs it with the name provider.
        component.schemaManagerFactory = SwitchingFactory(contextFactory, 0)
        val nameProvider = CachedProvider.of(SwitchingProvider(contextFactory, 0))
        val schemaManagerFactory = component.schemaManagerFactory
        val eventStoreProvider = CachedProvider.of(PairedFactory(0, schemaManagerFactory, nameProvider))
        component.eventStoreProvider = eventStoreProvider
        val clockSource = ClockSource(1)
        val workSchedulerFactory = TripleFactory(contextFactory, eventStoreProvider, clockSource)
        val executorProvider: DependencyProvider<Executor> = component.executorProvider
        val backendRegistryProvider = component.backendRegistryProvider
        val schedulerFactory = SchedulerFactory(
            executorProvider, backendRegistryProvider, workSchedulerFactory, eventStoreProvider, eventStoreProvider
        )
        val uploaderFactory = UploaderFactory(
            contextFactory, backendRegistryProvider, eventStoreProvider, workSchedulerFactory,
            executorProvider, eventStoreProvider, eventStoreProvider
        )
        val initializerFactory = InitializerFactory(executorProvider, eventStoreProvider, workSchedulerFactory, eventStoreProvider)
        component.runtimeProvider = CachedProvider.of(RuntimeFactory(schedulerFactory, uploaderFactory, initializerFactory))
        return component
    }

    /**
     * Returns null when the manifest lacks firebase_sessions_enabled, so callers can tell an unset
     * flag from an explicit false; target must be the metadata Bundle.
     */
    fun isSessionsEnabled(): Boolean? {
        val bundle = target as Bundle
        if (bundle.containsKey("firebase_sessions_enabled")) {
            return bundle.getBoolean("firebase_sessions_enabled")
        }
        return null
    }

    /**
     * target must be a DeferredValue whose value is a TransportSource; the event goes to the
     * FIREBASE_APPQUALITY_SESSION transport with json encoding at DEFAULT priority.
     */
    fun sendSessionEvent(event: SessionEvent) {
        ((target as DeferredValue<*>).get() as TransportSource)
            .getTransport("FIREBASE_APPQUALITY_SESSION", PayloadEncoding("json"), com.applovin.impl.mediation.ads.c_2(this))
            .schedule(TransportEvent(event, EventPriority.DEFAULT, null), com.google.android.gms.internal.ads.a_2())
    }

    /**
     * Valid only on a kind 11 instance, whose target is an ArrayBackedMap; a missing key gives
     * null.
     */
    override fun get(key: String?): Entry? {
        return (target as ArrayBackedMap<Any?, Any?>).getOrDefault(key, null) as StoredEntry?
    }

    override fun provide(): Any? {
        // Kind 8 returns a new UpdateListenerRegistry on each call; every other kind returns the
        // holder's value as a Context.
        when (kind) {
            8 -> {
                // The chain of casts expects target to be the kind 9 instance from the ValueHolder
                // constructor.
                val context = ((target as SwitchingFactory).target as ValueHolder).value as Context
                // The intermediate values are built and discarded; only the registry is returned.
                TextJoin.join("UID: [", Process.myUid(), "]  PID: [", Process.myPid(), "] ") + "AppUpdateListenerRegistry"
                IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                val registry = UpdateListenerRegistry()
                HashSet<Any?>()
                context.applicationContext
                return registry
            }
            else -> return (target as ValueHolder).value as Context
        }
    }

    override fun get(): Any? {
        // Creates a new helper on each call, with a Context taken from the provider in target.
        val context = (target as DependencyProvider<*>).get() as Context
        return EventsDatabaseHelper(context, "com.google.android.datatransport.events", EventsDatabaseHelper.SCHEMA_VERSION)
    }
}
