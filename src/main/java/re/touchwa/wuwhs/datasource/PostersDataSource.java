/*
 * Stores and reads the event's posters through the database handle set by open(), which must come
 * before any other call. Each write builds its row in values(), which adds FKEventID from the
 * eventId resource. A count query on ID then decides between insert, update or nothing. Reads
 * select allColumns and turn each row into a Poster with cursorToPoster.
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Poster;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Posters table. Rows are tagged with the event id resource as FKEventID.
 */
public class PostersDataSource {

    /**
     * Null until open() runs, and all methods below use it.
     */
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    /** Order matters: cursorToPoster reads the columns by these positions. */
    private String[] allColumns = {"ID", "poster_number", "title", "speakers", "authors", "city", "document"};

    public PostersDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
        mContext = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private ContentValues values(String posterID, String number, String title, String speakers, String authors, String city, String document) {
        ContentValues values = new ContentValues();
        values.put("ID", posterID);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("poster_number", number);
        values.put("title", title);
        values.put("speakers", speakers);
        values.put("authors", authors);
        values.put("city", city);
        values.put("document", document);
        return values;
    }

    /**
     * Insert only: an existing ID is left unchanged. Always returns null.
     */
    public Poster insertPoster(String posterID, String number, String title, String speakers, String authors, String city, String document) {
        // The lookup ignores FKEventID, so a row with this ID from any event blocks the insert.
        Cursor cursor = database.query("Posters", null, "ID = ?", new String[]{posterID}, null, null, null);
        if (cursor.getCount() == 0)
            database.insert("Posters", null, values(posterID, number, title, speakers, authors, city, document));
        cursor.close();
        return null;
    }

    /**
     * Upsert: inserts when the ID is absent, otherwise overwrites the row. Always returns null.
     */
    public Poster updatePoster(String posterID, String number, String title, String speakers, String authors, String city, String document) {
        Cursor cursor = database.query("Posters", null, "ID = ?", new String[]{posterID}, null, null, null);
        // The values are built once for either branch. An update replaces every column, FKEventID
        // included.
        ContentValues values = values(posterID, number, title, speakers, authors, city, document);
        if (cursor.getCount() == 0)
            database.insert("Posters", null, values);
        else
            database.update("Posters", values, "ID = ?", new String[]{posterID});
        cursor.close();
        return null;
    }

    /**
     * Errors are swallowed, and a missing ID deletes nothing.
     */
    public void deletePoster(String posterID) {
        try {
            database.delete("Posters", "ID = ?", new String[]{posterID});
        } catch (Exception e) {
        }
    }

    /**
     * The event's posters, by number (numerically when the numbers are numbers).
     */
    public List<Poster> getAllPosters() {
        List<Poster> posters = new ArrayList<Poster>();
        Cursor cursor = database.query("Posters", allColumns, "FKEventID = ?",
                new String[]{mContext.getResources().getString(R.string.eventId)}, null, null,
                "CAST(poster_number AS INTEGER), poster_number");
        // The cursor starts before the first row, so an empty result gives an empty list, never
        // null.
        while (cursor.moveToNext())
            posters.add(cursorToPoster(cursor));
        cursor.close();
        return posters;
    }

    /**
     * Null when no row has the ID.
     */
    public Poster getPosterById(String posterID) {
        Poster poster = null;
        // Only the ID is matched, with no FKEventID filter.
        Cursor cursor = database.query("Posters", allColumns, "ID = ?", new String[]{posterID}, null, null, null);
        if (cursor.moveToFirst())
            poster = cursorToPoster(cursor);
        cursor.close();
        return poster;
    }

    /**
     * The cursor must come from a query on allColumns and be positioned on a row. Each index here
     * is that column's place in the array.
     */
    private Poster cursorToPoster(Cursor cursor) {
        Poster poster = new Poster();
        poster.setPosterID(cursor.getString(0));
        poster.setNumber(cursor.getString(1));
        poster.setTitle(cursor.getString(2));
        poster.setSpeakers(cursor.getString(3));
        poster.setAuthors(cursor.getString(4));
        poster.setCity(cursor.getString(5));
        poster.setDocument(cursor.getString(6));
        return poster;
    }
}
