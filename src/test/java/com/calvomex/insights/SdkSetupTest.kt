/*
 * Tests SDK start-up and activity resumes. Calling initialize more than once must register the
 * lifecycle callbacks only once and store the context. The context holder throws until a context
 * is set and counts as initialised only through init. The first resume sends install, and a resume
 * after the stored launch time has aged sends App Launched. A resume also resends a pending
 * notification view until the server confirms it.
 */
package com.calvomex.insights

import android.app.Activity
import android.content.Intent
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.classes.CalvomexSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import state.SessionState
import storage.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SdkSetupTest : SdkTest() {
    /**
     * setup() creates, starts and resumes the Activity, so each call is one resume the SDK's
     * lifecycle callbacks see.
     */
    private fun resume(intent: Intent? = null) = Robolectric.buildActivity(Activity::class.java, intent).setup()

    /**
     * Uses the same pattern as the SDK's stored time strings, so the test can back-date them; at
     * 12:00:00, minutesAgo(5) gives 11:55:00 on the same day.
     */
    private fun minutesAgo(minutes: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() - minutes * 60_000L))

    @Test
    fun initializeRegistersOnceAndHoldsTheContext() {
        // Preferences are cleared so the check below shows initialize sets them up again.
        PreferencesManager.preferences = null
        CalvomexSDK.initialize(app)
        CalvomexSDK.initialize(app)
        resume()
        // A second registration of the callbacks would count this one resume twice.
        assertEquals(1, CalvomexSDK.instance.startedActivityCount)
        assertSame(app, CalvomexContext.INSTANCE.context)
        assertNotNull(PreferencesManager.preferences)
    }

    @Test
    fun contextHolderThrowsUntilSetAndOnlyInitMarksItInitialised() {
        CalvomexContext.context = null
        CalvomexContext.initialized = false
        // While the static context is null, reading it throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { CalvomexContext.INSTANCE.context }
        CalvomexContext.INSTANCE.setContext(app)
        // setContext alone stores the context but leaves the initialised flag false; only init
        // sets it.
        assertFalse(CalvomexContext.INSTANCE.isIntialize())
        CalvomexContext.INSTANCE.init(app)
        assertTrue(CalvomexContext.INSTANCE.isIntialize())
        assertSame(app, CalvomexContext.INSTANCE.context)
    }

    @Test
    fun firstResumeSendsInstallAndALaterOneSendsLaunch() {
        register()
        await("install from registration") { PreferencesManager.getBoolean("app_install_success_new_calvomex") }
        // Register already sends install, so the current count is noted and the resume's install
        // shows up as an increase.
        val installs = events("App Installed").size
        resume()
        val stamp = PreferencesManager.getString("app_launch_time_calvomex")
        assertNotNull(stamp)
        await("install from the resume") { events("App Installed").size > installs }

        resume()
        // A resume straight after does not rewrite the launch stamp.
        assertEquals(stamp, PreferencesManager.getString("app_launch_time_calvomex"))
        val fiveMinutesAgo = minutesAgo(5)
        // A stamp five minutes old makes the next resume rewrite it and send App Launched.
        PreferencesManager.putString("app_launch_time_calvomex", fiveMinutesAgo)
        SessionState.appLaunched = false // an earlier test's background launch may have set it
        resume()
        assertNotEquals(fiveMinutesAgo, PreferencesManager.getString("app_launch_time_calvomex"))
        await("launch") { events("App Launched").isNotEmpty() }
    }

    @Test
    fun resumeSendsAViewedNotificationUntilTheServerConfirmsIt() {
        register()
        PreferencesManager.saveCampaignId("ci-5")
        PreferencesManager.saveNotificationFlag(true)
        resume()
        // The view flag is cleared only once the server has confirmed the event, and exactly one
        // view is sent.
        await("view confirmed") { !PreferencesManager.isNotificationViewed() }
        assertTrue(events("Notification Viewed").single().contains("campaignInstance=ci-5"))
    }
}
