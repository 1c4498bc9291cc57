/*
 * Coroutine task that builds the three popup properties and passes them, with the event name and
 * campaign instance id, to sendNamedEvent. Its success callback receives both the request and the
 * event. Exceptions are logged under the task's name.
 */
package events

import app.util.sendNamedEvent
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.PopUpSuccessCallback
import com.calvomex.insights.networkservices.API.APICalls
import kotlinx.coroutines.CoroutineScope

/**
 * Posts an internal event ("Notification Viewed", "Notification Clicked", …) for the campaign
 * instance textViewId, with its values as properties. PopUpSuccessCallback confirms it.
 */
class PopUpActionTask(
    private val manager: EventManager,
    private val eventValue: String,
    private val eventType: String,
    private val eventTag: String?,
    private val textViewId: String?,
    private val actionValue: String,
    private val apiCalls: APICalls
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            // action-type takes eventTag, which may be null, and action-value takes eventType.
            val values = mapOf("popup-action" to actionValue, "action-type" to eventTag, "action-value" to eventType)
            sendNamedEvent(manager, apiCalls, eventValue, values, textViewId) { request, event -> PopUpSuccessCallback(request, manager, event) }
        } catch (e: Exception) {
            manager.exceptionLog(e, "PopUpActionTask")
        }
    }
}
