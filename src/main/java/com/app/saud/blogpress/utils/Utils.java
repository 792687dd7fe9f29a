/*
 * Static helpers shared across screens. They cover string storage in a named preference file, the
 * Basic credentials header for API calls, and reading and writing bookmarks through the
 * application's single BookmarkDatabase. A password dialog gates the opening of a protected post.
 */
package com.app.saud.blogpress.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.app.saud.blogpress.app.AppConfig;
import com.app.saud.blogpress.app.AppController;
import com.app.saud.blogpress.model.Post;
import com.sami.wacall.R;

public class Utils {

    public static void saveString(Context context, String key, String value, String prefsName) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String loadString(Context context, String key, String prefsName) {
        // A missing key yields an empty string, never null.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getAuthorizationHeader() {
        String credentials = AppConfig.API_USERNAME + ":" + AppConfig.API_PASSWORD;
        // The Base64 of "user:pass" gives the header "Basic dXNlcjpwYXNz"; NO_WRAP keeps the value
        // free of line breaks, which a header cannot contain.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    private static BookmarkDatabase bookmarks(Context context) {
        // The cast requires the application class to be AppController.
        return ((AppController) context.getApplicationContext()).getBookmarkDatabase();
    }

    /**
     * Returns every row with all columns in table order, so column 0 is _id and column 1 is
     * post_id; the caller closes the cursor.
     */
    public static Cursor getBookmarks(Context context) {
        return bookmarks(context).getReadableDatabase().query(BookmarkDatabase.TABLE,
                null, null, null, null, null, null);
    }

    public static void addBookmark(Context context, Post post) {
        ContentValues values = new ContentValues();
        values.put("post_id", post.getId());
        values.put("name", post.getName());
        values.put("category", post.getCategory());
        values.put("content", post.getContent());
        values.put("image", post.getImage());
        values.put("url", post.getUrl());
        values.put("time_stamp", post.getTimeStamp());
        values.put("is_protected", post.isProtected() ? "1" : "0");
        values.put("post_password", post.getPostPassword());
        // Because post_id is UNIQUE, saving the same post again replaces its row, with a new _id,
        // instead of adding a duplicate.
        bookmarks(context).getWritableDatabase().insertWithOnConflict(BookmarkDatabase.TABLE,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // asks for the post's password; the right one starts the intent
    public static void openProtectedPost(final Context context, final String password, final Intent intent) {
        final EditText input = new EditText(context);
        // A fixed id lets the field be found in the dialog's view tree.
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.enter_password)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text must equal the password exactly; a null password never
                        // matches, so the intent is not started.
                        if (input.getText().toString().equals(password)) {
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
