/*
 * Exposes one SQLite table of package names and times to other processes as a ContentProvider, and
 * also serves a few named actions through call(). Queries, inserts and deletes run only when the
 * URI matches the single qubaapk path; other URIs return null or 0 without touching the database.
 * Inserts and deletes notify observers through the ContentResolver taken in onCreate, and query
 * cursors register for those notifications.
 */
package com.app.quba.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.quba.WalletActivity;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.StringUtil;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class ApkContentProvider extends ContentProvider {
    private ContentResolver resolver;
    private ApkDbHelper helper;
    /**
     * Maps the qubaapk path under the provider authority to APK; any other URI gives NO_MATCH,
     * which is -1.
     */
    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final static int APK = 1;

    public final static String contentUri;

    static {
        matcher.addURI("com.app.qucaicai.contentprovider.ApkContentProvider", "qubaapk", APK);
        contentUri = String.format("content://%1$s.contentprovider.ApkContentProvider/qubaapk", "com.app.qucaicai");
    }

    private static class ApkDbHelper extends SQLiteOpenHelper {

        public ApkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The autoincrement _id gives each row the id that insert returns, and both other
            // columns are NOT NULL, so values lacking packagename or time make the insert fail.
            String sql = "create table qubaapk(_id integer primary key autoincrement,"
                    + "packagename text not null,"
                    + "time text not null"
                    + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        resolver = context.getContentResolver();
        helper = new ApkDbHelper(context, "qubaapk.db", null, 1);
        // Opening the database here creates qubaapk.db and runs ApkDbHelper.onCreate at provider
        // start rather than on the first query.
        helper.getReadableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        switch (matcher.match(uri)) {
            case APK:
                cursor = helper.getReadableDatabase().query("qubaapk", projection, selection, selectionArgs, null, null, sortOrder);
                // Registering the URI lets this cursor observe the notifyChange calls made by
                // insert and delete.
                cursor.setNotificationUri(resolver, uri);
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri result = null;
        switch (matcher.match(uri)) {
            case APK:
                // The row id SQLite returns, for example 5, is appended to give .../qubaapk/5,
                // which is both the returned URI and the URI that is notified.
                long id = helper.getWritableDatabase().insert("qubaapk", "_id", values);
                result = ContentUris.withAppendedId(uri,id);
                resolver.notifyChange(result,null);
                break;
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int count = 0;
        switch (matcher.match(uri)) {
            case APK:
                count = helper.getWritableDatabase().delete("qubaapk", selection, selectionArgs);
                // Observers are notified on the table URI whatever the count, including when no
                // row was deleted.
                resolver.notifyChange(uri,null);
                break;
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public @Nullable
    Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (StringUtil.isEqual(method, "method_open_x5_income_activty")) {
            // Tapping the reward float opens the wallet/income page.
            WalletActivity.start(getContext());
        } else if (StringUtil.isEqual(method, "method_update_read_float_position")) {
            // Using Bundle.EMPTY in place of null lets the reads below fall back to their -1
            // defaults.
            if (extras == null) extras = Bundle.EMPTY;
            int x = extras.getInt("x_pos", -1);
            int y = extras.getInt("y_pos", -1);
            // The position is stored as one string with x and y joined by @; for example, x 120
            // and y 400 become "120@400", and missing keys give "-1@-1".
            PreferenceUtil.putString(QubaApplication.getAppContext(), "qu_ba", "read_float_postion", x + "@" + y);
            return null;
        } else if (StringUtil.isEqual(method, "resume_pack_state")) {
        } else if (StringUtil.isEqual(method, "get_current_red_packet_left_time")) {
            Bundle bundle = new Bundle();
            long timeLeft = 0l;

            bundle.putLong("left_time", timeLeft);
            return bundle;
        }
        return null;
    }
}
