/*
 * Tests how push data messages become notifications and events. The first test posts a
 * notification from a RemoteMessage and checks its text, action, channel, icon and tap intent, and
 * that a "Notification Viewed" event reaches StubServer. The second opens an Activity with a
 * campaign instance id in its intent, as a tap would, and checks that "Notification Clicked" is
 * sent once. A later resume with only a pending view sends a view but no second click.
 */
package com.calvomex.insights

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.firebaseservices.FireBaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import storage.PreferencesManager

class NotificationTest : SdkTest() {
    /**
     * The payload carries each data key the notification is checked for. Only the type and
     * instance id vary, so events can be matched to one message.
     */
    private fun message(type: String, instance: String) = RemoteMessage.Builder("to").setData(mapOf(
        "type" to type, "campaignCustomerInstanceId" to instance, "title" to "T", "body" to "B",
        "subtitleMessage" to "S", "actions" to "[{\"action\":\"https://example.com/deal\",\"title\":\"Open\"}]",
        "notificationSound" to "ding")).build()

    @Test
    fun pushMessagePostsTheNotificationWithTheChosenIconAndRecordsTheView() {
        register()
        // Adds a MAIN/LAUNCHER activity so the app has a launch intent, which the tap intent
        // checked below opens the app with.
        val launcher = ComponentName(app, Activity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The shadow NotificationManager keeps every posted notification, so the test can read
        // back what the SDK built.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The icon is set before posting and read back below as the notification's small icon
        // resource.
        EventManager().setNotificationIcon(android.R.drawable.ic_dialog_info, app)

        // A "campaign" message passed to calvomexNotificationService posts nothing, and no view is
        // recorded for ci-0.
        EventManager().calvomexNotificationService(message("campaign", "ci-0"), app)
        assertTrue(notifications.allNotifications.isEmpty())

        // Robolectric creates the messaging service, so calvomexNotification posts with a real
        // service context.
        val service = Robolectric.setupService(FireBaseMessagingService::class.java)
        EventManager().calvomexNotification(message("app_sdk", "ci-1"), service)
        val n = notifications.allNotifications.single()
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("S", n.extras.getString(Notification.EXTRA_SUB_TEXT))
        assertEquals("Open", n.actions.single().title)
        assertEquals("CALVOMEX-1", n.channelId)
        assertEquals(android.R.drawable.ic_dialog_info, n.smallIcon.resId)
        // A tap opens the app with the instance id, which the resume turns into a click.
        assertEquals("ci-1", shadowOf(n.contentIntent).savedIntent.getStringExtra(""))
        // StubServer prints "campaignInstance=<id> props=", so the trailing space keeps ci-1 from
        // matching ci-10 or similar ids.
        await("view") { events("Notification Viewed").any { "campaignInstance=ci-1 " in it } }
        assertTrue(events("Notification Viewed").none { "ci-0" in it })
    }

    @Test
    fun openingTheAppFromTheNotificationRecordsTheClickOnce() {
        register()
        // The intent carries ci-9 under the same extra the notification's tap intent uses;
        // resuming this Activity is what sends the click.
        Robolectric.buildActivity(Activity::class.java, Intent().putExtra("", "ci-9")).setup()
        await("click") { events("Notification Clicked").any { "campaignInstance=ci-9 " in it } }
        val clicked = "is_notification_clicked_calvomex"
        // The click flag being present and stored as false is taken as the server having confirmed
        // the click.
        await("click confirmed") { PreferencesManager.contains(clicked) && !PreferencesManager.getBoolean(clicked) }

        // A later resume sends no click again; a pending view is the marker.
        PreferencesManager.saveCampaignId("ci-10")
        PreferencesManager.saveNotificationFlag(true)
        Robolectric.buildActivity(Activity::class.java).setup()
        await("view") { events("Notification Viewed").any { "campaignInstance=ci-10 " in it } }
        // The second Activity has no instance extra, so it sent only the pending view and the
        // click count stays at 1.
        assertEquals(1, events("Notification Clicked").size)
    }
}
