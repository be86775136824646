package player

import android.os.Parcel
import android.os.Parcelable

/**
 * The volume over time of one sound, in milliseconds: it rises over fadeIn from startTime, stays
 * full, and falls over fadeOut to startTime + duration, where it ends. tag names the sound.
 */
class VolumeEnvelope(
    val startTime: Long,
    val duration: Long,
    val fadeIn: Long,
    val fadeOut: Long,
    val tag: String,
) : Parcelable {
    /** An envelope that starts now. */
    constructor(duration: Long, fadeIn: Long, fadeOut: Long, tag: String) :
        this(System.currentTimeMillis(), duration, fadeIn, fadeOut, tag)

    enum class State { NOT_STARTED, FADE_IN, FULL_VOLUME, FADE_OUT, ENDED }

    fun stateAt(time: Long): State = when {
        time < startTime -> State.NOT_STARTED
        time >= startTime + duration -> State.ENDED
        // A fade out that starts during the fade in counts: the sound is on its way out.
        time >= startTime + duration - fadeOut -> State.FADE_OUT
        time < startTime + fadeIn -> State.FADE_IN
        else -> State.FULL_VOLUME
    }

    /** From 0 to 1; where a fade in and a fade out overlap, the lower one counts. */
    fun volumeAt(time: Long): Float = when (stateAt(time)) {
        State.NOT_STARTED, State.ENDED -> 0f
        else -> minOf(
            if (time < startTime + fadeIn) (time - startTime).toFloat() / fadeIn else 1f,
            if (time >= startTime + duration - fadeOut) (startTime + duration - time).toFloat() / fadeOut else 1f,
        )
    }

    fun isEnded(): Boolean = stateAt(System.currentTimeMillis()) == State.ENDED

    /** Whether a timer runs: the sound has not ended yet. */
    fun isActive(): Boolean = !isEnded()

    /** A copy whose fade out, of the given length, starts now. */
    fun withFadeOut(fadeOut: Long): VolumeEnvelope =
        VolumeEnvelope(startTime, System.currentTimeMillis() - startTime + fadeOut, fadeIn, fadeOut, tag)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(duration)
        dest.writeLong(fadeIn)
        dest.writeLong(fadeOut)
        dest.writeString(tag)
    }

    companion object {
        /** No sound: ended before any timer ran. */
        @JvmField
        val IDLE = VolumeEnvelope(0, 0, 0, 0, "idle")

        @JvmField
        val CREATOR = object : Parcelable.Creator<VolumeEnvelope> {
            override fun createFromParcel(source: Parcel) = VolumeEnvelope(
                source.readLong(), source.readLong(), source.readLong(), source.readLong(), source.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<VolumeEnvelope>(size)
        }
    }
}
