/*
 * Checks the locally cached events and attributes as a coroutine body and takes the next setup
 * step. When the event table is empty it requests the event list. Otherwise, when the attribute
 * table is empty, it requests the attribute list. Only when both hold rows does it record the app
 * install and continue with the post-success work, so exactly one branch runs per call.
 */
package app.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;

public final class OfflineEventCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;

    public OfflineEventCheckTask(EventManager manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new OfflineEventCheckTask(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((OfflineEventCheckTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Pending offline records are only counted in the log here, not sent.
            if (companion.getDatabase().recordEventDao().getAll().isEmpty() == false) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().recordEventDao().getAll().size());
            }
            // Events are checked first, so with both tables empty this run requests only events
            // and attributes wait for a later run.
            if (companion.getDatabase().eventDao().getAll().isEmpty() == true) {
                manager.getListOfAllEvents();
            } else if (companion.getDatabase().attributeDao().getAll().isEmpty() == true) {
                manager.getListOfAttribute();
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().eventDao().getAll().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().attributeDao().getAll().size());
                Context context = manager.context;
                // A null manager context throws here, so neither the install record nor the
                // follow-up call runs, and the catch logs the failure.
                Intrinsics.checkNotNull(context);
                manager.recordAppInstall(context);
                manager.callAfterAPISuccess();
            }
        } catch (Exception ex) {
            // The logged message starts with the exception's own text, followed by the fixed
            // label.
            manager.exceptionLog(ex, ex + " checkListOfAttributesEvents");
        }
        return Unit.INSTANCE;
    }
}
