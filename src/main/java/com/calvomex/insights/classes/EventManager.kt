/*
 * Coordinates an event-tracking client: entry points such as registerApiKey, sendEvent, login,
 * firebaseToken and the click helpers check a feature flag in PreferencesManager, then hand work
 * to APICalls requests or to runnables and coroutine tasks. Many entry points first call
 * callBeforeAPISuccess, whose true result (a stale last-success time) delays the posted work by
 * 3000 ms, while callAfterAPISuccess refreshes that time. State is shared through
 * PreferencesManager keys, the companion database and mutable fields such as context, customerId
 * and sessionIdGlobal that several methods overwrite. sendEvent refuses to dispatch until
 * registerApiKey has stored a key, and every request header reads that stored key. Failures are
 * caught per method and reported through exceptionLog or errorLog, which send a log event via
 * ErrorLogSender.
 */
package com.calvomex.insights.classes

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.firebaseservices.SecondFireBaseService
import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.API.APICalls
import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest
import com.calvomex.insights.networkservices.requests.AppPushToken
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin
import com.calvomex.insights.networkservices.responses.AddDeviceTokenResponse
import com.calvomex.insights.networkservices.responses.BrandVerificationResponse
import app.events.AppInstallDetector
import app.events.ButtonEventRunnable
import app.events.DatabaseInitRetryTask
import app.events.DatabaseInitTask
import app.events.ErrorLogSender
import app.events.EventCheckRunnable
import app.events.EventDispatchRunnable
import app.events.LaunchEventRunnable
import events.PopUpActionTask
import events.PopUpEventTask
import app.events.QueueProcessor
import app.events.SystemQueueClearer
import app.util.apiHeaders
import flags.AppLaunchFlags
import install.AppInstallTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.EventModel
import queue.QueueRunner
import runnables.VisitRunnable
import startup.AppLaunchRunnable
import storage.PreferencesManager
import tasks.DelayedEventTask
import utils.MergnUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EventManager {
    @JvmField
    var context: Context? = null
    /**
     * Cached copy of the stored key, refreshed from PreferencesManager in registerApiKey and
     * sendEvent.
     */
    private var apiKey: String? = null
    /**
     * Passed by postEvent to postEventLogic as its lastActivityName argument; nothing in this
     * class writes it.
     */
    var lastEventTag: String? = null
    var campaignId: String? = null
    @JvmField
    val logTag: String = EventManager::class.java.simpleName
    /**
     * Replaced by a fresh MergnUtils id in postEventLogic and logEvent, and by the stored session
     * id in sendEvent.
     */
    var sessionIdGlobal: String = ""

    /**
     * mapOfLogEvents is a MutableMap that ErrorLogSender clears; the other two are declared as
     * read-only Map but initialised with mutable maps. Assigning a new map replaces the whole instance.
     */
    var mapOfLogEvents: MutableMap<String, Int> = mutableMapOf()
    var mapOfAppLaunch: Map<String, Int> = mutableMapOf()
    var mapOfAppInstall: Map<String, Int> = mutableMapOf()
    /**
     * Within this class it is only read for a log line in callBeforeAPISuccess.
     */
    var SESSION_CALLED: Boolean = false
    /**
     * Empty until identification succeeds or an event or popup path copies the stored id;
     * postEventLogic and the popup methods throw on !! when no id is stored, and their own catch
     * ends the call.
     */
    var customerId: String = ""

    /**
     * Stays true for the life of this instance; nothing in this class resets it.
     */
    internal var handlerAdded: Boolean = false
    /**
     * Delay in milliseconds before the offline upload runs; 0 posts it for the next pass of the
     * main looper.
     */
    internal var intervalToSyncOfflineEvents: Long = 0L

    private var retryCount: Int = 0

    /**
     * Bound to the main looper, so OfflineUploadRunnable starts on the main thread and then moves
     * its work to an IO coroutine.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val NOTIFICATION_ID = 1234

        // Shared by all instances and assigned in registerApiKey, postEventLogic and
        // postEventPopUpAction; reading it before any of these has run throws
        // UninitializedPropertyAccessException.
        lateinit var database: AppDatabase

    }

    /**
     * Marks a successful round: forces the default feature flags, stores the success time that
     * callBeforeAPISuccess compares against, records the session time and schedules the offline
     * upload. Also called from failure paths of the attribute and identification requests.
     */
    fun callAfterAPISuccess() {
        try {
            setDefaultFeatureStatus()
            // The block only formats the current time as
            // "yyyy-MM-dd HH:mm:ss" in the default locale, and yields "" if formatting fails.
            val lastEventTime = run {
                try {
                    val date = Calendar.getInstance().time
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "getCurrentDateAndTime")
                    ""
                }
            }
            // Resets the clock read by callBeforeAPISuccess, which then returns false until
            // elapsed(1, ...) on this time reaches 20 again.
            try {
                PreferencesManager.preferences?.edit()
                    ?.apply { putString("last_event_success_time_calvomex", lastEventTime) }
                    ?.apply()
            } catch (e: Exception) {
                ExceptionLogger.log(e, "saveLastEventSuccessTime")
            }
            // Formatted a second time, so at a second boundary the session time can be one second
            // later than the stored success time.
            val currentDateString = run {
                try {
                    val date = Calendar.getInstance().time
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "getCurrentDateAndTime")
                    ""
                }
            }
            PreferencesManager.setSessionTime(currentDateString)
            // Offline events are uploaded once per manager, after its first success.
            if (!handlerAdded) {
                handlerAdded = true
                mainHandler.postDelayed(OfflineUploadRunnable(this), intervalToSyncOfflineEvents)
            }
        } catch (e: Exception) {
            exceptionLog(e, " Checking session")
        }
    }

    /**
     * Throttled fetch of the event list. The time is stored before the request, so a failed
     * request still blocks further fetches within the window.
     */
    fun getListOfAllEvents() {
        try {
            if (PreferencesManager.contains("get_all_events_time_calvomex")) {
                // Example: a stored time giving elapsed(0, ...) of 10 returns here; 11 falls
                // through, stamps the current time and sends the request.
                if (MergnUtils().elapsed(0, PreferencesManager.getString("get_all_events_time_calvomex")!!) <= 10) {
                    return
                }
            }
            PreferencesManager.putString(
                "get_all_events_time_calvomex", run {
                    try {
                        val date = Calendar.getInstance().time
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "getCurrentDateAndTime")
                        ""
                    }
                }
            )
            Log.d(logTag, "Get all events method has been called")
            val apiCalls = APICalls()
            // A missing API key makes !! throw; the catch logs through a new EventManager instance
            // and the request is still sent with empty headers. The same fallback appears in every
            // header block below.
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.getEventList(headers, EventListCallback(this))
        } catch (e: Exception) {
            exceptionLog(e, "getListOfAllEvents - 2")
        }
    }

    /**
     * Fetches the attribute list without the time throttle used by getListOfAllEvents.
     */
    fun getListOfAttribute() {
        try {
            val apiCalls = APICalls()
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.getAttributeList(headers, AttributeListCallback(this))
        } catch (e: Exception) {
            exceptionLog(e, "getListOfAttribute -2")
        }
    }

    /**
     * Posts one event request; PostEventCallback keeps the request, the isRetry flag and both
     * contexts so that success or failure can continue in EventSuccessTask or EventRetryTask.
     */
    fun postEventNetworkCall(
        request: EventRequest,
        isRetry: Boolean,
        activityContext: Context?,
        clientContext: Context?
    ) {
        try {
            // Preferences are initialised from the activity context before the API key is read for
            // the headers.
            initializeSharePreference(activityContext)
            val apiCalls = APICalls()
            Log.d(logTag, "API is being called")
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.postEvent(
                headers,
                request,
                PostEventCallback(this, request, isRetry, activityContext, clientContext)
            )
        } catch (e: Exception) {
            exceptionLog(e, "postEventNetworkCall -6")
        }
    }

    /**
     * Sends an internal log event whose outcome LogEventCallback ignores. Failures only reach
     * Log.v, so a failing log upload does not call logEvent again.
     */
    internal fun postLogEventNetworkCall(request: EventRequest) {
        try {
            val apiCalls = APICalls()
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.postEvent(headers, request, LogEventCallback())
        } catch (e: Exception) {
            Log.v("Event Failed", "Logger Event Failed")
        }
    }

    /**
     * If "app_installed_calvomex" is already true, only the app-launch event can fire, and only while
     * AppLaunchFlags.pending is set. The method returns in both cases.
     */
    fun recordAppInstall(context: Context) {
        try {
            val isAppInstalledBefore = try {
                PreferencesManager.preferences?.getBoolean("app_installed_calvomex", false) ?: false
            } catch (e: Exception) {
                ExceptionLogger.log(e, "isAppInstalledBefore")
                false
            }
            if (isAppInstalledBefore) {
                if (AppLaunchFlags.pending) {
                    Log.d(logTag, " App Launched")
                    Log.v(logTag, "App Launched called at 1608")
                    // 3000 ms when callBeforeAPISuccess reports a stale success time, otherwise 0;
                    // the check itself may stamp the session-refresh time and launch a database
                    // task.
                    val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
                    Handler(Looper.getMainLooper()).postDelayed(AppLaunchRunnable(18), delayMillis)
                }
                return
            }
            // Constructed and discarded; only its construction runs here.
            AppInstallTracker(context, 0)
            try {
                // The install flag is read again after AppInstallTracker; setAppInstalled(false)
                // is called only if it is still false.
                val installedBefore = try {
                    PreferencesManager.preferences?.getBoolean("app_installed_calvomex", false) ?: false
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "isAppInstalledBefore")
                    false
                }
                if (!installedBefore) {
                    PreferencesManager.setAppInstalled(false)
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "Record App Install")
            }
        } catch (e: Exception) {
            exceptionLog(e, "App install method")
        }
    }

    /**
     * Builds the system fields merged into every event. When CalvomexContext.context is null, only
     * Platform, operating-system, os-version and sdk-version are filled. The method also
     * overwrites this.context with CalvomexContext.context.
     */
    internal fun getSystemProperties(eventModel: EventModel): MutableMap<String, String?> {

        // Filled step by step, so an exception returns the entries written so far instead of an
        // empty map.
        val topEvent: MutableMap<String, String?> = mutableMapOf()

        try {
            topEvent["Platform"] = "Android"
            topEvent["operating-system"] = "Android"
            topEvent["os-version"] =
                Build.VERSION.RELEASE
            // A fixed string, not read from the device.
            topEvent["sdk-version"] = "28"
            Log.v(logTag, "sdk-version is 28")
            // context is a mutable property, so Kotlin cannot smart-cast it after the null check;
            // the !! calls below rely on that check.
            context = CalvomexContext.context
            if (context != null) {
                topEvent["SESSION_ID"] = MergnUtils().generateSessionId()
                // For App Session Concluded the stored session-created time is reused; if none is
                // stored, !! throws and the map keeps only the four platform fields and
                // SESSION_ID. Other events use the current time.
                val sessionCreated = if (eventModel.name == "App Session Concluded") {
                    PreferencesManager.getSessionCreated()!!
                } else {
                    run {
                        try {
                            val date = Calendar.getInstance().time
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                        } catch (e: Exception) {
                            ExceptionLogger.log(e, "getCurrentDateAndTime")
                            ""
                        }
                    }
                }
                topEvent["SESSION_CREATED"] = sessionCreated
                // Network type and app version are each computed twice: once for the map and once
                // for the log line.
                topEvent["network-type"] = run {
                    MergnUtils.getNetworkType(
                        context!!
                    )
                }

                Log.v(
                    logTag,
                    "Network type is :  " + run {
                        MergnUtils.getNetworkType(
                            context!!
                        )
                    })
                topEvent["app-version"] = run {
                    MergnUtils.getAppVersion(
                        context!!
                    )
                }
                Log.v(
                    logTag,
                    "App Version is :  " + run {
                        MergnUtils.getAppVersion(
                            context!!
                        )
                    })
                topEvent["device-name"] = Build.MODEL
                topEvent["device-manufacture"] = Build.MANUFACTURER
            }
        } catch (e: Exception) {
            exceptionLog(e, "System Properties ")
        }
        return topEvent
    }

    /**
     * Uploads the stored Firebase token with the device id and notification permission; nothing is
     * sent when no non-empty token is stored. On success it marks the token captured and
     * dispatches an App Push Token event.
     */
    private fun postDeviceToken(context: Context?) {
        try {
            // On API 26 and above the permission comes from areNotificationsEnabled; older
            // versions and any failure count as granted. A null context makes the cast to
            // NotificationManager throw, which also yields true.
            var isNotificationGranted = try {
                val notificationManager =
                    context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.areNotificationsEnabled()
                } else {
                    true
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "isNotificationChannelEnabled")
                true
            }
            val hasToken = PreferencesManager.getFirebaseToken()?.isNotEmpty() == true

            if (hasToken) {
                Log.d(logTag, "Device token API has been called")

                val firebaseTokenRequest =
                    AppPushToken(PreferencesManager.getFirebaseToken()!!)
                val apiCalls = APICalls()
                // The device id comes from CalvomexContext.context, not from the context
                // parameter.
                val deviceTokenRequest = AppDeviceTokenRequest(
                    MergnUtils.getDeviceId(CalvomexContext.context),
                    isNotificationGranted,
                    "app_android",
                    firebaseTokenRequest
                )
                val headers = run {
                    try {
                        val apiKey = PreferencesManager.getApiKey()!!
                        mapOf(
                            "Content-Type" to "application/json", "authorization" to apiKey
                        )
                    } catch (e: Exception) {
                        EventManager().exceptionLog(e, "getHeaders")
                        emptyMap()
                    }
                }
                apiCalls.postDeviceToken(headers, deviceTokenRequest,object : APICallBack<AddDeviceTokenResponse> {

                    override fun onSuccess(response: AddDeviceTokenResponse?) {
                        Log.d(logTag, response?.message.toString())
                        try {
                            // firebaseToken reads this flag to skip re-sending an unchanged token.
                            PreferencesManager.preferences?.edit()
                                ?.apply { putBoolean("is_token_captured_calvomex", true) }
                                ?.apply()
                        } catch (e: Exception) {
                            ExceptionLogger.log(e, "saveAppPushNotificationStatus")
                        }
                        // The event carries a single entry whose key and value are both empty.
                        val map = mapOf("" to "")
                        // Call the appropriate method to handle the event tracking or further actions after successfully posting the device token
                        val eventModel = EventModel("App Push Token", map)
                        val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L

                        // context here is the method parameter captured by the lambda;
                        // EventDispatchRunnable is given code 1 and runs on the main thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            EventDispatchRunnable(
                                this@EventManager,
                                eventModel,
                                context,
                                1
                            ).run()
                        }, delayMillis)

                    }

                    override fun onError(errorMessage: String) {
                        try {
                            Log.d(logTag, "Token API failed  " + errorMessage)
                            errorLog("API fail, Post Token Method " + errorMessage)
                        } catch (e: Exception) {
                            exceptionLog(e, "API fail, Post Token Method")
                        }
                    }

                })
            } else {
                Log.d(logTag, " No Firebase token available")
            }
        } catch (e: Exception) {
            exceptionLog(e, "Post Token Method")
        }
    }


    /**
     * Prepares and schedules one event: sets up the shared database and preferences from context,
     * takes a new session id and the stored customer id, merges system properties and posts
     * LaunchEventRunnable after 1000 ms. A null context or a missing customer id throws before
     * scheduling; the catch logs it and the event is dropped.
     */
    internal fun postEventLogic(
        eventModel: EventModel,
        context: Context?,
        clientApplicationContext: Context?,
        lastActivityName: String?
    ) {
        try {

            database = AppDatabase.getInstance(context!!)
            sessionIdGlobal = MergnUtils().generateSessionId()
            Log.d(logTag, "eventModel =  $eventModel")
            PreferencesManager.initialize(context)
            customerId = PreferencesManager.getCustomerId()!!

            // Always passed to LaunchEventRunnable as an empty list.
            var systemCapturedAt: List<Any?> = emptyList()

            // Entries from getSystemProperties come last, so they replace caller properties with
            // the same key, such as a caller-supplied Platform.
            eventModel.properties += eventModel.properties + getSystemProperties(eventModel)
            Log.d(logTag, "eventModel =  $eventModel")

            // run() is called inside the lambda, so LaunchEventRunnable executes on the main
            // thread.
            Handler(Looper.getMainLooper()).postDelayed({
                LaunchEventRunnable(
                    context,
                    this@EventManager,
                    eventModel,
                    systemCapturedAt,
                    lastActivityName,
                    clientApplicationContext,
                ).run()
            }, 1000)


        } catch (e: Exception) {
            exceptionLog(e, "postEventLogic")
        }

    }

    /**
     * Reports whether the stored success time is stale; callers use true to delay their work by
     * 3000 ms. An absent, null or empty time, or elapsed(1, ...) below 20, returns false. At 20 or
     * more it returns true and handles the refresh stamp: absent means stamp it and launch
     * DatabaseInitRetryTask; elapsed(0, ...) above 90 means re-stamp and launch DatabaseInitTask;
     * otherwise nothing is launched. Any exception returns false.
     */
    fun callBeforeAPISuccess(): Boolean {
        try {

            val lastEventTimeStr = try {
                if (PreferencesManager.contains("last_event_success_time_calvomex")) {
                    PreferencesManager.preferences?.getString("last_event_success_time_calvomex", null)
                } else { "" }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "getLastEventTime")
                ""
            }
            if (lastEventTimeStr != null && lastEventTimeStr.isNotEmpty()) {

                val diffMinutes =MergnUtils().elapsed(1, lastEventTimeStr.toString())

                // Example: 19 gives false with no side effects; 25 with a refresh stamp giving 60
                // returns true and launches nothing; 25 with a stamp giving 95 re-stamps and
                // launches DatabaseInitTask.
                if (diffMinutes >= 20) {
                    Log.v(logTag, "Session Called = $SESSION_CALLED")

                    if (PreferencesManager.contains("session_refresh_cal_mergnl")) {
                        val diffSessionTimeMinutes = MergnUtils().elapsed(
                            0, PreferencesManager.getString("session_refresh_cal_mergnl")!!)
                        if (diffSessionTimeMinutes > 90) {
                            PreferencesManager.putString(
                                "session_refresh_cal_mergnl", run {
                                    try {
                                        val date = Calendar.getInstance().time
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                                    } catch (e: Exception) {
                                        ExceptionLogger.log(e, "getCurrentDateAndTime")
                                        ""
                                    }
                                }
                            )
                            // Launched in a new scope with no reference kept, so this method
                            // returns before the task runs.
                            CoroutineScope(Dispatchers.IO).launch(
                                block = DatabaseInitTask(this@EventManager, null) as suspend CoroutineScope.() -> Unit
                            )
                        } else {
                            return true
                        }

                    } else {
                        PreferencesManager.putString(
                            "session_refresh_cal_mergnl", run {
                                try {
                                    val date = Calendar.getInstance().time
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                                } catch (e: Exception) {
                                    ExceptionLogger.log(e, "getCurrentDateAndTime")
                                    ""
                                }
                            }
                        )
                        CoroutineScope(Dispatchers.IO).launch(
                            block = DatabaseInitRetryTask(this@EventManager, null) as suspend CoroutineScope.() -> Unit
                        )
                    }
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            exceptionLog(e, "Checking session 2")
            return false
        }
    }

  /**
   * Records a popup action through PopUpEventTask on an IO coroutine, with the fixed name Popup
   * Action. A non-null activityContext replaces context and reloads customerId; if no customer id
   * is stored, !! throws and the task is not launched.
   */
  fun postPopUpAction(
        eventValue: String,
      eventTag: String?,
      actionValue: String,
      activityContext: Context?
    ) {
        try {
            if (activityContext != null) {
                context = activityContext
                Log.d(logTag, "Context has been updated")
                customerId = PreferencesManager.getCustomerId()!!
            }

            val apiCalls = APICalls()


            CoroutineScope(Dispatchers.IO).launch(
                block = PopUpEventTask("Popup Action", eventValue, this, actionValue, eventTag, apiCalls)
            )
        } catch (e: Exception) {
            exceptionLog(e, "postEventPopUpAction -2")
        }
    }

    /**
     * Like postPopUpAction but runs PopUpActionTask on Dispatchers.Default, and with a context it
     * also reassigns the shared database. Within this class only postEventInternal calls it.
     */
    private fun postEventPopUpAction(
        eventValue: String,
        eventTag: String?,
        actionValue: String,
        eventType: String,
        context: Context?,
        textViewId: String?
    ) {
        try {
            Log.d(logTag, "postEventPopUpAction called")

            if (context != null) {
                this.context = context
                Log.d(logTag, "Context has been updated")
                customerId = PreferencesManager.getCustomerId()!!
                database = AppDatabase.getInstance(context)
            }

            val apiCalls = APICalls()

            CoroutineScope(Dispatchers.Default).launch(
                block = PopUpActionTask(
                    this,
                    eventValue,
                    eventType,
                    eventTag,
                    textViewId,
                    actionValue,
                    apiCalls
                )
            )
        } catch (e: Exception) {
            exceptionLog(e, "postEventPopUpAction")
        }
    }


    /**
     * Registers this device by id and Android release. Returned data becomes the stored customer
     * id, after which EventCheckRunnable runs with code 1; a success without data only logs. On
     * failure it logs and still calls callAfterAPISuccess.
     */
    fun postIdentification() {
        try {
            val apiCalls = APICalls()
            val identificationPostRequest = SetIdentificationRequest(
                MergnUtils.getDeviceId(CalvomexContext.context),
                run {
                    // Example: release 14 gives Android 14.
                    try {
                        "Android " + Build.VERSION.RELEASE
                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "getOsAndVersion")
                        ""
                    }
                }
            )
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }

            apiCalls.postIdentification(
                headers,
                identificationPostRequest,
                object : APICallBack<BrandVerificationResponse> {

                    override fun onSuccess(response: BrandVerificationResponse?) {
                        Log.d(logTag, "Identification verified")
                        Log.d("Response Data :", "" + response?.data)
                        if (response?.data != null) {
                            // data is known non-null here, so toString yields its text form.
                            customerId = response?.data.toString()
                            PreferencesManager.initialize(CalvomexContext.context)
                            PreferencesManager.setCustomerId(customerId)
                            Log.d(logTag, "Customer successfully logged in")
                            Log.d(
                                logTag,
                                "customer id " + customerId + " and device id " + run {
                                    MergnUtils.getDeviceId(
                                        CalvomexContext.context
                                    )
                                }
                            )
                            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
                            Handler(Looper.getMainLooper()).postDelayed({
                                EventCheckRunnable(
                                    this@EventManager,
                                    1
                                ).run()
                            }, delayMillis)

                        } else {
                            Log.d(logTag, "Customer not verified on identification")
                        }
                    }

                    override fun onError(errorMessage: String) {
                        try {
                            errorLog("API fail, Post Identification   " + errorMessage)
                            callAfterAPISuccess()
                        } catch (e: Exception) {
                            exceptionLog(e, "API fail, Post Identification   " + errorMessage)

                        }
                    }
                }
            )
        } catch (e: Exception) {
            exceptionLog(e, "postIdentification")
        }
    }


    /**
     * Stores and uploads a new Firebase token. With Send Firebase Token off it only sets context
     * and calls callBeforeAPISuccess for its side effects. A null s skips storing and uploads
     * whatever token is already stored.
     */
    fun firebaseToken(s: String?, context: Context) {

        try {
            initializeSharePreference(context)
            val isNotificationGranted = try {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.areNotificationsEnabled()
                } else {
                    true
                }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "isNotificationChannelEnabled")
                true
            }
            val isEnable = getFeatureStatus("Send Firebase Token")


            if (!isEnable) {
                Log.v(logTag, "Send Firebase Token is disabled")
                this.context = context
                callBeforeAPISuccess()

            } else {
                if (s != null) {
                    // A change in notification permission saves s and uploads it at once, before
                    // the checks below.
                    if (PreferencesManager.contains("is_notification_allowed_calvomex")) {
                        if (isNotificationGranted != PreferencesManager.getBoolean("is_notification_allowed_calvomex")) {
                            PreferencesManager.putBoolean("is_notification_allowed_calvomex", isNotificationGranted)
                            PreferencesManager.putString("firebase_token_calvomex", s)
                            postDeviceToken(context)
                            Log.d(logTag, "Notification allowed permission has been changed")
                            return
                        }
                    }
                    // Example: stored token A, captured true, s equal to A and permission
                    // unchanged returns without a request; s equal to B saves B and uploads it.
                    if (PreferencesManager.getFirebaseToken()
                            ?.isNotEmpty() == true && PreferencesManager.getFirebaseToken()!! == s && PreferencesManager.isTokenCaptured()
                    ) {
                        Log.d(logTag, "Firebase token is same as previous")
                        return
                    }
                    try {
                        PreferencesManager.preferences?.edit()
                            ?.apply { putString("firebase_token_calvomex", s) }?.apply()
                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "saveFirebaseToken")
                    }

                }
                // Also reached when is_notification_allowed_calvomex is still absent, so the
                // permission is recorded for later comparisons.
                PreferencesManager.putBoolean("is_notification_allowed_calvomex", isNotificationGranted)
                postDeviceToken(context)
            }
        } catch (e: Exception) {
            exceptionLog(e, "firebaseToken")
        }
    }

    /**
     * Links the device to the caller's unique identity. The identity is saved before the request,
     * so it stays stored even when login fails; only a success with data sets the customer id and
     * the logged-in flag.
     */
    private fun postIdentificationForLogin(uniqueIdentity: String) {
        try {
            val apiCalls = APICalls()
            val identificationPostRequest = SetIdentificationRequestForLogin(
                MergnUtils.getDeviceId(CalvomexContext.context),
                run {
                    try {
                        "Android " + Build.VERSION.RELEASE
                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "getOsAndVersion")
                        ""
                    }
                },
                uniqueIdentity
            )
            Log.d(logTag, " Device Id = " + MergnUtils.getDeviceId(CalvomexContext.context))
            val osAndVersion = run {
                try {
                    "Android " + Build.VERSION.RELEASE
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "getOsAndVersion")
                    ""
                }
            }
            Log.d(logTag, " OS and Version " + osAndVersion)
            Log.d(logTag, " Unique Identity " + uniqueIdentity)
            try {
                PreferencesManager.preferences?.edit()
                    ?.apply { putString("unique_identity_calvomex", uniqueIdentity) }?.apply()
            } catch (e: Exception) {
                ExceptionLogger.log(e, "saveUniqueIdentity")
            }
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.postIdentificationForLogin(
                headers,
                identificationPostRequest,
                object : APICallBack<BrandVerificationResponse> {

                    override fun onSuccess(response: BrandVerificationResponse?) {
                        if (response?.data != null) {
                            customerId = response?.data.toString()
                            PreferencesManager.initialize(CalvomexContext.context)
                            PreferencesManager.setCustomerId(customerId)
                            PreferencesManager.setLoggedIn(true)
                            Log.d(logTag, "Customer has successfully logged In")
                        } else {
                            Log.d(logTag, "Customer not verified on login")
                        }
                    }

                    override fun onError(errorMessage: String) {
                        try {
                            Log.d(logTag, "Customer not verified on login")
                            errorLog("API fail, Customer not verified on login $errorMessage")
                        } catch (e: Exception) {
                            exceptionLog(e, "API fail, Customer not verified on login")
                        }
                    }
                }
            )
        } catch (e: Exception) {
            exceptionLog(e, "postIdentificationForLogin")
        }
    }


    /**
     * Each log message gives sessionIdGlobal a new id before ErrorLogSender sends it on an IO
     * coroutine.
     */
    internal fun logEvent(message: String) {
        try {
            sessionIdGlobal = MergnUtils().generateSessionId()


            CoroutineScope(Dispatchers.IO).launch(
                block = { ErrorLogSender(this@EventManager, message).send() }
            )
        } catch (e: Exception) {
            Log.v("Event Failed", "Logger Event Failed")
        }
    }



    /**
     * Forces all seven feature flags to true on every call, so flags a server response turned off
     * stay on until FeaturesStatusCallback writes them again. "feature_called_calvomex" is written as
     * false only when absent.
     */
    private fun setDefaultFeatureStatus() {
        try {
            Log.d(logTag, "set default feature flag method has been called")
            PreferencesManager.setFeatureStatus("SDK Initialization", true)
            PreferencesManager.setFeatureStatus("Register Api", true)
            PreferencesManager.setFeatureStatus("Send Event", true)
            PreferencesManager.setFeatureStatus("Send Attribute", true)
            PreferencesManager.setFeatureStatus("Login", true)
            PreferencesManager.setFeatureStatus("Send Firebase Token", true)
            PreferencesManager.setFeatureStatus("Calvomex Notification", true)

            // Example: the first call finds the key absent and writes false without fetching; the
            // next call sees false and requests the features; once FeaturesStatusCallback writes
            // true, no further fetch happens.
            if (PreferencesManager.contains("feature_called_calvomex")) {
                if (!PreferencesManager.getBoolean("feature_called_calvomex")) {
                    APICalls().getFeatures(apiHeaders(), FeaturesStatusCallback(this))
                }
            } else {
                PreferencesManager.putBoolean("feature_called_calvomex", false)
            }

        } catch (e: Exception) {
            exceptionLog(e, "setDefaultFeatureStatus")
        }
    }

    /**
     * Checks the stored API key with the server. Success marks it verified, stores the brand id
     * and continues with postIdentification when no customer id is stored, otherwise with
     * EventCheckRunnable code 2. Failure sets both verification flags false, so the next
     * registerApiKey validates again.
     */
    fun validateBrand() {
        try {
            val apiCalls = APICalls()
            val headers = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            // headers is only logged; the request sends map, which is built the same way.
            Log.d("Headers :", "" + headers.keys)
            val map = run {
                try {
                    val apiKey = PreferencesManager.getApiKey()!!
                    mapOf(
                        "Content-Type" to "application/json", "authorization" to apiKey
                    )
                } catch (e: Exception) {
                    EventManager().exceptionLog(e, "getHeaders")
                    emptyMap()
                }
            }
            apiCalls.getData(
                map,
                object : APICallBack<BrandVerificationResponse> {

                    override fun onSuccess(response: BrandVerificationResponse?) {
                        PreferencesManager.setApiKeyVerified(true)
                        PreferencesManager.putBoolean("validate_brand_calvomex", true)
                        // A null data is stored as the text null, since toString on a null
                        // reference yields that string.
                        PreferencesManager.putString("brand_id_calvomex", response?.data.toString())
                        Log.d(logTag, " API KEY is verified")

                        val customerIdShared = PreferencesManager.getCustomerId()
                        if (customerIdShared == null || customerIdShared.isEmpty()) {
                            Log.d(logTag, " Post Identification Called")
                            postIdentification()
                        } else {
                            Log.d(logTag, " Verified Identity")
                            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L

                            Handler(Looper.getMainLooper()).postDelayed({
                                EventCheckRunnable(this@EventManager, 2).run()
                            }, delayMillis)

                        }
                    }

                    override fun onError(errorMessage: String) {
                        try {
                            Log.d(logTag, " API KEY is not verified")
                            errorLog("API fail, API KEY is not verified $errorMessage")
                            PreferencesManager.setApiKeyVerified(false)
                            PreferencesManager.putBoolean("validate_brand_calvomex", false)
                        } catch (e: Exception) {
                            exceptionLog(e, "API fail, API KEY is not verified ")
                        }
                    }
                }
            )
        } catch (e: Exception) {
            exceptionLog(e, "validateBrand")
        }
    }

    /**
     * lastEventTag is passed as the lastActivityName argument of postEventLogic.
     */
    fun postEvent(eventModel: EventModel, context: Context?, clientApplicationContext: Context?) {
        try {
            postEventLogic(eventModel, context, clientApplicationContext, lastEventTag)
        } catch (e: Exception) {
            exceptionLog(e, "postEvent")
        }
    }

    /**
     * Suspends until the shared QueueRunner finishes; unlike most methods here, no catch wraps the
     * call.
     */
    suspend fun processQueue() {
        QueueRunner.instance.process()
    }

    /**
     * Sets up the client with the given key. It starts install detection, queue processing and
     * system-queue clearing regardless of flags, then forces the default feature flags. With
     * Register Api on it stores the key, returns if isValidApiKey rejects it, opens the database,
     * stores the database name and continues with brand validation or identification.
     */
    fun registerApiKey(
        apiKey: String,
        context: Context
    ) {

        try {
            initializeSharePreference(context)

            if (PreferencesManager.contains("app_launch_time_calvomex")) {

                // elapsed(0, ...) above 5 on the stored launch time clears AppLaunchFlags.pending,
                // which stops recordAppInstall from posting the launch runnable.
                if (MergnUtils().elapsed(0, PreferencesManager.getString("app_launch_time_calvomex")!!) > 5) {
                    AppLaunchFlags.pending=false
                }
            }


            // Three coroutines in new scopes, none awaited, so their order relative to the steps
            // below is not fixed.
            CoroutineScope(Dispatchers.Main).launch(
                block = { AppInstallDetector(this@EventManager, context).detect() }
            )

            CoroutineScope(Dispatchers.IO).launch(
                block = { QueueProcessor(this@EventManager, context).process() }
            )

            CoroutineScope(Dispatchers.Main).launch(
                block = { SystemQueueClearer(this@EventManager).clear() }
            )

            setDefaultFeatureStatus()
            // Read right after setDefaultFeatureStatus has written true for this flag.
            val isEnable = getFeatureStatus("Register Api")

            if (!isEnable) {

                Log.v(logTag, "Register Api is disabled")
                this.context = context
                callBeforeAPISuccess()


            } else {

                // Marked verified before validation; the failure path of validateBrand sets it
                // back to false.
                PreferencesManager.setApiKeyVerified(true)
                try {
                    PreferencesManager.preferences?.edit()?.apply { putString("api_key_calvomex", apiKey) }
                        ?.apply()
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "saveAPIKey")
                }

                this.context = context

                this.apiKey = PreferencesManager.getApiKey()
                Log.d("API Key Status", "" + MergnUtils().isValidApiKey(this.apiKey))
                // An invalid key stays stored in preferences when this returns.
                if (!MergnUtils().isValidApiKey(this.apiKey)) {
                    return
                }
                database = AppDatabase.getInstance(context)

                Log.d(logTag, "Database name = calvomex-database" + context.packageName)
                // There is no separator. Package "com.example.app" gives
                // "calvomex-databasecom.example.app".
                val dbName = "calvomex-database" + context.packageName
                try {
                    PreferencesManager.preferences?.edit()?.apply { putString("DB_NAME_calvomex", dbName) }
                        ?.apply()
                } catch (e: Exception) {
                    ExceptionLogger.log(e, "saveDbName")
                }


                // "validate_brand_calvomex": absent means write false and validate; false means
                // validate; true skips the network and goes to identification or
                // EventCheckRunnable with 0.
                if (PreferencesManager.contains("validate_brand_calvomex")) {

                    if (PreferencesManager.getBoolean("validate_brand_calvomex")) {
                        val customerId = PreferencesManager.getCustomerId()
                        if (customerId == null || customerId.isEmpty()) {
                            Log.d(logTag, " Post Identification Called")
                            postIdentification()
                        } else {
                            try {
                                val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L

                                Handler(Looper.getMainLooper()).postDelayed({
                                    EventCheckRunnable(this@EventManager, 0).run()
                                }, delayMillis)
                            } catch (e: Exception) {
                                exceptionLog(e, "$e checkListOfAttributesEvents")
                            }
                        }
                    } else {

                        validateBrand()
                    }
                } else {
                    PreferencesManager.putBoolean("validate_brand_calvomex", false)

                    validateBrand()
                }
            }
        } catch (e: Exception) {
            exceptionLog(e, "registerApiKey")
        }
    }




    /**
     * Dispatches a custom event through EventDispatchRunnable with code 0 on the main thread. A
     * missing session id or API key throws inside the try; the catch only logs it, so the caller
     * never sees the IllegalStateException and the event is dropped.
     */
    fun sendEvent(eventName: String, properties: Map<String, Any>, clientAppContext: Context) {

        try {
            initializeSharePreference(clientAppContext)
            val isEnable = getFeatureStatus("Send Event")


            if (!isEnable) {
                Log.v(logTag, "Send Event is disabled")
                this.context = clientAppContext
                callBeforeAPISuccess()

            } else {
                this.sessionIdGlobal = PreferencesManager.getSessionId()!!
                this.apiKey = PreferencesManager.getApiKey()
                if (apiKey.isNullOrEmpty()) {
                    throw IllegalStateException("API key not registered. Call registerApiKey() first.")
                }

                val event = EventModel(eventName, properties)

                val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L

                Handler(Looper.getMainLooper()).postDelayed({
                    EventDispatchRunnable(this, event, clientAppContext, 0).run()
                }, delayMillis)
            }
        } catch (e: Exception) {
            exceptionLog(e, "sendEvent Having 3 parameters")
        }
    }


    /**
     * Same checks as the three-argument form, but posts DelayedEventTask with both contexts and
     * code 5 as the Runnable itself; with Send Event off it stores the activity context.
     */
    fun sendEvent(eventName: String, properties: Map<String, Any>, activityContext: Context, clientAppContext: Context) {
        try {
            initializeSharePreference(clientAppContext)
            val isEnable = getFeatureStatus("Send Event")

            if (!isEnable) {
                Log.v(logTag, "Send Event is disabled")
                this.context = activityContext
                callBeforeAPISuccess()

            } else {
                this.sessionIdGlobal = PreferencesManager.getSessionId()!!
                this.apiKey = PreferencesManager.getApiKey()
                if (apiKey.isNullOrEmpty()) {
                    throw IllegalStateException("API key not registered. Call registerApiKey() first.")
                }
                val event = EventModel(eventName, properties)
                val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L

                Handler(Looper.getMainLooper()).postDelayed(
                    DelayedEventTask(this, event, activityContext, clientAppContext, 5),
                    delayMillis
                )

            }

        } catch (e: Exception) {
            exceptionLog(e, "sendEvent Having 4 parameters")
        }
    }


    /**
     * button_click, click, close and form_submit differ only in the code given to
     * ButtonEventRunnable: 3, 0, 1 and 2; form_submit passes formData in place of a button id.
     */
    fun button_click(buttonId: String, context: Context?) {
        try {
            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
            Handler(Looper.getMainLooper()).postDelayed({
                ButtonEventRunnable(this@EventManager, buttonId, context, 3).run()
            }, delayMillis)
        } catch (e: Exception) {
            exceptionLog(e, "button_click")
        }
    }

    fun click(buttonId: String, context: Context?) {
        try {
            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
            Handler(Looper.getMainLooper()).postDelayed({
                ButtonEventRunnable(this@EventManager, buttonId, context, 0).run()
            }, delayMillis)
        } catch (e: Exception) {
            exceptionLog(e, "click")
        }
    }

    fun close(buttonId: String, context: Context?) {
        try {
            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
            Handler(Looper.getMainLooper()).postDelayed({
                ButtonEventRunnable(this@EventManager, buttonId, context, 1).run()
            }, delayMillis)
        } catch (e: Exception) {
            exceptionLog(e, "close")
        }
    }

    /**
     * Example: message X is sent as Android Error : EventManager - X, since logTag is the class's
     * simple name.
     */
    fun errorLog(message: String) {

        try {
            logEvent("Android Error : " + logTag + " - " + message)
        } catch (e: Exception) {
            Log.v("Event Failed", "Logger Event Failed")
        }
    }

    /**
     * Exceptions with a null message are neither printed nor sent.
     */
    fun exceptionLog(exception: Exception, message: String) {
        try {
            if (exception.message != null) {
                Log.d(logTag, "Exception : " + exception.message)
                logEvent("Android Exception : " + logTag + " -  " + exception.message + " - " + message)
            }
        } catch (ex: Exception) {
            Log.v("Event Failed", "Logger Event Failed")
        }
    }

    fun form_submit(formData: String, context: Context?) {
        try {
            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
            Handler(Looper.getMainLooper()).postDelayed({
                ButtonEventRunnable(this@EventManager, formData, context, 2).run()
            }, delayMillis)
        } catch (e: Exception) {
            exceptionLog(e, "form_submit")
        }
    }


    /**
     * An absent or false flag gives false; a failure while reading it gives true.
     */
    fun getFeatureStatus(featureName: String): Boolean {
        return try {
            PreferencesManager.getFeature(featureName) == true
        } catch (e: Exception) {
            exceptionLog(e, "getFeatureStatus")
            true // Return true by default on error
        }
    }

    /**
     * Every failure is only logged, so callers carry on even when preferences could not be
     * initialised.
     */
    fun initializeSharePreference(context: Context?) {
        try {
            PreferencesManager.initialize(context)

        } catch (e: IllegalArgumentException) {
            Log.e("EventManager", "Initialization failed: Context cannot be null", e)
        } catch (e: IllegalStateException) {
            Log.e("EventManager", "Initialization failed: PreferencesManager is already initialized", e)
        } catch (e: Exception) {
            Log.e("EventManager", "Unexpected error during PreferencesManager initialization", e)
        }
    }

     /**
      * Skips the request when the same identity already succeeded and a customer id is stored;
      * otherwise clears the logged-in flag and starts postIdentificationForLogin. Example: with
      * identity u1 stored as successful and customer id 42, login(u1) returns early, while
      * login(u2) resets the flag and sends a request.
      */
     fun login(uniqueIdentity: String, context: Context) {
        try {
            initializeSharePreference(context)
            val isEnable = getFeatureStatus("Login")

            if (!isEnable) {
                Log.v(logTag, "Login is disabled")
                this.context = context
                callBeforeAPISuccess()

            } else {
                if (PreferencesManager.contains("unique_identity_calvomex") && PreferencesManager.contains("is_unique_identity_successful_calvomex")
                    && PreferencesManager.contains("customer_id_calvomex")
                ) {
                    // The string template turns a null stored identity into the text null before
                    // comparing.
                    if ("${PreferencesManager.getUniqueIdentityId()}" == uniqueIdentity && PreferencesManager.isUniqueIdentitySuccessful() && (PreferencesManager.getCustomerId()?.isNotEmpty() == true)
                    ) {
                        Log.d(logTag, "Unique Identity is same as previous")
                        return
                    }
                }
                PreferencesManager.setLoggedIn(false)
                postIdentificationForLogin(uniqueIdentity)
            }
        } catch (e: Exception) {
            exceptionLog(e, "login")
        }
    }


    /**
     * calvomexNotification and calvomexNotificationService behave the same. SecondFireBaseService is
     * constructed directly, so the system never starts it; only notificationMessage is used.
     */
    fun calvomexNotification(
        remoteMessage: RemoteMessage,
        context: FirebaseMessagingService
    ) {
        try {
            initializeSharePreference(context)
            val isEnable = getFeatureStatus("Calvomex Notification")

            if (!isEnable) {
                Log.v(logTag, "Calvomex Notification is disabled")
                this.context = context
                callBeforeAPISuccess()

            } else {
                val firebaseService = SecondFireBaseService()
                firebaseService.notificationMessage(remoteMessage, context)

            }
        } catch (e: Exception) {
            exceptionLog(e, "calvomexNotification")
        }
    }

    /**
     * Accepts any Context, where calvomexNotification requires a FirebaseMessagingService.
     */
    fun calvomexNotificationService(
        remoteMessage: RemoteMessage, context: Context
    ) {
        try {
            initializeSharePreference(context)
            val isEnable = getFeatureStatus("Calvomex Notification")

            if (!isEnable) {
                Log.v(logTag, "Calvomex Notification is disabled")
                this.context = context
                callBeforeAPISuccess()

            } else {
                val firebaseService = SecondFireBaseService()
                firebaseService.notificationMessage(remoteMessage, context)

            }
        } catch (e: Exception) {
            exceptionLog(e, "calvomexNotification")
        }
    }


    /**
     * Arguments map by position: eventName becomes eventValue, popupActionProperty eventTag,
     * popupAction actionValue, actionValue eventType and lastActivityName textViewId. A null
     * context throws on !! and is logged here.
     */
    fun postEventInternal(
        eventName: String,
        popupActionProperty: String,
        popupAction: String,
        actionValue: String,
        context: Context?,
        lastActivityName: String?
    ) {
        try {
            postEventPopUpAction(
                eventName,
                popupActionProperty,
                popupAction,
                actionValue,
                context!!,
                lastActivityName
            )
        } catch (e: Exception) {

            exceptionLog(e, "postEventInternal")
        }
    }

    /**
     * Stores the icon resource id as decimal text. There is no try/catch, so any exception from
     * PreferencesManager reaches the caller.
     */
    fun setNotificationIcon(
        notificationIcon: Int, context: Context
    ) {
        PreferencesManager.initialize(context)
        PreferencesManager.putString("notification_icon_calvomex", "$notificationIcon")
    }


    /**
     * VisitRunnable gets code 20 and runs on the main thread after the stale-session delay.
     */
    fun visit(context: Context?) {
        try {
            val delayMillis = if (callBeforeAPISuccess()) 3000L else 0L
            Handler(Looper.getMainLooper()).postDelayed({
                VisitRunnable(this@EventManager, 20, context).run()
            }, delayMillis)
        } catch (e: Exception) {
            exceptionLog(e, "visit")
        }
    }
}
