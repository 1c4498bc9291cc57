package com.calvomex.insights.networkservices.API

/** The answer to one backend call: the parsed body, or a message saying why it failed. */
interface APICallBack<T> {
    fun onSuccess(response: T?)
    fun onError(errorMessage: String)
}
