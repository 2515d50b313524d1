/*
 * Shows speakers from a cursor filtered by a search text that lives in Globals. onCreate queries
 * with the kept text, the SearchView in the options menu rewrites the text on every keystroke and
 * swaps in a new cursor, and a tap sends the row's ID column to the host through Callbacks. The
 * adapter is built before the view exists and is attached in onViewCreated.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.adapter.SpeakersListAdapter;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;
import re.touchwa.wuwhs.util.Globals;

/**
 * The event's speakers by surname, narrowed by the search in the bar. The search text is kept in
 * Globals, so the tab opened again shows the same search.
 */
public class SpeakersListFragment extends ListFragment {

    SpeakersListAdapter adapter;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    /**
     * Defaults to the do-nothing sCallbacks and goes back to it on detach, so late clicks are
     * dropped.
     */
    private Callbacks mCallbacks = sCallbacks;

    public interface Callbacks {
        void onItemSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SpeakersListAdapter(getActivity(), loadSpeakers(Globals.getInstance().getSpeakerSearch()));
        // Needed for onCreateOptionsMenu to be called, which is where the search field is set up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
        // A divider height of zero removes the lines between rows.
        getListView().setDividerHeight(0);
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
    public void onDestroy() {
        super.onDestroy();
        // Replacing the cursor with null lets go of the speakers cursor that the adapter holds.
        adapter.changeCursor(null);
    }

    private Cursor loadSpeakers(CharSequence filter) {
        SpeakersDataSource db = new SpeakersDataSource(getActivity());
        db.open();
        // The filter is passed straight to the data source and may be null when Globals holds no
        // search yet.
        Cursor cursor = db.getCursorListViewSpeakers(filter);
        db.close();
        return cursor;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        SearchView search = (SearchView) menu.findItem(R.id.searchButton).getActionView();
        // The kept search is shown again before the listener is set; the list already applies it.
        CharSequence kept = Globals.getInstance().getSpeakerSearch();
        if (kept != null && kept.length() > 0) {
            search.setIconified(false);
            search.setQuery(kept, false);
        }
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves a submit to the SearchView's default handling, since the
                // list already follows each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change, including clearing the field to an empty string, is stored first
                // so a reopened tab restores it; the list is then requeried with that text.
                Globals.getInstance().setSpeakerSearch(s);
                adapter.changeCursor(loadSpeakers(s));
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The adapter's item at a position is its cursor moved to that row, so the ID column is
        // read from there.
        Cursor cursor = (Cursor) adapter.getItem(position);
        mCallbacks.onItemSelected(cursor.getString(cursor.getColumnIndex("ID")));
    }
}
