/*
 * Lists the people linked to one session, keeping a database and its cursor open from onCreate
 * until onDestroy, and reports a tapped row's ID column to the host activity through Callbacks.
 * Subclasses change who is listed by overriding getCursor, while creation, clicks and cleanup stay
 * the same.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import re.touchwa.wuwhs.adapter.SpeakersListAdapter;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;

/**
 * The speakers of the session given as "id", in the Speakers tab's rows.
 */
public class SessionSpeakersListFragment extends ListFragment {

    SpeakersDataSource db;
    Cursor cursor;

    /**
     * Starts as the do-nothing sCallbacks and returns to it on detach, so a click while no host is
     * attached is ignored instead of reaching a stale activity.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String speakerId) {
        }
    };

    public interface Callbacks {
        void onItemSelected(String speakerId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cursor stays open with its database while the list shows it.
        db = new SpeakersDataSource(getActivity());
        db.open();
        // Requires an "id" argument; getCursor is the hook that subclasses override, and it is
        // called here with the database still open.
        cursor = getCursor(db, getArguments().getString("id"));
        setListAdapter(new SpeakersListAdapter(getActivity(), cursor));
    }

    /**
     * The people to list; the moderators and presidents lists override it.
     */
    protected Cursor getCursor(SpeakersDataSource db, String courseId) {
        return db.getCursorSpeakersForCourse(courseId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // List positions and cursor rows match one to one, so moving to the clicked position
        // selects that row's ID.
        cursor.moveToPosition(position);
        mCallbacks.onItemSelected(cursor.getString(cursor.getColumnIndex("ID")));
    }
}
