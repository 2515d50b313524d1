/*
 * Loads every exhibitor from ExhibitorsDataSource once in onCreate and wraps the list in
 * ExhibitorsListAdapter. Two pieces of state, the typed text and the chosen field index, are
 * combined by applyFilter whenever either changes. The search view's text listener sets the first,
 * and the "Search in" submenu sets the second. A tap reports the exhibitor id of the row at that
 * position to the host activity, which must implement Callbacks.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.adapter.ExhibitorsListAdapter;
import re.touchwa.wuwhs.datasource.ExhibitorsDataSource;
import re.touchwa.wuwhs.model.Exhibitor;

/**
 * The event's exhibitors by name. The search in the bar filters them in the field chosen under
 * "Search in" (name or stand by default) through the adapter's "text@@field" filter.
 */
public class ExhibitorsListFragment extends ListFragment {

    /**
     * Marks the field items so that onOptionsItemSelected can tell them apart from the other menu
     * items.
     */
    private static final int FIELDS_GROUP = 1;
    /**
     * Labels of the search fields; the first stands for the empty field (name or stand).
     */
    private static final int[] FIELDS = {R.string.EXHIBITOR_nameOrStand, R.string.EXHIBITOR_name,
            R.string.EXHIBITOR_stand, R.string.EXHIBITOR_sector, R.string.EXHIBITOR_country};

    ExhibitorsListAdapter adapter;
    List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
    /**
     * Last text from the search view; empty until the user types.
     */
    String searchText = "";
    /**
     * Index into FIELDS, and also the menu item id of the checked field; 0 means name or stand.
     */
    int searchField = 0;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    private Callbacks mCallbacks = sCallbacks;

    public interface Callbacks {
        void onItemSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepareData();
        adapter = new ExhibitorsListAdapter(getActivity(), exhibitors);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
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

    private void onPrepareData() {
        ExhibitorsDataSource db = new ExhibitorsDataSource(getActivity());
        db.open();
        Cursor c = db.getCursorListViewExhibitor();
        while (c.moveToNext()) {
            Exhibitor exhibitor = new Exhibitor();
            // Columns are looked up by name, so their order in the query does not matter.
            exhibitor.setExhibitorID(c.getString(c.getColumnIndex("ID")));
            exhibitor.setName(c.getString(c.getColumnIndex("name")));
            exhibitor.setStand(c.getString(c.getColumnIndex("stand")));
            exhibitor.setPhotosquare(c.getString(c.getColumnIndex("photosquare")));
            exhibitor.setSector(c.getString(c.getColumnIndex("sector")));
            exhibitor.setCountry(c.getString(c.getColumnIndex("country")));
            exhibitors.add(exhibitor);
        }
        c.close();
        db.close();
    }

    private void applyFilter() {
        // Index 0 sends an empty field; any other index sends the label text itself. Typing "A12"
        // with index 2 checked sends "A12@@" followed by the stand label, while the default sends
        // just "A12@@".
        String field = searchField == 0 ? "" : getString(FIELDS[searchField]);
        adapter.getFilter().filter(searchText + "@@" + field);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        SearchView search = (SearchView) menu.findItem(R.id.searchButton).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the search view's default handling; filtering
                // has already run on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchText = s;
                applyFilter();
                return true;
            }
        });

        SubMenu fields = menu.addSubMenu(R.string.EXHIBITOR_searchIn);
        for (int i = 0; i < FIELDS.length; i++) {
            // Item id and order are both the FIELDS index, which onOptionsItemSelected reads back.
            // The current field is checked again each time the menu is built.
            fields.add(FIELDS_GROUP, i, i, FIELDS[i]).setChecked(i == searchField);
        }
        // Exclusive checking makes the fields act as radio buttons, with one checked at a time.
        fields.setGroupCheckable(FIELDS_GROUP, true, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == FIELDS_GROUP) {
            // The item id is the FIELDS index assigned when the submenu was built.
            searchField = item.getItemId();
            item.setChecked(true);
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The id comes from the adapter's item at the tapped position, which is the row the list
        // shows there.
        mCallbacks.onItemSelected(adapter.getItem(position).getExhibitorID());
    }
}
