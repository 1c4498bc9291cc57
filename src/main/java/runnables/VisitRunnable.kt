package runnables

import android.content.Context
import com.calvomex.insights.classes.EventManager

/** Records that a popup was shown, as a popup action. */
class VisitRunnable(private val manager: EventManager, val type: Int, private val context: Context?) : Runnable {
    override fun run() = manager.postPopUpAction("Popup Visit", "visit", "", context)
}
