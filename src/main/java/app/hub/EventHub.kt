package app.hub

import java.util.concurrent.CopyOnWriteArrayList

/**
 * System events waiting for QueueRunner, by name; those whose run failed wait in failedEvents.
 */
object EventHub {
    val pendingEvents: MutableList<Pair<String, Runnable>> = CopyOnWriteArrayList()
    val failedEvents: MutableList<Pair<String, Runnable>> = CopyOnWriteArrayList()

    fun post(name: String, runnable: Runnable) {
        pendingEvents.add(name to runnable)
    }
}
