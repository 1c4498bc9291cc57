/*
 * Checks the SDK's identity calls by reading the lines StubServer prints for each request: login,
 * push token, attribute sending, a feature the server turns off, and API key checks. Most tests
 * call SdkTest.register() first, then drive an EventManager or AttributeManager. The SDK works in
 * the background, so each step polls with await until the expected line or stored flag appears.
 * Repeating an input is checked to add no second server line.
 */
package com.calvomex.insights

import com.calvomex.insights.classes.AttributeManager
import com.calvomex.insights.classes.CalvomexSDK
import com.calvomex.insights.classes.EventManager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import storage.PreferencesManager

class IdentityTest : SdkTest() {
    /**
     * StubServer prints lines that begin with "login", "token" or "attribute" for these requests,
     * so a prefix selects one kind of call or one exact value.
     */
    private fun lines(prefix: String) = server.received().filter { it.startsWith(prefix) }

    @Test
    fun loginStoresCustomerAndSkipsTheSameIdentity() {
        val manager = register()
        // StubServer takes customer ids from one counter shared by identify and login, and the
        // server is new for each test. Register's identify of device-1 takes C-1, so this first
        // login of user@x gets C-2.
        manager.login("user@x", app)
        await("login") { PreferencesManager.isUniqueIdentitySuccessful() }
        assertEquals(listOf("login device=device-1 identity=user@x -> customer=C-2"), lines("login"))
        assertEquals("C-2", PreferencesManager.getCustomerId())

        // The repeat of user@x should send nothing. Waiting for the later other@x line gives the
        // repeat time to reach the server, so a count of 1 shows it was skipped.
        manager.login("user@x", app)
        manager.login("other@x", app)
        await("second login") { lines("login device=device-1 identity=other@x").isNotEmpty() }
        assertEquals(1, lines("login device=device-1 identity=user@x").size)
    }

    @Test
    fun pushTokenIsSentOnceThenReportedAsEvent() {
        val manager = register()
        manager.firebaseToken("tok-1", app)
        await("App Push Token") { events("App Push Token").isNotEmpty() }
        // The trailing space ends the token value, so "tok-1" cannot match a longer token. The
        // server line ends with the platform field, which endsWith checks.
        val tok1 = lines("token device=device-1 token=tok-1 ")
        assertEquals(1, tok1.size)
        assertTrue(tok1[0], tok1[0].endsWith("platform=app_android"))

        // The same token sent again must add no line; the new token tok-2 is awaited as the marker
        // that the calls have run.
        manager.firebaseToken("tok-1", app)
        manager.firebaseToken("tok-2", app)
        await("tok-2") { lines("token device=device-1 token=tok-2 ").isNotEmpty() }
        assertEquals(1, lines("token device=device-1 token=tok-1 ").size)

        // A reply without a message still counts as delivered and is reported.
        await("tok-2 reported") { events("App Push Token").size == 2 }
        // StubServer answers the token call with data()'s "tokenReply" when one is present, so
        // tok-3 gets an empty object instead of {"message":"Token saved"}. Waiting for tok-2's
        // report first keeps tok-2 on the normal reply.
        server.data().add("tokenReply", JsonObject())
        manager.firebaseToken("tok-3", app)
        await("tok-3 reported") { events("App Push Token").size == 3 }
    }

    @Test
    fun attributeIsSentOnceAndUnknownNamesAreSkipped() {
        register()
        AttributeManager().sendAttribute(app, "email", "a@b.c")
        // StubServer names the attribute by looking up the sent id in its attribute list, so the
        // printed line shows email was sent with id 12.
        await("email") { lines("attribute \"email\" id=12 value=a@b.c").isNotEmpty() }
        // The boolean stored under the attribute id followed by "status" is what the test takes as
        // the send being captured.
        await("email captured") { PreferencesManager.getBoolean("12status") }

        AttributeManager().sendAttribute(app, "email", "a@b.c")
        // nickname is not among the brand's attributes. The check below shows no request carried
        // "zed", and none was refused; StubServer prints "refused attribute" for an unknown id or
        // a wrong brand.
        AttributeManager().sendAttribute(app, "nickname", "zed")
        AttributeManager().sendAttribute(app, "first-name", "Ann")
        // first-name is sent after the repeat and the unknown name, so its line marks that both of
        // those calls have already run.
        await("first-name") { lines("attribute \"first-name\" id=13 value=Ann").isNotEmpty() }
        assertEquals(1, lines("attribute \"email\"").size)
        assertTrue(server.received().none { it.contains("zed") || it.startsWith("refused attribute") })
    }

    @Test
    fun featureTurnedOffByServerStopsSendEvent() {
        // The feature is turned off in the server's data before registering. StubServer serves a
        // fresh copy of "features" on each GET /features, so register's fetch sees status false.
        server.data().getAsJsonArray("features").map { it.asJsonObject }
            .first { it.get("name").asString == "Send Event" }.addProperty("status", false)
        val manager = register()
        await("features applied") { !manager.getFeatureStatus("Send Event") }
        // Sent while the feature is off, so this event must never reach the server.
        manager.sendEvent("Add To Cart", mapOf("product" to "shoe"), app)

        // The test waits until the SDK reports the feature on again before sending; only the later
        // "boot" event is expected.
        await("flags reset") { manager.getFeatureStatus("Send Event") }
        manager.sendEvent("Add To Cart", mapOf("product" to "boot"), app)
        await("boot") { events("Add To Cart").isNotEmpty() }
        assertTrue(events("Add To Cart").none { it.contains("product=shoe") })
    }

    @Test
    fun wrongOrEmptyApiKeyDoesNotRegister() {
        CalvomexSDK.initialize(app)
        // StubServer compares the Authorization header with its apiKey. A wrong key gets 401 and
        // the line "refused GET /brand/verify: invalid api key", and neither verification flag is
        // set.
        EventManager().registerApiKey("wrong-key", app)
        await("refusal") { !PreferencesManager.getBoolean("api_key_verified_calvomex") }
        assertEquals(1, lines("refused GET /brand/verify").size)
        assertFalse(PreferencesManager.getBoolean("validate_brand_calvomex"))

        // An empty key sends no request at all: the refused count stays at 1 after the later
        // register, and only that register produces a "brand verified" line.
        EventManager().registerApiKey("", app)
        register()
        assertEquals(1, lines("refused GET /brand/verify").size)
        assertEquals(1, lines("brand verified").size)
    }
}
