/*
 * Hand-written data access on Room's SQLite database for the tables OpenHelperDelegate creates.
 * Two private helpers do all the work: select runs a bound query and maps each cursor row, and
 * write runs a bound statement. Inserts replace rows with the same key, so reloading server lists
 * overwrites old rows instead of adding copies. Offline requests are stored as Gson JSON and
 * matched by that text.
 */
package storage

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.calvomex.insights.networkservices.requests.EventRequest
import com.google.gson.Gson
import entity.AttributeEntity
import entity.EventEntity
import entity.EventPropertyEntity

/**
 * use closes the cursor even if a row mapper throws. Rows keep cursor order, and an empty result
 * gives an empty list.
 */
private fun <T> RoomDatabase.select(sql: String, args: Array<Any?>, row: (Cursor) -> T): ArrayList<T> =
    openHelper.writableDatabase.query(SimpleSQLiteQuery(sql, args)).use { cursor ->
        ArrayList<T>().apply { while (cursor.moveToNext()) add(row(cursor)) }
    }

private fun RoomDatabase.write(sql: String, vararg args: Any?) = openHelper.writableDatabase.execSQL(sql, args)

class EventDao(private val database: RoomDatabase) {
    // Column positions match every SELECT below: 0 is id and 1 is name.
    private val row = { cursor: Cursor -> EventEntity(cursor.getInt(0), cursor.getString(1)) }

    fun getAll(): List<EventEntity> = database.select("SELECT id, name FROM events", arrayOf(), row)

    fun findByEventId(eventId: Int): ArrayList<EventEntity> = database.select("SELECT id, name FROM events WHERE id = ?", arrayOf(eventId), row)

    fun findByName(name: String): List<EventEntity> = database.select("SELECT id, name FROM events WHERE name = ?", arrayOf(name), row)

    // Storing an id that already exists overwrites its name.
    fun insert(event: EventEntity) = database.write("INSERT OR REPLACE INTO events (id, name) VALUES (?, ?)", event.id, event.name)

    fun deleteAll() = database.write("DELETE FROM events")
}

class EventPropertiesDao(private val database: RoomDatabase) {
    fun findByEventId(eventId: Int): List<EventPropertyEntity> =
        database.select("SELECT id, event_id, name FROM event_properties WHERE event_id = ?", arrayOf(eventId)) {
            EventPropertyEntity(it.getInt(0), it.getInt(1), it.getString(2))
        }

    /**
     * Rows are replaced on the (event_id, id) key, so the same property id under another event is
     * a separate row.
     */
    fun insert(property: EventPropertyEntity) = database.write(
        "INSERT OR REPLACE INTO event_properties (id, event_id, name) VALUES (?, ?, ?)", property.id, property.eventId, property.name
    )

    fun deleteAll() = database.write("DELETE FROM event_properties")
}

class AttributeDao(private val database: RoomDatabase) {
    private val row = { cursor: Cursor -> AttributeEntity(cursor.getString(0), cursor.getString(1)) }

    fun getAll(): List<AttributeEntity> = database.select("SELECT id, name FROM attributes", arrayOf(), row)

    fun findByName(name: String): List<AttributeEntity> = database.select("SELECT id, name FROM attributes WHERE name = ?", arrayOf(name), row)

    fun insert(attribute: AttributeEntity) =
        database.write("INSERT OR REPLACE INTO attributes (id, name) VALUES (?, ?)", attribute.id, attribute.name)

    fun deleteAll() = database.write("DELETE FROM attributes")
}

/** Event requests built while offline, kept as JSON until they are sent. */
class RecordEventDao(private val database: RoomDatabase) {
    private val gson = Gson()

    /**
     * ORDER BY id returns requests oldest first, the order in which OfflineUploadTask resends
     * them.
     */
    fun getAll(): List<EventRequest> =
        database.select("SELECT request FROM record_event ORDER BY id", arrayOf()) { gson.fromJson(it.getString(0), EventRequest::class.java) }

    fun insert(request: EventRequest) = database.write("INSERT INTO record_event (request) VALUES (?)", gson.toJson(request))

    /**
     * Removes every row whose JSON equals this request's, so a request queued twice is removed in
     * full.
     */
    fun delete(request: EventRequest) = database.write("DELETE FROM record_event WHERE request = ?", gson.toJson(request))
}
