/*
 * Stores the event's venues and reads them back as maps of column name to text, either by category
 * or by ID. open() must be called first. Each write builds its row in values(), which adds
 * FKEventID, after a count query on ID chooses insert, update or nothing. getCategories lists the
 * distinct category values of this event's rows, and getVenuesForCategory returns the rows for one
 * of them through rows().
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Venue table. Rows are tagged with the event id resource as FKEventID; reads
 * give each row as a map from column name to text.
 */
public class VenuesDataSource {

    /**
     * Null until open() runs, and every method below needs it.
     */
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public VenuesDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
        mContext = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Latitude and longitude go in as floats, and rows() returns them as text through getString.
     */
    private ContentValues values(String venueID, String address, String category, String email, float latitude, float longitude,
                                 String name, String phone, String photosquare, String photosmall, String photobig) {
        ContentValues values = new ContentValues();
        values.put("ID", venueID);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("address", address);
        values.put("category", category);
        values.put("email", email);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("name", name);
        values.put("phone", phone);
        values.put("photosquare", photosquare);
        values.put("photosmall", photosmall);
        values.put("photobig", photobig);
        return values;
    }

    /**
     * Insert only: an existing ID is left unchanged.
     */
    public void insertVenue(String venueID, String address, String category, String email, float latitude, float longitude,
                            String name, String phone, String photosquare, String photosmall, String photobig) {
        // The lookup ignores FKEventID, so a row with this ID from any event blocks the insert.
        Cursor cursor = database.query("Venue", null, "ID = ?", new String[]{venueID}, null, null, null);
        if (cursor.getCount() == 0)
            database.insert("Venue", null, values(venueID, address, category, email, latitude, longitude, name, phone, photosquare, photosmall, photobig));
        cursor.close();
    }

    /**
     * Upsert: inserts when the ID is absent, otherwise overwrites the row.
     */
    public void updateVenue(String venueID, String address, String category, String email, float latitude, float longitude,
                            String name, String phone, String photosquare, String photosmall, String photobig) {
        Cursor cursor = database.query("Venue", null, "ID = ?", new String[]{venueID}, null, null, null);
        // Built once for either branch. An update replaces every column, FKEventID included.
        ContentValues values = values(venueID, address, category, email, latitude, longitude, name, phone, photosquare, photosmall, photobig);
        if (cursor.getCount() == 0)
            database.insert("Venue", null, values);
        else
            database.update("Venue", values, "ID = ?", new String[]{venueID});
        cursor.close();
    }

    /**
     * Errors are swallowed, and a missing ID deletes nothing.
     */
    public void deleteVenue(String venueID) {
        // A missing ID deletes nothing, and any exception is swallowed.
        try {
            database.delete("Venue", "ID = ?", new String[]{venueID});
        } catch (Exception e) {
        }
    }

    /**
     * The categories that have venues of this event, each once, in order.
     */
    public List<String> getCategories() {
        List<String> categories = new ArrayList<String>();
        // DISTINCT collapses repeats, so three venues in one category give one entry. A NULL
        // category would appear as a null element at the front of the list.
        Cursor cursor = database.rawQuery("SELECT DISTINCT category FROM Venue WHERE FKEventID = ? ORDER BY category",
                new String[]{mContext.getResources().getString(R.string.eventId)});
        while (cursor.moveToNext())
            categories.add(cursor.getString(0));
        cursor.close();
        return categories;
    }

    /**
     * A category's venues of this event, by name.
     */
    public List<Map<String, String>> getVenuesForCategory(String category) {
        // category = ? needs an exact match, so values that differ only in case or spacing are
        // separate categories. The rows come back sorted by name.
        return rows(database.query("Venue", null, "FKEventID = ? AND category = ?",
                new String[]{mContext.getResources().getString(R.string.eventId), category}, null, null, "name"));
    }

    /**
     * Null when no row has the ID.
     */
    public Map<String, String> getVenueById(String venueID) {
        // If several rows share the ID, the first one wins. rows() has already closed the cursor.
        List<Map<String, String>> rows = rows(database.query("Venue", null, "ID = ?", new String[]{venueID}, null, null, null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Reads every row into a map and closes the cursor.
     */
    private static List<Map<String, String>> rows(Cursor cursor) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<String, String>();
            // Every column comes back, FKEventID included, keyed by its column name, and SQL NULL
            // becomes a null value.
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row.put(cursor.getColumnName(i), cursor.getString(i));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
