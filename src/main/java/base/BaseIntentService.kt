package base

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors

/**
 * A started service whose intents reach onHandleIntent one at a time, in order, on one background
 * thread. It doesn't stop itself after them, so its state stays between intents.
 */
abstract class BaseIntentService : Service() {
    private val worker = Executors.newSingleThreadExecutor()

    abstract fun onHandleIntent(intent: Intent)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) worker.execute { onHandleIntent(intent) }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }
}
