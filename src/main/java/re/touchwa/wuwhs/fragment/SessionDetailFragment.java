/*
 * Reads one session by its "id" argument in onCreate and, when it is found, fills the detail
 * layout in bindView. The favourite button flips the session's "S"/"N" flag, both in memory and in
 * CoursesDataSource, then relabels itself from the new value. The speakers, moderators and
 * presidents buttons appear only when SpeakersDataSource returns rows for the session, and each
 * opens its own activity with the session id. The map button opens CourseLocationDialog with the
 * session. The PDF button downloads the session's PDF into a cache file and opens it in
 * PDFViewerDialog.
 */
package re.touchwa.wuwhs.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.SessionModeratorsActivity;
import re.touchwa.wuwhs.activity.SessionPresidentsActivity;
import re.touchwa.wuwhs.activity.SessionSpeakersActivity;
import re.touchwa.wuwhs.datasource.CoursesDataSource;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;
import re.touchwa.wuwhs.dialog.CourseLocationDialog;
import re.touchwa.wuwhs.dialog.PDFViewerDialog;
import re.touchwa.wuwhs.model.Course;
import re.touchwa.wuwhs.util.Utils;

/**
 * One session read by its "id" argument: name, day, hours, location, category, description, a
 * favourite toggle and, only when the session has them, its people lists, location picture and
 * PDF. The people lists open their own activities in both pane modes.
 */
public class SessionDetailFragment extends TWRFragment {

    /**
     * Key for the session id, used both as this fragment's argument and as the extra given to the
     * people activities.
     */
    public static final String ID = "id";

    Course course;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base context serves the data sources, the cache directory and the downloads, here
        // and in the click listeners.
        mContext = getActivity().getBaseContext();
        CoursesDataSource db = new CoursesDataSource(mContext);
        db.open();
        course = db.getCourseById(getArguments().getString(ID));
        db.close();
        // CourseLocationDialog displays through ImageLoader without initialising it.
        setImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_detail, container, false);
        // An unknown id leaves the layout unfilled.
        if (course != null) {
            bindView(view);
        }
        return view;
    }

    private void bindView(View view) {
        ((TextView) view.findViewById(R.id.sessionName)).setText(course.getName());
        ((TextView) view.findViewById(R.id.sessionDay)).setText(Utils.fromDateToString(
                Utils.fromTimestampToDate(Long.parseLong(course.getCourse_date()) * 1000L), "EEEE d MMMM"));
        ((TextView) view.findViewById(R.id.sessionHours)).setText(course.getTime_start() + " - " + course.getTime_end());
        ((TextView) view.findViewById(R.id.sessionLocation)).setText(course.getLocationname());
        ((TextView) view.findViewById(R.id.sessionCategory)).setText(course.getCategoryname());
        ((TextView) view.findViewById(R.id.sessionDescription)).setText(course.getDescription());

        final Button favorite = (Button) view.findViewById(R.id.sessionFavorite);
        // The label shows the action a tap will take: remove when the session is a favourite, add
        // otherwise.
        favorite.setText(isFavorite() ? R.string.SESSION_remove_favorite : R.string.SESSION_add_favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursesDataSource db = new CoursesDataSource(mContext);
                db.open();
                // Flips the flag: a session stored as "S" becomes "N", and the button then reads
                // add-favourite. Any other value, null included, becomes "S".
                course.setFavorites(isFavorite() ? "N" : "S");
                // Saved at once with the value just set; the label below reads that same in-memory
                // value.
                db.setFavorite(course.getCourseID(), course.getFavorites());
                db.close();
                favorite.setText(isFavorite() ? R.string.SESSION_remove_favorite : R.string.SESSION_add_favorite);
            }
        });

        // One data source serves all three queries and is closed only after bindPeople has counted
        // and closed each cursor.
        SpeakersDataSource speakers = new SpeakersDataSource(mContext);
        speakers.open();
        bindPeople(view, R.id.sessionSpeakers, speakers.getCursorSpeakersForCourse(course.getCourseID()), SessionSpeakersActivity.class);
        bindPeople(view, R.id.sessionModerators, speakers.getCursorModeratorsForCourse(course.getCourseID()), SessionModeratorsActivity.class);
        bindPeople(view, R.id.sessionPresidents, speakers.getCursorPresidentsForCourse(course.getCourseID()), SessionPresidentsActivity.class);
        speakers.close();

        // When the inherited twoPane flag is set the large photo is checked, otherwise the small
        // one. Only its presence matters here, since the dialog receives the whole course.
        String photo = twoPane ? course.getPhotobig() : course.getPhotosmall();
        View map = view.findViewById(R.id.sessionMap);
        map.setVisibility(photo == null || photo.isEmpty() ? View.GONE : View.VISIBLE);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseLocationDialog dialog = new CourseLocationDialog();
                dialog.setParentContext(mContext);
                dialog.setParentActivity(getActivity());
                dialog.setParentCourse(course);
                dialog.show(getActivity().getFragmentManager(), "CourseLocation");
            }
        });

        View pdf = view.findViewById(R.id.sessionPdf);
        // Hidden when the session has no PDF address, so the listener below only runs when there
        // is one.
        pdf.setVisibility(course.getPdf_url() == null || course.getPdf_url().isEmpty() ? View.GONE : View.VISIBLE);
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One cache file per session id, such as session_7.pdf for id 7, written over on
                // each tap.
                File file = new File(mContext.getCacheDir(), "session_" + course.getCourseID() + ".pdf");
                // The download runs asynchronously with no progress shown; the dialog opens only
                // from the callback.
                Ion.with(mContext).load(course.getPdf_url()).write(file).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // Nothing opens when the download fails or the screen has gone meanwhile.
                        if (e != null || !isAdded()) return;
                        PDFViewerDialog dialog = new PDFViewerDialog();
                        dialog.setParentContext(mContext);
                        dialog.setParentActivity(getActivity());
                        dialog.setParentCourse(course);
                        dialog.setTitle(course.getName());
                        dialog.setPdfFile(result);
                        dialog.show(getActivity().getFragmentManager(), "CoursePDF");
                    }
                });
            }
        });
    }

    private boolean isFavorite() {
        // Only "S", in either case, counts as favourite; "N", null or any other value does not.
        return "S".equalsIgnoreCase(course.getFavorites());
    }

    /**
     * Shows the button only when the cursor has rows; it opens the list with the session id.
     */
    private void bindPeople(View view, int buttonId, Cursor cursor, final Class activityClass) {
        View button = view.findViewById(buttonId);
        // The cursor is needed only for its count and is closed at once; the listener uses just
        // the session id.
        button.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        cursor.close();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activityClass);
                intent.putExtra(ID, course.getCourseID());
                startActivity(intent);
            }
        });
    }
}
