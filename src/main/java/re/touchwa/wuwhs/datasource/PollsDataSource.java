/*
 * Keeps the event's polls and their replies in two tables and reads them back as lists of maps
 * from column name to text. open() must run first. Every full write builds its row with pollValues
 * or replyValues, which add FKEventID, and then calls insert(), which looks up the ID and inserts,
 * updates or does nothing. A poll reaches its replies only through the replies_id string, which
 * getReplies splits and looks up one id at a time. updatePollDetails and updateReplyDetails only
 * change counters on rows that already exist.
 */
package re.touchwa.wuwhs.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.util.eventSQLiteHelper;

/**
 * Data access for the Polls and Replies tables. A poll names its replies in replies_id, joined
 * with "@". Reads give each row as a map from column name to text.
 */
public class PollsDataSource {

    private SQLiteDatabase database;
    private eventSQLiteHelper dbHelper;
    private Context mContext;

    public PollsDataSource(Context context) {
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
     * active and voted are not put here, so a row inserted from these values gets the table's
     * defaults for them.
     */
    private ContentValues pollValues(String pollID, String title, String question, String start, String end, String total, String repliesID) {
        ContentValues values = new ContentValues();
        values.put("ID", pollID);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("title", title);
        values.put("question", question);
        values.put("poll_start", start);
        values.put("poll_end", end);
        values.put("total_votes", total);
        values.put("replies_id", repliesID);
        return values;
    }

    /**
     * Replies get FKEventID as well, but no read in this class filters Replies by it.
     */
    private ContentValues replyValues(String replyID, String content, String votes, String statistic) {
        ContentValues values = new ContentValues();
        values.put("ID", replyID);
        values.put("FKEventID", mContext.getResources().getString(R.string.eventId));
        values.put("content", content);
        values.put("votes", votes);
        values.put("statistic", statistic);
        return values;
    }

    /** Insert only: an existing ID is left unchanged. */
    public void insertPoll(String pollID, String title, String question, String start, String end, String total, String repliesID) {
        insert("Polls", pollID, pollValues(pollID, title, question, start, end, total, repliesID), false);
    }

    /** Upsert; active and voted stay as they are. */
    public void updatePoll(String pollID, String title, String question, String start, String end, String total, String repliesID) {
        insert("Polls", pollID, pollValues(pollID, title, question, start, end, total, repliesID), true);
    }

    public void insertReply(String replyID, String content, String votes, String statistic) {
        insert("Replies", replyID, replyValues(replyID, content, votes, statistic), false);
    }

    public void updateReply(String replyID, String content, String votes, String statistic) {
        insert("Replies", replyID, replyValues(replyID, content, votes, statistic), true);
    }

    /**
     * A count of 0 inserts the row. A higher count updates it when update is true and leaves it
     * alone otherwise. The lookup ignores FKEventID, so a row with this ID from any event counts
     * as existing.
     */
    private void insert(String table, String id, ContentValues values, boolean update) {
        Cursor cursor = database.query(table, null, "ID = ?", new String[]{id}, null, null, null);
        if (cursor.getCount() == 0)
            database.insert(table, null, values);
        else if (update)
            database.update(table, values, "ID = ?", new String[]{id});
        // Closed only after the write, since the decision above came from its count.
        cursor.close();
    }

    /**
     * Errors are swallowed, and a missing ID deletes nothing. The replies stay.
     */
    public void deletePoll(String pollID) {
        try {
            database.delete("Polls", "ID = ?", new String[]{pollID});
        } catch (Exception e) {
        }
    }

    /** The event's polls, by start. */
    public List<Map<String, String>> getPolls() {
        // CAST orders numeric start values by size, so 9 sorts before 10. Text that does not begin
        // with a number casts to 0 and sorts first.
        return rows(database.query("Polls", null, "FKEventID = ?",
                new String[]{mContext.getResources().getString(R.string.eventId)}, null, null, "CAST(poll_start AS INTEGER)"));
    }

    /** Null when no poll has the ID. */
    public Map<String, String> getPollById(String pollID) {
        // rows() has already closed the cursor. If several rows share the ID, the first one is
        // returned.
        List<Map<String, String>> rows = rows(database.query("Polls", null, "ID = ?", new String[]{pollID}, null, null, null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The replies of a poll row, in the order of its replies_id. */
    public List<Map<String, String>> getReplies(Map<String, String> poll) {
        List<Map<String, String>> replies = new ArrayList<Map<String, String>>();
        // A missing or empty replies_id returns an empty list without querying Replies.
        if (poll.get("replies_id") == null || poll.get("replies_id").isEmpty())
            return replies;
        // Each id is queried on its own, so the result keeps replies_id order. For "4@9@12" this
        // runs three queries and returns replies 4, 9 and 12 in that order. An unknown id adds
        // nothing, and a repeated id adds its row twice. split drops trailing empty strings, so a
        // final "@" adds no query.
        for (String replyID : poll.get("replies_id").split("@"))
            replies.addAll(rows(database.query("Replies", null, "ID = ?", new String[]{replyID}, null, null, null)));
        return replies;
    }

    /** Stores what the server says of a poll; a null voted leaves the stored one. */
    public void updatePollDetails(String pollID, String active, String total, String voted) {
        // active and total_votes are always written, even when null. Only voted is optional.
        ContentValues values = new ContentValues();
        values.put("active", active);
        values.put("total_votes", total);
        if (voted != null)
            values.put("voted", voted);
        // Update only: an unknown pollID changes nothing and inserts nothing.
        database.update("Polls", values, "ID = ?", new String[]{pollID});
    }

    public void updateReplyDetails(String replyID, String votes, String statistic) {
        ContentValues values = new ContentValues();
        values.put("votes", votes);
        values.put("statistic", statistic);
        // As with polls, an unknown replyID changes nothing.
        database.update("Replies", values, "ID = ?", new String[]{replyID});
    }

    /**
     * Every column is read with getString, so numbers come back as text and SQL NULL as a null
     * value. The cursor is closed here and must not be used after this call.
     */
    private static List<Map<String, String>> rows(Cursor cursor) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row.put(cursor.getColumnName(i), cursor.getString(i));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
