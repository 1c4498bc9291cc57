package app.events

import android.util.Log
import app.hub.EventHub
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.delay

class SystemQueueClearer(private val eventManager: EventManager) {

        suspend fun clear() {
    try {
        // Anything still in EventHub's pending or failed lists at this point is dropped.
        delay(15000) // cleanup after 15s

        Log.d(eventManager.logTag, "System Events Queue Clear")
        // Clearing errors are ignored; only failures outside this block reach ExceptionLogger.
        try {
            println("Clear Queue")
            EventHub.pendingEvents.clear()
            EventHub.failedEvents.clear()
        } catch (e: Exception) {
            // ignore
        }
    } catch (exception: Exception) {
        ExceptionLogger.log(exception, "System Events Queue Clear")
    }
}
}
