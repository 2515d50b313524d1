/*
 * Loads all posters once in onCreate into PostersListAdapter, which both the search field and the
 * list then use. Each change to the search text refilters the adapter. A tap reports the poster id
 * of the shown row to the host activity through Callbacks, and the no-op sCallbacks stands in
 * whenever no activity is attached.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.adapter.PostersListAdapter;
import re.touchwa.wuwhs.datasource.PostersDataSource;
import re.touchwa.wuwhs.model.Poster;

/**
 * The event's posters by number, narrowed by the title search above the list.
 */
public class PostersListFragment extends ListFragment {

    PostersListAdapter adapter;

    /**
     * Starts as the no-op, so a click before attach or after detach reaches no activity.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    public interface Callbacks {
        void onItemSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostersDataSource db = new PostersDataSource(getActivity());
        db.open();
        List<Poster> posters = db.getAllPosters();
        db.close();
        // Built here, before the view, so that the text watcher set up in onCreateView has an
        // adapter to filter.
        adapter = new PostersListAdapter(getActivity(), posters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posters_list, container, false);
        // The adapter matches the lowercased title against the text as given.
        ((EditText) view.findViewById(R.id.posterSearch)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; typing "Heart" filters with "heart".
                adapter.getFilter().filter(s.toString().toLowerCase());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The custom layout must hold a ListView with id android:id/list for setListAdapter and
        // getListView to find it.
        setListAdapter(adapter);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            // Fails early when the host cannot receive selections.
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
        // The id comes from the adapter's item at the tapped position, which is the row the list
        // shows there, filtered or not.
        mCallbacks.onItemSelected(adapter.getItem(position).getPosterID());
    }
}
