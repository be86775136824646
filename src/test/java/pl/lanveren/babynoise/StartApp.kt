package pl.lanveren.babynoise

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): opens the main screen in Robolectric, as the system does, and
 * prints what it shows. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = SystemHost()
        host.settle()
        val activity = host.activity
        val tip = listOf(
            activity.noiseTip to R.string.Guide_title,
            activity.addTimeTip to R.string.noise_button_title,
            activity.stopTip to R.string.stop_button_title,
            activity.fadeOutTip to R.string.stop_button_title2,
        ).firstOrNull { it.first != null }?.let { activity.getString(it.second) }
        println(
            """
            |${activity.title}: the main screen
            |  timer: ${activity.timeTextView.text.ifEmpty { "(not running)" }}
            |  noises: ${activity.noises.buttons.joinToString { it.contentDescription }}
            |  selected noise: ${activity.noises.buttons.firstOrNull { it.isSelected }?.contentDescription ?: "none"}
            |  tip: ${tip ?: "none"}
            """.trimMargin()
        )
    }
}
