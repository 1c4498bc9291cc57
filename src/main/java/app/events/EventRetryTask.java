/*
 * Handles a failed event post as a coroutine body. It increments a shared failure counter, and on
 * every fifth failure it resets the counter and identifies the user again. It then looks up the
 * failed event's name from the first event in the request and logs the error. For install and
 * launch events it clears the flag that records they were captured. Exceptions, such as a request
 * with no events, are logged through the manager.
 */
package app.events;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.requests.EventRequest;

import entity.EventEntity;
import state.SessionState;
import storage.PreferencesManager;

import java.util.ArrayList;

public final class EventRetryTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;
    public final String errorMessage;
    public final EventRequest request;

    public EventRetryTask(EventManager manager,
                          EventRequest request,
                          String errorMessage,
                          Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.errorMessage = errorMessage;
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EventRetryTask(manager, request, errorMessage, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((EventRetryTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            // The counter lives in shared session state, so failures from every request add to the
            // same count.
            SessionState.failCount++;
            Log.d(eventManager.logTag, "Fail Count = " + SessionState.failCount);

            // After five failures the identity is sent again.
            if (SessionState.failCount >= 5) {
                // Resetting to zero restarts the count: failures 1 to 4 only log, the 5th
                // identifies again, and the 6th counts as 1.
                SessionState.failCount = 0;
                CalvomexContext contextHolder = CalvomexContext.INSTANCE;
                // Preferences are initialized with the shared context before the stored identity
                // is read.
                PreferencesManager.initialize(contextHolder.getContext());
                // With a stored unique identity the user is logged in again with it; otherwise a
                // fresh identification is posted.
                if (PreferencesManager.contains("unique_identity_calvomex")) {
                    String loginId = PreferencesManager.getUniqueIdentityId();
                    Intrinsics.checkNotNull(loginId);
                    eventManager.login(loginId, contextHolder.getContext());
                } else {
                    eventManager.postIdentification();
                }
            }
            // Only the first event in the request is looked up. If no stored event matches its id,
            // the name stays empty and none of the branches below apply.
            ArrayList<EventEntity> eventList = EventManager.Companion.getDatabase().eventDao().findByEventId(request.getEvents().get(0).getEventId());
            String failedEventName = "";
            if (!eventList.isEmpty()) {
                failedEventName = eventList.get(0).name;
            }
            Log.d(eventManager.logTag, "response of the event : " + errorMessage + "}");
            Log.d(eventManager.logTag, failedEventName + " failed to capture response");
            eventManager.errorLog("API fail, " + failedEventName + " failed to capture response response of the event : " + errorMessage + "}");
            // "App Installed" and "Mobile App Installed" both clear the stored install flag, while
            // "App Launched" clears the in-memory launch flag instead.
            if (Intrinsics.areEqual(failedEventName, "App Installed")) {
                PreferencesManager.setAppInstalled(false);
                Log.d(eventManager.logTag, "App Installed not captured");
                eventManager.errorLog("API fail, App Installed not captured " + errorMessage);
            } else if (Intrinsics.areEqual(failedEventName, "App Launched")) {
                SessionState.appLaunched = false;
                Log.v(eventManager.logTag, "APP_LAUNCHED 1238 " + SessionState.appLaunched);
                eventManager.errorLog("API fail, App Launch not captured " + errorMessage);
            } else if (Intrinsics.areEqual(failedEventName, "Mobile App Installed")) {
                PreferencesManager.setAppInstalled(false);
                Log.d(eventManager.logTag, "App Installed not captured");
                eventManager.errorLog("API fail, App Installed not captured " + errorMessage);
            }
        } catch (Exception ex) {
            eventManager.exceptionLog(ex, "postEventNetworkCall -5 ");
        }
        return Unit.INSTANCE;
    }
}
