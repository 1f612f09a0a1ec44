/*
 * Maps rows of the web storage table to WebStorageEntry objects for greenDAO, reading and binding
 * three string columns in the fixed order namespace, key, value. The key type is Void, so every
 * key-related method returns null and entities carry no row identity.
 */
package com.valdevia.database.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import unnamed.WebStorageEntry;

public class StorageDao extends AbstractDao<WebStorageEntry, Void> {

    public static final String TABLENAME = "H5_WEB_STORAGE";

    protected StorageDao() {
        super(null);
    }

    public static class Properties {
        public final static Property namespace = new Property(0, String.class, "namespace", false, "NAMESPACE");

        static {
            new Property(1, String.class, "key", false, "KEY");
            new Property(2, String.class, "value", false, "VALUE");
        }

        private Properties() {
        }
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public WebStorageEntry readEntity(Cursor cursor, int offset) {
        WebStorageEntry entity = new WebStorageEntry();
        if (cursor.isNull(offset + 0)) {
            entity.namespace = null;
        } else {
            entity.namespace = cursor.getString(offset + 0);
        }
        if (cursor.isNull(offset + 1)) {
            entity.key = null;
        } else {
            entity.key = cursor.getString(offset + 1);
        }
        if (cursor.isNull(offset + 2)) {
            entity.value = null;
        } else {
            entity.value = cursor.getString(offset + 2);
        }
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebStorageEntry entity, int offset) {
        entity.namespace = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.value = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public Void updateKeyAfterInsert(WebStorageEntry entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(WebStorageEntry entity) {
        return null;
    }

    @Override
    public void bindValues(SQLiteStatement stmt, WebStorageEntry entity) {
        // Clearing first matters when the statement is reused: a null field skips its bind and
        // leaves that parameter NULL rather than the previous entity's value.
        stmt.clearBindings();
        String namespace = entity.namespace;
        if (namespace != null) {
            // Parameter indexes are 1-based, so namespace, key and value bind to 1, 2 and 3,
            // matching the read order.
            stmt.bindString(1, namespace);
        }
        String key = entity.key;
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.value;
        if (value != null) {
            stmt.bindString(3, value);
        }
    }
}
