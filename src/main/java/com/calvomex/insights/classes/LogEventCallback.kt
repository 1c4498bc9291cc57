/*
 * Discards both outcomes of a log-event upload, so a failed log post never triggers further
 * logging.
 */
package com.calvomex.insights.classes

import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.responses.AddEventResponse

internal class LogEventCallback : APICallBack<AddEventResponse> {

    override fun onSuccess(response: AddEventResponse?) {
    }

    override fun onError(errorMessage: String) {
    }
}
