package app.events

import android.content.Context
import com.calvomex.insights.classes.EventManager
import model.EventModel

/**
 * Sends "Mobile App Installed" (type 0 or 1) or "App Launched" (type 2) when EventHub's queue runs.
 */
class EventRunnable(private val context: Context, private val type: Int) : Runnable {
    override fun run() {
        val name = if (type == 2) "App Launched" else "Mobile App Installed"
        EventManager().postEvent(EventModel(name, emptyMap()), context, context)
    }
}
