package events

import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.localrespository.AppDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Sends every request waiting in record_event as a retry; EventSuccessTask removes each one the
 * server records.
 */
class OfflineUploadTask(private val manager: EventManager, runnable: Runnable) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val context = CalvomexContext.INSTANCE.context
            for (request in AppDatabase.getInstance(context).recordEventDao().getAll()) {
                manager.postEventNetworkCall(request, true, context, context)
            }
        } catch (e: Exception) {
            manager.exceptionLog(e, "uploadOfflineEvents")
        }
    }
}
