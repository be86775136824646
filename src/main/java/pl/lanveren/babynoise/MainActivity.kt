/*
 * Shows the noise buttons, a countdown with two progress bars and a stop button, and controls a
 * separate playback service by sending it intents. The service reports its state as a
 * VolumeEnvelope through PlaybackStatusReceiver. Each report replaces timerState and
 * previousNoise, and then updateProgress redraws the screen and schedules itself again every 200
 * ms while the envelope is active. The click handlers work out durations from timerState and the
 * preferences, send actions to the service and log analytics events. onResume registers the
 * receiver and asks a running service for its status, and onPause unregisters it and cancels the
 * redraw loop. A chain of tap-target tips (noise, add time, stop, fade out) moves forward as the
 * guided buttons are clicked, and each step dismisses the tip before it.
 */
package pl.lanveren.babynoise

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

import permissions.PermissionsRequester
import player.VolumeEnvelope
import pl.lanveren.babynoise.playback.service.PlaybackService
import pl.lanveren.babynoise.playback.service.PlaybackStatusReceiver
import ui.AddTimeTipListener
import ui.AppPreferences
import ui.FadeOutTipListener
import ui.NoiseButtons
import ui.NoiseTipListener
import ui.StopTipListener
import util.RunActionHelper

class MainActivity : AppCompatActivity() {
	/**
	 * All redraw callbacks are posted to this main-looper handler, so
	 * removeCallbacksAndMessages(null) clears every pending redraw at once.
	 */
	val handler by lazy { Handler(Looper.getMainLooper()) }

	/**
	 * Each tip field is non-null only while its tip is the current step of the guide, and the
	 * click handlers test for non-null to decide whether to move the guide on.
	 */
	var addTimeTip: TapTargetView? = null
	var fadeOutTip: TapTargetView? = null
	var noiseTip: TapTargetView? = null
	lateinit var noises: NoiseButtons
	lateinit var permissionsRequester: PermissionsRequester
	lateinit var playbackClient: PlaybackStatusReceiver
	lateinit var plusTimeButton: ImageButton
	lateinit var preferences: SharedPreferences
	lateinit var progressBar: ProgressBar
	lateinit var stopProgress: CircularProgressIndicator
	var stopTip: TapTargetView? = null
	lateinit var timeTextView: TextView

	/**
	 * Wall-clock milliseconds of the last stop click that was accepted. Because it starts at 0,
	 * the first click always passes the debounce.
	 */
	var lastStopClickTime: Long = 0

	/**
	 * Last presented noise
	 */
	var previousNoise: View? = null

	/**
	 * Last detected timer state
	 */
	var timerState: VolumeEnvelope = VolumeEnvelope.IDLE

	companion object {
		/**
		 * Maps each button view id to its raw sound resource. onClickPlayNoise looks up the
		 * clicked button here, and its keys are the buttons that NoiseButtons manages.
		 */
		val noiseIds: Map<Int, Int> = mapOf(
			R.id.noiseBrownButton to R.raw.brown_noise,
			R.id.noiseFanButton to R.raw.fan_noise,
			R.id.noiseIndoorRainButton to R.raw.indoor_rain_noise,
			R.id.noiseLeafBlowerButton to R.raw.leaf_blower_noise,
			R.id.noisePinkButton to R.raw.pink_noise,
			R.id.noiseRainButton to R.raw.rain_noise,
			R.id.noiseRainySeaButton to R.raw.rainy_sea_noise,
			R.id.noiseVacuumCleanerButton to R.raw.vacuum_cleaner_noise,
			R.id.noiseWillImNoiseButton to R.raw.will_im_noise_noise,
			R.id.noiseWindButton to R.raw.wind_noise,
			R.id.noiseWowButton to R.raw.wow_noise,
			R.id.noiseWhiteButton to R.raw.white_noise,
		)

		/**
		 * The reverse map, from raw resource back to button id, lets a status tag find its button.
		 * Every raw resource above is distinct, so reversing the map loses no entry.
		 */
		val noiseButtonIds: Map<Int, Int> = noiseIds.entries.associate { (key, v) -> v to key }
	}

