package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import re.touchwa.wuwhs.activity.SessionsActivity;
import re.touchwa.wuwhs.adapter.SessionsListAdapter;
import re.touchwa.wuwhs.datasource.CoursesDataSource;
import re.touchwa.wuwhs.model.Course;

/**
 * The sessions of the day given as SESSION_DATE (seconds), under the filters of SessionsActivity.
 * Reloaded on every resume, so a favourite changed in the detail shows on return.
 */
public class SessionsListFragment extends ListFragment {

    List<Course> courses;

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
    public void onResume() {
        super.onResume();
        boolean favorites = getActivity() instanceof SessionsActivity
                && ((SessionsActivity) getActivity()).isShowFavorites();
        CoursesDataSource db = new CoursesDataSource(getActivity());
        db.open();
        courses = db.getCoursesForDay(getArguments().getString("SESSION_DATE"), favorites);
        db.close();
        // A new adapter each time, because SessionsListAdapter never resets its header positions.
        setListAdapter(new SessionsListAdapter(getActivity(), courses));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        mCallbacks.onItemSelected(courses.get(position).getCourseID());
    }
}
