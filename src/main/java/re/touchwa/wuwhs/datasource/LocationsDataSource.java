/*
 * Stores location rows in the SQLite "Locations" table keyed by ID, tagging written rows with the
 * current event's FKEventID from resources. insertLocation adds only new IDs, updateLocation
 * inserts or overwrites, and deleteLocation removes by ID. Reads cover the whole table.
 * getAllLocations maps rows to Location objects, and getCursorListViewLocation returns a raw
 * cursor that the caller must close. open must be called before any of these.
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
import re.touchwa.wuwhs.model.Location;
import re.touchwa.wuwhs.util.Globals;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

public class LocationsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    /**
     * cursorToLocation reads index 0 as ID and index 1 as name, so these two entries must stay
     * first.
     */
    private String[] allColumns = { "ID",
            "name",
            "photosmall",
            "photobig",
            "photosquare" };

	private Globals g = Globals.getInstance();
    private Context mContext;
    public LocationsDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
    	mContext = context;

    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
	}

	public void close() {
        dbHelper.close();
    }
	
	public Location insertLocation(String locationID, 
			  String name,
			  String photosmall,
			  String photobig,
			  String photosquare) {
        //Insert database.
     		   
        //Check if location already exists
        Cursor cursorLocationID = database.query("Locations", null, "ID = ?", new String[] {locationID}, null, null, null); 
        // An existing ID keeps its old row; updateLocation is the overwriting path.
        if (cursorLocationID.getCount() == 0) {
		    ContentValues values = new ContentValues();
		    values.put("id",  locationID);
			values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
		    values.put("name", name);
		    values.put("photosmall", photosmall);
		    values.put("photobig", photobig);
		    values.put("photosquare", photosquare);
		    
		    database.insert("Locations", null, values);
        } 
        
        //Closing cursor.
        try{
           cursorLocationID.close();
        }catch(Exception e){}

		return null;
	}
	
	public Location updateLocation(String locationID, 
			  String name,
			  String photosmall,
			  String photobig,
			  String photosquare) {
        //Update database.
     		   
	    Cursor cursorLocationID = database.query("Locations", null, "ID = ?", new String[] {locationID}, null, null, null); 

		ContentValues values = new ContentValues();
	    values.put("id",  locationID);
		values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
	    values.put("name", name);
	    values.put("photosmall", photosmall);
	    values.put("photobig", photobig);
	    values.put("photosquare", photosquare);
		    
	    // A new ID is inserted; otherwise the row with this ID receives every value above,
	    // FKEventID included.
	    if(cursorLocationID.getCount() == 0){
	    	database.insert("Locations", null, values);	
	    } else {
	            String args[] = {locationID};
	               	            
			database.update("Locations", values, "ID=?", args);
	    }
        //Closing cursor.
        try{
           cursorLocationID.close();
        }catch(Exception e){}

		return null;
	}
		
     public void deleteLocation(String locationID) {
        // Failures are swallowed, and an unknown ID deletes nothing.
        try{
        	String args[] = {locationID};
            database.delete("Locations", "ID = ?", args);
        }catch(Exception e){
        }
    }
     
     public List<Location> getAllLocations() {
         List<Location> locations = new ArrayList<Location>();
    
         Cursor cursor = database.query("Locations",
                 allColumns, null, null, null, null, null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
        	 Location location = cursorToLocation(cursor);
             locations.add(location);
             cursor.moveToNext();
         }
         // Make sure to close the cursor
         cursor.close();
         return locations;
     }
    
     private Location cursorToLocation(Cursor cursor) {
    	 Location location = new Location();
    	 // Only ID and name are copied into the Location.
    	 location.setLocationID(cursor.getString(0));
    	 location.setName(cursor.getString(1));
         return location;
     }
     
 	public Cursor getCursorListViewLocation(){
        // There is no FKEventID filter here, so locations of every event come back, in whatever
        // order SQLite returns them.
        String query = "select ID, name, photosmall, photobig, photosquare from Locations";

		return database.rawQuery(query, null);

	}

 }
