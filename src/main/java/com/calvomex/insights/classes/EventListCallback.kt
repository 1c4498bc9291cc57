/*
 * Receives the result of EventManager.getListOfAllEvents. A response, possibly null, is passed to
 * EventListTask on an IO coroutine. A failure is only logged through errorLog, with no retry and
 * no call to callAfterAPISuccess.
 */
package com.calvomex.insights.classes

import android.util.Log
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.responses.EventListResponse
import events.EventListTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EventListCallback(private val manager: EventManager) : APICallBack<EventListResponse> {
    override fun onSuccess(response: EventListResponse?) {
        Log.d(manager.logTag, "Events successfully fetched")

        CoroutineScope(Dispatchers.IO).launch(
            block = EventListTask(manager, response)
        )
    }

    override fun onError(errorMessage: String) {
        try {
            manager.errorLog("API fail, Get all events API Failed $errorMessage")
        } catch (e: Exception) {
            manager.exceptionLog(e, "API fail, Get all events API Failed")
        }
    }
}
