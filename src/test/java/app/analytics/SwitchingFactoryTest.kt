package app.analytics

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import appcompat.CompatDelegate
import collection.ArrayBackedMap
import connector.EventConnector
import deferred.DeferredValue
import delivery.EventPriority
import delivery.PayloadEncoding
import delivery.TransportEvent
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
    fun logAppEventLogsToConnectorAsClxAe() {
        val logged = mutableListOf<Any?>()
        val bundle = Bundle()
        SwitchingFactory(EventConnector { origin, name, params -> logged.addAll(listOf(origin, name, params)) }, 0).logAppEvent(bundle)
        assertEquals(listOf("clx", "_ae", bundle), logged)
    }

    @Test
    fun outputDeviceInfoFlagsOnlyTelevisionWithoutOutputDevice() {
        val uiModeManager = context.getSystemService(UiModeManager::class.java)
        DeviceInfo.uiModeManager = uiModeManager
        DeviceState.outputDeviceStatus = OutputStatus.NOT_DETECTED
        val factory = SwitchingFactory(0, false)
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertTrue(factory.getOutputDeviceInfo(null).getBoolean("noOutputDevice"))
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL)
        val info = factory.getOutputDeviceInfo(null)
        assertFalse(info.getBoolean("noOutputDevice"))
        assertEquals(0, info.getInt("width"))
    }

    private fun insets(top: Int) = InsetsSnapshot(
        WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build()
    )

    @Test
    fun shownMarginViewGetsInsetsAndVisibleGuardAndTopInsetIsConsumed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A content root that fits no insets itself, so all of them reach its children.
        val root = object : FrameLayout(activity) {
            override fun computeSystemWindowInsets(insets: WindowInsets, outLocalInsets: Rect): WindowInsets {
                outLocalInsets.setEmpty()
                return insets
            }
        }
        val marginView = View(activity)
        root.addView(marginView, FrameLayout.LayoutParams(-1, -1))
        activity.setContentView(root)
        val delegate = CompatDelegate().apply { context = activity; contentRoot = root; this.marginView = marginView }

        val result = SwitchingFactory(delegate, 0).onApplyWindowInsets(View(activity), insets(50))

        assertEquals(50, (marginView.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        val guard = delegate.guardView
        assertSame(root, guard.parent)
        assertEquals(View.VISIBLE, guard.visibility)
        assertEquals(50, guard.layoutParams.height)
        assertEquals(ContextCompat.getColor(activity, R.color.abc_decor_view_status_guard), (guard.background as ColorDrawable).color)
        assertEquals(0, result.systemTop())
    }

    @Test
    fun marginViewNotShownLosesTopMarginAndHidesGuard() {
        val marginView = View(context).apply { layoutParams = ViewGroup.MarginLayoutParams(-1, -1).apply { topMargin = 20 } }
        val delegate = CompatDelegate().apply {
            this.context = this@SwitchingFactoryTest.context
            contentRoot = FrameLayout(context)
            this.marginView = marginView
            guardView = View(context)
        }

        val result = SwitchingFactory(delegate, 0).onApplyWindowInsets(View(context), insets(50))

        assertEquals(0, (marginView.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        assertEquals(View.GONE, delegate.guardView.visibility)
        assertEquals(50, result.systemTop())
    }

    @Test
    fun componentSharesOneInstanceOfEachCachedProvider() {
        val component = SwitchingFactory(context, 0).buildComponent()
        val store = component.eventStoreProvider.get()
        assertSame(store, component.eventStoreProvider.get())
        assertSame(component.executorProvider.get(), component.executorProvider.get())
        val runtime = component.runtimeProvider.get() as List<*>
        assertSame(runtime, component.runtimeProvider.get())
        // The scheduler, uploader and initializer each hold the one event store.
        assertEquals(3, runtime.size)
        runtime.forEach { part -> assertTrue((part as List<*>).any { it === store }) }

        assertThrows(IllegalStateException::class.java) { SwitchingFactory(null, 0).buildComponent() }
    }

    @Test
    fun getOpensNewEventsDatabaseEachCall() {
        val factory = SwitchingFactory(ValueFactory(context), 0)
        val helper = factory.get() as EventsDatabaseHelper
        assertEquals("com.google.android.datatransport.events", helper.databaseName)
        assertEquals(EventsDatabaseHelper.SCHEMA_VERSION, helper.writableDatabase.version)
        helper.close()
        assertNotSame(helper, factory.get())
    }

    @Test
    fun sessionsEnabledReadsManifestMetaData() {
        val packageInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply { putBoolean("firebase_sessions_enabled", true) }
        assertEquals(true, SwitchingFactory(context).isSessionsEnabled())
        packageInfo.applicationInfo!!.metaData = null
        assertNull(SwitchingFactory(context).isSessionsEnabled())
    }

    @Test
    fun sendSessionEventSchedulesOnSessionTransportAsJson() {
        val sent = mutableListOf<Any?>()
        val source = TransportSource { name, encoding, _ ->
            sent.addAll(listOf(name, encoding))
            TransportSource.Transport { event, _ -> sent.add(event) }
        }
        val event = SessionEvent()
        SwitchingFactory(DeferredValue { source }, 0).sendSessionEvent(event)
        assertEquals(
            listOf("FIREBASE_APPQUALITY_SESSION", PayloadEncoding("json"), TransportEvent(event, EventPriority.DEFAULT, null)),
            sent
        )
    }

    @Test
    fun getKeyFindsStoredEntryOrNull() {
        val factory = SwitchingFactory(11)
        val entry = StoredEntry()
        @Suppress("UNCHECKED_CAST")
        (factory.target as ArrayBackedMap<Any?, Any?>)["sessions"] = entry
        assertSame(entry, factory.get("sessions"))
        assertNull(factory.get("missing"))
    }

    @Test
    fun provideGivesHolderContextOrNewRegistry() {
        val contextProvider = SwitchingFactory(ValueHolder(context), 9)
        assertSame(context, contextProvider.provide())
        val registryProvider = SwitchingFactory(contextProvider, 8)
        val registry = registryProvider.provide()
        assertTrue(registry is UpdateListenerRegistry)
        assertNotSame(registry, registryProvider.provide())
    }

    @Test
    fun holderConstructorChainsCachedStagesResolvedOnce() {
        val provider = SwitchingFactory(ValueHolder(context)).target as ValueProvider<*>
        val product = provider.provide() as List<*>
        assertSame(product, provider.provide())
        // Stage by stage: ((context, (context, 5)), registry, context), then index 4.
        val combined = product[0] as List<*>
        assertEquals(listOf(listOf(listOf(context, listOf(context, 5)), combined[1], context), 4), product)
        assertTrue(combined[1] is UpdateListenerRegistry)
    }
}
