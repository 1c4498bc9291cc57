package app.events;

import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;

/**
 * Coroutine body that fetches events if the event table is empty, otherwise attributes if that
 * table is empty. It goes on to the post-success step only when both tables hold rows.
 */
public final class ValidateBrandTask extends wd.f_2 implements de.p_2 {

    public final EventManager this$0;

    public ValidateBrandTask(EventManager manager, ud.f_2 $completion) {
        super(2, $completion);
        this.this$0 = manager;
    }

    @Override
    public final ud.f_2 create(Object value, ud.f_2 $completion) {
        return new ValidateBrandTask(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ValidateBrandTask) create((ne.v_2) p1, (ud.f_2) p2)).invokeSuspend(rd.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        EventManager manager = this.this$0;
        vd.a_2 coroutineSuspended = vd.a_2.COROUTINE_SUSPENDED;
        s2.d_2.E($result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            AppDatabase database = companion.getDatabase();
            // The offline count is logged only when a database with an offline DAO is set.
            if ((database != null ? database.offlineEventDao() : null) != null
                    && companion.getDatabase().offlineEventDao().getAll().isEmpty() == false) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().offlineEventDao().getAll().size());
            }
            // Events take priority: attributes are fetched only once the event table has rows.
            if (companion.getDatabase().eventDao().getAll().isEmpty() == true) {
                EventManager._access$getListOfAllEvents(manager);
            } else if (companion.getDatabase().attributeDao().getAll().isEmpty() == true) {
                EventManager._access$getListOfAttribute(manager);
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().eventDao().getAll().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().attributeDao().getAll().size());
                EventManager._access$callAfterAPISuccess(manager);
            }
        } catch (Exception ex) {
            // Any exception, including a missing database, is logged under "validateBrand" and not
            // rethrown.
            manager.exceptionLog(ex, "validateBrand");
        }
        return rd.k_2.a;
    }
}
