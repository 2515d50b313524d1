package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.SessionsActivity;
import re.touchwa.wuwhs.adapter.SessionsPagerAdapter;
import re.touchwa.wuwhs.datasource.CoursesDataSource;

/**
 * One page per day (seconds) that has sessions under the current filters of SessionsActivity.
 */
public class SessionsPagerFragment extends Fragment {

    /**
     * Handed to the adapter once and refilled in place.
     */
    List<Long> days = new ArrayList<Long>();
    SessionsPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessions_pager, container, false);
        onPrepareData(false);
        adapter = new SessionsPagerAdapter(getChildFragmentManager(), getActivity(), days);
        ((ViewPager) view.findViewById(R.id.sessionsPager)).setAdapter(adapter);
        return view;
    }

    /**
     * Reloads the days from the database; with notify the pages are rebuilt too.
     */
    public void onPrepareData(boolean notify) {
        boolean favorites = getActivity() instanceof SessionsActivity
                && ((SessionsActivity) getActivity()).isShowFavorites();
        CoursesDataSource db = new CoursesDataSource(getActivity());
        db.open();
        days.clear();
        days.addAll(db.getCourseDays(favorites));
        db.close();
        if (notify && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
