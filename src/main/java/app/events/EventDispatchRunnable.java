package app.events;

import android.content.Context;

import com.calvomex.insights.classes.EventManager;

import model.EventModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runnable that dispatches an event.
 */
public final class EventDispatchRunnable implements Runnable {
    public final EventManager manager;
    public final EventModel event;
    public final Context clientContext;
    public final int type;

    /**
     * Creates an event dispatch runnable.
     *
     * @param manager       The {@link EventManager}.
     * @param event         The event to process.
     * @param clientContext The client context.
     * @param type          0 launches an {@link EventStoreTask}; any other value posts the event.
     */
    public EventDispatchRunnable(final EventManager manager,
                                 final EventModel event,
                                 final Context clientContext,
                                 final int type) {
        this.manager = manager;
        this.event = event;
        this.clientContext = clientContext;
        this.type = type;
    }

    @Override
    public final void run() {
        // Type 0 stores the event through a launched task and returns at once. Any other type
        // posts the event directly on the thread running this runnable.
        switch (type) {
            case 0:
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EventStoreTask(manager, event, clientContext, null));
                break;

            default:
                manager.postEvent(event, clientContext, null);
                break;
        }
    }
}
