package pl.lanveren.babynoise

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.lanveren.babynoise.playback.service.PlaybackService

/**
 * Plays the system's part under Robolectric, which records started services instead of running
 * them: MainActivity is created, started and resumed; each intent that the app starts for
 * PlaybackService goes to one PlaybackService, which is then reported running; the main looper
 * delivers the service's broadcasts.
 */
class SystemHost(intent: Intent? = null) {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    var service: PlaybackService? = null
    private val application = shadowOf(RuntimeEnvironment.getApplication())
    private var startId = 0

    /** Hands on the started intents and runs the main looper until done() holds; false after 5 s. */
    fun settle(done: () -> Boolean = { true }): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            while (true) {
                val intent = application.nextStartedService ?: break
                val running = service ?: Robolectric.buildService(PlaybackService::class.java).create().get().also {
                    service = it
                    shadowOf(it.getSystemService(ActivityManager::class.java)).setServices(listOf(
                        ActivityManager.RunningServiceInfo().apply { service = ComponentName(it, PlaybackService::class.java) }
                    ))
                }
                running.onStartCommand(intent, 0, ++startId)
            }
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }
}
