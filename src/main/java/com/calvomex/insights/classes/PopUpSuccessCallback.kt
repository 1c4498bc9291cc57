/*
 * Handles the result of a popup-event post. Success hands the original request to PopUpSuccessTask
 * on an IO coroutine; failure logs the event id and message and sends an errorLog. event is read
 * only for its id in those messages.
 */
package com.calvomex.insights.classes

import android.util.Log
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.responses.AddEventResponse
import events.PopUpSuccessTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PopUpSuccessCallback(
    private val request: EventRequest,
    private val manager: EventManager,
    private val event: Event
) : APICallBack<AddEventResponse> {
    override fun onSuccess(response: AddEventResponse?) {
        // The response body is not passed on; PopUpSuccessTask receives only the request and the
        // manager.
        CoroutineScope(Dispatchers.IO).launch(
            block = PopUpSuccessTask(request, manager)
        )
    }

    override fun onError(errorMessage: String) {
        try {
            Log.d(manager.logTag, "popup response = " + errorMessage)
            Log.d(manager.logTag, "${event.eventId} call has failed to record")
            manager.errorLog("API fail, " + event.eventId + " call has failed to record " + errorMessage)
        } catch (e: Exception) {
            manager.exceptionLog(e, "call has failed to record")
        }
    }
}
