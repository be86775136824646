/*
 * Checks how VolumeEnvelope maps an epoch time in ms to a state and a linear volume, and how
 * withFadeOut turns a playing envelope into one that fades out from now.
 */
package player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import player.VolumeEnvelope.State

class VolumeEnvelopeTest {
    @Test
    fun statesAndVolumeOverTime() {
        // starts at 1000, fades in until 3000, fades out from 7000, ends at 11000
        val envelope = VolumeEnvelope(1000, 10_000, 2000, 4000, "t")
        // Worked times: 2000 is halfway through the fade-in (0.5); 10,000 is 1000 ms before the
        // end of a 4000 ms fade-out (0.25); 11,000 is the end itself.
        val expected = listOf(
            999L to (State.NOT_STARTED to 0f),
            2000L to (State.FADE_IN to 0.5f),
            5000L to (State.FULL_VOLUME to 1f),
            10_000L to (State.FADE_OUT to 0.25f),
            11_000L to (State.ENDED to 0f),
        )
        for ((time, stateAndVolume) in expected) {
            assertEquals(stateAndVolume.first, envelope.stateAt(time))
            assertEquals(stateAndVolume.second, envelope.volumeAt(time), 0.001f)
        }
        // These use the current clock, long past the 11,000 ms end.
        assertTrue(envelope.isEnded())
        assertFalse(envelope.isActive())
        assertFalse(VolumeEnvelope.IDLE.isActive())
    }

    @Test
    fun withFadeOutFadesFromNow() {
        val playing = VolumeEnvelope(60_000, 2000, 30_000, "t")
        assertTrue(playing.isActive())
        val now = System.currentTimeMillis()
        val fading = playing.withFadeOut(5000)
        assertEquals(State.FADE_OUT, fading.stateAt(now + 100))
        assertEquals(playing.startTime, fading.startTime)
        assertEquals(5000L, fading.fadeOut)
        // The new end is now plus 5000 ms, within 100 ms, with the start unchanged.
        assertEquals((now + 5000).toDouble(), (fading.startTime + fading.duration).toDouble(), 100.0)
    }
}
