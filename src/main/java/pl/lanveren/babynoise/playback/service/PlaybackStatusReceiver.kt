/*
 * Lets an activity start the playback service and follow its status: startPlayback sends
 * ACTION_PLAY with a request envelope, and onReceive hands each status broadcast's envelope, or
 * null, to statusListener. isServiceRunning checks the system's list of running services for
 * PlaybackService by class name.
 */
package pl.lanveren.babynoise.playback.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import player.VolumeEnvelope

class PlaybackStatusReceiver(
    val activity: AppCompatActivity,
    val statusListener: ((VolumeEnvelope?) -> Unit)?
) : BroadcastReceiver() {
    /**
     * Looks up the running services each time it is read; nothing is cached.
     */
    val isServiceRunning: Boolean
        get() {
            val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (PlaybackService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

    fun startPlayback(pcmRes: Int, duration: Long, fadeDuration: Long) {
        val intent = Intent(activity, PlaybackService::class.java)
        intent.setAction(PlaybackService.PlaybackActions.ACTION_PLAY)
        intent.putExtra(PlaybackService.PlaybackExtras.EXTRA_PCM_RES_ID, pcmRes)
        // The fade in is fixed at 2000 while the fade out comes from fadeDuration; the service
        // also uses this fade in as the length of the old sound's fade out.
        intent.putExtra(
            PlaybackService.PlaybackExtras.EXTRA_PLAYBACK_STATUS,
            VolumeEnvelope(duration, 2000, fadeDuration, "request")
        ) // duration fade in
        // Started as a foreground service, matching the service's startForeground call on each
        // play request.
        ContextCompat.startForegroundService(activity, intent)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Other actions are ignored, and nothing happens when statusListener is null.
        if (PlaybackService.PlaybackActions.ACTION_PLAYER_CONFIG_BROADCAST == action) {
            val envelope =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                    PlaybackService.PlaybackExtras.EXTRA_ACTION_STATUS_CHANGE,
                    VolumeEnvelope::class.java
                ) else intent.getParcelableExtra<VolumeEnvelope>(PlaybackService.PlaybackExtras.EXTRA_ACTION_STATUS_CHANGE)
            // Broadcasts sent with no player carry no envelope; the listener gets null for them.
            statusListener?.invoke(envelope)
        }
    }
}
