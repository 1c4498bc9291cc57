/*
 * Turns a data-only push message into a system notification and records that the campaign
 * notification was viewed. notificationMessage is the entry point: it accepts only messages whose
 * type is app_sdk and that carry a campaignCustomerInstanceId, stores that ID, posts a view event
 * and builds a tap intent (the app's launch screen or a notificationAction deep link) wrapped in a
 * PendingIntent. createNotification then reads title, subtitle, body, image, sound and actions
 * from the payload and picks or creates a notification channel per sound on Android O and later.
 * It downloads the image through getBitmapFromUrl, chooses a builder variant and posts the result.
 * Several private fields keep their values between calls on the same instance, so a message that
 * lacks a key can inherit the previous message's value.
 */
package com.calvomex.insights.firebaseservices

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import storage.PreferencesManager
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.EventManager
import notificationsupport.ChannelSetup
import notificationchannels.ChannelFactory
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SecondFireBaseService {

    companion object {
        private const val TAG = "FirebaseMessaging"
        /**
         * Every notification is posted under this one ID, so a new message replaces the
         * notification from the previous one instead of stacking beside it.
         */
        const val NOTIFICATION_ID = 123
        /**
         * Channel ID used when the message names no custom sound; the sound branch below otherwise
         * swaps in the numbered channel mapped to that sound.
         */
        const val CHANNEL_ID = "calvomex"
    }

    private val className = FireBaseMessagingService::class.simpleName

    var app_icon = 0

    /**
     * Holds the URI from notificationAction or from the first actions entry; it is only
     * overwritten when a later message supplies one.
     */
    private var deepLink = ""

    private val KEY_VALUE_PAIR = "keyValuePair"
    /**
     * Raw keyValuePairs string passed to the launched activity as an extra; if a message lacks the
     * key, the string from an earlier message is sent again.
     */
    private var keyValuePairObject = ""
    private var selectChannelID = ""
    /**
     * Only set when the payload has notificationSound, so an empty value here means no custom
     * sound has been seen on this instance.
     */
    private var notificationSound = ""
    private var channelName = ""

    /**
     * Parses the payload, sets up the channel and posts the notification; any exception, such as
     * malformed actions JSON or a bad stored number, is logged at the end and nothing is shown.
     */
    private fun createNotification(remoteMessage: RemoteMessage, pendingIntent: PendingIntent?, context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        Log.d("remote data : ", "" + remoteMessage)

        try {
            val remoteData = remoteMessage.data
            var title = ""
            var subTitle = ""
            var body = ""
            var ImageUrl = ""

            var ActionDetails = ""
            var actionTitle = ""
            if (remoteData != null) {
                // Missing or blank values all collapse to an empty string, so the builders below
                // never receive null text.
                title = remoteData["title"]?.takeIf { !it.isNullOrBlank() } ?: ""
                subTitle = remoteData["subtitleMessage"]?.takeIf { !it.isNullOrBlank() } ?: ""
                body = remoteData["body"]?.takeIf { !it.isNullOrBlank() } ?: ""
                // The image value is kept as-is; a value that is not a URL makes getBitmapFromUrl
                // return null, which sends the code to the plain builder branch.
                if (remoteMessage.data["image"] != null) {
                    ImageUrl = remoteMessage.data["image"].toString()
                    Log.d(className, "url = $ImageUrl")
                }

                if (remoteMessage.data["notificationSound"] != null) {
                    notificationSound = remoteMessage.data["notificationSound"].toString()
                    Log.d(className, "notificationSound = $notificationSound")
                }

                if (remoteData["notificationAction"] != null && remoteData["notificationAction"]?.isBlank() == false) {
                    ActionDetails =
                        remoteData["notificationAction"].toString()
                    deepLink = ActionDetails
                }
                // A non-empty actions array overrides the notificationAction value read just
                // above, so its first entry wins as both the action and the deep link.
                if (remoteData["actions"] != null && remoteData["actions"]?.isBlank() == false) {

                    // The JSONArray constructor and getString throw on malformed JSON or on a
                    // first entry without action or title; the outer catch then drops the whole
                    // notification.
                    val actionsArray: JSONArray = JSONArray(remoteData["actions"])

                    if (actionsArray.length() > 0) {

                        // Get the first action object
                        val firstAction: JSONObject = actionsArray.getJSONObject(0)

                        // Extract action and title
                        ActionDetails = firstAction.getString("action")
                        actionTitle = firstAction.getString("title")
                        deepLink = ActionDetails

                        // Output the extracted values
                        Log.d(className, "Action: $ActionDetails, Title: $actionTitle")
                    }
                }

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uri = if (notificationSound.isNotEmpty()) {
                    Uri.parse("android.resource://${context.applicationInfo.packageName}/raw/$notificationSound")
                } else {
                    null
                }

                // A channel's sound cannot be changed once it is created, so each distinct sound
                // name gets its own channel. PreferencesManager maps the sound name to that channel's ID
                // so later messages reuse it.
                if (uri != null) {
                    // A sound that already has a stored mapping skips channel creation and reuses
                    // its numbered channel.
                    if (!PreferencesManager.contains(notificationSound)) {
                        // The counter numbers the channels. The first sound gets CALVOMEX-1 and the
                        // counter is stored as "1". The next new sound reads 1, gets CALVOMEX-2 and
                        // stores "2".
                        if (PreferencesManager.contains("CHANNEL_NUMBER_CALVOMEX")) {
                            val channelNumber =
                                PreferencesManager.getString("CHANNEL_NUMBER_CALVOMEX")!!.toInt() + 1
                            channelName = "CALVOMEX-$channelNumber"
                            PreferencesManager.putString("CHANNEL_NUMBER_CALVOMEX", channelNumber.toString())
                            PreferencesManager.putString(notificationSound, channelName)
                        } else {
                            PreferencesManager.putString("CHANNEL_NUMBER_CALVOMEX", "1")
                            channelName = "CALVOMEX-1"
                            PreferencesManager.putString(notificationSound, "CALVOMEX-1")
                        }
                        // New sound, create a new channel
                        ChannelSetup.ensureChannels()
                        val channel = ChannelFactory.create(channelName, channelName)
                        channel.apply {
                            setSound(uri, AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build())
                        }
                        notificationManager.createNotificationChannel(channel)
                    }
                } else {
                    // Default channel with default sound
                    ChannelSetup.ensureChannels()
                    val defaultChannel = ChannelFactory.createDefault()
                    // Runs for every message without a custom sound; for an ID that already
                    // exists, Android keeps the channel and the user's settings for it.
                    notificationManager.createNotificationChannel(defaultChannel)
                }
                // When a sound is set, the block above has already stored its mapping, so the
                // mapped channel name is chosen. Below Android O this block is skipped and
                // selectChannelID keeps its earlier value, which the compat builder does not use
                // there.
                selectChannelID = if (notificationSound.isNotEmpty()) {
                    if (PreferencesManager.contains(notificationSound)) {
                        PreferencesManager.getString(notificationSound)!!
                    } else {
                        CHANNEL_ID
                    }
                } else {
                    CHANNEL_ID
                }
            }

            val icon = context.applicationInfo.icon
            var iconCalvomex = icon
            // A small-icon resource ID stored as a string overrides the app icon; it is parsed
            // with toInt, so a non-numeric value aborts the notification.
            if (PreferencesManager.contains("notification_icon_calvomex")) {
                iconCalvomex = PreferencesManager.getString("notification_icon_calvomex")!!.toInt()
            }

            // Create the notification builder
            val builder = if (getBitmapFromUrl(ImageUrl) != null) {
                if (pendingIntent == null) {
                    NotificationCompat.Builder(context, selectChannelID).apply {
                        setSmallIcon(iconCalvomex)
                        setContentTitle(title)
                        setContentText(body)
                        setSubText(subTitle)
                        setLargeIcon(getBitmapFromUrl(ImageUrl))
                        priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                        val BigPictureStyle = NotificationCompat.BigPictureStyle()
                        BigPictureStyle.bigPicture(getBitmapFromUrl(ImageUrl))
                        // Clearing the big large icon keeps the downloaded picture from appearing
                        // twice when the notification is expanded.
                        BigPictureStyle.bigLargeIcon(null as Bitmap?)
                        setStyle(BigPictureStyle)
                        setAutoCancel(true)
                    }
                }else {
                    // A button needs both values, and actionTitle only comes from the actions
                    // array, so a message with only notificationAction gets a tap intent but no
                    // button.
                    if (ActionDetails.isNotBlank() && actionTitle.isNotBlank()) {
                        // The button has no icon (0) and opens the same PendingIntent as tapping
                        // the notification body.
                        val action = NotificationCompat.Action.Builder(0, actionTitle, pendingIntent).build()
                        NotificationCompat.Builder(context, selectChannelID).apply {
                            setSmallIcon(iconCalvomex)
                            setContentTitle(title)
                            setSubText(subTitle)
                            setContentText(body)
                            // Appends straight to the builder's public action list, which gives
                            // the same result as addAction.
                            mActions.add(action) // Add a button action
                            setLargeIcon(getBitmapFromUrl(ImageUrl))
                            priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                            setContentIntent(pendingIntent)
                            setLargeIcon(getBitmapFromUrl(ImageUrl))
                            val BigPictureStyle = NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(ImageUrl))
                                    .bigLargeIcon(null as Bitmap?)
                            setStyle(BigPictureStyle)
                            setAutoCancel(true)
                        }
                    } else {
                        NotificationCompat.Builder(context, selectChannelID).apply {
                            setSmallIcon(iconCalvomex)
                            setContentTitle(title)
                            setSubText(subTitle)
                            setContentText(body)
                            setLargeIcon(getBitmapFromUrl(ImageUrl))
                            priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                            setContentIntent(pendingIntent)
                            setLargeIcon(getBitmapFromUrl(ImageUrl))
                            val BigPictureStyle = NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(ImageUrl))
                                    .bigLargeIcon(null as Bitmap?)
                            setStyle(BigPictureStyle)
                            setAutoCancel(true)
                        }
                    }
                }
            } else {
                (if (pendingIntent == null) {
                    NotificationCompat.Builder(context, selectChannelID).apply {
                        setSmallIcon(iconCalvomex)
                        setContentTitle(title)
                        setContentText(body)
                        setSubText(subTitle)
                        priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                    }
                }else {
                    if (ActionDetails.isNotBlank() && actionTitle.isNotBlank()) {
                        val action = NotificationCompat.Action.Builder(0, actionTitle, pendingIntent).build()
                        NotificationCompat.Builder(context, selectChannelID).apply {
                            setSmallIcon(iconCalvomex)
                            setContentTitle(title)
                            setSubText(subTitle)
                            setContentText(body)
                            mActions.add(action) // Add a button action
                            priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                            setContentIntent(pendingIntent)
                        }
                    } else {
                        NotificationCompat.Builder(context, selectChannelID).apply {
                            setSmallIcon(iconCalvomex)
                            setContentTitle(title)
                            setSubText(subTitle)
                            setContentText(body)
                            priority = NotificationCompat.PRIORITY_DEFAULT // Set notification priority
                            setContentIntent(pendingIntent)
                        }
                    }
                }).setAutoCancel(true)
            }
            // Notify the notification manager with ID
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        } catch (e: Exception) {
            ExceptionLogger.log(e, "createNotification")
        }
    }


    /**
     * Entry point for an incoming message. Messages that are not app_sdk campaign messages are
     * ignored without any notification or event.
     */
    fun notificationMessage(remoteMessage: RemoteMessage, context: Context) {
        try {
            Log.d(TAG, "FireBase Data is : $remoteMessage")
            // Called before any PreferencesManager use in this method.
            EventManager().initializeSharePreference(context)

            // All three conditions must hold: a type key, a campaign ID and the exact type
            // app_sdk.
            if (remoteMessage.data["type"] != null && remoteMessage.data["campaignCustomerInstanceId"] != null && remoteMessage.data["type"] == "app_sdk") {
                Log.v(className, " Notification view called")

                PreferencesManager.saveCampaignId(remoteMessage.data["campaignCustomerInstanceId"]!!)
                PreferencesManager.saveNotificationFlag(true)
                // The view event is sent before the launch-intent check, so it is recorded even
                // when no notification is built.
                postNotificationView(context, remoteMessage.data["campaignCustomerInstanceId"])

                val packageName = context.applicationInfo.packageName
                val launch = context.getPackageManager().getLaunchIntentForPackage(packageName)
                // With no launchable activity in the package, the campaign ID is saved again but
                // no notification is built.
                if (launch != null) {
                    PreferencesManager.saveCampaignId(remoteMessage.data["campaignCustomerInstanceId"]!!)
                    if (remoteMessage.data["keyValuePairs"] != null && remoteMessage.data["keyValuePairs"]
                                    ?.isBlank() == false
                    ) {
                        keyValuePairObject = remoteMessage.data["keyValuePairs"].toString()
                    }
                    var intent: Intent? = if (packageName != null) {
                        context.packageManager.getLaunchIntentForPackage(packageName)?.apply {
                            // NEW_TASK is needed to start an activity from a non-activity context;
                            // CLEAR_TASK also discards any task the app already has open.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra(
                                    "",
                                    remoteMessage.data["campaignCustomerInstanceId"]!!
                            ) // Pass a key-value pair
                            putExtra(KEY_VALUE_PAIR, keyValuePairObject) // Pass a key-value pair
                        }
                    } else {
                        null // Handle the case where packageName is null
                    }

                    // A non-blank notificationAction replaces the launch intent with an
                    // ACTION_VIEW intent for that URI. The key-value extra is carried over, but
                    // the campaign ID extra is not.
                    if (remoteMessage.data["notificationAction"] != null && remoteMessage.data["notificationAction"]
                                    ?.isBlank() == false
                    ) {
                        deepLink = remoteMessage.data["notificationAction"].toString()
                        // Create an Intent for URI deep link
                        intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(remoteMessage.data["notificationAction"].toString())
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra(KEY_VALUE_PAIR, keyValuePairObject) // Pass a key-value pair
                        }
                    }
                    // Create a PendingIntent
                    var pendingIntent = PendingIntent.getActivity(context,0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    // Build the notification
                    createNotification(remoteMessage, pendingIntent, context)
                }
            }
        } catch (e: Exception) {
            ExceptionLogger.log(e, "onMessageReceived")
        }
    }

    /**
     * Returns the decoded image, or null for an empty URL, an IOException (which includes a
     * malformed URL) or data BitmapFactory cannot decode. The download runs on the calling thread,
     * and each call opens a fresh connection.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        try {
            if (imageUrl.isNotEmpty()) {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                // use closes the stream after decoding, and the connection is then disconnected
                // whether or not decoding produced a bitmap.
                return input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
            }
            return null
        } catch (e: IOException) {
            // Only IOException is caught here; other exceptions reach createNotification's catch
            // and stop the notification.
            EventManager().exceptionLog(e, "image-postNotificationView")
            return null
        }

    }


    /**
     * Saves the campaign ID and posts a view-type Notification Viewed event for it. A null ID
     * makes the !! throw, and the catch then logs it without posting the event.
     */
    private fun postNotificationView(context: Context, campaignCustomerInstanceId: String?) {
        try {
            PreferencesManager.saveCampaignId(campaignCustomerInstanceId!!)
            Log.d(
                    className,
                    "Notification View Called CustomerInstanceId $campaignCustomerInstanceId"
            )
            EventManager().postEventInternal(
                    "Notification Viewed",
                    "",
                    "view",
                    "",
                    context,
                    campaignCustomerInstanceId
            )
        } catch (e: Exception) {
            ExceptionLogger.log(e, "postNotificationView")
        }
    }

}
