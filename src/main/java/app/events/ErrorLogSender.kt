/*
 * Sends one error-log event built from the log-event map kept in preferences. send() reloads that
 * map into the manager and looks up numeric ids for the "Android Error Log" event and an optional
 * "error-message" property. It pairs that property with the constructor's detail text and posts
 * the request with the stored API key and the device id. If any of these steps throws, a verbose
 * log line is written and nothing is sent.
 */
package app.events

import android.util.Log
import app.device.DeviceInfo
import app.locator.ServiceLocator
import app.util.toEventList
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventProperty
import com.calvomex.insights.networkservices.requests.EventRequest
import storage.PreferencesManager

class ErrorLogSender(private val manager: EventManager, private val detail: String) {

    fun send() {
        try {
            manager.mapOfLogEvents.clear()
            manager.mapOfLogEvents = PreferencesManager.getMapOfLogEvents()!!
            Log.d(manager.logTag, "session id post " + manager.sessionIdGlobal)
            val prop = ArrayList<EventProperty>()

            // Without the event id there is nothing to send, so it returns before the API key or
            // the device is touched.
            if (!manager.mapOfLogEvents.containsKey("Android Error Log")) return

            if (manager.mapOfLogEvents.containsKey("error-message")) {
                // toInt throws on a non-numeric value, which ends the whole send through the catch
                // below.
                val code: Int = manager.mapOfLogEvents["error-message"]!!.toInt()
                prop.add(EventProperty(code, detail))
            }
            val log = manager.mapOfLogEvents["Android Error Log"]!!.toInt()

            val event = Event(log, prop, manager.sessionIdGlobal, "", "", null)
            val logRequestBody = event.copy(campaignCustomerInstanceId = event.campaignCustomerInstanceId, campaignId = event.campaignId, name = event.name)

            val key: String = PreferencesManager.getApiKey()!!
            ServiceLocator.get(DeviceInfo::class.java).refresh()
            val deviceId = DeviceInfo.getDeviceId(CalvomexContext.context)
            val request = EventRequest(key, deviceId, toEventList(logRequestBody))
            manager.postLogEventNetworkCall(request)
        } catch (exception: Exception) {
            Log.v("Event Failed", "Logger Event Failed")
        }
    }
}
