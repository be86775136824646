/*
 * Checks under Robolectric what a SwitchingFactory does for each argument and, where given,
 * integer kind it is built with, from logging and insets fitting to building the runtime component
 * and providing registries. Each test builds its own factories, so tests share only the
 * application context and the global DeviceInfo and DeviceState singletons that one test sets and
 * never resets.
 */
package app.analytics

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.ViewUtils
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import appcompat.CompatDelegate
import collection.ArrayBackedMap
import connector.EventConnector
import deferred.DeferredValue
import delivery.EventPriority
import delivery.TransportSource
import device.OutputStatus
import entries.StoredEntry
import env.DeviceInfo
import env.UpdateListenerRegistry
import holder.ValueHolder
import instance.ValueFactory
import omid.DeviceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.ValueProvider
import sessions.SessionEvent
import viewcompat.InsetsSnapshot

@RunWith(RobolectricTestRunner::class)
class SwitchingFactoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun logsAppEventToConnector() {
        val logged = mutableListOf<Any?>()
        val bundle = Bundle()
        // The connector gets origin, name and bundle in that order; the expected origin and name
        // are checked as fixed values.
        SwitchingFactory(EventConnector { origin, name, params -> logged.addAll(listOf(origin, name, params)) }, 3).logAppEvent(bundle)
        assertEquals(listOf("clx", "_ae", bundle), logged)
    }

    @Test
    fun reportsNoOutputDeviceOnlyOnTelevision() {
        val uiModeManager = context.getSystemService(UiModeManager::class.java)
        // Global singletons are set here and not reset, so later code reading DeviceInfo or
        // DeviceState sees this manager and NOT_DETECTED.
        DeviceInfo.uiModeManager = uiModeManager
        DeviceState.outputDeviceStatus = OutputStatus.NOT_DETECTED
        // With the status NOT_DETECTED, the flag follows the UI mode at call time: true for
        // television, false for normal mode.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertTrue(SwitchingFactory(0).getOutputDeviceInfo(null).getBoolean("noOutputDevice"))
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL)
        assertFalse(SwitchingFactory(0).getOutputDeviceInfo(null).getBoolean("noOutputDevice"))
    }

    @Test
    fun fitsMarginAndShowsOrHidesStatusGuard() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val margin = View(activity)
        // FrameLayout.LayoutParams is a MarginLayoutParams, which the topMargin reader below
        // relies on; -1 is MATCH_PARENT.
        root.addView(margin, FrameLayout.LayoutParams(-1, -1))
        // As in appcompat's decor: the content root fits optionally and the window leaves the insets to it.
        ViewUtils.makeOptionalFitsSystemWindows(root)
        activity.setContentView(root)
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        // Only the context, content root and margin view are set; the listener fills guardView,
        // which is asserted below.
        val delegate = CompatDelegate().apply { this.context = activity; contentRoot = root; marginView = margin }
        val listener = SwitchingFactory(delegate, 1)
        // Hands the listener insets with only a top system inset; apply(40) means a top inset of
        // 40 pixels.
        fun apply(top: Int) =
            listener.onApplyWindowInsets(root, InsetsSnapshot(WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build()))
        val topMargin = { (margin.layoutParams as ViewGroup.MarginLayoutParams).topMargin }

        // With a visible margin view, the listener consumes the top inset, returning 0, and moves
        // the 40 into the margin view's top margin and a visible guard added to the root.
        assertEquals(0, apply(40).systemTop())
        val guard = delegate.guardView
        assertEquals(40, topMargin())
        assertSame(root, guard.parent)
        assertEquals(View.VISIBLE, guard.visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.abc_decor_view_status_guard), (guard.background as ColorDrawable).color)
        // A second pass with 20 reuses the same guard and resizes it to the new inset instead of
        // adding another.
        apply(20)
        assertSame(guard, delegate.guardView)
        assertEquals(20, guard.layoutParams.height)

        // Once the margin view is GONE, the same inset of 20 puts topMargin back to 0 and hides
        // the guard.
        margin.visibility = View.GONE
        apply(20)
        assertEquals(0, topMargin())
        assertEquals(View.GONE, guard.visibility)
    }

    @Test
    fun buildsRuntimeComponentWithSharedInstances() {
        // Kind 2 with a Context builds the component; each listed provider must return the same
        // object on both get() calls.
        val component = SwitchingFactory(context, 2).buildComponent()
        for (provider in listOf(component.executorProvider, component.backendRegistryProvider, component.eventStoreProvider, component.runtimeProvider)) {
            assertSame(provider.get(), provider.get())
        }
        // A null context must make buildComponent() fail at once with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { SwitchingFactory(null, 2).buildComponent() }
    }

    @Test
    fun opensEventsDatabase() {
        // Kind 0 over a ValueFactory of the context must give an EventsDatabaseHelper, or the cast
        // fails the test.
        val helper = SwitchingFactory(ValueFactory(context), 0).get() as EventsDatabaseHelper
        assertEquals("com.google.android.datatransport.events", helper.databaseName)
        // writableDatabase creates the file on first use, so its version is SCHEMA_VERSION;
        // close() then releases it.
        assertEquals(EventsDatabaseHelper.SCHEMA_VERSION, helper.writableDatabase.version)
        helper.close()
    }

    @Test
    fun readsSessionsEnabledMetaData() {
        // Without the meta-data key the result is null, not false.
        assertNull(SwitchingFactory(context).isSessionsEnabled())
        // Changes the package's meta-data in place, so the next factory reads the flag as true.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("firebase_sessions_enabled", true) }
        assertEquals(true, SwitchingFactory(context).isSessionsEnabled())
    }

    @Test
    fun schedulesSessionEventOnTransport() {
        val scheduled = mutableListOf<Any?>()
        val source = object : TransportSource {
            // The fake source records the transport name, encoding name, payload and priority,
            // ignoring the transformer and callback.
            override fun getTransport(name: String, encoding: delivery.PayloadEncoding, transformer: com.applovin.impl.mediation.ads.c_2) =
                TransportSource.Transport { event, _ -> scheduled.addAll(listOf(name, encoding.name, event.payload, event.priority)) }
        }
        val event = SessionEvent()
        // Kind 7 with a deferred source sends the event itself as payload, as json at DEFAULT
        // priority.
        SwitchingFactory(DeferredValue { source }, 7).sendSessionEvent(event)
        assertEquals(listOf("FIREBASE_APPQUALITY_SESSION", "json", event, EventPriority.DEFAULT), scheduled)
    }

    @Test
    fun looksUpStoredEntries() {
        // Kind 11 alone has an ArrayBackedMap as target; entries put there directly are read back
        // through get(), and an absent key gives null.
        val lookup = SwitchingFactory(11)
        val entry = StoredEntry()
        @Suppress("UNCHECKED_CAST")
        (lookup.target as ArrayBackedMap<Any?, Any?>)["key"] = entry
        assertSame(entry, lookup.get("key"))
        assertNull(lookup.get("other"))
    }

    @Test
    fun providesRegistriesContextAndCachedChain() {
        // Kind 9 provides the held context itself; kind 8 then takes that factory as its source
        // and makes a new UpdateListenerRegistry on each provide().
        val contextProvider = SwitchingFactory(ValueHolder(context), 9)
        assertSame(context, contextProvider.provide())
        val registries = SwitchingFactory(contextProvider, 8)
        val registry = registries.provide()
        assertTrue(registry is UpdateListenerRegistry)
        assertNotSame(registry, registries.provide())
        // With only a ValueHolder, target is a ValueProvider that returns one cached object on
        // every call.
        val chain = SwitchingFactory(ValueHolder(context)).target as ValueProvider<*>
        assertSame(chain.provide(), chain.provide())
    }
}
