/*
 * Runs a Kotlin suspend lambda by hand, with the manager, event and context captured as fields.
 * create() copies them into a fresh instance, invoke() runs that instance, and invokeSuspend
 * finishes in one step without suspending. The client context is passed as both context arguments
 * of postEvent.
 */
package app.events;

import android.content.Context;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import model.EventModel;

/**
 * Coroutine body, launched on the main thread, that hands a host event to EventManager.postEvent.
 */
public final class EventStoreTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    public final EventModel event;
    public final Context clientContext;

    public EventStoreTask(EventManager manager, EventModel event, Context clientContext, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.event = event;
        this.clientContext = clientContext;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets its own instance bound to the given completion.
        return new EventStoreTask(manager, event, clientContext, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the new instance, not this one, starting from Unit.
        return ((EventStoreTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed result before any work is done.
        ResultKt.throwOnFailure(result);
        manager.postEvent(event, clientContext, clientContext);
        return Unit.INSTANCE;
    }
}
