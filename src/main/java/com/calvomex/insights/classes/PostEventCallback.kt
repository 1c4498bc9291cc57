/*
 * Routes the outcome of EventManager.postEventNetworkCall to a background task on an IO coroutine.
 * EventSuccessTask gets the request, the retry flag, the response and both contexts;
 * EventRetryTask gets the request and the error message.
 */
package com.calvomex.insights.classes

import android.content.Context
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.responses.AddEventResponse
import app.events.EventRetryTask
import events.EventSuccessTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PostEventCallback(
    private val manager: EventManager,
    private val request: EventRequest,
    private val isRetry: Boolean,
    private val activityContext: Context?,
    private val clientContext: Context?

) : APICallBack<AddEventResponse> {
    override fun onSuccess(response: AddEventResponse?) {
        CoroutineScope(Dispatchers.IO).launch(
            block = EventSuccessTask(
                manager,
                request,
                isRetry,
                response,
                activityContext,
                clientContext
            )
        )
    }

    /**
     * The failure path passes null and drops isRetry and both contexts, so EventRetryTask sees
     * only the request and the error text.
     */
    override fun onError(errorMessage: String) {
        CoroutineScope(Dispatchers.IO).launch(
            block = EventRetryTask(manager, request, errorMessage, null) as suspend CoroutineScope.() -> Unit
        )
    }


}
