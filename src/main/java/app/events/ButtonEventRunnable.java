package app.events;

import android.content.Context;

import com.calvomex.insights.classes.EventManager;

/**
 * Runnable that records an image, close, form or button event.
 */
public final class ButtonEventRunnable implements Runnable {
    public final EventManager manager;
    public final String buttonId;
    public final Context context;
    public final int type;

    /**
     * Creates a button event runnable.
     *
     * @param manager   The {@link EventManager}.
     * @param buttonId  The button ID, or the form data for a form submit.
     * @param context   The context.
     * @param type      0 image click, 1 close click, 2 form submit, any other value button click.
     */
    public ButtonEventRunnable(final EventManager manager,
                               final String buttonId,
                               final Context context,
                               final int type) {
        this.manager = manager;
        this.buttonId = buttonId;
        this.context = context;
        this.type = type;
    }

    @Override
    public final void run() {
        // Image and button clicks share the "click" action and differ only in event name. Any
        // unlisted type is recorded as a button click.
        switch (type) {
            case 0:
                manager.postPopUpAction("Image Click", "click", buttonId, context);
                break;
            case 1:
                manager.postPopUpAction("Close Click", "close", buttonId, context);
                break;
            case 2:
                // For form submits, buttonId carries the form data rather than an id.
                manager.postPopUpAction("Form Submit", "form", buttonId, context);
                break;
            default:
                manager.postPopUpAction("Button Click", "click", buttonId, context);
                break;
        }
    }
}
