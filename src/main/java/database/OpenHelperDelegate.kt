/*
 * Gives Room the schema of the SDK's local database, version 1: tables for known events, their
 * properties, attributes and queued offline requests. Room calls createAllTables on creation and
 * dropAllTables when it drops the schema. The create and open hooks do nothing, and validation
 * always reports a match.
 */
package database

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.calvomex.insights.localrespository.AppDatabase_Impl

/**
 * Creates and drops AppDatabase's tables.
 */
class OpenHelperDelegate(private val database: AppDatabase_Impl) : RoomOpenHelper.Delegate(1) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER NOT NULL PRIMARY KEY, name TEXT NOT NULL)")
        // A property id is unique only within its event, hence the composite key: two events may
        // reuse the same property id.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS event_properties (id INTEGER NOT NULL, event_id INTEGER NOT NULL, " +
                "name TEXT NOT NULL, PRIMARY KEY(event_id, id))"
        )
        db.execSQL("CREATE TABLE IF NOT EXISTS attributes (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL)")
        // The auto-increment id keeps insertion order, which RecordEventDao.getAll sorts by.
        db.execSQL("CREATE TABLE IF NOT EXISTS record_event (id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT NOT NULL)")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        for (table in arrayOf("events", "event_properties", "attributes", "record_event")) {
            db.execSQL("DROP TABLE IF EXISTS $table")
        }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {}

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)
}
