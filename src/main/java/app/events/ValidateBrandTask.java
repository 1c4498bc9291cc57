/*
 * Decides the next setup step after brand validation, as a coroutine body. It logs any pending
 * offline records and requests the event list if none are cached. Otherwise it requests the
 * attribute list if none are cached, and otherwise logs both totals and calls the manager's
 * post-success step. It does not record an app install. Exceptions are logged under the
 * validateBrand label.
 */
package app.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;

public final class ValidateBrandTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;

    public ValidateBrandTask(EventManager manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ValidateBrandTask(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ValidateBrandTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            AppDatabase database = companion.getDatabase();
            // Only this logging step tests for a null database; the checks below call it directly,
            // so a null database ends the task through the catch.
            if ((database != null ? database.recordEventDao() : null) != null
                    && companion.getDatabase().recordEventDao().getAll().isEmpty() == false) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().recordEventDao().getAll().size());
            }
            // An empty event table requests events even when attributes are also empty; attributes
            // are requested only on a later run, once events exist.
            if (companion.getDatabase().eventDao().getAll().isEmpty() == true) {
                manager.getListOfAllEvents();
            } else if (companion.getDatabase().attributeDao().getAll().isEmpty() == true) {
                manager.getListOfAttribute();
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().eventDao().getAll().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().attributeDao().getAll().size());
                manager.callAfterAPISuccess();
            }
        } catch (Exception ex) {
            manager.exceptionLog(ex, "validateBrand");
        }
        return Unit.INSTANCE;
    }
}
