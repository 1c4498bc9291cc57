/*
 * Resets the local tracking store and restarts brand validation as a coroutine body. It opens the
 * app database from the shared context and stores it in the manager's companion. It then empties
 * the event, event-property and attribute tables, clears the brand-validated flag, calls
 * validateBrand and finally clears the feature-called flag. An exception is swallowed silently,
 * and every step after the failing one is skipped.
 */
package app.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.localrespository.AppDatabase;

import storage.PreferencesManager;

public final class DatabaseInitRetryTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;

    public DatabaseInitRetryTask(EventManager manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DatabaseInitRetryTask(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DatabaseInitRetryTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // The database must be set on the companion first, because each clear below reads it
            // back through getDatabase.
            companion.setDatabase(AppDatabase.provider.getInstance(CalvomexContext.INSTANCE.getContext()));
            companion.getDatabase().eventDao().deleteAll();
            companion.getDatabase().eventPropertiesDao().deleteAll();
            companion.getDatabase().attributeDao().deleteAll();
            // The brand flag is cleared before validateBrand runs, while the feature flag is
            // cleared only after it returns.
            PreferencesManager.putBoolean("validate_brand_calvomex", false);
            this.manager.validateBrand();
            PreferencesManager.putBoolean("feature_called_calvomex", false);
        } catch (Exception e) {
        }
        return Unit.INSTANCE;
    }
}
