/*
 * Keeps one SQLite database holding the TEMPERATURE, USER and USERONE tables behind a process-wide
 * singleton. Callers get the instance with getInstance, call open() to build the helper and a
 * writable connection, then run statements through execSql and queries through rawQuery. Both
 * report failure by return value instead of throwing. close() releases the connection and the
 * helper and clears the singleton, so the next getInstance builds a fresh manager that must be
 * opened again.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
    /**
     * Shared by every getInstance caller until close() sets it back to null.
     */
    private static DatabaseManager instance = null;
    public static String databaseName = "BoomDatabase4.db";
    public static String temperatureTable = "TEMPERATURE";
    public static String userTable = "USER";
    public static String userOneTable = "USERONE";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, and a lower stored version runs onUpgrade, which leaves the existing tables as
     * they are.
     */
    public static int databaseVersion = 2;
    private SQLiteDatabase database;
    public DatabaseOpenHelper helper;
    private Context context;

    private class DatabaseOpenHelper extends SQLiteOpenHelper {


        @Override
        public void onOpen(SQLiteDatabase db) {
        }

        public DatabaseOpenHelper(Context context) {
            super(context, DatabaseManager.databaseName, null, DatabaseManager.databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The drops and the creates sit in separate try blocks, so a failed drop does not skip
            // the creates, and the creates never meet an existing table of the same name.
            String dropTemperatureSQL = "drop table if exists " +
                    DatabaseManager.temperatureTable;
            String dropUserSQL = "drop table if exists " +
                    DatabaseManager.userTable;
            String dropUserOneSQL = "drop table if exists " +
                    DatabaseManager.userOneTable;
            try {
                db.execSQL(dropTemperatureSQL);
                db.execSQL(dropUserSQL);
                db.execSQL(dropUserOneSQL);
            } catch (Exception ex) {
            }
            // TEMP and the time columns are TEXT, so a reader must parse the temperature back from
            // a string, as the adapters do with Float.parseFloat.
            String createTemperatureSQL = "create table " +
                    DatabaseManager.temperatureTable + "(" +
                    "  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "  TEMP TEXT, " +
                    "  TIME TEXT, " +
                    "  TIME_US TEXT" + ")";
            String createUserSQL = "create table " +
                    DatabaseManager.userTable + "(" +
                    "  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "  TEMP TEXT, " +
                    "  NAME TEXT , " +
                    "  AGE INT , " +
                    "  SEX TEXT, " +
                    "  IMG TEXT , " +
                    "  TIME TEXT, " +
                    "  TIME_US TEXT, " +
                    "  AUTOPOP TEXT default false" +
                    ")";
            String createUserOneSQL = "create table " +
                    DatabaseManager.userOneTable + "(" +
                    "  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "  TEMP TEXT, " +
                    "  NAME TEXT , " +
                    "  IMG TEXT , " +
                    "  TIME TEXT, " +
                    "  TIME_US TEXT" +
                    ")";
            try {
                db.execSQL(createTemperatureSQL);
                db.execSQL(createUserSQL);
                db.execSQL(createUserOneSQL);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static DatabaseManager getInstance(Context context) {  //싱글톤 패턴으로 구성
        // Only the first call's context is kept; later calls return the existing manager and
        // ignore their argument.
        if (DatabaseManager.instance == null) {
            DatabaseManager.instance = new DatabaseManager(context);
        }
        return DatabaseManager.instance;
    }

    /**
     * Needs a prior open(), because it dereferences the connection and helper that open() assigns.
     */
    public void close() {
        this.database.close();
        this.helper.close();
        DatabaseManager.instance = null;
    }

    /**
     * Returns false when execSQL throws for any reason, such as a syntax error or a missing table,
     * and true otherwise.
     */
    public boolean execSql(String sql) {
        try {
            this.database.execSQL(sql);
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    // Runs a statement with bound arguments instead of values pasted into the SQL text.
    public boolean execSql(String sql, Object[] bindArgs) {
        try {
            this.database.execSQL(sql, bindArgs);
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    public boolean open() {
        // getWritableDatabase creates the file and runs the helper's onCreate when no file exists
        // yet; the method returns true whenever that call does not throw.
        this.helper = new DatabaseOpenHelper(this.context);
        this.database = this.helper.getWritableDatabase();
        return true;
    }

    public Cursor rawQuery(String sql) {
        // Passes null selection arguments, so the SQL must contain no ? placeholders.
        return rawQuery(sql, null);
    }

    // Runs a query with bound arguments instead of values pasted into the SQL text; null if it fails.
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, selectionArgs);
        } catch (Exception exception) {
        }
        return cursor;
    }
}
