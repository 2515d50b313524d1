/*
 * Stores the event's speakers and answers speaker and session queries across Speaker, Course and
 * the link tables courses_x_speaker, RCourseSpeaker and moderators_x_course. open() must be called
 * first. Writes use exists() to choose between insert, update or skip. setCourseForSpeaker writes
 * links only to courses_x_speaker, so such a link shows in getCursorCoursesForSpeaker but not in
 * getCursorSpeakersForCourse. Every method that returns a Cursor passes it through loaded() and
 * leaves it open for the caller, while getSpeakerById closes its own cursor and returns a Speaker.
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
import re.touchwa.wuwhs.model.Speaker;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Speaker table and the speaker/course links. The Speaker cursors carry every
 * column plus ID again as _id (for CursorAdapter). Their first window is filled before they are
 * returned, so the rows it holds stay readable after close().
 */
public class SpeakersDataSource {

    /**
     * getSpeakerById looks columns up by name, so their positions after the _id alias do not
     * matter there.
     */
    private static final String SELECT_SPEAKER = "SELECT ID AS _id, * FROM Speaker";

    // Database fields
    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public SpeakersDataSource(Context context) {
        dbHelper = new eventSQLiteHelper(context);
        mContext = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private ContentValues toValues(String speakerID, String bio, String contacts, String linkedin,
                                   String twitter, String name, String surname, String title,
                                   String photosmall, String photobig, String photosquare,
                                   String bannerbig, String banneriphone) {
        ContentValues values = new ContentValues();
        values.put("ID", speakerID);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("bio", bio);
        values.put("contacts", contacts);
        values.put("linkedin", linkedin);
        values.put("twitter", twitter);
        values.put("name", name);
        values.put("surname", surname);
        values.put("title", title);
        values.put("photosmall", photosmall);
        values.put("photobig", photobig);
        values.put("photosquare", photosquare);
        values.put("bannerbig", bannerbig);
        values.put("banneriphone", banneriphone);
        return values;
    }

    /**
     * The varargs are bound in order, one per ? in where. Any matching row counts, whatever its
     * event.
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
    public void insertSpeaker(String speakerID, String bio, String contacts, String linkedin,
                              String twitter, String name, String surname, String title,
                              String photosmall, String photobig, String photosquare,
                              String bannerbig, String banneriphone) {
        // The ID is checked across all events, not only this one.
        if (!exists("Speaker", "ID = ?", speakerID)) {
            database.insert("Speaker", null, toValues(speakerID, bio, contacts, linkedin, twitter,
                    name, surname, title, photosmall, photobig, photosquare, bannerbig, banneriphone));
        }
    }

    /**
     * Upsert: inserts when the ID is absent, otherwise overwrites the row.
     */
    public void updateSpeaker(String speakerID, String bio, String contacts, String linkedin,
                              String twitter, String name, String surname, String title,
                              String photosmall, String photobig, String photosquare,
                              String bannerbig, String banneriphone) {
        // The values are built before the check and used by whichever branch runs. An update
        // replaces FKEventID too.
        ContentValues values = toValues(speakerID, bio, contacts, linkedin, twitter, name, surname,
                title, photosmall, photobig, photosquare, bannerbig, banneriphone);
        if (exists("Speaker", "ID = ?", speakerID)) {
            database.update("Speaker", values, "ID = ?", new String[]{speakerID});
        } else {
            database.insert("Speaker", null, values);
        }
    }

    public void deleteSpeaker(String speakerID) {
        // Only the Speaker row is removed, and its link rows stay. Errors are not caught here, so
        // a failing delete throws to the caller.
        database.delete("Speaker", "ID = ?", new String[]{speakerID});
    }

    /**
     * Links a session to the speaker once; linking the same pair again adds nothing.
     */
    public void setCourseForSpeaker(String speakerID, String courseID) {
        // The check matches both columns, so a speaker can link to many sessions and a session to
        // many speakers, but one pair is stored only once.
        if (!exists("courses_x_speaker", "speaker_id = ? AND course_id = ?", speakerID, courseID)) {
            ContentValues values = new ContentValues();
            values.put("speaker_id", speakerID);
            values.put("course_id", courseID);
            database.insert("courses_x_speaker", null, values);
        }
    }

    private Cursor loaded(Cursor cursor) {
        // getCount makes the query run and fill its first window now, while the database is open.
        // The count itself is not used.
        cursor.getCount();
        return cursor;
    }

    /**
     * The event's speakers whose "name surname" contains filter (any case; null or empty keeps
     * all), sorted by surname and then name.
     */
    public Cursor getCursorListViewSpeakers(CharSequence filter) {
        // A null filter becomes "", so the pattern is "%%". The concatenation is NULL when name or
        // surname is NULL, and such rows never match LIKE, even with an empty filter. The filter
        // "ann ros" becomes "%ann ros%" and matches "Anna Rossi", because SQLite's LIKE ignores
        // ASCII case.
        String text = filter == null ? "" : filter.toString();
        return loaded(database.rawQuery(SELECT_SPEAKER
                        + " WHERE FKEventID = ? AND (name || ' ' || surname) LIKE ? ORDER BY surname, name",
                new String[]{mContext.getResources().getString(R.string.eventId), "%" + text + "%"}));
    }

    public Speaker getSpeakerById(String speakerID) {
        Speaker speaker = null;
        // The ID alone picks the row, with no FKEventID filter, and the method returns null when
        // nothing matches.
        Cursor c = database.rawQuery(SELECT_SPEAKER + " WHERE ID = ?", new String[]{speakerID});
        if (c.moveToFirst()) {
            speaker = new Speaker();
            speaker.setSpeakerID(c.getString(c.getColumnIndex("ID")));
            speaker.setName(c.getString(c.getColumnIndex("name")));
            speaker.setSurname(c.getString(c.getColumnIndex("surname")));
            speaker.setTitle(c.getString(c.getColumnIndex("title")));
            speaker.setBio(c.getString(c.getColumnIndex("bio")));
            speaker.setContacts(c.getString(c.getColumnIndex("contacts")));
            speaker.setLinkedin(c.getString(c.getColumnIndex("linkedin")));
            speaker.setTwitter(c.getString(c.getColumnIndex("twitter")));
            speaker.setPhotosmall(c.getString(c.getColumnIndex("photosmall")));
            speaker.setPhotobig(c.getString(c.getColumnIndex("photobig")));
            speaker.setPhotosquare(c.getString(c.getColumnIndex("photosquare")));
            speaker.setBannerbig(c.getString(c.getColumnIndex("bannerbig")));
            speaker.setBanneriphone(c.getString(c.getColumnIndex("banneriphone")));
        }
        c.close();
        return speaker;
    }

    /**
     * The speakers of a session (its RCourseSpeaker links), sorted by surname.
     */
    public Cursor getCursorSpeakersForCourse(String courseId) {
        // Only RCourseSpeaker links are read here. Links in courses_x_speaker do not appear.
        return loaded(database.rawQuery(SELECT_SPEAKER
                + " WHERE ID IN (SELECT FKSpeaker FROM RCourseSpeaker WHERE FKCourse = ?) ORDER BY surname, name",
                new String[]{courseId}));
    }

    /**
     * The moderators of a session (its moderators_x_course links), sorted by surname.
     */
    public Cursor getCursorModeratorsForCourse(String courseId) {
        return loaded(database.rawQuery(SELECT_SPEAKER
                + " WHERE ID IN (SELECT speaker_id FROM moderators_x_course WHERE course_id = ?) ORDER BY surname, name",
                new String[]{courseId}));
    }

    /**
     * The presidents of a session: the speaker ids held in its president column, which the event
     * download stores as given, e.g. "7" or ["7","9"].
     */
    public Cursor getCursorPresidentsForCourse(String courseId) {
        List<String> ids = new ArrayList<String>();
        Cursor course = database.rawQuery("SELECT president FROM Course WHERE ID = ?", new String[]{courseId});
        if (course.moveToFirst() && course.getString(0) != null) {
            // The pattern splits on any run of brackets, quotes, commas or whitespace. "7" gives
            // [7], and ["7","9"] gives ["", "7", "9"]. The leading empty piece is skipped below,
            // and split drops trailing ones.
            for (String id : course.getString(0).split("[\\[\\]\",\\s]+")) {
                if (!id.isEmpty()) ids.add(id);
            }
        }
        course.close();
        StringBuilder marks = new StringBuilder();
        // One placeholder per id, so two ids give "?,?". Each id is bound as an argument rather
        // than written into the SQL.
        for (int i = 0; i < ids.size(); i++) marks.append(i == 0 ? "?" : ",?");
        // With no ids the clause reads ID IN (), which SQLite accepts and which matches nothing,
        // so the result is an empty cursor.
        return loaded(database.rawQuery(SELECT_SPEAKER + " WHERE ID IN (" + marks + ") ORDER BY surname, name",
                ids.toArray(new String[ids.size()])));
    }

    /**
     * The sessions of a speaker (linked from either side) by date and start time: ID, name.
     */
    public Cursor getCursorCoursesForSpeaker(String speakerID) {
        // speakerID is passed twice, once for each subquery. A session linked through both tables
        // appears once, because the outer query reads Course rows. The result has ID and name
        // only, with no _id column.
        return loaded(database.rawQuery("SELECT ID, name FROM Course"
                + " WHERE ID IN (SELECT course_id FROM courses_x_speaker WHERE speaker_id = ?)"
                + " OR ID IN (SELECT FKCourse FROM RCourseSpeaker WHERE FKSpeaker = ?)"
                + " ORDER BY course_date, time_start", new String[]{speakerID, speakerID}));
    }
}
