/*
 * Applies the feature-flag response requested by EventManager.setDefaultFeatureStatus, writing
 * each recognised flag's status into PreferencesManager. A failed request is only logged and
 * changes no flag.
 */
package com.calvomex.insights.classes

import android.util.Log
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.responses.FeatureResponse
import features.FeatureKeys
import storage.PreferencesManager

internal class FeaturesStatusCallback(private val manager: EventManager) : APICallBack<FeatureResponse> {
    override fun onSuccess(response: FeatureResponse?) {
        Log.d(manager.logTag, "Features successfully fetched")
        // Set before parsing, so even a null response or an empty data list stops
        // setDefaultFeatureStatus from fetching again; a failed request leaves the key false, and
        // the next call retries.
        PreferencesManager.putBoolean("feature_called_calvomex", true)
        // Unknown names are ignored, and "SDK Initialization" is never updated. All flags except
        // "Calvomex Notification" go through FeatureKeys.featureName.
        response?.data?.forEach { feature ->
            when (feature.name) {
                "Register Api" -> PreferencesManager.setFeatureStatus(FeatureKeys.featureName(6), feature.status)
                "Send Attribute" -> PreferencesManager.setFeatureStatus(FeatureKeys.featureName(3), feature.status)
                "Send Event" -> PreferencesManager.setFeatureStatus(FeatureKeys.featureName(2), feature.status)
                "Login" -> PreferencesManager.setFeatureStatus(FeatureKeys.featureName(4), feature.status)
                "Send Firebase Token" -> PreferencesManager.setFeatureStatus(FeatureKeys.featureName(5), feature.status)
                "Calvomex Notification" -> PreferencesManager.setFeatureStatus("Calvomex Notification", feature.status)
            }
        }
    }

    override fun onError(errorMessage: String) {
        try {
            Log.d(manager.logTag, "Features failed to fetch, $errorMessage")
            manager.errorLog("API fail, Feature API failed $errorMessage")
        } catch (e: Exception) {
            manager.exceptionLog(e, "Features failed to fetch")
        }
    }
}
