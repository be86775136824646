package player

import android.content.Context

/**
 * A raw sound read whole from res/raw: 16-bit little-endian mono PCM at SAMPLE_RATE. A resId that
 * doesn't exist throws Resources.NotFoundException.
 */
class PcmSource(context: Context, val resId: Int) {
    val data: ByteArray = context.resources.openRawResource(resId).use { it.readBytes() }

    companion object {
        const val SAMPLE_RATE = 22050
    }
}
