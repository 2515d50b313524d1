/*
 * Stores and reads rows of the SQLite "Event" table through a writable database that open must set
 * before any other method runs and that close releases. insertEvent adds a row only when its ID is
 * new, while updateEvent inserts or overwrites by ID. getAllEvents maps every row through
 * cursorToEvent into lightly filled Event objects. getEvent fills one Event by column name and
 * adds credits from a cached JSON string in shared preferences. IsEventUpdated compares a stored
 * updated_at with the caller's value to tell whether that row is current.
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import re.touchwa.wuwhs.model.Event;
import re.touchwa.wuwhs.util.Utils;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

public class EventsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    /**
     * cursorToEvent reads values by position in this array, with index 0 "content" and index 3
     * "ID", so moving an entry changes which field it fills.
     */
    private String[] allColumns = { "content", "data_fine",
            "data_inizio", "ID",
            "introduction", "latitude",
            "location", "longitude", 
            "manager", "name", "organisation", 
            "photosmall", "photobig", "photosquare",
            "credits", "scientific", "updated_at", "twitter_hash" };

    /**
     * Kept so getEvent can read the cached event JSON from shared preferences.
     */
    private Context mContext;
    public EventsDataSource(Context context) {
    	mContext = context;
        dbHelper = new eventSQLiteHelper(context);
    }

    public void open() throws SQLException {
        // Until this runs the database field is null, so every query method depends on open having
        // been called first.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the helper's database, so the datasource must be opened again before further use.
        dbHelper.close();
    }
    
	public long insertEvent(String CONTENT,
						  String DATA_FINE,
						  String DATA_INIZIO,
						  String EVENTID,
						  String INTRODUCTION,
						  Float LATITUDE,
						  String LOCATION,
						  Float LONGITUDE,
						  String MANAGER,
						  String NAME,
						  String ORGANISATION,
						  String PHOTOSMALL,
						  String PHOTOBIG,
						  String PHOTOSQUARE,
						  String SCIENTIFIC,
						  String CREDITS,
						  String UPDATED_AT,
						  String COMPANY_UUID,
						  String TWITTER_HASH) {
		// Stays -1 when the ID already exists, and SQLiteDatabase.insert also returns -1 on
		// failure; otherwise it becomes the new row ID.
		long insertEventID = -1;
     		   
        //Check if event already exists
        Cursor cursorEventID = database.query("Event", null, "ID = ?", new String[] {EVENTID}, null, null, null); 
        // An existing row is left unchanged here; updateEvent is the path that overwrites it.
        if (cursorEventID.getCount() <= 0) {
                //Content
                ContentValues values = new ContentValues();
                // SQLite column names are case-insensitive, so "id" here is the same column that
                // the "ID = ?" lookup tests.
                values.put("id",  EVENTID);
                values.put("content", CONTENT);
                values.put("data_fine", DATA_FINE);
                values.put("data_inizio", DATA_INIZIO);
                values.put("introduction", INTRODUCTION);
                values.put("latitude", LATITUDE);
                values.put("longitude", LONGITUDE);
                values.put("location", LOCATION);
                values.put("manager", MANAGER);
                values.put("name", NAME);
                values.put("organisation", ORGANISATION);
                values.put("photosmall", PHOTOSMALL);
                values.put("photobig", PHOTOBIG);
                values.put("photosquare", PHOTOSQUARE);
                values.put("scientific", SCIENTIFIC);
                values.put("updated_at", UPDATED_AT);
                values.put("company_UUID", COMPANY_UUID);
                values.put("twitter_hash", TWITTER_HASH);
                insertEventID = database.insert("Event", null, values);
        } 
        cursorEventID.close();
        return insertEventID;
	}
	
	public Event updateEvent(String CONTENT,
						  String DATA_FINE,
						  String DATA_INIZIO,
						  String EVENTID,
						  String INTRODUCTION,
						  Float LATITUDE,
						  String LOCATION,
						  Float LONGITUDE,
						  String MANAGER,
						  String NAME,
						  String ORGANISATION,
						  String PHOTOSMALL,
						  String PHOTOBIG,
						  String PHOTOSQUARE,
						  String SCIENTIFIC,
						  String CREDITS,
						  String UPDATED_AT,
						  String COMPANY_UUID,
						  String TWITTER_HASH) {
        //Update database.
     		   
        //Content
        ContentValues values = new ContentValues();
        values.put("id",  EVENTID);
        values.put("content", CONTENT);
        values.put("data_fine", DATA_FINE);
        values.put("data_inizio", DATA_INIZIO);
        values.put("introduction", INTRODUCTION);
        values.put("latitude", LATITUDE);
        values.put("longitude", LONGITUDE);
        values.put("location", LOCATION);
        values.put("manager", MANAGER);
        values.put("name", NAME);
        values.put("organisation", ORGANISATION);
        values.put("photosmall", PHOTOSMALL);
        values.put("photobig", PHOTOBIG);
        values.put("photosquare", PHOTOSQUARE);
        values.put("scientific", SCIENTIFIC);
        values.put("updated_at", UPDATED_AT);
        values.put("company_UUID", COMPANY_UUID);
        values.put("twitter_hash", TWITTER_HASH);
                  
	    // With no row for this ID the values are inserted; otherwise the matched row is updated in
	    // place with the same values, including the ID itself.
	    Cursor cursorEventID = database.query("Event", null, "ID = ?", new String[] {EVENTID}, null, null, null); 
	    if(cursorEventID.getCount() == 0){
	    	database.insert("Event", null, values);	
	    } else {
	            String args[] = {EVENTID};
	               	            
			database.update("Event", values, "ID=?", args);
	    }

	    //Closing cursor.

	    try{
	       cursorEventID.close();
	    }catch(Exception e){}
		return null;
	}
	
    public void deleteEvent(Event event) {
        String id = event.getEventID();
        // Printed before the delete runs and whether or not a row matches; an unknown ID deletes
        // nothing.
        System.out.println("Event deleted with id: " + id);
        database.delete("Event", "ID = ?", new String[] {id});
    }
    
    public List<Event> getAllEvents() {
        List<Event> events = new ArrayList<Event>();
        Cursor cursor = database.query("Event",
                allColumns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Event event = cursorToEvent(cursor);
            events.add(event);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return events;
    }
    
    // Column positions follow allColumns.
    private Event cursorToEvent(Cursor cursor) {
        Event event = new Event();
        // Only ID and content are copied, so Events from getAllEvents carry no other fields.
        event.setEventID(cursor.getString(3));
        event.setContent(cursor.getString(0));
        return event;
    }
    
    public Event getEvent(String id) {
    	Event event = new Event();
    	// SELECT * returns every column, so the values below are looked up by name rather than by
    	// position.
    	Cursor cursor = database.rawQuery("SELECT * FROM Event WHERE ID = ?", new String[] {String.valueOf(id)});

		// When no row matches, the fresh Event is returned with its fields unset rather than null,
		// so a null getEventID marks a miss.
		if (cursor != null && cursor.getCount() > 0) {

			if (cursor.moveToFirst()) {
				
				event.setContent(cursor.getString(cursor.getColumnIndex("content")));
				event.setData_fine(cursor.getString(cursor.getColumnIndex("data_fine")));
				event.setData_inizio(cursor.getString(cursor.getColumnIndex("data_inizio")));
				event.setEventID(cursor.getString(cursor.getColumnIndex("ID")));
				event.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
				event.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
				event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
				event.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
				event.setManagers(cursor.getString(cursor.getColumnIndex("manager")));
				event.setName(cursor.getString(cursor.getColumnIndex("name")));
				event.setOrganisation(cursor.getString(cursor.getColumnIndex("organisation")));
				event.setPhotosmall(cursor.getString(cursor.getColumnIndex("photosmall")));
				event.setPhotobig(cursor.getString(cursor.getColumnIndex("photobig")));
				event.setPhotoSquare(cursor.getString(cursor.getColumnIndex("photosquare")));
				event.setScientific(cursor.getString(cursor.getColumnIndex("scientific")));
				event.setUpdated_at(cursor.getString(cursor.getColumnIndex("updated_at")));
				event.setTwitter_hash(cursor.getString(cursor.getColumnIndex("twitter_hash")));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Credits come from the cached event JSON, not from the table.
		if (event.getEventID() != null) {
			String json = Utils.getStringFromShared(mContext, "SHARED_EVENT", "KEY_JSON_EVENT");
			try {
				String credits = new JSONObject(json).optString("credits");
				event.setCredits(credits);
			} catch (Exception e) {
			}
		}

		return event;
    }
    
	public boolean IsEventUpdated(String id, String EventUpDated_AT){
		boolean IsEventUpdated = false;
		// The ">=" lets a stored updated_at equal to EventUpDated_AT count as up to date.
		String sql = "Select ID, updated_at from Event Where ID=? AND updated_at>=?";

		Cursor cursor = database.rawQuery(sql, new String[]{id, EventUpDated_AT});
				
		// No match, whether because the ID is absent or its updated_at compares lower, yields
		// false.
		if (cursor.getCount() > 0){
			IsEventUpdated = true;
		}
		cursor.close();
		return IsEventUpdated;
	}
}
