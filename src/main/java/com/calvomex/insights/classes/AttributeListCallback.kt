/*
 * Handles the outcome of the attribute-list request started by EventManager.getListOfAttribute.
 * Any response, including null, goes to AttributeListTask on an IO coroutine. A failure is
 * reported through errorLog and then still runs callAfterAPISuccess.
 */
package com.calvomex.insights.classes

import android.util.Log
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.responses.AttributeListResponse
import events.AttributeListTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AttributeListCallback(private val manager :EventManager) : APICallBack<AttributeListResponse> {

    override fun onSuccess(response: AttributeListResponse?) {
        Log.d(manager.logTag, "Attributes successfully fetched")

        CoroutineScope(Dispatchers.IO).launch(
            block = AttributeListTask(response, manager)
        )

    }

    override fun onError(errorMessage: String) {

        try {
            manager.errorLog("API fail, Get all attributes API Failed $errorMessage")
            // This runs on the failure path too, so the session timestamps refresh and the offline
            // upload can be scheduled even when no attributes were fetched.
            manager.callAfterAPISuccess()
        } catch (e: Exception) {
            manager.exceptionLog(e, "Failed to get get attribute list")
        }


    }
}
