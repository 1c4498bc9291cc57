package app.events;

import android.content.Context;

import java.util.List;

import com.calvomex.insights.classes.EventManager;

import model.EventModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runnable that launches a {@link LaunchEventTask} for an event.
 */
public final class LaunchEventRunnable implements Runnable {
    /**
     * All values are fixed at construction and passed unchanged to LaunchEventTask.
     */
    public final Context context;
    public final EventManager manager;
    public final EventModel eventModel;
    public final List eventProperties;
    public final String eventLabel;
    public final Context appContext;

    /**
     * Creates a launch event runnable.
     *
     * @param context           The context.
     * @param manager           The {@link EventManager}.
     * @param eventModel        The event model.
     * @param eventProperties   The event properties.
     * @param eventLabel        The event label.
     * @param appContext        The app context.
     */
    public LaunchEventRunnable(final Context context,
                               final EventManager manager,
                               final EventModel eventModel,
                               final List eventProperties,
                               final String eventLabel,
                               final Context appContext) {
        this.context = context;
        this.manager = manager;
        this.eventModel = eventModel;
        this.eventProperties = eventProperties;
        this.eventLabel = eventLabel;
        this.appContext = appContext;
    }

    @Override
    public final void run() {
        // This only starts the task and returns; the event is processed by LaunchEventTask, not
        // here. Both context and appContext are forwarded as given.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LaunchEventTask(context, manager, eventModel, eventProperties,
                eventLabel, appContext, null));
    }
}
