/*
 * Plays a PCM sound resource through FadePlayer objects whose volume follows a VolumeEnvelope,
 * driven by action intents handled in onHandleIntent. A play request fades the current sound out
 * over the new sound's fade-in time while the new one starts, so up to two players exist at once:
 * currentPlayer, which owns status broadcasts and audio focus, and previousPlayer, which is left
 * fading out until the next play or stop request stops it. After a running player's envelope is
 * changed, its thread is interrupted. State changes are reported by broadcastPlayerStatus to
 * receivers in this package, and audio focus changes duck or unduck the current player.
 */
package pl.lanveren.babynoise.playback.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import base.BaseIntentService

import player.FadePlayer
import player.PcmSource
import player.VolumeEnvelope

import pl.lanveren.babynoise.MainActivity
import pl.lanveren.babynoise.R

/**
 * The two player fields persist between intents, so each action works on whatever players the
 * earlier actions left behind.
 */
class PlaybackService : BaseIntentService(), AudioManager.OnAudioFocusChangeListener {

    companion object {
        const val UNSET = 0
    }

    /**
     * Each name is prefixed with the service's full class name; ACTION_PLAYER_CONFIG_BROADCAST is
     * the one the service sends out, and the others are requests it handles.
     */
    object PlaybackActions {
        val ACTION_PLAY = PlaybackService::class.java.name + ".ACTION_PLAY_PCM_RES"
        val ACTION_STOP_INSTANTLY =
            PlaybackService::class.java.name + ".ACTION_STOP_INSTANTLY"
        val ACTION_STOP_WITH_FADE_OUT =
            PlaybackService::class.java.name + ".ACTION_STOP_WITH_FADE_OUT"
        val ACTION_UPDATE_DURATION =
            PlaybackService::class.java.name + ".ACTION_UPDATE_DURATION"
        val ACTION_UPDATE_FADE_IN_OUT =
            PlaybackService::class.java.name + ".ACTION_UPDATE_FADE_IN_OUT"
        val ACTION_REQUEST_STATUS =
            PlaybackService::class.java.name + ".ACTION_REQUEST_STATUS"
        val ACTION_PLAYER_CONFIG_BROADCAST =
            PlaybackService::class.java.name + ".ACTION_PLAYER_CONFIG_BROADCAST"
    }

    /**
     * EXTRA_PLAYBACK_STATUS carries the requested VolumeEnvelope into ACTION_PLAY, while
     * EXTRA_ACTION_STATUS_CHANGE carries the current player's envelope out in broadcasts.
     */
    object PlaybackExtras {
        val EXTRA_PCM_RES_ID = PlaybackService::class.java.name + ".PARAM_PCM_RES_ID"
        val EXTRA_PLAYBACK_STATUS =
            PlaybackService::class.java.name + ".PARAM_PLAYBACK_STATUS"
        val EXTRA_TOTAL_DURATION =
            PlaybackService::class.java.name + ".PARAM_TOTAL_DURATION"
        val EXTRA_DURATION_FADE_IN =
            PlaybackService::class.java.name + ".PARAM_DURATION_FADE_IN"
        val EXTRA_DURATION_FADE_OUT =
            PlaybackService::class.java.name + ".PARAM_DURATION_FADE_OUT"
        val EXTRA_ACTION_STATUS_CHANGE =
            PlaybackService::class.java.name + ".PARAM_ACTION_STATUS_CHANGE"
    }

    /**
     * Fetched on first use; only the focus request and release below use it.
     */
    private val audioManager by lazy { getSystemService(AudioManager::class.java) }
    private var previousPlayer: FadePlayer? = null
    private var currentPlayer: FadePlayer? = null

