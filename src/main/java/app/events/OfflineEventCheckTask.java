package app.events;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;

/**
 * Same checks as ValidateBrandTask. When both tables hold rows, it also records the app install
 * before the post-success step.
 */
public final class OfflineEventCheckTask extends wd.f_2 implements de.p_2 {

    public final EventManager this$0;

    public OfflineEventCheckTask(EventManager manager, ud.f_2 $completion) {
        super(2, $completion);
        this.this$0 = manager;
    }

    @Override
    public final ud.f_2 create(Object value, ud.f_2 $completion) {
        return new OfflineEventCheckTask(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((OfflineEventCheckTask) create((ne.v_2) p1, (ud.f_2) p2)).invokeSuspend(rd.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        EventManager manager = this.this$0;
        vd.a_2 coroutineSuspended = vd.a_2.COROUTINE_SUSPENDED;
        s2.d_2.E($result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // The database is used without a null check, so a missing database ends in the catch
            // below.
            if (companion.getDatabase().offlineEventDao().getAll().isEmpty() == false) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().offlineEventDao().getAll().size());
            }
            if (companion.getDatabase().eventDao().getAll().isEmpty() == true) {
                EventManager._access$getListOfAllEvents(manager);
            } else if (companion.getDatabase().attributeDao().getAll().isEmpty() == true) {
                EventManager._access$getListOfAttribute(manager);
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().eventDao().getAll().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().attributeDao().getAll().size());
                Context context = manager.context;
                td.a_2.i(context);
                // The install is recorded before callAfterAPISuccess runs.
                EventManager._access$recordAppInstall(manager, context);
                EventManager._access$callAfterAPISuccess(manager);
            }
        } catch (Exception ex) {
            // The logged message holds the exception text as well as the step name.
            manager.exceptionLog(ex, ex + " checkListOfAttributesEvents");
        }
        return rd.k_2.a;
    }
}
