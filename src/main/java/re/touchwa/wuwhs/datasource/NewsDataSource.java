/*
 * Stores and reads the press releases of the one event named by the eventId string resource. It
 * works on a database handle that open() takes from eventSQLiteHelper, so open() must be called
 * before any other method. Writes build their row in values(), which adds FKEventID. Reads select
 * the fixed COLUMNS list and return either a Cursor for a list or a single News object.
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.News;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the PressRelease table, scoped to the event id resource through FKEventID.
 */
public class NewsDataSource {

    /**
     * getNewsById reads columns by their place in this list, so ID is 0 and photobig is 7.
     * FKEventID is not selected.
     */
    private static final String COLUMNS = "ID, content, data_pubblicazione, featured, title, photosquare, photosmall, photobig";

    /**
     * Null until open() runs, and every query method uses it.
     */
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public NewsDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
        mContext = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private ContentValues values(String newsID, String title, String content, String data_pubblicazione,
                                 String featured, String photosmall, String photobig, String photosquare) {
        ContentValues values = new ContentValues();
        values.put("ID", newsID);
        // The event id is read from resources on each call, so every row written by this class
        // carries the same FKEventID.
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("title", title);
        values.put("content", content);
        values.put("data_pubblicazione", data_pubblicazione);
        values.put("featured", featured);
        values.put("photosmall", photosmall);
        values.put("photobig", photobig);
        values.put("photosquare", photosquare);
        return values;
    }

    /**
     * Insert only: an existing ID is left unchanged.
     */
    public void insertNews(String newsID, String title, String content, String data_pubblicazione,
                           String featured, String photosmall, String photobig, String photosquare) {
        // With CONFLICT_IGNORE, a row that breaks a constraint is skipped instead of raising an
        // error. A repeated ID is one such row when ID is unique.
        database.insertWithOnConflict("PressRelease", null,
                values(newsID, title, content, data_pubblicazione, featured, photosmall, photobig, photosquare),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Upsert: inserts when the ID is absent, otherwise overwrites the row.
     */
    public void updateNews(String newsID, String title, String content, String data_pubblicazione,
                           String featured, String photosmall, String photobig, String photosquare) {
        ContentValues values = values(newsID, title, content, data_pubblicazione, featured, photosmall, photobig, photosquare);
        // update returns the number of rows it changed. A result of 0 means no row had this ID, so
        // the same values are inserted. The WHERE clause ignores FKEventID, so a row with this ID
        // from another event is overwritten and given this event's id.
        if (database.update("PressRelease", values, "ID = ?", new String[] {newsID}) == 0) {
            database.insert("PressRelease", null, values);
        }
    }

    /**
     * This event's news, newest first; a non-null query keeps only titles containing it. The
     * caller closes the cursor.
     */
    public Cursor getCursorListViewNews(String query) {
        String eventId = mContext.getResources().getString(R.string.eventId);
        if (query == null) {
            return database.rawQuery("SELECT " + COLUMNS + " FROM PressRelease WHERE FKEventID = ?"
                    + " ORDER BY data_pubblicazione DESC", new String[] {eventId});
        }
        // The text is wrapped in % and passed as a bound argument, so quotes in it need no
        // escaping, while % or _ typed in it still act as wildcards. For example, "expo" matches
        // "Expo 2" and "The expo".
        return database.rawQuery("SELECT " + COLUMNS + " FROM PressRelease WHERE title LIKE ? AND FKEventID = ?"
                + " ORDER BY data_pubblicazione DESC", new String[] {"%" + query + "%", eventId});
    }

    /**
     * Null when no row has this ID.
     */
    public News getNewsById(String newsID) {
        News news = null;
        // The ID alone picks the row, with no FKEventID filter.
        Cursor c = database.rawQuery("SELECT " + COLUMNS + " FROM PressRelease WHERE ID = ?", new String[] {newsID});
        if (c.moveToFirst()) {
            news = new News();
            // Indexes follow COLUMNS, so content is read from 1 and title from 4, not in the order
            // of the setters.
            news.setNewsID(c.getString(0));
            news.setContent(c.getString(1));
            news.setData_pubblicazione(c.getString(2));
            news.setFeatured(c.getString(3));
            news.setTitle(c.getString(4));
            news.setPhotosquare(c.getString(5));
            news.setPhotosmall(c.getString(6));
            news.setPhotobig(c.getString(7));
        }
        // The cursor is closed whether or not a row was found, and the returned News does not
        // depend on it.
        c.close();
        return news;
    }
}
