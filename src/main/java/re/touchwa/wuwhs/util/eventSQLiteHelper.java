/*
 * Defines and opens a local SQLite database of event content through Android's SQLiteOpenHelper.
 * The tables cover events, exhibitors, locations, courses, categories, press releases, speakers,
 * favorites, venues, posters, sponsors, polls, replies, info entries, and several plain link
 * tables between courses and speakers, locations and categories. The public constants are the
 * shared vocabulary: other code builds its queries from the same table and column names that the
 * CREATE strings concatenate. SQLiteOpenHelper calls onCreate the first time a file has no schema,
 * and onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops every table and
 * calls onCreate again, so an upgrade throws away all locally cached rows. The file name embeds a
 * string resource, so each distinct value of that resource gets its own file with its own version
 * check.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import re.touchwa.wuwhs.R;

/**
 * Holds no state beyond what SQLiteOpenHelper keeps, so callers get their database through the
 * inherited getReadableDatabase or getWritableDatabase, and that first call triggers onCreate or
 * onUpgrade.
 */
public class eventSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Column constants are shared across tables where the names match; COLUMN_NAME,
     * COLUMN_PHOTOSMALL and COLUMN_PHOTOBIG appear in several CREATE strings, so renaming one
     * changes every table that uses it.
     */
    public static final String TABLE_EVENTS = "Event";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_COMPANY_UUID = "company_uuid";
    public static final String COLUMN_DATA_FINE = "data_fine";
    public static final String COLUMN_DATA_INIZIO = "data_inizio";
    public static final String COLUMN_INTRODUCTION = "introduction";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_MANAGER = "manager";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ORGANISATION = "organisation";
    public static final String COLUMN_PHOTOSMALL = "photosmall";
    public static final String COLUMN_PHOTOBIG = "photobig";
    public static final String COLUMN_PHOTOSQUARE = "photosquare";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CREDITS = "credits";
    public static final String COLUMN_TWITTER_HASH = "twitter_hash";
    public static final String COLUMN_SCIENTIFIC = "scientific";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    /**
     * Holds the same value as COLUMN_ID, as do COLUMN_EXHIBITORID, COLUMN_LOCATIONID,
     * COLUMN_COURSEID and the other *ID constants, so a query that joins two of these tables must
     * qualify ID with the table name or it becomes ambiguous.
     */
    public static final String COLUMN_EVENTID = "ID";
    /**
     * RCourseSpeaker, RCourseLocation and RCourseCategory are the tables built from these names;
     * each pairs a course key with one other key.
     */
    public static final String TABLE_RCOURSESPEAKER = "RCourseSpeaker";
    public static final String COLUMN_FKCOURSE = "FKCourse";
    public static final String COLUMN_FKSPEAKER = "FKSpeaker";
    /**
     * No CREATE statement uses this table name; it appears only in onUpgrade's drop list.
     */
    public static final String TABLE_REVENTLOCATION = "REventLocation";
    public static final String COLUMN_FKEVENT = "FKEvent";
    public static final String COLUMN_FKLOCATION = "FKLocation";
    public static final String TABLE_RCOURSELOCATION = "RCourseLocation";
    public static final String TABLE_RCOURSECATEGORY = "RCourseCategory";
    public static final String COLUMN_FKCATEGORY = "FKCategory";
    public static final String TABLE_EXHIBITOR = "Exhibitor";
    public static final String COLUMN_EXHIBITORID = "ID";
    /**
     * Most content tables carry this column to tie a row to its event; it is typed text and has no
     * foreign-key constraint, so SQLite does not check that the event exists.
     */
    public static final String COLUMN_FKEVENTID = "FKEventID";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_STAND = "stand";
    public static final String COLUMN_PAGE_URL = "page_url";
    public static final String COLUMN_MAPSMALL = "mapsmall";
    public static final String COLUMN_MAPBIG = "mapbig";
    public static final String COLUMN_MAPSQUARE = "mapsquare";
    public static final String COLUMN_SECTOR = "sector";
    public static final String COLUMN_COUNTRY = "country";
    public static final String TABLE_LOCATION = "Locations";
    public static final String COLUMN_LOCATIONID = "ID";
    public static final String TABLE_COURSE = "Course";
    public static final String COLUMN_COURSEID = "ID";
    public static final String COLUMN_COURSE_SPEAKERS = "speakers";
    public final static String COLUMN_COURSE_PRESIDENT = "president";
    public final static String COLUMN_COURSE_PDF = "pdf_url";
    /**
     * COURSE_CREATE uses this constant, not COLUMN_COURSEID, for the primary key; both hold "ID",
     * and queries keep matching only while the two values stay equal.
     */
    public static final String COLUMN_courseID = "ID";
    public static final String COLUMN_COURSEDESCRIPTION = "description";
    public static final String COLUMN_COURSE_DATE = "course_date";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_TITLE = "title";
    /**
     * Declared char(1) on Course, like COLUMN_SELECTED on Category; the schema does not fix which
     * single-character values mean set or unset.
     */
    public static final String COLUMN_FAVORITE = "flag_favorite";
    public static final String TABLE_CATEGORY = "Category";
    public static final String COLUMN_CATEGORYID = "ID";
    public static final String COLUMN_COLOR = "colorrgb";
    public static final String COLUMN_SELECTED = "selected";
    public static final String TABLE_PRESSRELEASE = "PressRelease";
    public static final String COLUMN_PRESSRELEASEID = "ID";
    public static final String COLUMN_DATA_PUBBLICAZIONE = "data_pubblicazione";
    public static final String COLUMN_FEATURED = "featured";
    public static final String TABLE_SPEAKER = "Speaker";
    public static final String COLUMN_SPEAKERID = "ID";
    public static final String COLUMN_BIO = "bio";
    public static final String COLUMN_CONTACTS = "contacts";
    public static final String COLUMN_LINKEDIN = "linkedin";
    public static final String COLUMN_TWITTER = "twitter";
    public static final String COLUMN_SURNAME = "surname";
    public static final String COLUMN_BANNERBIG = "bannerbig";
    public static final String COLUMN_BANNERIPHONE = "banneriphone";
    /**
     * Favorite's key column is written as a literal "ID" in FAVORITE_CREATE rather than through a
     * constant.
     */
    public final static String TABLE_FAVORITE = "Favorite";
    public final static String TABLE_VENUE = "Venue";
    public final static String COLUMN_VENUEID = "ID";
    public final static String COLUMN_ADDRESS = "address";
    public final static String COLUMN_CATEGORY = "category";
    public final static String TABLE_POSTERS = "Posters";
    public final static String COLUMN_POSTER_ID = "ID";
    public final static String COLUMN_POSTER_NUMBER = "poster_number";
    public final static String COLUMN_POSTER_TITLE = "title";
    public final static String COLUMN_POSTER_SPEAKERS = "speakers";
    public final static String COLUMN_POSTER_AUTHORS = "authors";
    public final static String COLUMN_POSTER_CITY = "city";
    public final static String COLUMN_POSTER_DOCUMENT = "document";
    public final static String TABLE_SPONSORS = "Sponsors";
    public final static String COLUMN_SPONSOR_ID = "ID";
    public final static String COLUMN_SPONSOR_NAME = "name";
    public final static String COLUMN_SPONSOR_LEVEL = "level";
    public final static String COLUMN_SPONSOR_LABEL = "label";
    public final static String COLUMN_SPONSOR_WEBSITE = "website";
    public final static String TABLE_POLLS = "Polls";
    public final static String COLUMN_POLL_ID = "ID";
    public final static String COLUMN_POLL_TITLE = "title";
    public final static String COLUMN_POLL_QUESTION = "question";
    public final static String COLUMN_POLL_START = "poll_start";
    public final static String COLUMN_POLL_END = "poll_end";
    public final static String COLUMN_POLL_TOTAL = "total_votes";
    public final static String COLUMN_POLL_REPLIES = "replies_id";
    public final static String COLUMN_POLL_ACTIVE = "active";
    public final static String COLUMN_POLL_VOTED = "voted";
    public final static String TABLE_REPLIES = "Replies";
    public final static String COLUMN_REPLY_ID = "ID";
    public final static String COLUMN_REPLY_CONTENT = "content";
    public final static String COLUMN_REPLY_VOTES = "votes";
    public final static String COLUMN_REPLY_STATS = "statistic";
    /**
     * The two *_x_* tables named here and on TABLE_COURSES_X_SPEAKER hold only a speaker key and a
     * course key, with no key of their own.
     */
    public final static String TABLE_MODERATORS_X_COURSE = "moderators_x_course";
    public final static String MODERATORS_X_COURSE_SPEAKER_ID = "speaker_id";
    public final static String MODERATORS_X_COURSE_COURSE_ID = "course_id";
    public final static String TABLE_COURSES_X_SPEAKER = "courses_x_speaker";
    public final static String COURSES_X_SPEAKER_SPEAKER_ID = "speaker_id";
    public final static String COURSES_X_SPEAKER_COURSE_ID = "course_id";
    public final static String TABLE_INFOS = "infos";
    public final static String INFOS_order = "info_order";
    public final static String INFOS_info_type = "info_type";
    public final static String INFOS_title = "title";
    /**
     * Lower-case, unlike the other ID columns; SQLite matches identifiers without regard to case,
     * so "id" and "ID" name the same column.
     */
    public final static String INFOS_ID = "id";
    public final static String INFOS_content = "content";
    public final static String TABLE_INFO_X_CONTENT = "info_x_content";
    public final static String INFO_X_CONTENT_info_id = "info_id";
    public final static String INFO_X_CONTENT_label = "label";
    public final static String INFO_X_CONTENT_image_url = "image_url";
    public final static String INFO_X_CONTENT_content = "content";


    /**
     * Passed to String.format with a single argument in position 1; if the resource resolves to
     * "en", the file opened is "event-wuwhs-en.db".
     */
    private static final String DATABASE_NAME = "event-wuwhs-%1$s.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on every existing file of a lower
     * version, which wipes all tables; leaving it unchanged means schema edits reach only newly
     * created files.
     */
    private static final int DATABASE_VERSION = 4;


    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_EVENTS
            + "(" + COLUMN_ID + " char(30) primary key , " +
            COLUMN_COMPANY_UUID + " text, " +
            eventSQLiteHelper.COLUMN_CONTENT + " text, " +
            eventSQLiteHelper.COLUMN_DATA_FINE + " date, " +
            eventSQLiteHelper.COLUMN_DATA_INIZIO + " date, " +
            eventSQLiteHelper.COLUMN_INTRODUCTION + " text, " +
            eventSQLiteHelper.COLUMN_LOCATION + " text, " +
            eventSQLiteHelper.COLUMN_LATITUDE + " float, " +
            eventSQLiteHelper.COLUMN_LONGITUDE + " float, " +
            eventSQLiteHelper.COLUMN_MANAGER + " text, " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_ORGANISATION + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text, " +
            eventSQLiteHelper.COLUMN_CREDITS + " text, " +
            eventSQLiteHelper.COLUMN_TWITTER_HASH + " text, " +
            eventSQLiteHelper.COLUMN_SCIENTIFIC + " text, " +
            eventSQLiteHelper.COLUMN_UPDATED_AT + " date " +
            "); ";


    /**
     * char(30) keys get TEXT affinity in SQLite, which does not enforce the length, so a longer
     * key is stored whole; text keys must match exactly, so "7" and "07" are different exhibitors.
     */
    private static final String EXHIBITORS_CREATE = "create table "
            + TABLE_EXHIBITOR
            + "("
            + COLUMN_EXHIBITORID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_EMAIL + " text, " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_PHONE + " text, " +
            eventSQLiteHelper.COLUMN_DESCRIPTION + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text, " +
            eventSQLiteHelper.COLUMN_MAPSMALL + " text, " +
            eventSQLiteHelper.COLUMN_MAPBIG + " text, " +
            eventSQLiteHelper.COLUMN_MAPSQUARE + " text, " +
            eventSQLiteHelper.COLUMN_STAND + " text, " +
            eventSQLiteHelper.COLUMN_PAGE_URL + " text, " +
            eventSQLiteHelper.COLUMN_SECTOR + " text, " +
            eventSQLiteHelper.COLUMN_COUNTRY + " text " +
            "); ";

    /**
     * The table is named "Locations", distinct from the free-text location column on Event and
     * Course.
     */
    private static final String LOCATION_CREATE = "create table "
            + TABLE_LOCATION
            + "(" + COLUMN_LOCATIONID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text " +
            " ); ";

    /**
     * The category link lives both here as FKCategory and in RCourseCategory. time_start and
     * time_end are declared time, which gives NUMERIC affinity, so a value like "09:30" is not a
     * well-formed number and stays text, while "930" would be stored as the integer 930.
     */
    private static final String COURSE_CREATE = "create table "
            + TABLE_COURSE
            + "(" + COLUMN_courseID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_COURSEDESCRIPTION + " text, " +
            eventSQLiteHelper.COLUMN_COURSE_DATE + " date, " +
            eventSQLiteHelper.COLUMN_LOCATION + " text, " +
            eventSQLiteHelper.COLUMN_FKCATEGORY + " char(30), " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_FAVORITE + " char(1), " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text, " +
            eventSQLiteHelper.COLUMN_COURSE_PRESIDENT + " text, " +
            eventSQLiteHelper.COLUMN_COURSE_PDF + " text, " +
            eventSQLiteHelper.COLUMN_COURSE_SPEAKERS + " text, " +
            eventSQLiteHelper.COLUMN_TIME_END + " time, " +
            eventSQLiteHelper.COLUMN_TIME_START + " time " +
            "); ";

    /**
     * Keyed only by the favorited item's ID, so marking the same item twice violates the primary
     * key rather than adding a second row.
     */
    private static final String FAVORITE_CREATE = "create table "
            + TABLE_FAVORITE
            + "(ID char(30) primary key, " +
            COLUMN_FKEVENTID + " text " +
            "); ";


    /**
     * The integer autoincrement key is a surrogate: callers insert just the two foreign keys and
     * SQLite assigns IDs that are not reused after deletes, keeping their counters in its
     * sqlite_sequence table. No unique constraint covers the pair, so the same course and speaker
     * can be linked more than once.
     */
    private static final String RCOURSESPEAKER_CREATE = "create table " +
            TABLE_RCOURSESPEAKER +
            "(ID integer primary key autoincrement, " +
            COLUMN_FKCOURSE + " char(30), " +
            eventSQLiteHelper.COLUMN_FKSPEAKER + " char(30) " +
            "); ";

    /**
     * Same shape as RCourseSpeaker, pairing a course key with a location key.
     */
    private static final String RCOURSELOCATION_CREATE = "create table " +
            TABLE_RCOURSELOCATION +
            "(ID integer primary key autoincrement, " +
            COLUMN_FKCOURSE + " char(30), " +
            eventSQLiteHelper.COLUMN_FKLOCATION + " char(30) " +
            "); ";

    /**
     * Same shape as RCourseSpeaker, pairing a course key with a category key.
     */
    private static final String RCOURSECATEGORY_CREATE = "create table " +
            TABLE_RCOURSECATEGORY +
            "(ID integer primary key autoincrement, " +
            COLUMN_FKCOURSE + " char(30), " +
            eventSQLiteHelper.COLUMN_FKCATEGORY + " char(30) " +
            "); ";


    /**
     * selected is char(1), so the stored flag is a one-character string rather than a SQLite
     * integer.
     */
    private static final String CATEGORY_CREATE = "create table " +
            TABLE_CATEGORY +
            "(" + COLUMN_CATEGORYID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            COLUMN_NAME + " text , " +
            COLUMN_COLOR + " text , " +
            COLUMN_SELECTED + " char(1) " +
            ");" ;


    /**
     * data_pubblicazione is declared date, which gives NUMERIC affinity; ISO-style date strings
     * are not numbers and stay text, so they sort correctly only if every row uses the same
     * zero-padded format.
     */
    private static final String PRESSRELEASE_CREATE = "create table "
            + TABLE_PRESSRELEASE
            + "(" + COLUMN_PRESSRELEASEID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_CONTENT + " text, " +
            eventSQLiteHelper.COLUMN_DATA_PUBBLICAZIONE + " date, " +
            eventSQLiteHelper.COLUMN_FEATURED + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text, " +
            eventSQLiteHelper.COLUMN_TITLE + " text " +
            "); ";

    /**
     * Name and surname are separate columns, so a display name must be assembled from both.
     */
    private static final String SPEAKER_CREATE = "create table "
            + TABLE_SPEAKER
            + "(" + COLUMN_SPEAKERID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            COLUMN_BIO + " text, " +
            COLUMN_CONTACTS + " text, " +
            COLUMN_LINKEDIN + " text, " +
            COLUMN_TWITTER + " text, " +
            COLUMN_NAME + " text, " +
            COLUMN_PHOTOSMALL + " text, " +
            COLUMN_PHOTOBIG + " text, " +
            COLUMN_PHOTOSQUARE + " text, " +
            COLUMN_BANNERBIG + " text, " +
            COLUMN_BANNERIPHONE + " text, " +
            COLUMN_SURNAME + " text, " +
            COLUMN_TITLE + " text " +
            "); ";

    /**
     * latitude and longitude are float, giving REAL affinity so coordinates compare numerically;
     * category is integer here, unlike the text category keys on Course.
     */
    private static final String VENUE_CREATE = "create table "
            + TABLE_VENUE
            + "(" + COLUMN_VENUEID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_ADDRESS + " text, " +
            eventSQLiteHelper.COLUMN_CATEGORY + " integer , " +
            eventSQLiteHelper.COLUMN_EMAIL + " text, " +
            eventSQLiteHelper.COLUMN_LATITUDE + " float, " +
            eventSQLiteHelper.COLUMN_LONGITUDE + " float, " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_PHONE + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text " +
            "  ); ";

    /**
     * poster_number is text, so ORDER BY on it is lexicographic: "10" sorts before "9" unless the
     * query casts it to an integer.
     */
    private static final String POSTERS_CREATE = "create table "
            + TABLE_POSTERS
            + "(" + COLUMN_POSTER_ID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_NUMBER + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_TITLE + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_SPEAKERS + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_AUTHORS + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_CITY + " text, " +
            eventSQLiteHelper.COLUMN_POSTER_DOCUMENT + " text " +
            "  ); ";

    /**
     * level is integer, so ordering sponsors by level is numeric, unlike most other count-like
     * columns in this schema.
     */
    private static final String SPONSOR_CREATE = "create table "
            + TABLE_SPONSORS
            + "(" + COLUMN_SPONSOR_ID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_NAME + " text, " +
            eventSQLiteHelper.COLUMN_SPONSOR_LEVEL + " integer , " +
            eventSQLiteHelper.COLUMN_SPONSOR_LABEL + " text , " +
            eventSQLiteHelper.COLUMN_SPONSOR_WEBSITE + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSMALL + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOBIG + " text, " +
            eventSQLiteHelper.COLUMN_PHOTOSQUARE + " text " +
            "  ); ";

    /**
     * Every poll column beyond the key, including total_votes, active and voted, has TEXT
     * affinity, so numbers and flags come back as strings and any numeric comparison or sort needs
     * a cast in the query.
     */
    private static final String POLLS_CREATE = "create table "
            + TABLE_POLLS
            + "(" + COLUMN_POLL_ID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_POLL_TITLE + " text, " +
            eventSQLiteHelper.COLUMN_POLL_QUESTION + " text , " +
            eventSQLiteHelper.COLUMN_POLL_START + " text , " +
            eventSQLiteHelper.COLUMN_POLL_END + " text , " +
            eventSQLiteHelper.COLUMN_POLL_TOTAL + " text , " +
            eventSQLiteHelper.COLUMN_POLL_REPLIES + " text , " +
            eventSQLiteHelper.COLUMN_POLL_ACTIVE + " text , " +
            eventSQLiteHelper.COLUMN_POLL_VOTED + " text " +
            "  ); ";

    /**
     * votes is text like the poll counters, so summing replies in SQL needs a cast or relies on
     * SQLite converting the strings.
     */
    private static final String REPLIES_CREATE = "create table "
            + TABLE_REPLIES
            + "(" + COLUMN_REPLY_ID + " char(30) primary key , " +
            COLUMN_FKEVENTID + " text, " +
            eventSQLiteHelper.COLUMN_REPLY_CONTENT + " text, " +
            eventSQLiteHelper.COLUMN_REPLY_VOTES + " text , " +
            eventSQLiteHelper.COLUMN_REPLY_STATS + " text " +
            "); ";


    /**
     * No primary key is declared, so rows are told apart only by SQLite's hidden rowid and the
     * same pair can be stored twice.
     */
    private static final String MODERATORS_X_COURSE_CREATE = "CREATE TABLE "
            + TABLE_MODERATORS_X_COURSE
            + " (" + MODERATORS_X_COURSE_SPEAKER_ID +" char(30), "
            + MODERATORS_X_COURSE_COURSE_ID +" char(30) "
            + "); ";

    /**
     * Same shape as moderators_x_course: a speaker key and a course key, with no key or uniqueness
     * of its own.
     */
    private static final String COURSES_X_SPEAKER_CREATE = "CREATE TABLE "
            + TABLE_COURSES_X_SPEAKER
            + " (" + COURSES_X_SPEAKER_SPEAKER_ID +" char(30), "
            + COURSES_X_SPEAKER_COURSE_ID +" char(30) "
            + "); ";

    /**
     * An integer primary key becomes an alias for the rowid, so an insert without an id gets the
     * next free integer; info_order is integer so ordering entries by it is numeric.
     */
    private static final String INFOS_CREATE = "CREATE TABLE "
            + TABLE_INFOS
            + " (" + INFOS_ID +" integer primary key, "
            + COLUMN_FKEVENTID +" text, "
            + INFOS_title +" text, "
            + INFOS_info_type +" integer, "
            + INFOS_order +" integer, "
            + INFOS_content +" text "
            + "); ";

    /**
     * info_id is declared integer to match infos.id, but no foreign key ties them, so content rows
     * can outlive or precede their info entry.
     */
    private static final String INFO_X_CONTENT_CREATE = "CREATE TABLE "
            + TABLE_INFO_X_CONTENT
            + " (" + INFO_X_CONTENT_info_id +" integer, "
            + INFO_X_CONTENT_label +" text, "
            + INFO_X_CONTENT_image_url +" text, "
            + INFO_X_CONTENT_content +" text "
            + "); ";




    /**
     * The file name is fixed when the helper is built, so helpers created under different values
     * of the withLang resource open separate files; the null factory selects SQLite's default
     * cursors.
     */
    public eventSQLiteHelper(Context context) {
        // One database file per language
        super(context, String.format(DATABASE_NAME, context.getString(R.string.withLang)), null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction on a new file, so if any statement throws,
     * the whole schema is rolled back and the file is left without the version set. No foreign
     * keys are declared, so the order of the statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement is a plain CREATE TABLE without IF NOT EXISTS, so it fails if the table
        // is already present; onUpgrade relies on its drops running first.
        db.execSQL(DATABASE_CREATE);
        db.execSQL(EXHIBITORS_CREATE);
        db.execSQL(LOCATION_CREATE);
        db.execSQL(COURSE_CREATE);
        db.execSQL(RCOURSECATEGORY_CREATE);
        db.execSQL(RCOURSESPEAKER_CREATE);
        db.execSQL(RCOURSELOCATION_CREATE);
        db.execSQL(CATEGORY_CREATE);
        db.execSQL(PRESSRELEASE_CREATE);
        db.execSQL(SPEAKER_CREATE);
        db.execSQL(FAVORITE_CREATE);
        db.execSQL(VENUE_CREATE);
        db.execSQL(POSTERS_CREATE);
        db.execSQL(SPONSOR_CREATE);
        db.execSQL(POLLS_CREATE);
        db.execSQL(REPLIES_CREATE);
        db.execSQL(MODERATORS_X_COURSE_CREATE);
        db.execSQL(COURSES_X_SPEAKER_CREATE);
        db.execSQL(INFOS_CREATE);
        db.execSQL(INFO_X_CONTENT_CREATE);
    }

    /**
     * Runs when the file's stored version is below DATABASE_VERSION, for example from 3 to 4. Any
     * table added to onCreate must also be added to the drop list below, otherwise its CREATE
     * TABLE fails on an upgraded file where it already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged at warning level under the class name, since every cached row is about to be
        // removed.
        Log.w(eventSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RCOURSESPEAKER);
        // IF EXISTS makes this drop a no-op on any file where REventLocation is absent, which
        // includes every file onCreate builds.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REVENTLOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RCOURSELOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RCOURSECATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXHIBITOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESSRELEASE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEAKER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VENUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPONSORS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POLLS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPLIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODERATORS_X_COURSE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSES_X_SPEAKER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO_X_CONTENT);
        // Must follow all the drops: it rebuilds the current schema on the now empty file, leaving
        // every table without rows.
        onCreate(db);
    }

}
