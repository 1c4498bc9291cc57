/*
 * Sends a single named attribute to the backend in the background. sendAttribute initialises
 * preferences, stops early when the Send Attribute feature is off or the API key fails
 * MergnUtils.hasHeaders, then launches an AttributeRecordTask on the IO dispatcher and returns
 * without waiting for it.
 */
package com.calvomex.insights.classes;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.networkservices.API.APICalls;

import app.events.AttributeRecordTask;

import model.AttributeModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.List;

import kotlin.collections.CollectionsKt;

import storage.PreferencesManager;

import utils.MergnUtils;

public final class AttributeManager {
    public Context context;
    public final String tag = AttributeManager.class.getSimpleName();

    public void sendAttribute(Context context, String attributeName,
                                    String attributeValue)
    {
        try {
            // Stored on the instance because the manager itself is handed to AttributeRecordTask,
            // which runs after this method returns.
            this.context = context;
            new EventManager().initializeSharePreference(context);
            if(!new EventManager().getFeatureStatus("Send Attribute")){
                Log.v(tag, "Send Attribute is disabled");
                return;
            }
            MergnUtils helper = new MergnUtils();

            String header;
            try {
                // If reading the key throws, the header falls back to the initial value and
                // hasHeaders decides whether to continue.
                header = PreferencesManager.getApiKey();
            } catch (Exception e) {
                ExceptionLogger.log(e, "getHeaders");
                header = "";
            }
            if(!helper.hasHeaders(header))
                    return;

            final AttributeManager manager = this;
            final AttributeModel attribute = new AttributeModel(attributeName,attributeValue);
            try {
                final APICalls calls = new APICalls();
                // The task receives an empty read-only list alongside the single attribute.
                final List attributeList = CollectionsKt.emptyList();
                // Each call creates its own scope on Dispatchers.IO and starts the task at once;
                // exceptions thrown inside the coroutine are not caught by the surrounding try.
                BuildersKt.launch(
                        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new AttributeRecordTask(manager, attribute,attributeList,calls,null));


            } catch (Exception e) {
                ExceptionLogger.log(e, "Attribute Record failed -2");

            }

        } catch (Exception e) {
            ExceptionLogger.log(e, "sendAttribute");
        }
    }

    public final void exceptionLog(Exception exception) {
        // Exceptions with a null message produce no log at all.
        if (exception.getMessage() != null) {
            String message = "Exception : " + exception.getMessage();

            Log.d(this.tag, message);
        }
    }
}
