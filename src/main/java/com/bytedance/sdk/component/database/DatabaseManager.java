/*
 * Wraps one lazily opened SQLite database behind synchronized insert, query, update, replace and
 * delete calls, each of which first runs openDatabase to build a fresh open helper and writable
 * handle whenever the cached handle is missing or closed. Failures are reported through
 * ErrorReporter and logged, then turned into fallback results (-1, 0 or an empty cursor) instead
 * of being thrown. Subclasses supply the base name, version, log tag and the table creation and
 * upgrade logic, which the inner open helper calls during create, upgrade and downgrade. Outside
 * the main process the name gains the process name as a suffix, so each process opens its own
 * file.
 */
package com.bytedance.sdk.component.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.component.utils.ContextUtils;
import com.bytedance.sdk.component.utils.LogUtils;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.ArrayList;

/**
 * SQLite access base class; errors are reported and logged instead of being thrown.
 */
public abstract class DatabaseManager implements DatabaseInterface {
    private final Object lock = new Object();
    private final Context context;
    /**
     * Assigned only after a successful open, so it stays null if opening has never worked; a
     * method such as insert then throws a NullPointerException that its catch turns into the
     * fallback result.
     */
    private SQLiteDatabase database = null;
    private DatabaseOpenHelper openHelper = null;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    private synchronized void openDatabase() {
        try {
            synchronized (lock) {
                // A handle closed elsewhere counts as missing, and a new helper is built rather
                // than reusing the old one.
                if (database == null || !database.isOpen()) {
                    openHelper = new DatabaseOpenHelper(context, getDatabaseName());
                    database = openHelper.getWritableDatabase();
                    database.setLockingEnabled(false);
                }
            }
        } catch (Throwable e) {
            // This also catches exceptions rethrown from the helper's onCreate; database keeps its
            // previous value, which may be null or a closed handle.
            ErrorReporter.report(e, "", "", "", 63, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
    }

    /**
     * 返回数据库名称。
     */
    protected String getDatabaseName() {
        // For example, base name "events" in process "app:remote" gives "events_app:remote", and
        // plain "events" in the main process.
        return ContextUtils.isMainProcess(context) ? getDatabaseBaseName() + "" :
                getDatabaseBaseName() + "_" + ContextUtils.getProcessName(context) + "";
    }

    /**
     * Read each time a new open helper is constructed, which happens on every reopen.
     */
    protected boolean isWriteAheadLoggingEnabled() {
        return false;
    }

    /**
     * 获得可写SQLiteDatabase
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Can return null, or a closed handle, when the open attempt failed.
        openDatabase();
        return database;
    }

    /**
     * 空方法，在onConfigure时调用，供子类重写。
     */
    protected void onConfigure(SQLiteDatabase db) {

    }

    /**
     * 插入数据。
     */
    @Override
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long ret = -1;
        try {
            openDatabase();
            // With CONFLICT_REPLACE, a row that collides on a unique or primary key replaces the
            // existing row instead of failing; -1 stays the result if anything throws.
            ret = database.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 148, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
        return ret;
    }

    /**
     * 获得所引用的SQLiteOpenHelper。
     */
    public SQLiteOpenHelper getOpenHelper() {
        // Returns null if opening has never succeeded.
        openDatabase();
        return openHelper;
    }

    /**
     * A failing statement is reported and skipped, so later statements in a subclass's script
     * still run; it logs under a fixed tag, not getLogTag.
     */
    protected void execSql(SQLiteDatabase db, String sqlCommand) {
        try {
            db.execSQL(sqlCommand);
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 97, "");
            LogUtils.e("DBHelper", e.getMessage());
        }
    }

    /**
     * see android.database.sqlite.SQLiteDatabase#query(java.lang.String, java.lang.String[], java.lang.String,
     * java.lang.String[], java.lang.String, java.lang.String, java.lang.String).
     */
    @Override
    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                                     String having, String orderBy) {
        try {
            openDatabase();
            // The caller owns the returned cursor and must close it.
            return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 109, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
        // Returning an empty cursor instead of null lets callers loop without a null check.
        return new EmptyCursor();
    }

    /**
     * see android.database.sqlite.SQLiteDatabase#update(java.lang.String, android.content.ContentValues,
     * java.lang.String, java.lang.String[]).
     */
    @Override
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            openDatabase();
            return database.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 122, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
        // Zero doubles as the failure value, so an error looks the same as an update that matched
        // no rows.
        return 0;
    }