	/**
	 * Moves the guide from the add-time step to the stop button. addTimeTip is cleared afterwards
	 * so later add-time clicks do not call this again.
	 */
	fun showStopTip() {
		addTimeTip?.dismiss(true)
		val stopButton = findViewById<View>(R.id.stopButton)
		stopTip = TapTargetView.showFor(
			this,
			TapTarget.forView(
				stopButton, getString(R.string.stop_button_title), getString(R.string.stop_button_text),
			).textColor(R.color.textColor)
				.targetCircleColor(R.color.secondaryLightColor)
				.dimColor(R.color.secondaryLightColor)
				.outerCircleAlpha(1f)
				.outerCircleColor(R.color.secondaryLightColor),
			StopTipListener(this),
		)
		addTimeTip = null
	}

	/**
	 * Shows the second stop-button tip, which explains the fade out, after dismissing the first
	 * one. stopTip is cleared so the next stop click closes this tip instead of reopening it.
	 */
	fun showFadeOutTip() {
		stopTip?.dismiss(true)
		val stopButton = findViewById<View>(R.id.stopButton)
		fadeOutTip = TapTargetView.showFor(
			this, TapTarget.forView(
				stopButton, getString(R.string.stop_button_title2), getString(R.string.stop_button_text2)
			).textColor(R.color.textColor)
				.targetCircleColor(R.color.secondaryLightColor)
				.dimColor(R.color.secondaryLightColor)
				.outerCircleAlpha(1f)
				.outerCircleColor(R.color.secondaryLightColor), FadeOutTipListener(this)
		)
		stopTip = null
	}

	/**
	 * Dismisses the noise tip and shows the add-time tip on the plus button. Clearing noiseTip
	 * keeps later noise clicks from restarting this step.
	 */
	fun showNoiseTip() {
		noiseTip?.dismiss(true)
		val plusButton = findViewById<View>(R.id.plusTimeButton)
		addTimeTip = TapTargetView.showFor(
			this,
			TapTarget.forView(plusButton, getString(R.string.noise_button_title), getString(R.string.noise_button_text))
				.textColor(R.color.textColor)
				.targetCircleColor(R.color.secondaryLightColor)
				.dimColor(R.color.secondaryLightColor)
				.outerCircleAlpha(1f)
				.outerCircleColor(R.color.secondaryLightColor),
			AddTimeTipListener(this),
		)


		noiseTip = null
	}

	/**
	 * Converts the preference from seconds to milliseconds, for example 10 becomes 10000.
	 */
	fun getFadeOutDuration(): Long = AppPreferences.fadeOutSeconds.read(preferences) * 1000L

	/**
	 * Works out the remaining time as the start plus the duration minus now. For example, a start
	 * of 1000, a duration of 60000 and a now of 31000 give 30000. The result turns negative once
	 * the end has passed, and IDLE gives 0.
	 */
	fun getRemainingTime(): Long {
		if (timerState == VolumeEnvelope.IDLE) return 0L
		val now = System.currentTimeMillis()
		return timerState.startTime + timerState.duration - now
	}

	@Suppress("UNUSED_PARAMETER")
	fun onClickAddTime(v: View) {
		// The guide moves on before the active check, so it advances even when nothing is playing.
		if (addTimeTip != null) showStopTip()
		if (!(timerState.isActive())) return

		val remainingDuration = getRemainingTime()
		// The new duration is the increment plus what is left. For example, 5 minutes and 120000
		// ms remaining give 300000 + 120000 = 420000 ms, which is sent to the service.
		val newDuration = AppPreferences.addTimeMinutes.read(preferences) * 60 * 1000 + remainingDuration
		val context = playbackClient.activity
		val intent = Intent(context, PlaybackService::class.java)
		intent.action = PlaybackService.PlaybackActions.ACTION_UPDATE_DURATION
		intent.putExtra(PlaybackService.PlaybackExtras.EXTRA_TOTAL_DURATION, newDuration)
		context.startService(intent)

		val params = Bundle().apply {
			putLong("timeInc", AppPreferences.addTimeMinutes.read(preferences) * 60 * 1000)
			putLong("remainingDuration", remainingDuration)
		}

		FirebaseAnalytics.getInstance(this).logEvent("onClickAddTime", params)
	}

