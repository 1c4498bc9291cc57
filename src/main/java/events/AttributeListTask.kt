package events

import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.networkservices.responses.AttributeListResponse
import entity.AttributeEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the brand's attributes. Once events and attributes are both stored, it records the app
 * install and stamps the success, as OfflineEventCheckTask does.
 */
class AttributeListTask(private val response: AttributeListResponse?, private val manager: EventManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val database = EventManager.database
            response?.data?.forEach { database.attributeDao().insert(AttributeEntity(it.id, it.name)) }
            if (database.eventDao().getAll().isNotEmpty() && database.attributeDao().getAll().isNotEmpty()) {
                manager.recordAppInstall(manager.context!!)
                manager.callAfterAPISuccess()
            }
        } catch (e: Exception) {
            manager.exceptionLog(e, "AttributeListTask")
        }
    }
}
