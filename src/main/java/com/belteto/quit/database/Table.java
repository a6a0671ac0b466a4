/*
 * Gives table models access to the quit.db SQLite database through a nested SQLiteOpenHelper,
 * which creates the Logs and Matrix tables and, on a version change, drops and recreates both.
 * Subclasses call the synchronized insert, selectLogs, selectAllowed and delete helpers. Each
 * helper opens the database, runs one statement, logs and swallows any exception, closes the
 * cursor and database, and returns a default (0 or an empty list) on failure. Every instance
 * builds its own helper and locks on itself, so Logs and Matrix calls are not serialized against
 * each other.
 */
package com.belteto.quit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base model for data tables.
 */
public class Table {

    /**
     * Database handler.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "quit.db";
        /**
         * Raising this value makes onUpgrade run, which deletes all stored logs and matrix rows.
         */
        public static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqliteDatabase) {
            // _id is INTEGER PRIMARY KEY, so SQLite assigns the id when an insert omits it. Time
            // is TEXT, so the >= and < filters in Logs compare strings character by character.
            sqliteDatabase.execSQL(String.format(
                    "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER, %s TEXT)",
                    Logs.TABLE_NAME, Logs.FIELD_ID, Logs.FIELD_TIME, Logs.FIELD_ACTION, Logs.FIELD_DATA));
            // allowed is INTEGER because a Boolean put into ContentValues is stored as 1 or 0,
            // which selectAllowed reads back as an int.
            sqliteDatabase
                    .execSQL(String
                            .format("CREATE TABLE %s (%s TEXT, %s REAL, %s REAL, %s REAL, %s REAL, %s INTEGER)",
                                    Matrix.TABLE_NAME, Matrix.FIELD_URGE_STRESS, Matrix.FIELD_INTERVAL_START,
                                    Matrix.FIELD_INTERVAL_END, Matrix.FIELD_REMAINING_START, Matrix.FIELD_REMAINING_END, Matrix.FIELD_ALLOWED));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are dropped before onCreate runs, so no data survives an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + Logs.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + Matrix.TABLE_NAME);
            onCreate(db);
        }

    }

    private final DatabaseHelper helper;

    protected Table(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, or 0 if an
     * exception is thrown first.
     */
    protected synchronized long insert(String tableName, ContentValues values) {

        // The first call creates the database file and tables, or upgrades them, through the
        // helper.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.setLockingEnabled(true);

        long id = 0;
        try {
            id = db.insert(tableName, null, values);
        } catch (Exception e) {
            android.util.Log.e("Quit", "Error Table.insert(): ", e);
        } finally {
            if (db != null) {
                db.close();
            }
            db.setLockingEnabled(false);
        }
        return id;
    }

    /**
     * The SQL must return the Logs columns (Logs passes SELECT *). Column indexes are looked up
     * once, before the row loop.
     */
    protected synchronized List<Log> selectLogs(String sql, String[] selectionArgs) {

        SQLiteDatabase db = helper.getReadableDatabase();
        db.setLockingEnabled(true);

        List<Log> logs = new ArrayList<Log>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            // moveToFirst is false for zero rows, so the result is an empty list, never null.
            if (cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(Logs.FIELD_ID);
                int time = cursor.getColumnIndex(Logs.FIELD_TIME);
                int action = cursor.getColumnIndex(Logs.FIELD_ACTION);
                int data = cursor.getColumnIndex(Logs.FIELD_DATA);
                do {
                    logs.add(new Log(cursor.getInt(id), cursor.getString(time), cursor.getInt(action), cursor
                            .getString(data)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            android.util.Log.e("Quit", "Error Table.selectLogs(): ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            db.setLockingEnabled(false);
        }
        return logs;
    }

    /**
     * Reads only the first matching row's allowed column; no match or an error yields 0, which
     * Matrix.isAllowed turns into false.
     */
    protected synchronized int selectAllowed(String sql, String[] selectionArgs) {

        SQLiteDatabase db = helper.getReadableDatabase();
        db.setLockingEnabled(true);

        int allowed = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                allowed = cursor.getInt(cursor.getColumnIndex(Matrix.FIELD_ALLOWED));
            }
        } catch (Exception e) {
            android.util.Log.e("Quit", "Error Table.selectAllowed(): ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            db.setLockingEnabled(false);
        }
        return allowed;
    }

    /**
     * A null whereClause deletes every row, as Matrix.clean does; the number of deleted rows is
     * returned, or 0 on error.
     */
    protected synchronized int delete(String tableName, String whereClause, String[] whereArgs) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.setLockingEnabled(true);

        int count = 0;
        try {
            count = db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            android.util.Log.e("Quit", "Error Table.delete(): ", e);
        } finally {
            if (db != null) {
                db.close();
            }
            db.setLockingEnabled(false);
        }
        return count;
    }

}
