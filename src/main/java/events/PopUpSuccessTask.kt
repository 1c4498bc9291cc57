package events

import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.networkservices.requests.EventRequest
import kotlinx.coroutines.CoroutineScope
import storage.PreferencesManager

/**
 * Clears the viewed or clicked flag of the notification event the server just recorded, so the
 * next resume does not send it again.
 */
class PopUpSuccessTask(private val request: EventRequest, manager: EventManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        when (request.events.firstOrNull()?.name) {
            "Notification Viewed" -> PreferencesManager.saveNotificationFlag(false)
            "Notification Clicked" -> PreferencesManager.putBoolean("is_notification_clicked_calvomex", false)
        }
    }
}
