/*
 * A SQLite helper for the bookmarks.db file at schema version 1; the table is created the first
 * time the database is opened.
 */
package com.app.saud.blogpress.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the local bookmarks table; BookmarkFragment reads its first eight columns by index
public class BookmarkDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "bookmarks";

    public BookmarkDatabase(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // post_id is UNIQUE so that Utils.addBookmark, which inserts with CONFLICT_REPLACE,
        // overwrites an earlier bookmark of the same post. is_protected holds the text "1" or "0".
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE, "
                + "name TEXT, category TEXT, content TEXT, image TEXT, url TEXT, time_stamp TEXT, "
                + "is_protected TEXT, post_password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
