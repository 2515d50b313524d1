/*
 * Reads and writes session rows of the event database: courses, their speaker and moderator link
 * rows, and favourite flags. Everything is scoped to the event whose id comes from the eventId
 * string resource. A caller constructs it, calls open to get the writable database, runs its
 * methods and then calls close. The query methods use the database field that open sets, so
 * calling them first throws a NullPointerException. Reads add location and category names and
 * colours to each course.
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
import re.touchwa.wuwhs.model.Course;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Course table and its speaker and moderator links. Writes tag rows with the
 * event id resource as FKEventID; reads join the course's location and category.
 */
public class CoursesDataSource {

    /**
     * Column order must match the indexes 0 to 12 in cursorToCourse. The LEFT JOINs keep a course
     * whose location or category row is missing, with nulls in those columns. The string ends on
     * the event filter, so callers append further AND clauses, and the event id is always the
     * first bound argument.
     */
    private static final String SELECT_COURSE = "SELECT c.ID, c.name, c.description, c.course_date,"
            + " c.time_start, c.time_end, c.flag_favorite, c.pdf_url, l.name AS locationname,"
            + " l.photobig, l.photosmall, cat.name AS categoryname, cat.colorrgb"
            + " FROM Course c LEFT JOIN Locations l ON l.ID = c.location"
            + " LEFT JOIN Category cat ON cat.ID = c.FKCategory WHERE c.FKEventID = ?";

    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public CoursesDataSource(Context context) {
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
     * Read from resources on each call, so every written row and every query uses the event id
     * configured there.
     */
    private String eventId() {
        return mContext.getResources().getString(R.string.eventId);
    }

    private ContentValues courseValues(String courseID, String description, String course_date,
            String location, String name, String favorite, String photobig, String photosmall,
            String pdf_url, String time_start, String time_end, String category, String speakers,
            String president) {
        ContentValues values = new ContentValues();
        values.put("ID", courseID);
        values.put("FKEventID", eventId());
        values.put("description", description);
        values.put("course_date", course_date);
        values.put("location", location);
        values.put("name", name);
        values.put("flag_favorite", favorite);
        values.put("photobig", photobig);
        values.put("photosmall", photosmall);
        values.put("pdf_url", pdf_url);
        values.put("time_start", time_start);
        values.put("time_end", time_end);
        values.put("FKCategory", category);
        values.put("speakers", speakers);
        values.put("president", president);
        return values;
    }

    /**
     * Queries all columns only to count matches, then closes the cursor before returning. Used so
     * that inserts and links do not duplicate rows.
     */
    private boolean exists(String table, String where, String... args) {
        Cursor cursor = database.query(table, null, where, args, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Insert only: an existing ID is left unchanged.
     */
    public void insertCourse(String courseID, String description, String course_date,
            String location, String name, String favorite, String photobig, String photosmall,
            String pdf_url, String time_start, String time_end, String category, String speakers,
            String president) {
        // An ID already present is not touched even when the new data differs, so this suits first
        // loads; updateCourse is the one that refreshes.
        if (!exists("Course", "ID = ?", courseID)) {
            database.insert("Course", null, courseValues(courseID, description, course_date,
                    location, name, favorite, photobig, photosmall, pdf_url, time_start, time_end,
                    category, speakers, president));
        }
    }

    /**
     * Upsert. An existing row keeps its flag_favorite, so a favourite survives an event update.
     */
    public void updateCourse(String courseID, String description, String course_date,
            String location, String name, String favorite, String photobig, String photosmall,
            String pdf_url, String time_start, String time_end, String category, String speakers,
            String president) {
        ContentValues values = courseValues(courseID, description, course_date, location, name,
                favorite, photobig, photosmall, pdf_url, time_start, time_end, category, speakers,
                president);
        // Suppose the server sends favorite "N" for a course the user starred. A new row takes
        // "N", but an existing row keeps its "S", because the column is removed from the update
        // values.
        if (!exists("Course", "ID = ?", courseID)) {
            database.insert("Course", null, values);
        } else {
            values.remove("flag_favorite");
            database.update("Course", values, "ID = ?", new String[] { courseID });
        }
    }

    public void deleteCourse(String courseID) {
        // Removes only the course row; its RCourseSpeaker and moderators_x_course rows are not
        // deleted here.
        database.delete("Course", "ID = ?", new String[] { courseID });
    }

    /**
     * Links a speaker to a course once; linking the same pair again adds nothing.
     */
    public void insertCourseSpeaker(String courseID, String speakerID) {
        if (!exists("RCourseSpeaker", "FKCourse = ? AND FKSpeaker = ?", courseID, speakerID)) {
            ContentValues values = new ContentValues();
            values.put("FKCourse", courseID);
            values.put("FKSpeaker", speakerID);
            database.insert("RCourseSpeaker", null, values);
        }
    }

    /**
     * Links a moderator to a course once; linking the same pair again adds nothing.
     */
    public void setModeratorForCourse(String courseID, String speakerID) {
        if (!exists("moderators_x_course", "course_id = ? AND speaker_id = ?", courseID, speakerID)) {
            ContentValues values = new ContentValues();
            values.put("course_id", courseID);
            values.put("speaker_id", speakerID);
            database.insert("moderators_x_course", null, values);
        }
    }

    public void setFavorite(String courseID, String favorite) {
        ContentValues values = new ContentValues();
        values.put("flag_favorite", favorite);
        // Does nothing when the ID is absent. The read queries treat "S" as the favourite mark.
        database.update("Course", values, "ID = ?", new String[] { courseID });
    }

    /**
     * This event's courses, or only its favourites. The caller closes the cursor.
     */
    public Cursor getCursorListViewCourse(boolean favoritesOnly) {
        // The argument array follows the order of the ? marks: the event id from SELECT_COURSE
        // first, then "S" for the favourite filter. Unlike the day queries, this one ignores
        // category selection.
        return database.rawQuery(SELECT_COURSE + (favoritesOnly ? " AND c.flag_favorite = ?" : "")
                + " ORDER BY c.course_date, c.time_start",
                favoritesOnly ? new String[] { eventId(), "S" } : new String[] { eventId() });
    }

    /**
     * Days (seconds) that have sessions of a selected category, or favourites among them.
     */
    public List<Long> getCourseDays(boolean favoritesOnly) {
        List<Long> days = new ArrayList<Long>();
        // The inner JOIN on selected categories drops courses that have no category or an
        // unselected one, so a day is listed only if at least one visible course falls on it. The
        // bound order is "S" for the join, then the event id, then "S" for favourites.
        Cursor cursor = database.rawQuery("SELECT DISTINCT c.course_date FROM Course c"
                + " JOIN Category cat ON cat.ID = c.FKCategory AND cat.selected = ?"
                + " WHERE c.FKEventID = ?" + (favoritesOnly ? " AND c.flag_favorite = ?" : "")
                + " ORDER BY c.course_date", favoritesOnly
                ? new String[] { "S", eventId(), "S" } : new String[] { "S", eventId() });
        while (cursor.moveToNext()) {
            days.add(cursor.getLong(0));
        }
        cursor.close();
        return days;
    }

    /**
     * The day's sessions of the selected categories, or favourites among them, by start time.
     */
    public List<Course> getCoursesForDay(String day, boolean favoritesOnly) {
        List<Course> courses = new ArrayList<Course>();
        // Putting cat.selected in the WHERE clause excludes courses with no category, even though
        // SELECT_COURSE uses a LEFT JOIN. The arguments are the event id, the day, "S" for
        // selected, then "S" for favourites. The day string is compared with the stored
        // course_date, for example a value from getCourseDays passed as its decimal string.
        Cursor cursor = database.rawQuery(SELECT_COURSE + " AND c.course_date = ? AND cat.selected = ?"
                + (favoritesOnly ? " AND c.flag_favorite = ?" : "") + " ORDER BY c.time_start, c.name",
                favoritesOnly ? new String[] { eventId(), day, "S", "S" } : new String[] { eventId(), day, "S" });
        while (cursor.moveToNext()) {
            courses.add(cursorToCourse(cursor));
        }
        cursor.close();
        return courses;
    }

    /**
     * Returns null when no course of this event has the id.
     */
    public Course getCourseById(String courseID) {
        Course course = null;
        // The event id comes first because SELECT_COURSE's ? precedes the appended ID filter. A
        // course that belongs to another event returns null.
        Cursor cursor = database.rawQuery(SELECT_COURSE + " AND c.ID = ?", new String[] { eventId(), courseID });
        if (cursor.moveToFirst()) {
            course = cursorToCourse(cursor);
        }
        cursor.close();
        return course;
    }

    private Course cursorToCourse(Cursor cursor) {
        // Reads by column index in SELECT_COURSE's order, from 0 for ID to 12 for colorrgb. The
        // aliases locationname and categoryname are columns 8 and 11.
        Course course = new Course();
        course.setCourseID(cursor.getString(0));
        course.setName(cursor.getString(1));
        course.setDescription(cursor.getString(2));
        course.setCourse_date(cursor.getString(3));
        course.setTimeStart(cursor.getString(4));
        course.setTimeEnd(cursor.getString(5));
        course.setFavorites(cursor.getString(6));
        course.setPdf_url(cursor.getString(7));
        course.setLocationname(cursor.getString(8));
        course.setPhotobig(cursor.getString(9));
        course.setPhotosmall(cursor.getString(10));
        course.setCategoryname(cursor.getString(11));
        course.setColor(cursor.getString(12));
        return course;
    }
}
