/*
 * SQLite store with two flat tables, categories and streams, joined on streams.category_id =
 * categories.id and on equal type text. Every count goes through count, which reads the first
 * column of the first row. getStreamCount turns any failure, such as a dropped table, into -1, and
 * getCategories builds the ChannelItem rows shown by the list screen.
 */
package app.iptv.core.data.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.ui.list.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/** The app's local database of categories and streams; type is "live" or "radio_streams". */
public class StreamRepository extends SQLiteOpenHelper {

    public StreamRepository(Context context) {
        super(context, "streams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id TEXT, name TEXT, type TEXT)");
        db.execSQL("CREATE TABLE streams (id TEXT, name TEXT, type TEXT, category_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The callers shown pass COUNT(*) queries, which always return one row, so the result of
     * moveToFirst is not checked. Try-with-resources closes the cursor even if getInt throws.
     */
    public int count(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** The streams of one type, or -1 when the query fails. */
    public int getStreamCount(String type) {
        try {
            return countLiveStreams(type);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The streams of one type, for an m3u playlist. */
    public int countLiveStreams(String type) {
        return count("SELECT COUNT(*) FROM streams WHERE type = ?", type);
    }

    public int countAllStreams() {
        return count("SELECT COUNT(*) FROM streams");
    }

    /** The categories of one type in stored order, each counting its streams. */
    public List<Object> getCategories(String type) {
        List<Object> categories = new ArrayList<>();
        // The LEFT JOIN keeps categories that have no streams, and COUNT(s.id) gives them 0.
        // Matching on type as well as id stops a live stream from counting toward a radio category
        // with the same id. GROUP BY and ORDER BY rowid keep insertion order, for example News 2
        // and then Sports 1.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT c.id, c.name, COUNT(s.id) FROM categories c"
                + " LEFT JOIN streams s ON s.category_id = c.id AND s.type = c.type"
                + " WHERE c.type = ? GROUP BY c.rowid ORDER BY c.rowid", new String[]{type})) {
            while (cursor.moveToNext()) {
                categories.add(new ChannelItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return categories;
    }
}
