/*
 * Waits 10 seconds, posts an "App Launched" event with runnable argument 2 to the hub, then has
 * the manager process its queue. Any exception in these steps goes to ExceptionLogger.
 */
package app.events

import android.content.Context
import android.util.Log
import app.config.Flags
import app.hub.EventHub
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.delay

// Posts "App Launched" and processes the event manager's queue.
class QueueProcessor(private val eventManager: EventManager, private val context: Context) {

    suspend fun process() {
        try {
            Flags.ready
            delay(10000) // 10-second delay

            Log.d(eventManager.logTag, "Queue Processed")

            EventHub.post ("App Launched", EventRunnable(context, 2))
            // Runs only after the post returns.
            eventManager.processQueue()
        } catch (exception: Exception) {
            ExceptionLogger.log(exception, "Queue Processed")
        }
    }
}
