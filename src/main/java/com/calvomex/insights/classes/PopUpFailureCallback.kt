/*
 * Reports failed popup-event posts: onError logs the event id and message locally and sends an
 * errorLog, while onSuccess does nothing. Its onError body matches PopUpSuccessCallback, which
 * also launches a follow-up task on success.
 */
package com.calvomex.insights.classes

import android.util.Log
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.responses.AddEventResponse

class PopUpFailureCallback(private val manager: EventManager,
                           private val event: Event
) :
    APICallBack<AddEventResponse> {
    override fun onSuccess(response: AddEventResponse?) {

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
