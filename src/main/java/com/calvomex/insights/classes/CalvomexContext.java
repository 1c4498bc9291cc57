/*
 * Holds the application Context in static fields so that any SDK code can reach it after startup.
 * getContext throws IllegalStateException until setContext or init has stored one; only init and
 * setIntialize change the initialized flag.
 */
package com.calvomex.insights.classes;

import android.content.Context;

public final class CalvomexContext {
    public static Context context;
    public static final CalvomexContext INSTANCE = new CalvomexContext();
    public static boolean initialized;

    public final Context getContext() {
        Context context = CalvomexContext.context;
        if (context == null) {
            throw new IllegalStateException("context has not been initialized");
        }
        return context;
    }

    public final void init(Context context) {
        setContext(context);
        initialized = true;
    }

    public final boolean isIntialize() {
        return initialized;
    }

    public final void setContext(Context context) {
        CalvomexContext.context = context;
    }

    public final void setIntialize(boolean value) {
        initialized = value;
    }
}
