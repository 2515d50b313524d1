package re.touchwa.wuwhs.fragment;

import android.database.Cursor;

import re.touchwa.wuwhs.datasource.SpeakersDataSource;

/**
 * The moderators of the session given as "id", listed like its speakers.
 */
public class SessionModeratorsListFragment extends SessionSpeakersListFragment {

    public interface Callbacks extends SessionSpeakersListFragment.Callbacks {
    }

    @Override
    protected Cursor getCursor(SpeakersDataSource db, String courseId) {
        return db.getCursorModeratorsForCourse(courseId);
    }
}
