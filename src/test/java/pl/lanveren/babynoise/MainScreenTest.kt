/*
 * Tests MainActivity under Robolectric through SystemHost. SystemHost hands each service start to
 * one PlaybackService and idles the main looper, so every wait on timer state goes through
 * settle(), which gives up after 5 s. The tests cover: opening settings and the values they feed
 * into the timer, reading a bad setting, the four-tip guide, moving an old guide flag, the
 * notification permission on an ACTION_RUN launch, and closing on an instant stop. The default
 * preferences and the last launched host are shared across these steps, and the @After step stops
 * that host's players.
 */
package pl.lanveren.babynoise

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.EditTextPreference
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import com.getkeepsafe.taptargetview.TapTargetView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.lanveren.babynoise.playback.service.PlaybackService.PlaybackActions
import player.VolumeEnvelope
import ui.AppPreferences
import util.RunActionHelper

/** The main screen's parts: settings, the first-run guide and the launch with ACTION_RUN. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * The application's default SharedPreferences; tests write to it directly to seed values
     * before an activity or AppPreferences reads them.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private var host: SystemHost? = null

    /**
     * Each call builds a fresh activity with the given intent and replaces host, so stopPlayers
     * only stops the latest one.
     */
    private fun launch(intent: Intent? = null) = SystemHost(intent).also { host = it }

    /**
     * The click runs at once, but any service start it makes is only recorded until host.settle()
     * hands it on.
     */
    private fun tap(activity: MainActivity, id: Int) = activity.findViewById<View>(id).performClick()

    @After
    fun stopPlayers() {
        // host or service stays null when no test launched or no intent reached the service;
        // otherwise stopping at once keeps a player from sounding into the next test.
        host?.service?.onHandleIntent(Intent(PlaybackActions.ACTION_STOP_INSTANTLY))
    }

    @Test
    fun settingsOpenFromTheirButtonAndALongPressOnPlusAndAreUsed() {
        val activity = launch().activity
        tap(activity, R.id.settingsButton)
        // nextStartedActivity removes the start it returns, so the check after the long press sees
        // only that press's start.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.plusTimeButton.performLongClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Setting the text saves it to preferences: 45 min duration, 5 s fade-out, 2 min per press
        // of plus.
        @Suppress("DEPRECATION")
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().apply {
            (findPreference(AppPreferences.durationMinutes.key) as EditTextPreference).text = "45"
            (findPreference(AppPreferences.fadeOutSeconds.key) as EditTextPreference).text = "5"
            (findPreference(AppPreferences.addTimeMinutes.key) as EditTextPreference).text = "2"
        }
        tap(activity, R.id.noisePinkButton)
        assertTrue(host!!.settle { activity.timerState.isActive() })
        // 45 min is 2,700,000 ms and 5 s is 5000 ms, which shows the saved settings, not defaults,
        // reached the timer.
        assertEquals(45 * 60_000L, activity.timerState.duration)
        assertEquals(5000L, activity.timerState.fadeOut)
        val left = activity.getRemainingTime()
        tap(activity, R.id.plusTimeButton)
        assertTrue(host!!.settle { activity.getRemainingTime() > left + 60_000 })
        // The upper bound of 2 min plus 1 s for elapsed time shows the 2-minute setting was added,
        // not the 10-minute default seen in PlaybackTest.
        assertTrue(activity.getRemainingTime() < left + 2 * 60_000 + 1000)
    }

    @Test
    fun anEmptyOrNonNumericSettingReadsAsTheDefault() {
        for (entry in listOf("", "abc")) {
            preferences.edit().putString(AppPreferences.fadeOutSeconds.key, entry).commit()
            // 30 is the default fade-out in seconds, matching the 30,000 ms envelope in
            // PlaybackTest.
            assertEquals(30L, AppPreferences.fadeOutSeconds.read(preferences))
        }
    }

    @Test
    fun theGuideWalksThroughNoisePlusAndStopOnce() {
        val activity = launch().activity
        // Tapping a tip's target: what the tip's own listener does.
        fun tapTip() {
            val decor = activity.window.decorView as ViewGroup
            // The newest tip is the last TapTargetView under the decor view; last() throws if no
            // tip is showing.
            val tip = (0 until decor.childCount).map(decor::getChildAt).last { it is TapTargetView } as TapTargetView
            val listener = TapTargetView::class.java.getDeclaredField("listener").apply { isAccessible = true }
            (listener.get(tip) as TapTargetView.Listener).onTargetClick(tip)
        }
        assertNotNull(activity.noiseTip)
        tapTip()
        assertTrue(host!!.settle { activity.timerState.isActive() })
        // Each step checks two things at once: the tapped tip is cleared and the next one is
        // shown.
        assertEquals(listOf(null, true), listOf(activity.noiseTip, activity.addTimeTip != null))
        tapTip()
        assertEquals(listOf(null, true), listOf(activity.addTimeTip, activity.stopTip != null))
        tapTip()
        assertEquals(listOf(null, true), listOf(activity.stopTip, activity.fadeOutTip != null))
        assertTrue(host!!.settle { activity.timerState.stateAt(System.currentTimeMillis()) == VolumeEnvelope.State.FADE_OUT })
        // Zeroed before a second stop tap here and in PlaybackTest; after it, that tap ends
        // playback at once, as the next lines check.
        activity.lastStopClickTime = 0
        tapTip()
        assertNull(activity.fadeOutTip)
        assertTrue(host!!.settle { !activity.timerState.isActive() })

        // A second launch shows no guide, so finishing it was saved.
        assertNull(launch().activity.noiseTip)
    }

    @Test
    fun theOldGuideFlagIsCarriedOver() {
        // Seeds the old boolean key; launching should move it into guidePresented as the string
        // "true" and remove the old key.
        preferences.edit().putBoolean("was_guide_presented_pref", true).commit()
        assertNull(launch().activity.noiseTip)
        assertEquals("true", preferences.getString(AppPreferences.guidePresented.key, null))
        assertFalse(preferences.contains("was_guide_presented_pref"))
    }

    @Test
    fun aRunLaunchAsksForTheNotificationPermission() {
        val activity = launch(Intent(Intent.ACTION_RUN)).activity
        val request = shadowOf(activity).lastRequestedPermission
        // Launching with ACTION_RUN asks for POST_NOTIFICATIONS as soon as the activity is set up.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        var result = ""
        RunActionHelper.handle(activity, activity.permissionsRequester, { result = "granted" }, { result = "denied" })
        val again = shadowOf(activity).lastRequestedPermission
        // While the permission is not granted, handle() asks again; answering that request with
        // denied runs the second callback.
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("denied", result)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        RunActionHelper.handle(activity, activity.permissionsRequester, { result = "granted" }, { result = "denied" })
        // With the permission granted, the granted callback is only seen after settle() has
        // delivered started intents and idled the looper.
        host!!.settle()
        assertEquals("granted", result)
    }

    @Test
    fun stoppingAtOnceClosesTheScreenOnlyAfterARunLaunch() {
        for ((intent, closes) in listOf(Intent(Intent.ACTION_RUN) to true, null to false)) {
            val activity = launch(intent).activity
            val now = System.currentTimeMillis()
            // Started 1000 ms ago, 2000 ms long, no fade-in, 2000 ms fade-out: the fade-out began
            // at now−1000, so the stop tap below is the one that ends at once.
            activity.timerState = VolumeEnvelope(now - 1000, 2000, 0, 2000, "fading")
            tap(activity, R.id.stopButton)
            assertEquals(closes, activity.isFinishing)
        }
    }
}
