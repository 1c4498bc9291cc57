/*
 * Receives the result of an attribute upload. onError only logs, while onSuccess logs the
 * response's success value, or null when the response is null, and records a per-attribute flag in
 * preferences.
 */
package com.calvomex.insights.classes;

import android.util.Log;

import com.calvomex.insights.networkservices.API.APICallBack;
import com.calvomex.insights.networkservices.requests.AttributeRequest;
import com.calvomex.insights.networkservices.responses.PostAttributeResponse;

import storage.PreferencesManager;

public final class PostAttributeCallback implements APICallBack<PostAttributeResponse> {
    public final AttributeManager manager;

    public final AttributeRequest request;

    public PostAttributeCallback(AttributeManager attributeManager,
                                 AttributeRequest attributeRequest) {
        this.manager = attributeManager;

        this.request = attributeRequest;

    }

    @Override
    // com.calvomex.insights.networkservices.API.APICallBack
    public void onError(String errorMessage) {
        Log.d(this.manager.tag, " Attribute Record Status : failed");

    }

    @Override
    // com.calvomex.insights.networkservices.API.APICallBack
    public void onSuccess(PostAttributeResponse postAttributeResponse) {
        String tag = this.manager.tag;
        StringBuilder message = new StringBuilder();
        message.append(" Attribute Record Status : ");

        message.append(postAttributeResponse != null ? Boolean.valueOf(
                                  postAttributeResponse.getSuccess()) : null);
        Log.d(tag, message.toString());

        // The flag key is the attribute id followed by status, so id plan gives key planstatus; it
        // is set to true even when getSuccess reports false.
        String attributeId = this.request.getAttributeId();
        PreferencesManager.putBoolean(attributeId + "status", true);
    }
}
