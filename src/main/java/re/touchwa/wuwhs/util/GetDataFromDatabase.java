/*
 * Lazily created singleton that reads and updates categories and counts courses through the
 * data-source classes. Each method opens a new data source, uses it, and closes it before
 * returning, so no database handle outlives a call. The Context from the first getInstance call is
 * kept in a static field and later contexts are ignored; getInstance is not synchronized.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import re.touchwa.wuwhs.datasource.CategoriesDataSource;
import re.touchwa.wuwhs.datasource.CoursesDataSource;
import re.touchwa.wuwhs.model.Category;

public class GetDataFromDatabase {

    private static GetDataFromDatabase mInstance= null;

    private static Context mContext;

    private GetDataFromDatabase(Context context) {
        // Init context
        mContext = context;
    }

    // Static method to check the instance or create it
    public static GetDataFromDatabase getInstance(Context context)
    {
        // Only the first caller's context is stored; passing a different context later has no
        // effect.
        if(mInstance == null)
        {
            // Create the instance
            mInstance = new GetDataFromDatabase(context);
        }

        // Return the instance
        return mInstance;
    }

    public ArrayList<Category> getCategoryList() {

        ArrayList<Category> list = new ArrayList<Category>();

        CategoriesDataSource myDb = new CategoriesDataSource(mContext);
        myDb.open();

        Cursor cursor = myDb.getCursorListViewCategory();

        if (cursor != null)
        {
            // An empty result or a failed moveToFirst leaves the list empty; a null cursor does
            // the same.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Category catDb = new Category();
                    // The id is found by the column name "ID", but the other fields use fixed
                    // positions 1 to 3, so the query's column order must stay name, color,
                    // selected.
                    catDb.setCategoryID(cursor.getString(cursor.getColumnIndex("ID")));
                    catDb.setName(cursor.getString(1));
                    catDb.setColor(cursor.getString(2));
                    catDb.setSelected(cursor.getString(3));
                    list.add(catDb);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        myDb.close();
        return list;
    }

    public void setCategorySelection(Category cat, String checked) {

        CategoriesDataSource myDb = new CategoriesDataSource(mContext);
        myDb.open();

        // The database row is updated before the in-memory Category, so the object matches what
        // was stored.
        myDb.updateCatSelected(cat.getCategoryID(), checked);

        cat.setSelected(checked);

        myDb.close();
    }

    /**
     * Returns the row count of the course cursor fetched with true, or 0 when the cursor is null
     * or empty.
     */
    public int countFavorites() {

        int number = 0;
        CoursesDataSource myDb = new CoursesDataSource(mContext);
        myDb.open();

        Cursor cursor = myDb.getCursorListViewCourse(true);

        if (cursor != null)
        {
            if (cursor.getCount() > 0 ) {
                number = cursor.getCount();
            }
            cursor.close();
        }
        myDb.close();
        return number;
    }
}
