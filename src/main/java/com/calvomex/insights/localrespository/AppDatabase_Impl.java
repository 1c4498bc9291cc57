/*
 * Room database implementation that hands out four DAOs and builds the SQLite open helper. Each
 * DAO getter creates its DAO lazily, once per database, and caches it in a volatile field.
 * createOpenHelper wires an OpenHelperDelegate into a RoomOpenHelper keyed by IDENTITY_HASH and
 * passes it to the configured factory. createInvalidationTracker lists the four tables whose
 * changes Room tracks. No auto migrations or type converters are declared.
 */
package com.calvomex.insights.localrespository;

import android.content.Context;

import database.OpenHelperDelegate;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import storage.AttributeDao;
import storage.EventDao;
import storage.EventPropertiesDao;
import storage.RecordEventDao;

public final class AppDatabase_Impl extends AppDatabase {
    // Written to room_master_table when the schema is created and checked on every open.
    private static final String IDENTITY_HASH = "calvomex-schema-1";
    public volatile AttributeDao attributeDao;
    public volatile EventDao eventDao;
    public volatile EventPropertiesDao eventPropertiesDao;
    public volatile RecordEventDao recordEventDao;

    @Override // com.calvomex.insights.localrespository.AppDatabase
    public AttributeDao attributeDao() {
        // Double-checked locking: the unsynchronised read returns the cached DAO quickly, and the
        // second check inside synchronized (this) makes sure only one DAO is built when two
        // threads call at once. The other three getters share the same lock.
        AttributeDao dao;
        if (this.attributeDao != null) {
            return this.attributeDao;
        }
        synchronized (this) {
            if (this.attributeDao == null) {
                this.attributeDao = new AttributeDao(this);
            }
            dao = this.attributeDao;
        }
        return dao;
    }

    @Override // com.calvomex.insights.localrespository.AppDatabase
    public EventDao eventDao() {
        EventDao dao;
        if (this.eventDao != null) {
            return this.eventDao;
        }
        synchronized (this) {
            if (this.eventDao == null) {
                this.eventDao = new EventDao(this);
            }
            dao = this.eventDao;
        }
        return dao;
    }

    @Override // com.calvomex.insights.localrespository.AppDatabase
    public EventPropertiesDao eventPropertiesDao() {
        EventPropertiesDao dao;
        if (this.eventPropertiesDao != null) {
            return this.eventPropertiesDao;
        }
        synchronized (this) {
            if (this.eventPropertiesDao == null) {
                this.eventPropertiesDao = new EventPropertiesDao(this);
            }
            dao = this.eventPropertiesDao;
        }
        return dao;
    }

    @Override // com.calvomex.insights.localrespository.AppDatabase
    public RecordEventDao recordEventDao() {
        RecordEventDao dao;
        if (this.recordEventDao != null) {
            return this.recordEventDao;
        }
        synchronized (this) {
            if (this.recordEventDao == null) {
                this.recordEventDao = new RecordEventDao(this);
            }
            dao = this.recordEventDao;
        }
        return dao;
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // An empty Migration array gives an empty list, so Room applies no automatic migrations.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list, meaning none of them requires type converters.
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(EventDao.class, Collections.emptyList());
        map.put(EventPropertiesDao.class, Collections.emptyList());
        map.put(AttributeDao.class, Collections.emptyList());
        map.put(RecordEventDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper openHelper =
                new RoomOpenHelper(configuration, new OpenHelperDelegate(this), IDENTITY_HASH, IDENTITY_HASH);
        Context context = configuration.context;
        // A configuration without a context fails here, after the RoomOpenHelper is built but
        // before the factory is called.
        if (context == null) {
            throw new IllegalArgumentException(
                    "Must set a non-null context to create "
                    + "the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, configuration.name,
                openHelper, false, false);
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public final InvalidationTracker
    createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables or views; observers are notified of
        // changes to these four tables.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0),
                new String[]{"events", "event_properties", "attributes", "record_event"});
    }
}
