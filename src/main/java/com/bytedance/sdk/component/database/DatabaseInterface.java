package com.bytedance.sdk.component.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The database operations a table owner calls; {@link DatabaseManager} implements them so that
 * errors are reported instead of thrown.
 */
public interface DatabaseInterface {
    SQLiteDatabase getWritableDatabase();

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    long replace(String table, String nullColumnHack, ContentValues initialValues);

    int delete(String table, String whereClause, String[] whereArgs);
}
