package com.calvomex.insights.classes

import events.OfflineUploadTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runnable for uploading offline events.
 *
 * This runnable uses Kotlin coroutines to perform background processing.
 * It delegates the actual work to OfflineUploadTask.
 *
 * @param manager The EventManager instance.
 */
internal class OfflineUploadRunnable(private val manager: EventManager) : Runnable {

    /**
     * Returns at once. Work runs in OfflineUploadTask, which receives this runnable, and this
     * catch covers only launch failures, not those inside the task.
     */
    override fun run() {
        try {
            CoroutineScope(Dispatchers.IO).launch(
                block = OfflineUploadTask(manager, this)
            )
        } catch (e: Exception) {
            manager.exceptionLog(e, "uploadOfflineEvents - 3")
        }
    }
}
