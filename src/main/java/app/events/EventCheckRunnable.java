/*
 * Runs one of three database check coroutines on the IO dispatcher, chosen by an integer code.
 * Each run creates a new coroutine scope and launches the task with default start. The launched
 * job is not tied to any other scope, and the runnable returns without waiting for it.
 */
package app.events;

import com.calvomex.insights.classes.EventManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runnable that launches an event check task.
 */
public final class EventCheckRunnable implements Runnable {
    public final EventManager manager;
    /**
     * Selects the task: 0 is the offline event check, 1 the attribute check, and any other value
     * brand validation.
     */
    public final int type;

    /**
     * Creates an event check runnable.
     *
     * @param manager   The {@link EventManager}.
     * @param type      0 {@link OfflineEventCheckTask}, 1 {@link AttributeCheckTask},
     *                  any other value {@link ValidateBrandTask}.
     */
    public EventCheckRunnable(final EventManager manager, final int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // The task gets a null completion because launch supplies its own through the
                // task's create method.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OfflineEventCheckTask(manager, null));
                break;

            case 1:
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttributeCheckTask(manager, null));
                break;

            default:
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ValidateBrandTask(manager, null));
                break;
        }
    }
}
