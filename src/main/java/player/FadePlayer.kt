package player

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.util.concurrent.ThreadFactory

/**
 * Loops a PcmSource through an AudioTrack at the envelope's volume times volume (the duck level)
 * until the envelope has ended. A new envelope or volume takes effect at once when thread is
 * interrupted, otherwise within one step.
 */
class FadePlayer(val source: PcmSource) {
    @Volatile
    var envelope: VolumeEnvelope = VolumeEnvelope.IDLE

    @Volatile
    var volume = 1f

    /** Called on the player thread whenever the volume changes, and once when playback ends. */
    @Volatile
    var volumeCallback: () -> Unit = {}

    var thread: Thread? = null

    fun play() {
        val track = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
            .setAudioFormat(
                AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(PcmSource.SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()
            )
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(source.data.size)
            .build()
        track.write(source.data, 0, source.data.size)
        // 2 bytes a frame; -1 loops without end
        track.setLoopPoints(0, source.data.size / 2, -1)
        track.setVolume(0f)
        track.play()
        var applied = 0f
        while (!envelope.isEnded()) {
            val level = envelope.volumeAt(System.currentTimeMillis()) * volume
            if (level != applied) {
                track.setVolume(level)
                applied = level
                volumeCallback()
            }
            try {
                Thread.sleep(STEP_MILLIS)
            } catch (e: InterruptedException) {
                // a new envelope or volume: apply it now
            }
        }
        track.stop()
        track.release()
        volumeCallback()
    }

    /** Ends playback now; the envelope then reads as ended. */
    fun stopInstantly() {
        val old = envelope
        envelope = VolumeEnvelope(old.startTime, System.currentTimeMillis() - old.startTime, old.fadeIn, 0, old.tag)
        thread?.interrupt()
    }

    /** Brings the volume back from the duck level. */
    fun unduck() {
        volume = 1f
        thread?.interrupt()
    }

    companion object {
        const val STEP_MILLIS = 50L

        /** Makes the players' threads. */
        val executor = ThreadFactory { Thread(it, "FadePlayer").apply { isDaemon = true } }
    }
}
