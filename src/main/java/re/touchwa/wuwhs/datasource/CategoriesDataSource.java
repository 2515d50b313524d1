package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Category;
import re.touchwa.wuwhs.util.Globals;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Clase para el manejo de la base de datos para los categories
 *
 */
public class CategoriesDataSource {

	// Variable para la conexion a la base de datos
	private SQLiteDatabase database;
	private eventSQLiteHelper dbHelper;
	/**
	 * The order must match the indexes in cursorToCategory: 0 ID, 1 name, 2 colorrgb.
	 */
	private String[] allColumns = { "ID", "name", "colorrgb" };
	private Globals g = Globals.getInstance();
	private Context mContext;
	
	// constructor de la clase.
	public CategoriesDataSource(Context context) {
		dbHelper = new eventSQLiteHelper(context);
		mContext = context;
	}
	
	/**
	 * Abre la conexion con la base de datos
	 * @throws SQLException en caso de error
	 */
	public void open() throws SQLException {
		// open must run before any other method, because database stays null until then.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * cierra la conexion a la base de datos 
	 */
	public void close() {
		// This closes the database from open. Call open again before reuse.
		dbHelper.close();
	}
	
	/**
	 * Inserta una nueva categoria en la base de datos si no existe todavia
	 * 
	 * @param categoryID identificador de la categoria
	 * @param name nombre de la categoria
	 * @param colorrgb color de la categoria
	 * @param selected estatus de seleccion
	 * @return siempre null
	 */
	public Category insertCategory(String categoryID, String name,
			String colorrgb, String selected) {

		// The existence check matches on ID only, across all events. An existing ID is left
		// untouched even if its other fields differ.
		Cursor cursorCategoryID = database.query(
				"Category", null,
				"ID = ?",
				new String[] { String.valueOf(categoryID) }, null, null, null);

		if (cursorCategoryID.getCount() == 0) {			
			ContentValues values = new ContentValues();
			values.put("ID", categoryID);
			// Each row is tagged with the configured event id, which getCursorListViewCategory
			// filters on.
			values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
			values.put("name", name);
			values.put("colorrgb", colorrgb);
			values.put("selected", selected);
			database.insert("Category", null, values);			
		}
		try {
			cursorCategoryID
					.close();
		} catch (Exception e) {
			// No hay nada por hacer, no habia cursor
		}


		return null;

	}

	/**
	 * Inserta la categoria o la actualiza si ya existe
	 * 
	 * @param categoryID
	 *            identificador de la categoria
	 * @param name
	 *            nombre de la categoria
	 * @param colorrgb
	 *            color de la categoria
	 * @param selected
	 *            estatus de seleccion
	 * @return siempre null
	 */
	public Category updateCategory(String categoryID, String name,
			String colorrgb, String selected) {

		Cursor cursorCategoryID = database.query(
				"Category", null,
				"ID = ?",
				new String[] { String.valueOf(categoryID) }, null, null, null);

		ContentValues values = new ContentValues();
		values.put("ID", categoryID);
		values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
		values.put("name", name);
		values.put("colorrgb", colorrgb);
		values.put("selected", selected);
		
		if (cursorCategoryID.getCount() == 0) {			
			database.insert("Category", null, values);			
		} else {
			// El Id ya existia en la bd se actualiza
			String[] settingColumn = { categoryID };
			// Every column is rewritten, FKEventID included, so an existing row moves to the
			// current event.
			database.update("Category", values,
					"ID=?", settingColumn);
		}
		try {
			cursorCategoryID
					.close();
		} catch (Exception e) {

		}
		return null;

	}
	
	/**
	 * Borra una categoria de la base de datos
	 * 
	 * @param categoryID
	 *            identificador de la categoria
	 */
	public void deleteCategory(String categoryID) {
		try {
			String[] settingColumn = { categoryID };

			// Errors are swallowed, and an unknown ID deletes nothing.
			database.delete("Category",
					"ID = ?", settingColumn);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the categories of every event, in no set order, without the selected column.
	 */
	public List<Category> getAllCategories() {
		List<Category> Categories = new ArrayList<Category>();

		Cursor cursor = database.query("Category",
				allColumns, null, null, null, null, null);

		// On an empty table isAfterLast is already true, so an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Category category = cursorToCategory(cursor);
			Categories.add(category);
			cursor.moveToNext();// hasta la proxima fila
		}
		// al terminar el ciclo cerramos el cursor
		cursor.close();
		return Categories;
	}

	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();
		category.setCategoryID(cursor.getString(0));
		category.setName(cursor.getString(1));
		category.setColor(cursor.getString(2));
		return category;
	}

	/**
	 * Regresa un objeto de tipo cursor para los categories
	 * @return regresa un objeto de tipo cursor
	 */
	public Cursor getCursorListViewCategory() {

		String sql = "SELECT ID, name, colorrgb, selected FROM Category"
				+ " WHERE FKEventID = '" + mContext.getResources().getString(R.string.eventId) + "'"
				+ " ORDER BY name ASC";
		// The caller owns the returned cursor and must close it. It holds this event's categories
		// sorted by name, with selected at index 3.
		return database.rawQuery(sql, null);
	}
	
	/**
	 * Actualiza en DB el Estatus de la seccion(Si se muestra o no) 
	 *@param catId Id de la categoria
	 *@param selectStatus nuevo estatus del select
	 *
	 * 
	 */
	public void updateCatSelected(String catId, String selectStatus) {
		String WHERE_ID_EQUALS = "ID=?";

		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("selected", selectStatus);
		// Only selected changes. An unknown catId updates no rows.
		database.update("Category", dataToInsert,
				WHERE_ID_EQUALS, new String[] { catId });
	}
}
