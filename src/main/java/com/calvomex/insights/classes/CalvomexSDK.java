/*
 * Sets up the SDK once per process. initialize creates the single CalvomexSDK instance, registers
 * an ActivityLifecycleTracker that keeps this instance's activity counters, initialises
 * preferences and stores the application context in CalvomexContext.
 */
package com.calvomex.insights.classes;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class CalvomexSDK {

    public static CalvomexSDK instance;
    public static final Companion Companion = new Companion();
    /**
     * Number of started but not yet stopped activities, kept up to date by
     * ActivityLifecycleTracker.
     */
    public int startedActivityCount;

    public boolean changingConfigurations;
    public final String tag = CalvomexSDK.class.getSimpleName();

    public static final void initialize(Application application) {
        Companion.initialize(application);
    }

    public static final class Companion {
        public Companion() {
        }

        public final void initialize(Application application) {
            try {
                // Later calls see a non-null instance and do nothing, so callbacks are registered
                // only once.
                if (CalvomexSDK.instance == null) {
                    CalvomexSDK.instance = new CalvomexSDK();
                    CalvomexSDK sdk = CalvomexSDK.instance;
                    sdk.registerActivityLifecycleCallbacks(application);
                    new EventManager().initializeSharePreference(
                            application.getApplicationContext());
                    CalvomexContext contextHolder = CalvomexContext.INSTANCE;
                    Context applicationContext = application.getApplicationContext();
                    // setContext stores the context without marking CalvomexContext as
                    // initialised, so isIntialize stays false after this step.
                    contextHolder.setContext(applicationContext);


                }
            } catch (Exception e) {
                // The instance is already assigned when a later step throws, so a later initialize
                // call will not retry the remaining steps.
                Log.v("CalvomexSDK", "Exception at initialization");
                new EventManager().exceptionLog(e, "initialize");

            }
        }

    }


    private final void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }
}
