/*
 * Counts started and stopped activities on the shared CalvomexSDK instance and, on each resume,
 * drives the SDK's notification and launch tracking. onActivityStarted and onActivityStopped
 * adjust sdk.startedActivityCount, so the count stays balanced only when both callbacks arrive for
 * every activity. onActivityResumed reads flags from PreferencesManager in a fixed order: it
 * replays a stored notification click, handles a click carried in the intent, posts a
 * notification-viewed event, sets up install and launch tracking when their keys are missing, and
 * fires an App Launched trigger once enough has elapsed since the stored launch time, then stores
 * a fresh launch time.
 */
package com.calvomex.insights.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import callbacks.ActivityCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import launch.LaunchTracker;

import notifications.NotificationClickHandler;

import install.AppInstallTracker;
import storage.PreferencesManager;

import triggers.EventTriggerManager;

import utils.MergnUtils;

import state.SessionState;

/**
 * CalvomexSDK registers one instance with the application, so it receives callbacks for every
 * activity; it keeps no state of its own and writes only into sdk.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final CalvomexSDK sdk;

    public ActivityLifecycleTracker(CalvomexSDK sdk) {
        this.sdk = sdk;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        Log.d(this.sdk.tag, "Activity Destroyed");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        Log.d(this.sdk.tag, "Activity Paused");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d(this.sdk.tag, "Activity onActivitySaveInstanceState");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        CalvomexSDK sdk = this.sdk;
        // Incremented for every started activity and decremented in onActivityStopped, so with two
        // visible activities the count is 2.
        this.sdk.startedActivityCount = sdk.startedActivityCount + 1;
        Log.d(this.sdk.tag, "Activity started");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        CalvomexSDK sdk = this.sdk;
        sdk.startedActivityCount = sdk.startedActivityCount - 1;
        // Recorded before the check below so that a stop which is part of a configuration change
        // does not produce the final Activity Stopped log.
        sdk.changingConfigurations = activity.isChangingConfigurations();
        // The first log appears only when the count reaches 0 outside a configuration change; the
        // count log below runs on every stop, for example Activity Stopped 1 when one activity is
        // still started.
        if (this.sdk.startedActivityCount == 0 && !this.sdk.changingConfigurations) {
            Log.d(this.sdk.tag, "Activity Stopped");
        }
        String tag = this.sdk.tag;
        StringBuilder message = new StringBuilder();
        message.append("Activity Stopped ");
        message.append(this.sdk.startedActivityCount);
        Log.d(tag, message.toString());
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        try {
            String logTag = this.sdk.tag;
            Log.d(logTag, "Activity Resumed");
            // A click flag that is still true with a stored customer instance id is handled again
            // on every resume; this block itself does not reset the flag.
            if (PreferencesManager.contains("is_notification_clicked_calvomex")
                    && PreferencesManager.contains("customer_instance_id_calvomex")
                    && PreferencesManager.getBoolean("is_notification_clicked_calvomex")) {
                NotificationClickHandler helper = new NotificationClickHandler(4);
                Context appContext = activity.getApplicationContext();
                String customerInstanceId = PreferencesManager.getCustomerInstanceId();
                helper.handle(appContext, customerInstanceId);

            }
            // An intent carrying the extra sets the click flag first, so later resumes also take
            // the branch above, and its string value goes to the handler in place of the customer
            // instance id; a missing string value arrives as the text null through String.valueOf.
            Intent intent = activity.getIntent();
            if (intent != null && activity.getIntent().hasExtra("")) {
                PreferencesManager.putBoolean("is_notification_clicked_calvomex", true);
                Log.v(this.sdk.tag, String.valueOf(activity.getIntent().getStringExtra("")));
                NotificationClickHandler helper = new NotificationClickHandler(4);
                Context appContext = activity.getApplicationContext();
                helper.handle(appContext, String.valueOf(activity.getIntent().getStringExtra("")));
            }

            // Notification View Logic
            if (PreferencesManager.contains("is_notification_viewed_calvomex")) {
                Boolean isViewed = PreferencesManager.isNotificationViewed();
                if (isViewed) {
                    String tag = CalvomexSDK.class.getSimpleName();
                    Context context = activity.getApplicationContext();

                    String customerInstanceId = PreferencesManager.getCustomerInstanceId();
                    // A failed post is logged here so that the install and launch steps below
                    // still run for this resume.
                    try {
                        Log.d(tag, "Notification View Called CustomerInstanceId " + customerInstanceId);

                        new EventManager().postEventInternal(
                                        "Notification Viewed",
                                        "",
                                        "view",
                                        "",
                                        context,
                                        customerInstanceId);
                    } catch (Exception e) {
                        ExceptionLogger.log(e, "postNotificationView");
                    }
                }
            }
            // Runs when either the install flag or the launch time is missing, so on a first
            // resume both trackers are created before the launch check below.
            if (!PreferencesManager.contains("app_install_success_new_calvomex")
                    || !PreferencesManager.contains("app_launch_time_calvomex")) {
                new AppInstallTracker(activity, 0);
                new LaunchTracker(activity, 2).track();
            }

            if (PreferencesManager.contains("app_install_success_new_calvomex")
                    && PreferencesManager.getBoolean("app_install_success_new_calvomex")) {
                // Without a stored launch time there is nothing to measure from, so the method
                // ends here.
                if (!PreferencesManager.contains("app_launch_time_calvomex")) {
                    return;
                }
                // Track App launch
                MergnUtils helper = new MergnUtils();
                String launchTime = PreferencesManager.getString("app_launch_time_calvomex");
                long minutesSinceLaunch = helper.elapsed(0, launchTime);
                // The event fires only when elapsed reports more than 4 since the stored
                // time and SessionState.appLaunched is false.
                if (minutesSinceLaunch > 4 && !SessionState.appLaunched) {
                    ActivityCallback callback = new ActivityCallback(4, activity);
                    EventTriggerManager.INSTANCE.trigger("App Launched", callback);
                    // Keeps its initial value if date formatting throws, and that value is then
                    // stored as the launch time.
                    String currentTime = "";
                    try {
                        Date currentDate = Calendar.getInstance().getTime();
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String formattedDateTime = format.format(currentDate);
                        currentTime = formattedDateTime;
                    } catch (Exception e) {
                        ExceptionLogger.log(e, "getCurrentDateAndTime");
                    }
                    // Saving the current time restarts the interval, so the trigger cannot fire
                    // again until elapsed once more exceeds 4.
                    PreferencesManager.putString("app_launch_time_calvomex", currentTime);
                }
            }
            return;
        } catch (Exception e) {
            // Any exception in the steps above is reported through EventManager instead of
            // reaching the activity lifecycle, and the remaining steps for this resume are
            // skipped.
            new EventManager().exceptionLog(e, activity + " " + e + " onActivityResumed");
        }
    }
}
