/*
 * Sends one attribute value to the server as a coroutine body, skipping a send that would repeat a
 * value already delivered. It finds the attribute's stored id in the local database by name. Two
 * preference entries keyed by that id decide whether to send: one holds the last value and the
 * other, under the id plus "status", holds a flag. It then posts the request with JSON and
 * authorization headers through the API calls object, with a callback built from the manager and
 * the request. Exceptions are logged rather than rethrown, so the coroutine always completes with
 * Unit.
 */
package app.events;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.AttributeManager;
import com.calvomex.insights.classes.PostAttributeCallback;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.ExceptionLogger;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.networkservices.API.APICalls;
import com.calvomex.insights.networkservices.requests.AttributeRequest;

import entity.AttributeEntity;
import model.AttributeModel;
import storage.PreferencesManager;

import java.util.List;
import java.util.Map;

public final class AttributeRecordTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AttributeManager attributeManager;
    public final AttributeModel attributeModel;
    public final List attributeList;
    public final APICalls apiCalls;

    public AttributeRecordTask(AttributeManager attributeManager,
                               AttributeModel attributeModel,
                               List attributeList,
                               APICalls apiCalls,
                               Continuation completion) {
        super(2, completion);
        this.attributeManager = attributeManager;
        this.attributeModel = attributeModel;
        this.attributeList = attributeList;
        this.apiCalls = apiCalls;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh task with the same inputs, bound to the given completion; the launch
        // machinery calls this before running the body, so the captured fields are the only state
        // a run has.
        return new AttributeRecordTask(attributeManager, attributeModel, attributeList, apiCalls, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AttributeRecordTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any work is done.
        ResultKt.throwOnFailure(result);
        try {
            Context context = attributeManager.context;
            // An uninitialized manager context throws here; the outer catch logs it and the task
            // ends without touching the database.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            AppDatabase database = AppDatabase.provider.getInstance(context);
            List<AttributeEntity> attributeListForCheck = database.attributeDao().findByName(this.attributeModel.name);
            // A name with no matching stored attribute ends the task with nothing stored or sent.
            if (attributeListForCheck.isEmpty()) {
                return Unit.INSTANCE;
            }
            String value = this.attributeModel.value;
            try {
                boolean attributeCheck = PreferencesManager.contains(String.valueOf(attributeListForCheck.get(0).id));
                // The send is skipped only when both preference entries exist, the stored value
                // equals the new one (a null-safe comparison) and the status is true. Example for
                // id 7 holding "gold" with status true: sending "gold" again logs and returns.
                // Sending "silver", or "gold" while the status is false, falls through and is
                // sent.
                if (attributeCheck && (PreferencesManager.contains(attributeListForCheck.get(0).id + "status")) && Intrinsics.areEqual(PreferencesManager.getString(String.valueOf(attributeListForCheck.get(0).id)), value)) {
                    if (PreferencesManager.getBoolean(attributeListForCheck.get(0).id + "status")) {
                        Log.d(attributeManager.tag, "The value of the attribute already captured");
                        return Unit.INSTANCE;
                    }
                }
                // The new value is stored and marked not yet confirmed before the network call, so
                // a failed post leaves the status false and the same value is sent again next
                // time.
                PreferencesManager.putString(String.valueOf(attributeListForCheck.get(0).id), value);
                PreferencesManager.putBoolean(attributeListForCheck.get(0).id + "status", false);
                // The request carries the brand id as text, the attribute id, the value and the
                // supplied list.
                AttributeRequest attributeRequest = new AttributeRequest(String.valueOf(PreferencesManager.getBrandId()), attributeListForCheck.get(0).id, value, this.attributeList);
                // Request headers; none are sent when building them fails.
                Map headers;
                try {
                    Pair[] headerPairs = new Pair[2];
                    headerPairs[0] = new Pair("Content-Type", "application/json");
                    String apiKey = PreferencesManager.getApiKey();
                    // A missing API key throws here; the catch below then sends the request with
                    // an empty header map instead of aborting.
                    Intrinsics.checkNotNull(apiKey);
                    headerPairs[1] = new Pair("authorization", apiKey);
                    headers = MapsKt.mapOf(headerPairs);
                } catch (Exception ex) {
                    new EventManager().exceptionLog(ex, "getHeaders");
                    headers = MapsKt.emptyMap();
                }
                // The post happens even if building the headers failed; the callback receives the
                // same request object.
                apiCalls.postAttribute(headers, attributeRequest, new PostAttributeCallback(attributeManager, attributeRequest));
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "Attribute Record failed - 1");
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "Attribute Record failed - 1");
        }
        return Unit.INSTANCE;
    }
}
