/*
 * Mirrors info entries into the SQLite "infos" table, keyed by an integer id and tagged with the
 * current event's FKEventID from resources. Inserts skip existing ids, while updates insert or
 * overwrite. Both list cursors return only the current event's rows, ordered by info_order and
 * then title. open must run before any call, and returned cursors belong to the caller to close.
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
import re.touchwa.wuwhs.model.Info;
import re.touchwa.wuwhs.util.Globals;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

public class InfosDataSource {

    // Database fields
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private String[] allColumns = { "id",
    								"title",
    								"info_type",
    								"info_order",
                                    "content" };

	private Globals g = Globals.getInstance();
    private Context mContext;
    public InfosDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
    	mContext = context;

    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
	}

	public void close() {
        dbHelper.close();
    }
	
	public Info insertInfo(int id, 
			  String title,
			  int info_type,
              int order,
              String content) {
        //Insert database.
     		   
        //Check if info already exists
        Cursor cursorInfoID = database.query("infos", null, "id = ?", new String[] {String.valueOf(id)}, null, null, null);
        // An existing id is left unchanged here; only updateInfo overwrites it.
        if (cursorInfoID.getCount() == 0) {
		    ContentValues values = new ContentValues();
		    values.put("id", id);
			values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
		    values.put("title", title);
		    values.put("info_type", info_type);
		    // The order parameter is stored as info_order, which sets list position before the
		    // title is considered.
		    values.put("info_order", order);
		    values.put("content", content);
		    
		    database.insert("infos", null, values);
        } 
        
        //Closing cursor.
        try{
           cursorInfoID.close();
        }catch(Exception e){}

		return null;
	}
	
	public Info updateInfo(int id, 
				  String title,
				  int info_type,
                  int order,
                  String content) {
        //Update database.

        //Check if info already exists
        Cursor cursorInfoID = database.query("infos", null, "id = ?", new String[] {String.valueOf(id)}, null, null, null);

		ContentValues values = new ContentValues();
	    values.put("id", id);
		values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
		values.put("title", title);
		values.put("info_type", info_type);
		values.put("info_order", order);
		values.put("content", content);
		    
	    // A new id is inserted; otherwise the row with this id is updated with every value above,
	    // FKEventID included.
	    if (cursorInfoID.getCount() == 0) {
        	database.insert("infos", null, values);
		} else {
	        String args[] = {String.valueOf(id)};
	               	            
			database.update("infos", values, "id=?", args);
	    }


	    //Closing cursor.

	    try{
	       cursorInfoID.close();
	    }catch(Exception e){}
		return null;
	}
	
     public void deleteInfo(String id) {
        try{
        	String args[] = {id};
            // Errors are swallowed, and an unknown id deletes nothing.
            database.delete("infos", "id = ?", args);
        }catch(Exception e){
        }
    }
     
     /**
      * Reads the rows of every event, not only the current one, mapping each by position through
      * cursorToInfo.
      */
     public List<Info> getAllInfos() {
         List<Info> infos = new ArrayList<Info>();
    
         Cursor cursor = database.query("infos",
                 allColumns, null, null, null, null, null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
        	 Info info = cursorToInfo(cursor);
        	 infos.add(info);
             cursor.moveToNext();
         }
         // Make sure to close the cursor
         cursor.close();
         return infos;
     }
    
     private Info cursorToInfo(Cursor cursor) {
    	 Info info = new Info();
    	 info.setId(cursor.getInt(0));
    	 info.setTitle(cursor.getString(1));
    	 info.setInfo_type(cursor.getInt(2));
    	 info.setOrder(cursor.getInt(3));
         info.setContent(cursor.getString(4));
         return info;
     }

 	public Cursor getCursorListViewInfo(){
		String query = "SELECT id, title, info_type, info_order, content" +
		" FROM infos" +
		" WHERE FKEventID = ?" +
		" ORDER BY info_order, title";
		
		// Returns an open cursor over the current event's infos; the caller closes it.
		return database.rawQuery(query, new String[]{mContext.getResources().getString(R.string.eventId)});
	}
    
     public Info getInfoById(String id) {
    	 Info info = null;
		SQLiteQueryBuilder _QB = new SQLiteQueryBuilder();
		String cols[] = {"id",
						 "title",
						 "info_type",
						 "info_order",
                         "content"};

		_QB.setTables("infos");
		String _where = "id = ?";
		Cursor cursor = _QB.query(database, cols , _where, new String[] {id}, null, null, null);

		// info stays null when no row has this id.
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				info = new Info();
				info.setId(cursor.getInt(0));
				info.setTitle(cursor.getString(1));
				info.setInfo_type(cursor.getInt(2));
				info.setOrder(cursor.getInt(3));
                info.setContent(cursor.getString(4));
			}
			cursor.close();
		}
		return info;
     }
     
 	public Cursor getCursorListViewInfoWithQuery(String query){
		String strQueryFilter =  "SELECT id, title, info_type, info_order, content" +
								    " FROM infos" + 
								    " WHERE title LIKE ?" +
								    " AND FKEventID = ?" +
								    " ORDER BY info_order, title ASC"; 
		
		// The title must contain the search text anywhere, e.g. "park" matches "Car park"; the
		// event filter and sort order match getCursorListViewInfo.
		return database.rawQuery(strQueryFilter, new String[] {"%" + query + "%", mContext.getResources().getString(R.string.eventId)});
	}
 	
 }
