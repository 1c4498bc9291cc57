package app.events;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.localrespository.AppDatabase;

import storage.PreferenceStore;

/**
 * Runs the same steps as DatabaseInitTask: reopen the database, clear the event, event-property
 * and attribute tables, reset both flags and revalidate the brand.
 */
public final class DatabaseInitRetryTask extends wd.f_2 implements de.p_2 {
    public final EventManager this$0;

    public DatabaseInitRetryTask(EventManager manager, ud.f_2 $completion) {
        super(2, $completion);
        this.this$0 = manager;
    }

    @Override
    public final ud.f_2 create(Object value, ud.f_2 $completion) {
        return new DatabaseInitRetryTask(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((DatabaseInitRetryTask) create((ne.v_2) p1, (ud.f_2) p2)).invokeSuspend(rd.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        vd.a_2 coroutineSuspended = vd.a_2.COROUTINE_SUSPENDED;
        s2.d_2.E(obj);
        // Any failure silently stops the remaining steps. Tables cleared before the failure stay
        // cleared.
        try {
            EventManager.Companion companion = EventManager.Companion;
            companion.setDatabase(AppDatabase.provider.getInstance(CalvomexContext.INSTANCE.getContext()));
            companion.getDatabase().eventDao().deleteAll();
            companion.getDatabase().eventPropertyDao().deleteAll();
            companion.getDatabase().attributeDao().deleteAll();
            // This flag is cleared before validateBrand() is called. The feature flag is cleared
            // only after that call returns.
            PreferenceStore.putBoolean("validate_brand_calvomex", false);
            this.this$0.validateBrand();
            PreferenceStore.putBoolean("feature_called_calvomex", false);
        } catch (Exception e) {
        }
        return rd.k_2.a;
    }
}
