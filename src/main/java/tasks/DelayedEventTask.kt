package tasks

import android.content.Context
import com.calvomex.insights.classes.EventManager
import model.EventModel

/** Hands an event with both of the host's contexts to EventManager.postEvent. */
class DelayedEventTask(
    private val manager: EventManager,
    private val event: EventModel,
    private val activityContext: Context,
    private val clientAppContext: Context,
    val type: Int
) : Runnable {
    override fun run() = manager.postEvent(event, activityContext, clientAppContext)
}
