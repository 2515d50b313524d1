/*
 * Reads all polls once in onCreate as string maps, binds each map's title and question to a row
 * with SimpleAdapter, and reports the tapped poll's ID value to the host activity through
 * Callbacks.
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
import re.touchwa.wuwhs.datasource.PollsDataSource;

/**
 * The event's polls, by start: title and question.
 */
public class SurveysListFragment extends ListFragment {

    List<Map<String, String>> polls;

    /**
     * A do-nothing default, restored on detach so a click without a host goes nowhere.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onSurveySelected(String id) {
        }
    };

    public interface Callbacks {
        void onSurveySelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PollsDataSource db = new PollsDataSource(getActivity());
        db.open();
        polls = db.getPolls();
        db.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key and view arrays pair by index: title goes to surveyTitle and question goes to
        // surveyQuestion.
        setListAdapter(new SimpleAdapter(getActivity(), polls, R.layout.list_survey_item,
                new String[]{"title", "question"}, new int[]{R.id.surveyTitle, R.id.surveyQuestion}));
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
        // The adapter is built on polls itself, so the clicked position indexes the same map, and
        // its ID value is what the host receives.
        mCallbacks.onSurveySelected(polls.get(position).get("ID"));
    }
}
