/*
 * Loads the venue categories once in onCreate and lists a display title for each. The titles are
 * built in onViewCreated at matching indexes, so a tap returns the raw category, not its title, to
 * the host through Callbacks.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.VenuesDataSource;

/**
 * The venue categories of the event, each titled by the string VENUES_CATEGORY_<category> (the
 * category itself when there is no such string).
 */
public class VenuesCategoriesListFragment extends ListFragment {

    List<String> categories;

    /**
     * No-op callbacks until onAttach and after onDetach.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onCategoryVenueSelected(String category) {
        }
    };

    public interface Callbacks {
        void onCategoryVenueSelected(String category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VenuesDataSource db = new VenuesDataSource(getActivity());
        db.open();
        categories = db.getCategories();
        db.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built in the same order as categories, which onListItemClick relies on.
        List<String> titles = new ArrayList<String>();
        for (String category : categories) {
            // getIdentifier returns 0 when no such string exists; for a category food it looks up
            // VENUES_CATEGORY_food.
            int id = getResources().getIdentifier("VENUES_CATEGORY_" + category, "string", getActivity().getPackageName());
            titles.add(id != 0 ? getString(id) : category);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_venue_category_item, R.id.venueCategoryTitle, titles));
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
        // Passes the category as stored, so the host gets the database value even when the row
        // shows a resource string.
        mCallbacks.onCategoryVenueSelected(categories.get(position));
    }
}