	fun onClickPlayNoise(view: View) {
		if (noiseTip != null) showNoiseTip()
		val noiseId = noiseIds[view.id] ?: return
		val configuredDuration = AppPreferences.durationMinutes.read(preferences) * 60 * 1000
		val fadeOutDuration = getFadeOutDuration()
		// While a timer runs, a new noise keeps the current remaining time instead of restarting
		// the configured one, padded so that the fade still fits. With a fade of 10000, 5000
		// remaining becomes 7000 and then 17000, 11000 becomes 13000 and stays there, and 30000
		// stays unchanged.
		val duration = if (timerState.isActive()) {
			val diff = getRemainingTime()
			if (diff < fadeOutDuration + 2000L) {
				diff + 2000L
			} else {
				diff
			}.let {
				if (it < fadeOutDuration + 2000L) {
					it + fadeOutDuration
				} else {
					it
				}
			}
		} else {
			// With no active timer, the configured minutes are turned into milliseconds, for
			// example 30 becomes 1800000.
			configuredDuration
		}

		playbackClient.startPlayback(
			noiseId,
			duration = duration,
			fadeDuration = fadeOutDuration,
		)

		val params = Bundle().apply {
			putString("noise", view.contentDescription.toString())

			putLong("duration", duration)
			putLong("fadeOut", fadeOutDuration)
		}

		FirebaseAnalytics.getInstance(this).logEvent("onClickPlayNoise", params)

	}

	@Suppress("UNUSED_PARAMETER")
	fun onClickSettings(view: View) {
		val intent = Intent(this, SettingsActivity::class.java)
		val params = Bundle()
		FirebaseAnalytics.getInstance(this).logEvent("onClickSettings", params)

		startActivity(intent)
	}

	fun onClickStop(view: View) {
		val now = System.currentTimeMillis()
		// Clicks that come within 500 ms of the last accepted one are dropped, so a double tap
		// cannot be read as fade out followed by instant stop.
		if (now - lastStopClickTime < 500) return // 500 ms debounce
		lastStopClickTime = now
		// During the guide, the stop tip moves on to the fade-out tip. Otherwise any fade-out tip
		// still showing is closed and cleared.
		if (stopTip != null) showFadeOutTip()
		else fadeOutTip?.let {
			it.dismiss(true)
			fadeOutTip = null
		}

		// The first press outside the fade-out phase asks the service to fade out and marks the
		// button as selected. A press during the fade-out phase stops playback at once and clears
		// every selection.
		val state = timerState.stateAt(System.currentTimeMillis())
		if (state != VolumeEnvelope.State.FADE_OUT) {
			view.isSelected = true
			val context = playbackClient.activity
			val intent = Intent(context, PlaybackService::class.java)
			intent.action = PlaybackService.PlaybackActions.ACTION_STOP_WITH_FADE_OUT
			context.startService(intent)
			val params = Bundle().apply {
				putString("mode", "stopWithFadeOut")
			}
			FirebaseAnalytics.getInstance(this).logEvent("onClickStop", params)
		} else {
			noises.unselectAll()
			val context = playbackClient.activity
			val intent = Intent(context, PlaybackService::class.java)
			intent.action = PlaybackService.PlaybackActions.ACTION_STOP_INSTANTLY
			context.startService(intent)
			view.isSelected = false
			val params = Bundle().apply {
				putString("mode", "stopInstantly")
			}
			FirebaseAnalytics.getInstance(this).logEvent("onClickStop", params)
			RunActionHelper.onStoppedInstantly(this)
		}
	}

	/**
	 * The views, noises and preferences are all assigned before playbackClient is created, because
	 * its status callback calls updateProgress, which reads those lateinit fields.
	 */
	public override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		setContentView(R.layout.activity_main)

		permissionsRequester = PermissionsRequester(
			this,
			arrayOf(Manifest.permission.POST_NOTIFICATIONS),
		)

		// Each noise drawable gets this colour state list, so its colour follows the button's view
		// state, such as selected.
		val disabledTint = ContextCompat.getColorStateList(this, R.color.numberPickerButton)

		plusTimeButton = findViewById(R.id.plusTimeButton)

		// A long press on the plus button opens the settings, and returning true marks the press
		// as handled.
		plusTimeButton.setOnLongClickListener {
			onClickSettings(it)
			true
		}

		progressBar = findViewById(R.id.progress_bar)
		stopProgress = findViewById(R.id.stop_progress)
		timeTextView = findViewById(R.id.timeTextView)

		noises = NoiseButtons(this, *noiseIds.keys.toIntArray())

		noises.buttons.forEach {
			it.setOnClickListener(::onClickPlayNoise)
		}
		noises.buttons.forEach { button ->
			val image = button as ImageView
			val drawable = image.drawable
			DrawableCompat.setTintList(drawable, disabledTint)
			image.setImageDrawable(drawable)
		}


