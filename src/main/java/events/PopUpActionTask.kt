package events

import app.util.apiHeaders
import app.util.toEvent
import app.util.toEventRequest
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.PopUpSuccessCallback
import com.calvomex.insights.localrespository.AppDatabase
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
            val context = CalvomexContext.INSTANCE.context
            val values = mapOf("popup-action" to actionValue, "action-type" to eventTag, "action-value" to eventType)
            val event = toEvent(AppDatabase.getInstance(context), eventValue, values, manager.sessionIdGlobal, textViewId, manager.campaignId)
                ?: return manager.errorLog("$eventValue is not a registered event")
            val request = toEventRequest(event, context)
            apiCalls.postEvent(apiHeaders(), request, PopUpSuccessCallback(request, manager, event))
        } catch (e: Exception) {
            manager.exceptionLog(e, "PopUpActionTask")
        }
    }
}
