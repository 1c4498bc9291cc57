package com.calvomex.insights.classes;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.networkservices.API.APICalls;

import ee.s_2;

import app.events.AttributeRecordTask;

import model.Attribute;

import ne.e0_2;

import sd.n_2;

import storage.PreferenceStore;

import util.CommonUtils;

public final class AttributeManager {
    public Context context;
    public final String tag = s_2.a(AttributeManager.class).b();

    /**
     * Records one attribute in the background. It returns early when the "Send Attribute" feature
     * is off or when hasHeaders rejects the stored header. Every exception is logged and never
     * reaches the caller.
     */
    public void sendAttribute(Context context, String attributeName,
                                    String attributeValue)
    {
        try {
            this.context = context;
            new EventManager().initializeSharePreference(context);
            if(!new EventManager().getFeatureStatus("Send Attribute")){
                Log.v(tag, "Send Attribute is disabled");
                return;
            }
            CommonUtils _helper = new CommonUtils(0);

            String name = s_2.a(_helper.getClass()).b();
            String header;
            // If reading the header fails, an empty header is used instead, so the read error does
            // not end the method here; hasHeaders still decides whether to go on.
            try {
                header = PreferenceStore.getHeader();
            } catch (Exception e) {
                ExceptionLogger.log(e, "getHeaders");
                header = "";
            }
            if(!_helper.hasHeaders(header))
                    return;

            final AttributeManager manager = this;
            final Attribute attribute = new Attribute(attributeName,attributeValue);
            try {
                final APICalls calls = new APICalls();
                final n_2 apiname = n_2.a;
                // The network request is handed to an AttributeRecordTask rather than made on the
                // calling thread.
                ee.a_2.e(
                        ee.a_2.a(e0_2.b),
                        new AttributeRecordTask(manager, attribute,apiname,calls,null));


            } catch (Exception e) {
                ExceptionLogger.log(e, "Attribute Record failed -2");

            }

        } catch (Exception e) {
            ExceptionLogger.log(e, "sendAttribute");
        }
    }

    public final void exceptionLog(Exception exception) {
        if (exception.getMessage() != null) {
            String message = "Exception : " + exception.getMessage();

            Log.d(this.tag, message);
        }
    }
}
