/*
 * Stores and lists the event's sponsors through the database handle set by open(), which must be
 * called first. Each write builds its row in values(), which adds FKEventID. A count of rows with
 * the ID then chooses insert or update. getSponsors reads a five-column projection of this event's
 * rows into Sponsor objects.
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
import re.touchwa.wuwhs.model.Sponsor;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Sponsors table, scoped to the event id resource through FKEventID.
 */
public class SponsorDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Opened by open() and closed by close(). Both are passed through to this helper.
     */
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public SponsorDataSource(Context context) {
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
     * level is an Integer, so a null level is stored as SQL NULL. The order of the photo
     * parameters differs from the order of the puts, and only the keys decide the columns.
     */
    private ContentValues values(String id, String name, Integer level, String label, String website,
                                 String photosmall, String photosquare, String photobig) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("name", name);
        values.put("level", level);
        values.put("label", label);
        values.put("website", website);
        values.put("photosmall", photosmall);
        values.put("photobig", photobig);
        values.put("photosquare", photosquare);
        return values;
    }

    /**
     * Insert only: an existing ID is left unchanged.
     */
    public void insertSponsor(String id, String name, Integer level, String label, String website,
                              String photosmall, String photosquare, String photobig) {
        // The lookup spans every event, so an ID used by another event blocks this insert.
        Cursor cursor = database.query("Sponsors", null, "ID = ?", new String[] {id}, null, null, null);
        if (cursor.getCount() == 0) {
            database.insert("Sponsors", null, values(id, name, level, label, website, photosmall, photosquare, photobig));
        }
        cursor.close();
    }

    /**
     * Upsert: inserts when the ID is absent, otherwise overwrites the row.
     */
    public void updateSponsor(String id, String name, Integer level, String label, String website,
                              String photosmall, String photosquare, String photobig) {
        // One set of values serves both branches. An update replaces FKEventID along with the
        // rest.
        ContentValues values = values(id, name, level, label, website, photosmall, photosquare, photobig);
        Cursor cursor = database.query("Sponsors", null, "ID = ?", new String[] {id}, null, null, null);
        if (cursor.getCount() == 0) {
            database.insert("Sponsors", null, values);
        } else {
            database.update("Sponsors", values, "ID = ?", new String[] {id});
        }
        cursor.close();
    }

    /**
     * Errors are swallowed, and an unknown ID deletes nothing.
     */
    public void deleteSponsor(String id) {
        try {
            // A missing ID deletes nothing, and any exception is swallowed.
            database.delete("Sponsors", "ID = ?", new String[] {id});
        } catch (Exception e) {
        }
    }

    /**
     * The event's sponsors ordered by level, then name.
     */
    public List<Sponsor> getSponsors() {
        List<Sponsor> sponsors = new ArrayList<Sponsor>();
        // Only these five columns are read, so each Sponsor gets no ID, photosquare or photobig.
        // Indexes 0 to 4 below follow this array.
        Cursor cursor = database.query("Sponsors", new String[] {"name", "level", "label", "website", "photosmall"},
                "FKEventID = ?", new String[] {mContext.getResources().getString(R.string.eventId)},
                null, null, "level, name");
        while (cursor.moveToNext()) {
            Sponsor sponsor = new Sponsor();
            sponsor.setName(cursor.getString(0));
            sponsor.setLevel(cursor.getInt(1));
            sponsor.setLabel(cursor.getString(2));
            sponsor.setWebsite(cursor.getString(3));
            sponsor.setPhotosmall(cursor.getString(4));
            sponsors.add(sponsor);
        }
        cursor.close();
        return sponsors;
    }
}
