/*
 * Runs as a coroutine body, built by hand on the SuspendLambda pattern, that carries its inputs as
 * fields. invokeSuspend looks the event up by name through EventUtil.toEvent. It builds the
 * request with the stored API key and device id, then either stores it in the database or hands it
 * to the manager to post. It never suspends and always returns Unit.
 */
package app.events;

import android.content.Context;

import app.util.EventUtil;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.requests.EventRequest;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import model.EventModel;
import utils.MergnUtils;

/**
 * Coroutine body that turns an event into its request: the event and property ids come from the
 * database by name, and the label is the campaign instance id. An unknown name is only reported.
 * With a network the request is posted; without one it waits in record_event.
 */
public final class LaunchEventTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final EventManager manager;
    public final EventModel eventModel;
    public final List eventProperties;
    public final String eventLabel;
    public final Context appContext;

    public LaunchEventTask(Context context, EventManager manager, EventModel eventModel, List eventProperties,
                           String eventLabel, Context appContext, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.manager = manager;
        this.eventModel = eventModel;
        this.eventProperties = eventProperties;
        this.eventLabel = eventLabel;
        this.appContext = appContext;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LaunchEventTask(context, manager, eventModel, eventProperties, eventLabel, appContext, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LaunchEventTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // A single database instance per process, created on the first call.
            AppDatabase database = AppDatabase.provider.getInstance(context);
            // Properties whose names are not stored for this event are dropped; with only
            // "product" stored, {product=shoe, price=49} becomes one property. The label goes in
            // as the campaign instance id.
            Event event = EventUtil.toEvent(database, eventModel.getName(), eventModel.getProperties(),
                    manager.getSessionIdGlobal(), eventLabel, manager.getCampaignId());
            if (event == null) {
                manager.errorLog(eventModel.getName() + " is not a registered event");
                return Unit.INSTANCE;
            }
            // toEventRequest requires a stored API key; without one it throws, and the catch below
            // reports that.
            EventRequest request = EventUtil.toEventRequest(event, context);
            // The string "none" from getNetworkType means no network.
            if ("none".equals(MergnUtils.getNetworkType(context))) {
                database.recordEventDao().insert(request);
            } else {
                manager.postEventNetworkCall(request, false, context, appContext);
            }
        } catch (Exception ex) {
            // Any failure here is logged, and the task still returns Unit instead of failing its
            // coroutine.
            manager.exceptionLog(ex, "LaunchEventTask");
        }
        return Unit.INSTANCE;
    }
}
