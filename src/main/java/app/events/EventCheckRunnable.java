package app.events;

import com.calvomex.insights.classes.EventManager;

import ne.e0_2;

/**
 * Runnable that launches an event check task.
 */
public final class EventCheckRunnable implements Runnable {
    public final EventManager manager;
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
        // Each check runs as its own launched task, so run() returns before the check finishes.
        // Unknown types fall back to brand validation.
        switch (type) {
            case 0:
                ee.a_2.e(ee.a_2.a(e0_2.b), new OfflineEventCheckTask(manager, null));
                break;

            case 1:
                ee.a_2.e(ee.a_2.a(e0_2.b), new AttributeCheckTask(manager, null));
                break;

            default:
                ee.a_2.e(ee.a_2.a(e0_2.b), new ValidateBrandTask(manager, null));
                break;
        }
    }
}
