/*
 * Plays pink and white noise as a user would from MainActivity's buttons, with PlaybackService run
 * by SystemHost. Each test checks the activity's timer, buttons and texts, and reads the service's
 * private players by reflection. The state and end getters read the activity's current envelope
 * each time, so they see updates that settle() lets the service broadcast. Service intents are
 * recorded by startService and only delivered inside settle(), so each action is followed by a
 * settle() wait before asserting.
 */
package pl.lanveren.babynoise

import android.content.Intent
import android.media.AudioManager
import android.os.Parcel
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.lanveren.babynoise.playback.service.PlaybackService
import pl.lanveren.babynoise.playback.service.PlaybackService.PlaybackActions
import pl.lanveren.babynoise.playback.service.PlaybackService.PlaybackExtras
import player.FadePlayer
import player.VolumeEnvelope
import player.VolumeEnvelope.State
import kotlin.math.abs

/** Playback as a person uses it from MainActivity, with PlaybackService run as the system runs it. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity and service.
     */
    private val host = SystemHost()
    private val activity get() = host.activity
    private val state get() = activity.timerState.stateAt(System.currentTimeMillis())
    /**
     * The envelope's absolute end in epoch ms: for example, start 1000 with duration 10,000 ends
     * at 11,000.
     */
    private val end get() = activity.timerState.let { it.startTime + it.duration }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Reads the service's private field by name; the nullable cast lets an unset player read as
     * null.
     */
    private fun player(name: String) = PlaybackService::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(host.service) as FadePlayer?

    private fun playPink() {
        tap(R.id.noisePinkButton)
        assertTrue(host.settle { activity.timerState.isActive() })
    }

    private fun changeFades(fadeIn: Long, fadeOut: Long) = activity.startService(
        Intent(activity, PlaybackService::class.java).setAction(PlaybackActions.ACTION_UPDATE_FADE_IN_OUT)
            .putExtra(PlaybackExtras.EXTRA_DURATION_FADE_IN, fadeIn)
            .putExtra(PlaybackExtras.EXTRA_DURATION_FADE_OUT, fadeOut)
    )

    /**
     * Allows under a second of drift, since the clock moves between taking the expected and the
     * actual value.
     */
    private fun assertNear(expected: Long, actual: Long) = assertTrue("$expected ~ $actual", abs(expected - actual) < 1000)

    @After
    fun stopPlayers() {
        host.service?.onHandleIntent(Intent(PlaybackActions.ACTION_STOP_INSTANTLY))
    }

    @Test
    fun noisePlaysRisingForTheTimerAndTheNotificationStopsIt() {
        playPink()
        val envelope = activity.timerState
        assertEquals("PcmSource:${R.raw.pink_noise}", envelope.tag)
        assertEquals(2000L, envelope.fadeIn)
        // The defaults are a 2 s fade-in, a 30 min timer and a 30 s fade-out.
        assertEquals(30 * 60_000L, envelope.duration)
        assertEquals(30_000L, envelope.fadeOut)
        assertEquals(State.FADE_IN, state)
        assertTrue(activity.findViewById<View>(R.id.noisePinkButton).isSelected)
        assertFalse(activity.findViewById<View>(R.id.noiseWhiteButton).isSelected)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        // 30 minutes minus a few seconds reads "00h 29m 5x" only while fewer than about 10 s have
        // passed since the start.
        assertTrue(activity.timeTextView.text.toString(), activity.timeTextView.text.startsWith("00h 29m 5"))

        val notification = shadowOf(host.service).lastForegroundNotification
        assertEquals(activity.getString(2131951666), notification.extras.getString("android.title"))
        // single() requires exactly one action; sending its PendingIntent records a service start
        // that settle() delivers.
        notification.actions.single().actionIntent.send()
        assertTrue(host.settle { !activity.timerState.isActive() })
        assertFalse(activity.findViewById<View>(R.id.noisePinkButton).isSelected)
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertEquals("", activity.timeTextView.text.toString())
    }

    @Test
    fun anotherNoiseCrossFadesAndKeepsTheEndTime() {
        playPink()
        val pinkEnd = end
        tap(R.id.noiseWhiteButton)
        assertTrue(host.settle { activity.timerState.tag == "PcmSource:${R.raw.white_noise}" })
        // The white noise takes over the pink noise's end time, within a second.
        assertNear(pinkEnd, end)
        val outgoing = player("previousPlayer")!!.envelope
        assertEquals(State.FADE_OUT, outgoing.stateAt(System.currentTimeMillis()))
        // The outgoing sound moves to previousPlayer and fades out over about 2 s from now.
        assertNear(System.currentTimeMillis() + 2000, outgoing.startTime + outgoing.duration)
        assertTrue(activity.findViewById<View>(R.id.noiseWhiteButton).isSelected)
        assertFalse(activity.findViewById<View>(R.id.noisePinkButton).isSelected)
    }

    @Test
    fun plusAddsTheMinutesToWhatIsLeft() {
        playPink()
        val start = activity.timerState.startTime
        val left = activity.getRemainingTime()
        tap(R.id.plusTimeButton)
        assertTrue(host.settle { activity.getRemainingTime() > left + 60_000 })
        // With no setting saved, plus adds 10 minutes to what is left.
        assertNear(left + 10 * 60_000, activity.getRemainingTime())
        // during the fade in the start stays, so the sound goes on rising
        assertEquals(start, activity.timerState.startTime)
    }

    @Test
    fun stopFadesOutAndStopAgainEndsAtOnce() {
        playPink()
        tap(R.id.stopButton)
        assertTrue(host.settle { state == State.FADE_OUT })
        // Stop starts the 30 s default fade-out, so the end is about 30 s from now.
        assertNear(System.currentTimeMillis() + 30_000, end)
        assertEquals(View.VISIBLE, activity.stopProgress.visibility)
        activity.lastStopClickTime = 0
        tap(R.id.stopButton)
        assertTrue(host.settle { state == State.ENDED })
        assertEquals(View.GONE, activity.stopProgress.visibility)
        // After the end, no noise button stays selected.
        assertNull(activity.noises.buttons.firstOrNull { it.isSelected })
    }

    @Test
    fun comingBackAsksTheServiceForItsStatus() {
        playPink()
        host.controller.pause()
        // the redraw loop rests while away and runs again on return
        assertFalse(activity.handler.hasMessages(0))
        // The stop goes straight to the service while the activity is paused, and the next check
        // shows the paused activity does not take the change in.
        host.service!!.onHandleIntent(Intent(PlaybackActions.ACTION_STOP_WITH_FADE_OUT))
        host.settle()
        assertNotEquals(State.FADE_OUT, state)
        host.controller.resume()
        // Resuming asks the service for its status, which brings in the fade-out.
        assertTrue(host.settle { state == State.FADE_OUT })
        assertTrue(activity.handler.hasMessages(0))

        activity.timerState = VolumeEnvelope.IDLE
        // A new intent also asks for status: the timer, reset to IDLE by hand, returns to
        // FADE_OUT.
        host.controller.newIntent(Intent(activity, MainActivity::class.java))
        assertTrue(host.settle { state == State.FADE_OUT })
    }

    @Test
    fun aServiceWithNoPlayerShowsNoTimer() {
        playPink()
        // the system made the service anew, so the old one's player reports no more and the new one has none
        player("currentPlayer")!!.volumeCallback = { }
        host.settle()
        // A fresh service with no player answers the status request, and the activity then clears
        // its timer.
        Robolectric.buildService(PlaybackService::class.java).create().get()
            .onHandleIntent(Intent(PlaybackActions.ACTION_REQUEST_STATUS))
        assertTrue(host.settle { !activity.timerState.isActive() })
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertNull(activity.noises.buttons.firstOrNull { it.isSelected })
    }

    @Test
    fun losingAudioFocusDucksAndRegainingItUnducks() {
        playPink()
        val focus = shadowOf(activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // A transient loss sets the volume to 0.1 at once; on regaining focus the volume rises
        // back to 1 over time, hence the settle wait.
        assertEquals(0.1f, player("currentPlayer")!!.volume)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(host.settle { player("currentPlayer")!!.volume == 1f })
    }

    @Test
    fun fadesOfThePlayingSoundChange() {
        playPink()
        val before = activity.timerState
        changeFades(500L, 5000L)
        assertTrue(host.settle { activity.timerState.fadeOut == 5000L })
        assertEquals(500L, activity.timerState.fadeIn)
        // Changing the fades keeps the start and the duration.
        assertEquals(before.startTime, activity.timerState.startTime)
        assertEquals(before.duration, activity.timerState.duration)
    }

    @Test
    fun addedTimeCarriesOnFromFullVolumeAndFromTheFadeOut() {
        playPink()
        // With a 1 s fade-in, the sound reaches full volume about a second after starting.
        changeFades(1000L, 4000L)
        assertTrue(host.settle { activity.timerState.fadeOut == 4000L && state == State.FULL_VOLUME })
        val fullEnd = end
        tap(R.id.plusTimeButton)
        assertTrue(host.settle { activity.getRemainingTime() > 30 * 60_000 })
        assertNear(fullEnd + 10 * 60_000, end)
        // Adding time at full volume moves the end 10 minutes later and leaves the state at
        // FULL_VOLUME.
        assertEquals(State.FULL_VOLUME, state)

        tap(R.id.stopButton)
        assertTrue(host.settle { state == State.FADE_OUT })
        // Waits one second into the 4 s fade-out, where the linear volume is near 0.75.
        Thread.sleep(1000)
        val fading = activity.timerState
        val now = System.currentTimeMillis()
        // Sets the total remaining time to 60 s while fading out.
        host.service!!.onHandleIntent(
            Intent(PlaybackActions.ACTION_UPDATE_DURATION).putExtra(PlaybackExtras.EXTRA_TOTAL_DURATION, 60_000L)
        )
        // The result is not checked; on a timeout the assertions below still run against whatever
        // state was reached.
        host.settle { activity.timerState.duration != fading.duration }
        // the volume carries on from where the fade out was, and 60 s remain
        assertEquals(fading.volumeAt(now), activity.timerState.volumeAt(now), 0.05f)
        assertNear(now + 60_000, end)
    }

    @Test
    fun aSoundThatDoesNotExistPlaysNothing() {
        // Starts a sound with a resource id the test treats as not existing; the next lines check
        // it left no player behind for pink to cross-fade from.
        activity.playbackClient.startPlayback(0x7f0fffff, 60_000, 1000)
        playPink()
        assertNull(player("previousPlayer"))
        assertEquals("PcmSource:${R.raw.pink_noise}", activity.timerState.tag)
    }

    @Test
    fun envelopeTravelsInAParcel() {
        val parcel = Parcel.obtain()
        VolumeEnvelope(1, 2, 3, 4, "tag").writeToParcel(parcel, 0)
        // The position is rewound so CREATOR reads from the first written field.
        parcel.setDataPosition(0)
        val copy = VolumeEnvelope.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(1L, 2L, 3L, 4L, "tag"), listOf(copy.startTime, copy.duration, copy.fadeIn, copy.fadeOut, copy.tag))
    }
}
