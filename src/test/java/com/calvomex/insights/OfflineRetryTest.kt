/*
 * Tests delivery when events cannot reach the server. An event sent with no network is kept in the
 * record-event table and uploaded after the next successful send. Five refused events in a row
 * make SessionState.failCount return to 0 and trigger a second device identification. Both tests
 * read AppDatabase and StubServer's lines directly.
 */
package com.calvomex.insights

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.localrespository.AppDatabase
import entity.EventEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import state.SessionState
import storage.PreferencesManager

class OfflineRetryTest : SdkTest() {
    /**
     * Fetched on each use because SdkTest clears AppDatabase.instance before every test.
     */
    private val db get() = AppDatabase.getInstance(app)
    /** Background "App Launched" successes (this and earlier tests) would reset the fail count / start uploads. */
    private fun muteAppLaunched() = db.eventDao().insert(EventEntity(3, "muted"))
    /**
     * Keeps only stored requests whose first event has id 9, the ones this test's offline Add To
     * Cart is expected to create.
     */
    private fun stored() = db.recordEventDao().getAll().filter { it.events[0].eventId == 9 }

    @Test
    fun offlineEventIsStoredThenUploadedAfterTheNextSuccess() {
        register()
        // Waits for install to be recorded so that its request is not caught by the offline period
        // below.
        await("App Installed recorded") { PreferencesManager.getBoolean("app_installed_calvomex") }
        muteAppLaunched()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, the send is stored instead of posted, and no Add To Cart line
        // reaches the server.
        network.setActiveNetworkInfo(null)
        EventManager().sendEvent("Add To Cart", mapOf("product" to "offline"), app)
        await("stored request") { stored().isNotEmpty() }
        assertTrue(events("Add To Cart").isEmpty())

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // This online send succeeds, after which the stored offline request is uploaded and
        // removed from the table.
        EventManager().sendEvent("Add To Cart", mapOf("product" to "online"), app)
        await("upload") { events("Add To Cart").any { "product=offline" in it } && stored().isEmpty() }
    }

    @Test
    fun refusedEventsAreCountedAndTheFifthReidentifies() {
        val manager = register()
        await("App Installed recorded") { events("App Installed").isNotEmpty() && PreferencesManager.getBoolean("app_installed_calvomex") }
        muteAppLaunched()
        // Id 999 is known locally but absent from the server's events. StubServer refuses it with
        // "refused event id=999: unknown event id 999" and status 400.
        db.eventDao().insert(EventEntity(999, "Ghost"))
        for (n in 1..5) {
            manager.sendEvent("Ghost", emptyMap(), app)
            // The fail count follows n % 5: it reads 1, 2, 3, 4 after the first four refusals and
            // 0 after the fifth.
            await("refusal $n") { server.received().count { it.startsWith("refused event id=999") } == n && SessionState.failCount == n % 5 }
        }
        // Register made the first identify; the fifth refusal causes the second.
        await("re-identification") { server.received().count { it.startsWith("identify device=device-1") } == 2 }

        // Removes the first of the server's events, which the test takes to be App Installed. The
        // next App Installed send is therefore refused, and the SDK clears app_installed_calvomex.
        server.data().getAsJsonArray("events").remove(0)
        manager.sendEvent("App Installed", emptyMap(), app)
        await("install flag cleared") { !PreferencesManager.getBoolean("app_installed_calvomex") }
    }
}
