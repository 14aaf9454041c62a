package com.altezo.findqibla_arabic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's city database, made on the first run from the SQL statements in assets/cities.sql.
 */
public class DataBaseHelper {

    private static final String DB_NAME = "cities.db";
    private static final String SQL_FILE = "cities.sql";

    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DataBaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Runs the asset's statements, one a line, into a new database; an existing one is left alone.
     */
    public void createDataBase() throws IOException {
        File file = mContext.getDatabasePath(DB_NAME);
        // Any existing file counts as made, so later changes to the asset never reach a database
        // that already exists.
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Every non-blank line must be one whole statement; a statement split over several lines
        // fails in execSQL.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(SQL_FILE), "UTF-8"))) {
            // One transaction for the whole file: if any line throws, endTransaction rolls all of
            // it back.
            db.beginTransaction();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    db.execSQL(line);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void openDataBase() throws SQLException {
        if (mDataBase == null || !mDataBase.isOpen()) {
            // Opened read-only, and only when missing or closed; createDataBase must have run
            // first.
            mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    /**
     * The cities whose name contains text, all of them for "", in name order.
     */
    public Cursor selectOrSearchAllCities(String text) {
        // text is bound, not spliced into the SQL, but % and _ in it still act as wildcards; ""
        // becomes "%%", which matches every non-null name.
        return mDataBase.rawQuery("SELECT * FROM cities WHERE city_name LIKE ? ORDER BY city_name", new String[]{"%" + text + "%"});
    }
}