    override fun onHandleIntent(intent: Intent) {
        Log.d("PlaybackService", "onHandleIntent")
        val action = intent.action
        Log.d("PlaybackService", "onHandleIntent: action=$action")
        if (PlaybackActions.ACTION_PLAY == action) {
            // An absent extra gives -1, which is still passed to PcmSource.
            val pcmResId = intent.getIntExtra(PlaybackExtras.EXTRA_PCM_RES_ID, -1)
            val envelope =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                    PlaybackExtras.EXTRA_PLAYBACK_STATUS,
                    VolumeEnvelope::class.java
                ) else intent.getParcelableExtra<VolumeEnvelope>(PlaybackExtras.EXTRA_PLAYBACK_STATUS)
            // Without an envelope the play request is ignored and no player is touched.
            if (envelope != null) {
                try {
                    Log.d(
                        "PlaybackService",
                        "previousPlayer=$previousPlayer, currentPlayer=$currentPlayer"
                    )
                    // release previous player, ending it at once if it is still fading out
                    if (previousPlayer != null) {
                        Log.d("PlaybackService", "previousPlayer.stopInstantly()")
                        previousPlayer?.stopInstantly()
                        previousPlayer = null
                    }
                    // fade out in current player, detached from the status callback
                    previousPlayer = currentPlayer
                    previousPlayer?.volumeCallback = { }
                    currentPlayer?.let {
                        // A player in any other state is stopped at once, yet it still stays
                        // referenced as previousPlayer.
                        when (it.envelope.stateAt(System.currentTimeMillis())) {
                            VolumeEnvelope.State.FADE_IN, VolumeEnvelope.State.FULL_VOLUME, VolumeEnvelope.State.FADE_OUT -> {
                                Log.d("PlaybackService", "currentPlayer.setFadeOut(...)")
                                // the new sound's fade in is the old sound's fade out
                                it.envelope = it.envelope.withFadeOut(envelope.fadeIn)
                                it.thread?.interrupt()
                            }
                            else -> it.stopInstantly()
                        }
                    }
                    val source = PcmSource(this, pcmResId)
                    showForegroundNotification()
                    currentPlayer = FadePlayer(source)
                    // The new player is captured so the callback compares against the player it
                    // was set on, not whatever currentPlayer holds when it later runs.
                    val player = currentPlayer
                    currentPlayer?.volumeCallback = {
                        broadcastPlayerStatus()
                        // once this sound has ended, by a stop or its timer, and no other has
                        // followed it, the focus is given back
                        if (player === currentPlayer && player?.envelope?.isEnded() == true) {
                            audioManager.abandonAudioFocus(this)
                        }
                    }
                    // The focus request result is only logged; playback starts whatever it
                    // returns.
                    Log.e(
                        "AudioFocus",
                        "REQEst: " + audioManager.requestAudioFocus(
                            this,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN
                        )
                    )
                    // currentPlayer was assigned just above, so this block always runs.
                    if (currentPlayer != null) {
                        val duration = envelope.duration
                        val fadeIn = envelope.fadeIn
                        val fadeOut = envelope.fadeOut
                        if (currentPlayer!!.envelope.isEnded()) {
                            currentPlayer!!.stopInstantly()
                        }
                        // The requested duration and fade lengths replace the new player's
                        // envelope, tagged with the source class name and resource id, for example
                        // "PcmSource:" followed by the id.
                        currentPlayer!!.envelope = VolumeEnvelope(
                            duration,
                            fadeIn,
                            fadeOut,
                            "${PcmSource::class.java.simpleName}:${currentPlayer!!.source.resId}"
                        )
                        // The player's play method runs on a thread made by FadePlayer.executor,
                        // and the thread is kept so later actions can interrupt it.
                        currentPlayer!!.thread = FadePlayer.executor.newThread(currentPlayer!!::play)
                        currentPlayer!!.thread?.start()
                    }
                } catch (e: Resources.NotFoundException) {
                    // The exception is only printed and the rest of the block is skipped, while
                    // steps already done, such as setting the old player fading, stay in effect.
                    e.printStackTrace()
                }
            }
        } else if (PlaybackActions.ACTION_STOP_INSTANTLY == action) {
            // Both players stop, but both fields keep their references, so later actions still
            // find them.
            if (currentPlayer != null) {
                currentPlayer!!.stopInstantly()
            }
            if (previousPlayer != null) {
                previousPlayer!!.stopInstantly()
            }
            broadcastPlayerStatus()
        } else if (PlaybackActions.ACTION_STOP_WITH_FADE_OUT == action) {
            if (currentPlayer != null) {
                // withFadeOut is given the player's own configured fade-out length.
                currentPlayer!!.envelope = currentPlayer!!.envelope.withFadeOut(currentPlayer!!.envelope.fadeOut)
                currentPlayer!!.thread?.interrupt()
            }
            broadcastPlayerStatus()
        } else if (PlaybackActions.ACTION_UPDATE_DURATION == action) {
            val totalDuration =
                intent.getLongExtra(PlaybackExtras.EXTRA_TOTAL_DURATION, 0)
            Log.d("PlaybackService", "handleActionUpdateDuration($totalDuration)")
            if (currentPlayer != null) {
                // Each of the three branches rebuilds the envelope so that it ends at now plus
                // totalDuration.
                var envelope = currentPlayer!!.envelope
                val now = System.currentTimeMillis()
                val startTime = envelope.startTime
                val duration = envelope.duration
                val fadeIn = envelope.fadeIn
                val fadeOut = envelope.fadeOut
                // Example: start 0, fade in 2000, now 1000, totalDuration 60000 gives duration
                // 61000, ending at 61000. At full volume the start moves to now minus fadeIn, so
                // the envelope reads as just past its fade in, and the duration fadeIn plus
                // totalDuration again ends it at now plus totalDuration.
                if (now < startTime + fadeIn) {
                    // during fade in
                    envelope = VolumeEnvelope(
                        startTime,
                        now - startTime + totalDuration,
                        fadeIn,
                        fadeOut,
                        envelope.tag
                    )
                } else if (now < startTime + duration - fadeOut) {
                    // at full volume
                    envelope = VolumeEnvelope(
                        now - fadeIn,
                        fadeIn + totalDuration,
                        fadeIn,
                        fadeOut,
                        envelope.tag
                    )
                } else if (now < startTime + duration) {
                    // during fade out
                    val beforeFadeOut = duration - fadeOut
                    // Only reached when fadeOut is above zero, since otherwise the previous branch
                    // would have been taken, so the division is defined. outTime scales the
                    // elapsed fraction of the fade out onto the fade-in length.
                    val outTime =
                        (((now - startTime - beforeFadeOut).toDouble() / fadeOut) * fadeIn).toLong()
                    // Example: start 0, duration 20000, fadeIn 2000, fadeOut 4000, now 19000: the
                    // fade out is 3000 of 4000 done, outTime is 1500, and the new start 18500 puts
                    // now 500 into the fade in, the fraction still left of the fade out; the end
                    // is 18500 plus 60500 for totalDuration 60000, that is now plus 60000.
                    envelope = VolumeEnvelope(
                        now - fadeIn + outTime,
                        fadeIn + totalDuration - outTime,
                        fadeIn,
                        fadeOut,
                        envelope.tag
                    )
                }
                // An envelope already past its end is kept unchanged, yet it is still reassigned
                // and broadcast.
                currentPlayer!!.envelope = envelope
                currentPlayer!!.thread?.interrupt()
                broadcastPlayerStatus()
            }
        } else if (PlaybackActions.ACTION_UPDATE_FADE_IN_OUT == action) {
            // Missing extras give 0 for either length.
            val fadeInDuration =
                intent.getLongExtra(PlaybackExtras.EXTRA_DURATION_FADE_IN, 0)
            val fadeOutDuration =
                intent.getLongExtra(PlaybackExtras.EXTRA_DURATION_FADE_OUT, 0)
            Log.d(
                "PlaybackService",
                "handleActionUpdateFadeInOut($fadeInDuration, $fadeOutDuration)"
            )
            if (currentPlayer != null) {
                val envelope = currentPlayer!!.envelope
                // During a fade out only its length is replaced; in any other state the start and
                // duration stay and both fade lengths are replaced.
                currentPlayer!!.envelope =
                    when (envelope.stateAt(System.currentTimeMillis())) {
                        VolumeEnvelope.State.FADE_OUT -> {
                            envelope.withFadeOut(fadeOutDuration)
                        }
                        else -> {
                            VolumeEnvelope(
                                envelope.startTime,
                                envelope.duration,
                                fadeInDuration,
                                fadeOutDuration,
                                envelope.tag
                            )
                        }
                    }
                currentPlayer!!.thread?.interrupt()
                broadcastPlayerStatus()
            }
        } else if (PlaybackActions.ACTION_REQUEST_STATUS == action) {
            // Besides reporting status, a status request also restores the current player's volume
            // through unduck on its own thread.
            broadcastPlayerStatus()
            if (currentPlayer != null) {
                Log.e("AudioFocus", "unduck")
                Thread(currentPlayer!!::unduck).start()
            }
        }
    }

    /**
     * Receivers get only the current player's envelope; previousPlayer is never reported.
     */
    fun broadcastPlayerStatus() {
        // notify receivers about the current player state
        val intent =
            Intent(PlaybackActions.ACTION_PLAYER_CONFIG_BROADCAST)
        // Setting the package keeps the broadcast inside this app.
        intent.`package` = packageName
        // With no player the broadcast carries no envelope, and the receiver reports no timer.
        if (currentPlayer != null) {
            intent.putExtra(
                PlaybackExtras.EXTRA_ACTION_STATUS_CHANGE,
                currentPlayer!!.envelope
            )
        }
        sendBroadcast(intent)
    }

    /**
     * Called on each play request, so the channel is created and the foreground notification
     * posted again every time.
     */
    fun showForegroundNotification() {
        val notificationManager =
            getSystemService(NotificationManager::class.java)
        val notificationChannel = NotificationChannel(
            "SilentNotifyChannelID",  // id strings
            "Baby Noise Notification", // user-visible name
            NotificationManager.IMPORTANCE_DEFAULT
        ) // importance
        // A null sound keeps the channel's notifications silent.
        notificationChannel.setSound(null, AudioAttributes.Builder().build())

        notificationManager.createNotificationChannel(notificationChannel)
        val intent = Intent(this, MainActivity::class.java)
        // These flags bring an existing MainActivity to the front instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val icon = BitmapFactory.decodeResource(this.resources, 2131755010)
        Log.e("XXX", "icon size: ${icon?.byteCount}")
        val stopIntent = Intent(this, PlaybackService::class.java)
        // The notification's Stop button sends ACTION_STOP_INSTANTLY straight back to this
        // service.
        stopIntent.action = PlaybackActions.ACTION_STOP_INSTANTLY
        val pendingStopIntent =
            PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, "SilentNotifyChannelID")
        builder.setContentText(getString(2131952077))
            .setContentTitle(getString(2131951666))
            .setSmallIcon(R.drawable.baseline_play_arrow_black_24)
            .setLargeIcon(icon)
            .setSound(null)
            .setContentIntent(pendingIntent)
            .addAction(R.drawable.baseline_stop_black_36, "Stop", pendingStopIntent)
            .setOngoing(true)
        val notification: Notification = builder.build()
        // The fixed id 1 means each call replaces the same foreground notification.
        startForeground(1, notification)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        Log.e("AudioFocus", "change: $focusChange")
        // Audio focus loss constants are negative and gain constants positive, so any kind of loss
        // ducks and any gain unducks.
        if (focusChange < 0) {
            // duck
            if (currentPlayer != null) {
                Log.e("AudioFocus", "duck")
                // Ducking sets a fixed volume of 0.1 on the current player only; a fading
                // previousPlayer is left as is.
                currentPlayer!!.volume = 0.1f
                currentPlayer!!.thread?.interrupt()
            }
        } else if (focusChange > 0) {
            // unduck
            if (currentPlayer != null) {
                Log.e("AudioFocus", "unduck")
                Thread(currentPlayer!!::unduck).start()
            }
        }
    }
}
