package triggers

import callbacks.ActivityCallback
import com.calvomex.insights.classes.EventManager
import model.EventModel

/** Sends a named event from the callback's activity. */
object EventTriggerManager {
    fun trigger(eventName: String, callback: ActivityCallback) =
        EventManager().postEvent(EventModel(eventName, emptyMap()), callback.activity, callback.activity.applicationContext)
}
