/*
 * Robolectric tests of event sending, checked against the text lines a test server received. Each
 * test registers a manager, sends events and waits until the matching line appears, because
 * delivery does not finish within the call. The tests cover properties with system properties,
 * reports of unknown events, the Send Event feature switch, campaign data on internal events and
 * error reports.
 */
package com.calvomex.insights

import android.app.Activity
import com.calvomex.insights.classes.EventManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import storage.PreferencesManager

class EventsTest : SdkTest() {
    /**
     * The trailing comma stops "product=shoe" from also matching a longer value such as "shoes".
     */
    private fun cart(product: String) = events("Add To Cart").filter { "product=$product," in it }
    private fun errors(text: String) = events("Android Error Log").filter { text in it }

    @Test
    fun sendEventDeliversPropertiesAndSystemPropertiesInBothForms() {
        val manager = register()
        manager.sendEvent("Add To Cart", mapOf("product" to "shoe", "price" to 10), app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.sendEvent("Add To Cart", mapOf("product" to "boot", "price" to 12), activity, app)
        await("both events") { cart("shoe").isNotEmpty() && cart("boot").isNotEmpty() }
        val line = cart("shoe").single()
        assertTrue(line, line.startsWith("event \"Add To Cart\" id=9 device=device-1 "))
        assertTrue(line, "product=shoe, price=10," in line && "Platform=Android" in line && "os-version=" in line)
        assertTrue(cart("boot").single().contains("price=12"))
    }

    @Test
    fun unknownEventIsReportedAndDisabledSendEventSendsNothing() {
        val manager = register()
        manager.sendEvent("Ghost", mapOf("product" to "x"), app)
        await("ghost report") { errors("Ghost is not a registered event").isNotEmpty() }
        assertTrue(server.received().none { it.startsWith("refused event") })

        // The later "on" event serves as a marker: once it arrives, an "off" event sent before it
        // would have arrived too, so its absence counts.
        PreferencesManager.setFeatureStatus("Send Event", false)
        manager.sendEvent("Add To Cart", mapOf("product" to "off"), app)
        PreferencesManager.setFeatureStatus("Send Event", true)
        manager.sendEvent("Add To Cart", mapOf("product" to "on"), app)
        await("marker") { cart("on").isNotEmpty() }
        assertEquals(listOf<String>(), cart("off"))
    }

    @Test
    fun internalEventCarriesCampaignInstanceAndAction() {
        register()
        EventManager().postEventInternal("Notification Viewed", "", "view", "", app, "ci-7")
        await("Notification Viewed") { events("Notification Viewed").isNotEmpty() }
        val line = events("Notification Viewed").single()
        assertTrue(line, "campaignInstance=ci-7" in line && "popup-action=view" in line)
    }

    @Test
    fun errorAndExceptionReportsReachTheServer() {
        val manager = register()
        manager.errorLog("boom")
        manager.exceptionLog(Exception("bad"), "where")
        // exceptionLog reports the message and the place joined by " - ".
        await("error report") { errors("error-message=Android Error : EventManager - boom").isNotEmpty() }
        await("exception report") { errors("bad - where").isNotEmpty() }
    }
}