    /**
     * see android.database.sqlite.SQLiteDatabase#replace(java.lang.String, java.lang.String,
     * android.content.ContentValues).
     */
    @Override
    public synchronized long replace(String table, String nullColumnHack, ContentValues initialValues) {
        try {
            openDatabase();
            return database.replace(table, nullColumnHack, initialValues);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 135, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
        return -1L;
    }

    /**
     * see android.database.sqlite.SQLiteDatabase#delete(java.lang.String, java.lang.String, java.lang.String[]).
     */
    @Override
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        try {
            openDatabase();
            return database.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 161, "");
            LogUtils.e(getLogTag(), e.getMessage());
        }
        return 0;
    }

    /**
     * Load all database table config.
     */
    protected abstract void createTables(SQLiteDatabase db);

    /**
     * The database base name.
     *
     * @return identify database
     */
    protected abstract String getDatabaseBaseName();

    /**
     * Upgrades the tables from the old version to the new one.
     *
     * @param db         database
     * @param oldVersion old database version
     * @param newVersion new database version
     */
    protected abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * @return log tag
     */
    protected abstract String getLogTag();

    /**
     * The database version passed to the open helper.
     *
     * @return database version.
     */
    protected abstract int getVersion();

    /**
     * Reports zero rows and no columns, so moveToFirst and moveToNext return false at once; the
     * getters return null, 0 or true for isNull if called anyway.
     */
    private static final class EmptyCursor extends AbstractCursor {
        public int getCount() {
            return 0;
        }

        public String[] getColumnNames() {
            return new String[0];
        }

        public String getString(int column) {
            return null;
        }

        public short getShort(int column) {
            return 0;
        }

        public int getInt(int column) {
            return 0;
        }

        public long getLong(int column) {
            return 0;
        }

        public float getFloat(int column) {
            return 0;
        }

        public double getDouble(int column) {
            return 0;
        }

        public boolean isNull(int column) {
            return true;
        }
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper(Context context, String name) {
            // When this version differs from the stored one, the next open runs onUpgrade or
            // onDowngrade.
            super(context, name, null, DatabaseManager.this.getVersion());
            setWriteAheadLoggingEnabled(DatabaseManager.this.isWriteAheadLoggingEnabled());
        }

        /**
         * 获得数据库中所有的表的名称。
         */
        private ArrayList<String> getTableNames(SQLiteDatabase db) {
            ArrayList<String> tableNames = new ArrayList<>();
            Cursor c = null;
            try {
                // System tables android_metadata and sqlite_sequence are filtered out so only the
                // app's own tables are dropped.
                c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String name = c.getString(0);
                        if (!"android_metadata".equals(name) && !"sqlite_sequence".equals(name)) {
                            tableNames.add(name);
                        }
                    }
                }
            } catch (Throwable t) {
                // On failure the names gathered so far are returned, so only some tables may be
                // dropped.
                ErrorReporter.report(t, "", "", "", 247, "");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return tableNames;
        }

        private void recreateTables(SQLiteDatabase db) {
            try {
                // Dropping first gives createTables an empty schema; a failure stops the sequence
                // and is reported, not rethrown.
                dropAllTables(db);
                DatabaseManager.this.createTables(db);
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 220, "");
                LogUtils.e(DatabaseManager.this.getLogTag(), e.getMessage());
            }
        }

        private void dropAllTables(SQLiteDatabase db) {
            for (String tableName : getTableNames(db)) {
                db.execSQL(String.format("DROP TABLE IF EXISTS %s ;", tableName));
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // SQLiteOpenHelper calls this before onCreate, onUpgrade or onDowngrade, so subclass
            // settings apply before any schema work.
            DatabaseManager.this.onConfigure(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                DatabaseManager.this.createTables(db);
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 185, "");
                LogUtils.e(DatabaseManager.this.getLogTag(), e.getMessage());
                // Rethrown so SQLiteOpenHelper aborts its transaction and does not record the
                // version for a half-built schema; openDatabase catches it, and the next call
                // tries again.
                throw e;
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Every table is rebuilt and all stored rows are lost; SQLiteOpenHelper's default
                // onDowngrade would throw instead.
                recreateTables(db);
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 194, "");
                LogUtils.e(DatabaseManager.this.getLogTag(), e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // A reversed version pair is treated like a downgrade.
                if (oldVersion > newVersion) {
                    recreateTables(db);
                } else {
                    // createTables runs on an existing schema before upgradeTables, so it must
                    // tolerate tables that already exist; if it throws, the catch below wipes
                    // everything.
                    DatabaseManager.this.createTables(db);
                    DatabaseManager.this.upgradeTables(db, oldVersion, newVersion);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, "", "", "", 210, "");
                // A failed migration falls back to a full rebuild instead of blocking the open;
                // for example, going from 2 to 3 with a throwing upgradeTables drops and recreates
                // all tables, and the stored version still becomes 3 because nothing is rethrown.
                recreateTables(db);
                LogUtils.e(DatabaseManager.this.getLogTag(), e.getMessage());
            }
        }
    }
}
