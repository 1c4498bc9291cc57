/*
 * Runs on a coroutine once the brand's event list arrives. It writes each event and its properties
 * to the local tables, collects the two ids that error reporting needs, saves them as JSON in
 * preferences and then asks the manager for the attribute list. Any exception is logged, not
 * rethrown, so the attribute fetch is skipped when storing fails.
 */
package events

import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.networkservices.responses.EventListResponse
import entity.EventEntity
import entity.EventPropertyEntity
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import storage.PreferencesManager

/**
 * Stores the brand's events with their properties, keeps the ids of "Android Error Log" and its
 * "error-message" property for error reports, then fetches the attributes.
 */
class EventListTask(private val manager: EventManager, private val response: EventListResponse?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val database = EventManager.database
            val logEvents = mutableMapOf<String, Int>()
            response?.data?.forEach { event ->
                database.eventDao().insert(EventEntity(event.id, event.name))
                event.properties?.forEach { property ->
                    database.eventPropertiesDao().insert(EventPropertyEntity(property.id, event.id, property.name))
                    if (event.name == "Android Error Log" && property.name == "error-message") logEvents[property.name] = property.id
                }
                if (event.name == "Android Error Log") logEvents[event.name] = event.id
            }
            // Saved even when no error event was found, as {}, so getMapOfLogEvents then returns
            // an empty map, not null.
            PreferencesManager.putString("log_events_calvomex", JSONObject(logEvents as Map<*, *>).toString())
            manager.getListOfAttribute()
        } catch (e: Exception) {
            manager.exceptionLog(e, "EventListTask")
        }
    }
}
