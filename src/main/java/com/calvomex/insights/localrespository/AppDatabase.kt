package com.calvomex.insights.localrespository

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import storage.AttributeDao
import storage.EventDao
import storage.EventPropertiesDao
import storage.RecordEventDao

/**
 * The SDK's Room database: the brand's events, their properties and attributes, and the event
 * requests that wait for the network. Room finds AppDatabase_Impl by name.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun attributeDao(): AttributeDao
    abstract fun eventDao(): EventDao
    abstract fun eventPropertiesDao(): EventPropertiesDao
    abstract fun recordEventDao(): RecordEventDao

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        for (table in arrayOf("events", "event_properties", "attributes", "record_event")) {
            db.execSQL("DELETE FROM $table")
        }
    }

    companion object provider {
        @Volatile
        var instance: AppDatabase? = null

        /** One database per process, in the file "calvomex-database" + package name. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "calvomex-database" + context.packageName
            ).build().also { instance = it }
        }
    }
}
