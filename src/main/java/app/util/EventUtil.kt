@file:JvmName("EventUtil")

package app.util

import android.content.Context
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.API.APICalls
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventProperty
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.responses.AddEventResponse
import storage.PreferencesManager
import utils.MergnUtils

fun toEventList(event: Event): List<Event> = listOf(event)

/**
 * The request form of a named event: its stored id, and each value whose name is one of the
 * event's stored properties. Null when no event of that name is stored.
 */
fun toEvent(
    database: AppDatabase,
    name: String,
    values: Map<String, Any?>,
    sessionId: String,
    campaignCustomerInstanceId: String?,
    campaignId: String?
): Event? {
    val event = database.eventDao().findByName(name).firstOrNull() ?: return null
    val propertyIds = database.eventPropertiesDao().findByEventId(event.id).associate { it.name to it.id }
    val properties = values.mapNotNull { (key, value) -> propertyIds[key]?.let { EventProperty(it, value?.toString()) } }
    return Event(event.id, properties, sessionId, campaignCustomerInstanceId, campaignId, name)
}

/** The request that sends one event from this device with the stored API key. */
fun toEventRequest(event: Event, context: Context?): EventRequest =
    EventRequest(PreferencesManager.getApiKey()!!, MergnUtils.getDeviceId(context), toEventList(event))

/** The headers every backend call carries. */
fun apiHeaders(): Map<String, String> =
    mapOf("Content-Type" to "application/json", "authorization" to PreferencesManager.getApiKey()!!)

/**
 * Posts the named event with these values for the manager's session, answering through the
 * callback made for its request. A name the database doesn't hold is only reported.
 */
fun sendNamedEvent(
    manager: EventManager,
    apiCalls: APICalls,
    name: String,
    values: Map<String, Any?>,
    campaignCustomerInstanceId: String?,
    callBack: (EventRequest, Event) -> APICallBack<AddEventResponse>
) {
    val context = CalvomexContext.INSTANCE.context
    val event = toEvent(AppDatabase.getInstance(context), name, values, manager.sessionIdGlobal, campaignCustomerInstanceId, manager.campaignId)
        ?: return manager.errorLog("$name is not a registered event")
    val request = toEventRequest(event, context)
    apiCalls.postEvent(apiHeaders(), request, callBack(request, event))
}
