/*
 * Exercises a DatabaseManager subclass that supplies the table schema, an upgrade step, the file
 * name, a log tag and a version. The first test runs insert, update, replace and delete against
 * the database file, and checks that a missing table yields -1, 0 or an empty cursor instead of an
 * exception. The second reopens one file at versions 1, 2, 1 and 3, closing the writable database
 * between steps. Across those steps an upgrade keeps the rows, while a downgrade or a throwing
 * upgrade leaves only a freshly created empty table.
 */
package com.bytedance.sdk.component.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Each instance reports a fixed version; setting failUpgrade makes every upgrade attempt
     * throw.
     */
    static class AdDatabase extends DatabaseManager {
        final int version;
        boolean failUpgrade;

        AdDatabase(int version) {
            super(RuntimeEnvironment.getApplication());
            this.version = version;
        }

        @Override
        protected void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ads (id TEXT PRIMARY KEY, clicks INTEGER)");
        }

        @Override
        protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (failUpgrade) {
                throw new IllegalStateException("bad migration");
            }
            // Leaves a table named after the target version, for example ads_v2, so a test can
            // read from sqlite_master which upgrade ran.
            db.execSQL("CREATE TABLE IF NOT EXISTS ads_v" + newVersion + " (id TEXT)");
        }

        @Override
        protected String getDatabaseBaseName() {
            return "ads.db";
        }

        @Override
        protected String getLogTag() {
            return "AdDatabase";
        }

        @Override
        protected int getVersion() {
            return version;
        }
    }

    private static ContentValues row(String id, int clicks) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("clicks", clicks);
        return values;
    }

    /**
     * Builds one string: the names of all tables starting with "ads", sorted, then the given
     * table's rows ordered by id as id=clicks, e.g. "ads ads_v2 a=1".
     */
    private static String rows(DatabaseManager db, String table) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.query("sqlite_master", new String[]{"name"}, "type = 'table' AND name LIKE 'ads%'", null, null, null, "name")) {
            while (c.moveToNext()) {
                out.append(c.getString(0)).append(' ');
            }
        }
        try (Cursor c = db.query(table, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                // Reads column 0 as id and column 1 as clicks, which follows the column order in
                // createTables.
                out.append(c.getString(0)).append('=').append(c.getInt(1)).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void storesRowsInTheProcessDatabaseAndReportsErrorsWithoutThrowing() {
        AdDatabase db = new AdDatabase(1);
        // The database name is the base name unchanged.
        assertEquals("ads.db", db.getDatabaseName());
        assertTrue(db.insert("ads", null, row("a", 1)) > 0);
        // A second insert with the same primary key is still expected to report a positive id, and
        // the update after it touches exactly one row.
        assertTrue(db.insert("ads", null, row("a", 2)) > 0);
        assertEquals(1, db.update("ads", row("a", 3), "id = ?", new String[]{"a"}));
        // Both replaces add rows; deleting c then leaves a=3 and b=5.
        assertTrue(db.replace("ads", null, row("b", 5)) > 0);
        assertTrue(db.replace("ads", null, row("c", 7)) > 0);
        assertEquals(1, db.delete("ads", "id = ?", new String[]{"c"}));
        assertEquals("ads a=3 b=5", rows(db, "ads"));
        // The file is created under the application's database path with the base name.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ads.db").exists());

        // For a missing table, insert and replace give -1, update and delete give 0, and query
        // gives an empty cursor rather than null.
        assertEquals(-1, db.insert("missing", null, row("a", 1)));
        assertEquals(0, db.query("missing", null, null, null, null, null, null).getCount());
        assertEquals(0, db.update("missing", row("a", 1), null, null));
        assertEquals(-1, db.replace("missing", null, row("a", 1)));
        assertEquals(0, db.delete("missing", null, null));
    }

    @Test
    public void upgradeMigratesWhileDowngradeAndFailedUpgradeRecreateAllTables() {
        AdDatabase v1 = new AdDatabase(1);
        v1.insert("ads", null, row("a", 1));
        // Closing stores version 1 in the file, so the next manager opens the same file as an
        // upgrade from 1.
        v1.getWritableDatabase().close();

        AdDatabase v2 = new AdDatabase(2);
        // Opening at version 2 runs upgradeTables: ads_v2 appears and the row a=1 survives.
        assertEquals("ads ads_v2 a=1", rows(v2, "ads"));
        v2.getWritableDatabase().close();

        AdDatabase back = new AdDatabase(1);
        // Going back to 1 is a downgrade: ads_v2 and row a are both gone, so all tables were
        // dropped and recreated.
        assertEquals("ads", rows(back, "ads"));
        back.insert("ads", null, row("b", 2));
        back.getWritableDatabase().close();

        AdDatabase broken = new AdDatabase(3);
        broken.failUpgrade = true;
        // The upgrade throws, yet the row b is gone and the stored version is 3, so a failed
        // upgrade also ends in recreated tables.
        assertEquals("ads", rows(broken, "ads"));
        assertEquals(3, broken.getWritableDatabase().getVersion());
    }
}
