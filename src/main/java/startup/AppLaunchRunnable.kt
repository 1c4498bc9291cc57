package startup

import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.EventManager
import model.EventModel

/** Sends "App Launched" for the context the SDK holds. */
class AppLaunchRunnable(val type: Int) : Runnable {
    override fun run() {
        val context = CalvomexContext.INSTANCE.context
        EventManager().postEvent(EventModel("App Launched", emptyMap()), context, context)
    }
}
