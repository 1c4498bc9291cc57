/*
 * Calls each SDK entry point once from one shop() action: an event with two properties, a login,
 * an email attribute, a push token, then a campaign dialog built from inline HTML.
 */
package com.calvomex.example

import android.app.Activity
import com.calvomex.insights.classes.AttributeManager
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.views.CampaignView

/** A host screen: what a shopper's actions make it call. */
class ExampleActivity : Activity() {
    /**
     * One manager serves the event, login, token and campaign calls.
     */
    private val manager = EventManager()

    fun shop() {
        manager.sendEvent("Add To Cart", mapOf("product" to "shoe", "price" to 49), this)
        manager.login("shopper@example.com", this)
        AttributeManager().sendAttribute(this, "email", "shopper@example.com")
        manager.firebaseToken("example-push-token", this)
        CampaignView(this, "<html><body><p>20% off today</p></body></html>", manager, "1").show()
    }
}
