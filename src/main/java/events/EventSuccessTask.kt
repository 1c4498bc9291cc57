/*
 * Success handler run on a coroutine after the server accepts an event post. It resets the
 * process-wide failure count and branches on the first event's name: install names set both
 * install flags, and "App Launched" marks the launch as sent for this process. A retried request
 * is deleted from record_event by its JSON text.
 */
package events

import android.content.Context
import android.util.Log
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.responses.AddEventResponse
import flags.AppLaunchFlags
import kotlinx.coroutines.CoroutineScope
import state.SessionState
import storage.PreferencesManager

/**
 * Runs after the server recorded an event: stamps the success, resets the failure count, marks an
 * install or launch event as done, and removes a retried offline request from record_event.
 */
class EventSuccessTask(
    private val manager: EventManager,
    private val request: EventRequest,
    private val isRetry: Boolean,
    private val response: AddEventResponse?,
    activityContext: Context?,
    clientContext: Context?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            Log.d(manager.logTag, "Event recorded: ${response?.message}")
            manager.callAfterAPISuccess()
            SessionState.failCount = 0
            // Only the first event of a batch is checked, so later events in the same request set
            // no flag.
            when (request.events.firstOrNull()?.name) {
                "App Installed", "Mobile App Installed" -> {
                    PreferencesManager.setAppInstalled(true)
                    PreferencesManager.putBoolean("app_install_success_new_calvomex", true)
                }
                "App Launched" -> {
                    SessionState.appLaunched = true
                    AppLaunchFlags.pending = false
                }
            }
            if (isRetry) {
                // The delete matches the exact serialised text, so a request that serialises
                // differently from its stored copy stays queued.
                AppDatabase.getInstance(CalvomexContext.INSTANCE.context).recordEventDao().delete(request)
            }
        } catch (e: Exception) {
            manager.exceptionLog(e, "EventSuccessTask")
        }
    }
}
