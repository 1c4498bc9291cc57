package queue

import app.hub.EventHub

/** Runs EventHub's pending events once each; one that throws moves to failedEvents. */
class QueueRunner {
    fun process() {
        val batch = EventHub.pendingEvents.toList()
        EventHub.pendingEvents.removeAll(batch)
        for (entry in batch) {
            try {
                entry.second.run()
            } catch (e: Exception) {
                EventHub.failedEvents.add(entry)
            }
        }
    }

    companion object {
        val instance = QueueRunner()
    }
}
