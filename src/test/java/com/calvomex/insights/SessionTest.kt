/*
 * Tests the SDK's time-based refreshes by back-dating its stored time strings.
 * callBeforeAPISuccess is checked for when it returns true and when it renews the session stamp,
 * revalidates the brand and clears the events, properties and attributes tables. The record-event
 * table is checked to survive that reset. getListOfAllEvents is checked to fetch events and
 * attributes again only after ten minutes.
 */
package com.calvomex.insights

import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import storage.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Locale

class SessionTest : SdkTest() {
    /**
     * SimpleDateFormat formats a Long as milliseconds, giving the same "yyyy-MM-dd HH:mm:ss" text
     * the SDK stores.
     */
    private fun minutesAgo(m: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        .format(System.currentTimeMillis() - m * 60_000L)

    /**
     * Counts successful GET /brand/verify calls; register has already made one.
     */
    private fun brandChecks() = server.received().count { it.startsWith("brand verified") }

    @Test
    fun callBeforeApiSuccessRefreshesTheSessionAfterTheRightGaps() {
        val manager = register()
        val db = AppDatabase.getInstance(app)
        // A stored request is added so the reset below can be shown to leave the record-event
        // table alone.
        db.recordEventDao().insert(EventRequest("demo-api-key-0001", "device-1", listOf(Event(999, emptyList(), "s", null, null, "X"))))
        val last = "last_event_success_time_calvomex"
        val refresh = "session_refresh_cal_mergnl"

        PreferencesManager.putString(last, minutesAgo(19))
        // A last success 19 minutes ago returns false.
        assertFalse(manager.callBeforeAPISuccess())

        PreferencesManager.putString(last, minutesAgo(25))
        val recent = minutesAgo(30)
        PreferencesManager.putString(refresh, recent)
        // After 25 minutes it returns true, but a refresh stamp only 30 minutes old is kept
        // unchanged.
        assertTrue(manager.callBeforeAPISuccess())
        assertEquals(recent, PreferencesManager.getString(refresh))

        PreferencesManager.putString(last, minutesAgo(25))
        PreferencesManager.putString(refresh, minutesAgo(100))
        // With a refresh stamp 100 minutes old, the stamp is renewed, the brand is verified again
        // and the brand's stored data is cleared.
        assertTrue(manager.callBeforeAPISuccess())
        // Comparing as text works because this fixed-width 24-hour format sorts in time order.
        assertTrue(PreferencesManager.getString(refresh)!! >= minutesAgo(1))
        await("brand revalidated") { brandChecks() == 2 }
        assertTrue(db.eventDao().getAll().isEmpty())
        assertTrue(db.eventPropertiesDao().findByEventId(9).isEmpty())
        assertTrue(db.attributeDao().getAll().isEmpty())
        assertEquals(1, db.recordEventDao().getAll().size)

        PreferencesManager.putString(last, minutesAgo(25))
        PreferencesManager.preferences!!.edit().remove(refresh).commit()
        // A missing refresh stamp is handled like an old one: renewed, with a third brand check.
        assertTrue(manager.callBeforeAPISuccess())
        assertTrue(PreferencesManager.getString(refresh)!! >= minutesAgo(1))
        await("brand revalidated again") { brandChecks() == 3 }
    }

    @Test
    fun eventListIsFetchedAtMostEveryTenMinutes() {
        val manager = register()
        val served = { what: String -> server.received().count { it.startsWith("served $what") } }
        // Register has just fetched the lists, so this call fetches nothing. After the stamp is
        // back-dated 11 minutes, the next call fetches events and attributes again, making two of
        // each.
        manager.getListOfAllEvents()
        PreferencesManager.putString("get_all_events_time_calvomex", minutesAgo(11))
        manager.getListOfAllEvents()
        await("second fetch and its attributes") { served("attributes") == 2 }
        assertEquals(2, served("events"))
    }
}
