package events

import app.util.sendNamedEvent
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.PopUpFailureCallback
import com.calvomex.insights.networkservices.API.APICalls
import kotlinx.coroutines.CoroutineScope

/**
 * Posts a popup action (visit, button, image, close, form) as the event eventName, with the action,
 * its type and its value as properties. A refusal is reported through PopUpFailureCallback.
 */
class PopUpEventTask(
    private val eventName: String,
    private val eventValue: String,
    private val manager: EventManager,
    private val actionValue: String,
    private val eventTag: String?,
    private val apiCalls: APICalls
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val values = mapOf("popup-action" to eventValue, "action-type" to eventTag, "action-value" to actionValue)
            sendNamedEvent(manager, apiCalls, eventName, values, "") { _, event -> PopUpFailureCallback(manager, event) }
        } catch (e: Exception) {
            manager.exceptionLog(e, "PopUpEventTask")
        }
    }
}
