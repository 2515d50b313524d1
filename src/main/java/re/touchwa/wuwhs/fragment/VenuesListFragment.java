/*
 * Reads the venues of one category from VenuesDataSource once, when the fragment is created, and
 * shows each venue's name and address in a SimpleAdapter. A tap passes the tapped venue's ID to
 * the hosting activity through Callbacks. The host is checked on attach. Between detach and the
 * next attach, a listener that does nothing takes its place.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.VenuesDataSource;

/**
 * The venues of the category in the CATEGORY argument, by name.
 */
public class VenuesListFragment extends ListFragment {

    /**
     * Filled in onCreate, before onViewCreated builds the adapter on this same list, so list
     * positions and adapter positions match.
     */
    List<Map<String, String>> venues;

    /**
     * Starts as sCallbacks, so a click before onAttach has a target and does not throw.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onVenueSelected(String id) {
        }
    };

    public interface Callbacks {
        void onVenueSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened only for this one read and closed right after. The fragment must
        // be created with arguments, or getArguments() returns null here.
        VenuesDataSource db = new VenuesDataSource(getActivity());
        db.open();
        venues = db.getVenuesForCategory(getArguments().getString("CATEGORY"));
        db.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new SimpleAdapter(getActivity(), venues, R.layout.list_venue_item,
                new String[]{"name", "address"}, new int[]{R.id.venueName, R.id.venueAddress}));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callbacks fails here, when it attaches, rather than on its first click.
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
        // A row whose map has no "ID" entry passes null.
        mCallbacks.onVenueSelected(venues.get(position).get("ID"));
    }
}
