/*
 * Keeps the SQLite "Exhibitor" table in step with exhibitor data and serves it back for lists and
 * detail screens. Each written row is tagged with an FKEventID taken from the app's eventId string
 * resource. Both list cursors filter on that same value, so only the current event's exhibitors
 * appear there. insertExhibitor adds only unknown IDs, updateExhibitor inserts or overwrites, and
 * deleteExhibitor removes by ID. open must run first to set the database, and the cursor-returning
 * methods hand the open cursor to the caller to close.
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Exhibitor;
import re.touchwa.wuwhs.util.Globals;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

public class ExhibitorsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    /**
     * cursorToExhibitor reads by position in this order, from index 0 "ID" to index 10 "country";
     * reordering shifts every field it fills.
     */
    private String[] allColumns = { "ID",
            "email",
            "name",
            "photosmall",
            "photobig",
            "photosquare",
            "phone",
            "stand",
            "page_url",
            "sector",
            "country" };

	private Globals g = Globals.getInstance();
    /**
     * Used to read the eventId resource that tags new rows and filters the list queries.
     */
    private Context mContext;
    public ExhibitorsDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
    	mContext = context;

    }

    public void open() throws SQLException {
        // Sets the database every other method uses; calling them before open leaves it null.
        database = dbHelper.getWritableDatabase();
	}

	public void close() {
        dbHelper.close();
    }
	
	public Exhibitor insertExhibitor(String exhibitorID, 
			  String email,
			  String name,
			  String phone,
			  String description,
			  String photobig,
			  String photosmall,
			  String photosquare,
			  String mapsmall,
			  String mapbig,
			  String mapsquare,
			  String stand,
			  String page_url,
			  String sector,
			  String country) {
        //Insert database.
     		   
        //Check if exhibitor already exists
        Cursor cursorExhibitorID = database.query("Exhibitor", null, "ID = ?", new String[] {exhibitorID}, null, null, null); 
        // When the ID already exists the row stays as it was, so changed data for a known
        // exhibitor needs updateExhibitor.
        if (cursorExhibitorID.getCount() == 0) {
		    ContentValues values = new ContentValues();
		    values.put("id",  exhibitorID);
			// Every inserted row takes the current event's ID from resources, which is the value
			// the list queries later filter on.
			values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
		    values.put("email", email);
		    values.put("name", name);
		    values.put("phone", phone);
		    values.put("description", description);
		    values.put("photosmall", photosmall);
		    values.put("photobig", photobig);
		    values.put("photosquare", photosquare);
		    values.put("mapsmall", mapsmall);
		    values.put("mapbig", mapbig);
		    values.put("mapsquare", mapsquare);
		    values.put("stand", stand);
		    values.put("page_url", page_url);
		    values.put("sector", sector);
		    values.put("country", country);
		    
		    database.insert("Exhibitor", null, values);
        } 
        
        //Closing cursor.
        try{
           cursorExhibitorID.close();
        }catch(Exception e){}

		return null;
	}
	
	public Exhibitor updateExhibitor(String exhibitorID,
			  String email,
			  String name,
			  String phone,
			  String description,
			  String photobig,
			  String photosmall,
			  String photosquare,
			  String mapsmall,
			  String mapbig,
			  String mapsquare,
			  String stand,
			  String page_url,
			  String sector,
			  String country) {
        //Update database.
     		   
	    Cursor cursorExhibitorID = database.query("Exhibitor", null, "ID = ?", new String[] {exhibitorID}, null, null, null); 

		ContentValues values = new ContentValues();
	    values.put("id",  exhibitorID);
		// An update also rewrites FKEventID, moving an existing exhibitor under the current event.
		values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
	    values.put("email", email);
	    values.put("name", name);
	    values.put("phone", phone);
	    values.put("description", description);
	    values.put("photosmall", photosmall);
	    values.put("photobig", photobig);
	    values.put("photosquare", photosquare);
	    values.put("mapsmall", mapsmall);
	    values.put("mapbig", mapbig);
	    values.put("mapsquare", mapsquare);
	    values.put("stand", stand);
	    values.put("page_url", page_url);
	    values.put("sector", sector);
	    values.put("country", country);
		    
	    // With no row for this ID the values are inserted; otherwise the row matched by ID
	    // receives all of them.
	    if(cursorExhibitorID.getCount() == 0){
	    	database.insert("Exhibitor", null, values);	
	    } else {
	            String args[] = {exhibitorID};
	               	            
			database.update("Exhibitor", values, "ID=?", args);
	    }
        //Closing cursor.
        try{
           cursorExhibitorID.close();
        }catch(Exception e){}

		return null;
	}
		
     public void deleteExhibitor(String exhibitorID) {
        // Any failure in the delete is swallowed, and an ID with no row deletes nothing, so
        // callers get no signal either way.
        try{
        	String args[] = {exhibitorID};
            database.delete("Exhibitor", "ID = ?", args);
        }catch(Exception e){
        }
    }
     
     /**
      * Unlike the list cursors, this reads every exhibitor whatever its FKEventID; an empty table
      * gives an empty list because the loop never starts.
      */
     public List<Exhibitor> getAllExhibitors() {
         List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
    
         Cursor cursor = database.query("Exhibitor",
                 allColumns, null, null, null, null, null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
             Exhibitor exhibitor = cursorToExhibitor(cursor);
             exhibitors.add(exhibitor);
             cursor.moveToNext();
         }
         // Make sure to close the cursor
         cursor.close();
         return exhibitors;
     }
    
     private Exhibitor cursorToExhibitor(Cursor cursor) {
         Exhibitor exhibitor = new Exhibitor();
         // Positions follow allColumns, so phone is index 6 here, while getExhibitorById reads it
         // at index 3 from its own column list.
         exhibitor.setExhibitorID(cursor.getString(0));
         exhibitor.setEmail(cursor.getString(1));
         exhibitor.setName(cursor.getString(2));
         exhibitor.setPhotosmall(cursor.getString(3));
         exhibitor.setPhotobig(cursor.getString(4));
         exhibitor.setPhotosquare(cursor.getString(5));
         exhibitor.setPhone(cursor.getString(6));
         exhibitor.setStand(cursor.getString(7));
         exhibitor.setPage_url(cursor.getString(8));
         exhibitor.setSector(cursor.getString(9));
         exhibitor.setCountry(cursor.getString(10));
         return exhibitor;
     }
     
 	/**
 	 * Returns an open cursor, sorted by name, over the current event's exhibitors; the caller must
 	 * close it.
 	 */
 	public Cursor getCursorListViewExhibitor(){
		String query = "SELECT ID, name, stand, photosmall, photobig, photosquare, page_url, sector, country" +
		" FROM Exhibitor" + 
		" WHERE FKEventID = ?" +
		" ORDER BY name";
		
		return database.rawQuery(query, new String[] {mContext.getResources().getString(R.string.eventId)});
	}
    
     public Exhibitor getExhibitorById(String exhibitorId) {
    	 Exhibitor exhibitor = null;

		SQLiteQueryBuilder _QB = new SQLiteQueryBuilder();
		// The indexes read below follow this array, not allColumns; it adds the map and
		// description columns that the list mapping leaves out.
		String cols[] = { 
				"ID",
		        "email",
		        "name",
		        "phone",
		        "photosmall",
		        "photobig",
		        "photosquare",
		        "stand",
		        "mapsmall",
		        "mapbig",
		        "mapsquare", 
		        "description",
		        "page_url",
		        "sector",
		        "country"};

		_QB.setTables("Exhibitor");
		String _where = "ID = ?";
		Cursor cursor = _QB.query(database, cols , _where, new String[] {exhibitorId}, null, null, null);

		// exhibitor stays null when no row has this ID, so callers get null rather than an empty
		// object.
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				exhibitor = new Exhibitor();
				exhibitor.setExhibitorID(cursor.getString(0));
				exhibitor.setEmail(cursor.getString(1));
				exhibitor.setName(cursor.getString(2));
				exhibitor.setPhone(cursor.getString(3));
				exhibitor.setPhotosmall(cursor.getString(4));
				exhibitor.setPhotobig(cursor.getString(5));
				exhibitor.setPhotosquare(cursor.getString(6));
				exhibitor.setStand(cursor.getString(7));
				exhibitor.setMapsmall(cursor.getString(8));
				exhibitor.setMapbig(cursor.getString(9));
				exhibitor.setMapsquare(cursor.getString(10));
				exhibitor.setDescription(cursor.getString(11));
				exhibitor.setPage_url(cursor.getString(12));
				exhibitor.setSector(cursor.getString(13));
				exhibitor.setCountry(cursor.getString(14));
			}
			cursor.close();
		}
		return exhibitor;
     }
     
 	public Cursor getCursorListViewExhibitorsWithQuery(String query){
		String strQueryFilter =  "SELECT ID, name, stand, photosmall, photobig, photosquare, page_url, sector, country" + 
		" FROM Exhibitor" + 
		" WHERE name LIKE ?" +
		" AND FKEventID = ?" +
		" ORDER BY name ASC"; 
		
		// Wrapping the text in % matches it anywhere in the name, e.g. "tec" finds any name
		// containing "tec"; an empty string matches every non-null name, any % or _ in the text
		// acts as a wildcard, and SQLite LIKE ignores ASCII case.
		return database.rawQuery(strQueryFilter, new String[] {"%" + query + "%", mContext.getResources().getString(R.string.eventId)});
	}
}