		preferences = PreferenceManager.getDefaultSharedPreferences(this)
		// Each status replaces the whole cached state and redraws. A tag that is missing or
		// unparsable, or a raw resource with no button, leaves previousNoise null.
		playbackClient = PlaybackStatusReceiver(this) { status ->
			// No envelope: the service has no player, so no timer runs.
			timerState = status ?: VolumeEnvelope.IDLE
			// The tag names the sound as "PcmSource:<raw id>"; its button shows selected.
			previousNoise = status?.tag?.substringAfter(':')?.toIntOrNull()?.let(noiseButtonIds::get)
				?.let { findViewById<View>(it) }
			updateProgress()
		}

		// A launch with ACTION_RUN is passed to RunActionHelper, with empty callbacks for both
		// outcomes.
		if (intent?.action ==
			Intent.ACTION_RUN
		) {
			RunActionHelper.handle(this, permissionsRequester, {}, {})
		}

		FirebaseAnalytics.getInstance(this).logEvent("onCreate", Bundle())
		FirebaseAnalytics.getInstance(this)
	}

	/**
	 * setIntent makes getIntent return the newest intent. If the service is running, it is asked
	 * to broadcast its status again so the screen catches up.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		setIntent(intent)
		if (playbackClient.isServiceRunning) {
			val context = playbackClient.activity
			val statusIntent = Intent(context, PlaybackService::class.java)
			statusIntent.action = PlaybackService.PlaybackActions.ACTION_REQUEST_STATUS
			context.startService(statusIntent)
		}
	}

	/**
	 * The receiver is unregistered only under the same condition onResume uses to register it. An
	 * IllegalArgumentException, thrown when it was not registered, is logged as an Error event
	 * instead of crashing the pause.
	 */
	override fun onPause() {
		try {
			if (playbackClient.statusListener != null) {
				playbackClient.activity.unregisterReceiver(playbackClient)
			}
		} catch (iae: IllegalArgumentException) {
			val params = Bundle().apply {
				putString("Exception", iae.toString())
				putString("Location", "onPause")
			}
			FirebaseAnalytics.getInstance(this).logEvent("Error", params)
		}

		// The redraw loop stops while the screen is away; onResume redraws and starts it again.
		handler.removeCallbacksAndMessages(null)

		val params = Bundle()
		FirebaseAnalytics.getInstance(this).logEvent("onPause", params)
		super.onPause()
	}

	override fun onResume() {
		super.onResume()

		// Registered as not exported, so only broadcasts sent from inside this app reach
		// playbackClient.
		if (playbackClient.statusListener != null) {
			ContextCompat.registerReceiver(
				/* context = */ playbackClient.activity,
				/* receiver = */ playbackClient,
				/* filter = */ IntentFilter(PlaybackService.PlaybackActions.ACTION_PLAYER_CONFIG_BROADCAST),
				/* flags = */ ContextCompat.RECEIVER_NOT_EXPORTED,
			)
		}

		// Draws from the last cached timerState right away, and the status request below then
		// brings it up to date.
		updateProgress()

		if (playbackClient.isServiceRunning) {
			val context = playbackClient.activity
			val intent = Intent(context, PlaybackService::class.java)
			intent.action = PlaybackService.PlaybackActions.ACTION_REQUEST_STATUS
			context.startService(intent)
		}

		// While this activity is in front, the hardware volume keys change the music stream.
		volumeControlStream = AudioManager.STREAM_MUSIC
		
		// Migrate old pref if exists
		try {
			// Moves an old boolean flag into the string-typed key and removes the old entry. Any
			// failure is swallowed, so a resume never fails here.
			if (preferences.contains("was_guide_presented_pref")) {
				val oldValue = preferences.getBoolean("was_guide_presented_pref", false)
				preferences.edit()
					.putString(AppPreferences.guidePresented.key, oldValue.toString())
					.remove("was_guide_presented_pref")
					.apply()
				FirebaseAnalytics.getInstance(this).logEvent("migrateOldPref", Bundle())
			}
		} catch (e: Exception) {}

		// The flag is stored as a string, and toBoolean returns true only for "true" in any letter
		// case. A read error falls back to the default.
		val wasGuidePresented = try {
			preferences.getString(AppPreferences.guidePresented.key, AppPreferences.guidePresented.defaultValue)?.toBoolean()
				?: AppPreferences.guidePresented.defaultValue.toBoolean()
		} catch (e: Exception) {
			AppPreferences.guidePresented.defaultValue.toBoolean()
		}
		// On the first run the guide starts at the pink noise button. The flag is written at once,
		// so the guide is not shown again even if it is abandoned halfway.
		if (!wasGuidePresented) {
			val pinkButton = findViewById<View>(R.id.noisePinkButton)
			noiseTip = TapTargetView.showFor(
				this, TapTarget.forView(
					pinkButton, getString(R.string.Guide_title), getString(R.string.Guide_text)
				).textColor(R.color.textColor)
					.targetCircleColor(R.color.secondaryLightColor)
					.dimColor(R.color.secondaryLightColor)
					.outerCircleAlpha(1f)
					.outerCircleColor(R.color.secondaryLightColor), NoiseTipListener(this)
			)
			preferences.edit().putString(AppPreferences.guidePresented.key, true.toString()).apply()

		}

		// Counts resumes, not launches, because it increases on every onResume.
		val mainCount = preferences.getInt("MainCount", 0) + 1
		preferences.edit().putInt("MainCount", mainCount).apply()
		
		val params = Bundle().apply {
			putInt("MainCount", mainCount)
		}
		FirebaseAnalytics.getInstance(this).logEvent("onResume", params)
	}


	/**
	 * Redraws the countdown and the bars from timerState and the clock. While the envelope is
	 * active it posts itself again every 200 ms, and an active but expired timer shows the idle
	 * layout but keeps polling.
	 */
	@SuppressLint("SetTextI18n")
	fun updateProgress() {
		// One redraw loop at a time: a status or a resume that redraws replaces the pending one.
		handler.removeCallbacksAndMessages(null)
		val remaining = getRemainingTime()

		if (timerState.isActive() && remaining > 0) {
			progressBar.visibility = View.VISIBLE
			val now = System.currentTimeMillis()
			// For example, 3723500 ms gives 3723 s, 62 min and 1 h, which prints as "01h 02m 03s".
			val seconds = (remaining / 1000).toInt()
			val minutes = seconds / 60
			val hours = minutes / 60
			timeTextView.text = "%02dh %02dm %02ds".format(
				Locale.US,
				hours,
				minutes % 60,
				seconds % 60,
			)

			// ProgressBar takes an Int maximum, so a Long duration is capped at Int.MAX_VALUE.
			val progressMax = timerState.duration
				.let { if (it > Int.MAX_VALUE) Int.MAX_VALUE
					else it.toInt() }
			progressBar.max = progressMax
			// The elapsed time is kept within 0 and the maximum, so clock skew before the start or
			// after the end cannot push the bar out of range.
			val progress = (now - timerState.startTime).coerceAtLeast(0)
				.coerceIn(0L, progressMax.toLong())
				.toInt()
			progressBar.isIndeterminate = false
			progressBar.setProgress(progress, true)

			when (timerState.stateAt(now)) {
				VolumeEnvelope.State.FADE_OUT -> {
					stopProgress.visibility = View.VISIBLE
					val stopMax = timerState.fadeOut
						.let { if (it > Int.MAX_VALUE) Int.MAX_VALUE
							else it.toInt() }
					stopProgress.max = stopMax
					// This value is the time left in the fade: fadeOut minus the time elapsed
					// since the fade began. With a duration of 60000, a fade of 10000 and 55000
					// elapsed, it is 10000 - (55000 - 50000) = 5000, so the ring is half full and
					// shrinks to 0.
					stopProgress.setProgress(
						(timerState.fadeOut - (now - timerState.startTime -
								(timerState.duration - timerState.fadeOut)))
							.coerceIn(0L, stopMax.toLong())
							.toInt(),
						true,
					)
				}
				else -> {
					stopProgress.visibility = View.GONE
					stopProgress.progress = 0
				}
			}

			// If the selected button differs from the one the service reported, the reported one
			// is selected. A null previousNoise leaves the selection as it is.
			val activeProgressNoise = noises.buttons.firstOrNull { it.isSelected }
			if (activeProgressNoise != previousNoise && previousNoise != null) {
				noises.select(previousNoise!!)
			}
		} else {
			// Idle or expired: both bars are reset and hidden, the text is cleared and every noise
			// button is unselected.
			progressBar.isIndeterminate = false
			progressBar.progress = 0
			progressBar.max = 100
			progressBar.visibility = View.GONE
			timeTextView.text = ""
			stopProgress.progress = 0
			stopProgress.visibility = View.GONE
			noises.unselectAll()
		}

		// The loop keeps running only while timerState.isActive() is true, and a status that
		// reports no envelope ends it.
		if (timerState.isActive()) {
			handler.postDelayed({ updateProgress() }, 200)
		}
	}
}
