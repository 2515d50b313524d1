/*
 * Robolectric tests of the speakers tab, the speaker queries and the speaker detail screen. setUp
 * clears the app's static singletons and seeds three speakers and one course, c1, through the data
 * sources. Each test then reads that data back, either through SpeakersDataSource directly or
 * through activities built on it. The list test builds SpeakersActivity twice, destroying the
 * first before the second, to show that the search query outlives an activity instance. The detail
 * tests pass the speaker id, and sometimes the tab class, as intent extras and follow the intents
 * each tap starts.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import re.touchwa.wuwhs.activity.SessionDetailActivity;
import re.touchwa.wuwhs.activity.SpeakerDetailActivity;
import re.touchwa.wuwhs.activity.SpeakersActivity;
import re.touchwa.wuwhs.datasource.CoursesDataSource;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    @Before
    public void setUp() {
        // This must run before any data source is opened, because TestUtil.reset nulls the static
        // fields of the app's singletons so no state or context from an earlier test carries over.
        TestUtil.reset();
        SpeakersDataSource db = new SpeakersDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // The surnames Zeta, Alfa and Mori make surname order (Alfa, Mori, Zeta) differ from both
        // insertion order and first-name order (Anna, Bruno, Carla). Only s1 has a bio, contact,
        // profile link and handle, and the detail tests rely on that.
        db.insertSpeaker("s1", "Wound care pioneer", "anna@uni.org", "www.linkedin.com/in/anna", "annaz",
                "Anna", "Zeta", "Professor", "", "", "", "", "");
        // s2 and s3 leave every optional field empty, so their detail screen must hide those
        // sections.
        db.insertSpeaker("s2", "", "", "", "", "Bruno", "Alfa", "Nurse", "", "", "", "", "");
        db.insertSpeaker("s3", "", "", "", "", "Carla", "Mori", "Surgeon", "", "", "", "", "");
        // Links s1 to c1, which is the one session the detail screen lists for s1; s2 gets none.
        db.setCourseForSpeaker("s1", "c1");
        db.close();
        CoursesDataSource courses = new CoursesDataSource(RuntimeEnvironment.getApplication());
        courses.open();
        // c1 is titled "Opening lecture", the text the session link must show, and
        // sessionPeopleAndSessionLinks expects its presidents to be s2 and s3 (Alfa, Mori).
        courses.insertCourse("c1", "", "1700000000", "", "Opening lecture", "N", "", "", "", "0", "0", "", "s1,s3", "[\"s2\",\"s3\"]");
        courses.insertCourseSpeaker("c1", "s3");
        courses.insertCourseSpeaker("c1", "s1");
        courses.setModeratorForCourse("c1", "s2");
        courses.close();
    }

    /**
     * Drains the cursor from its current position, collecting the surname column, and closes it;
     * an empty cursor yields an empty list.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("surname")));
        c.close();
        return names;
    }

    /**
     * Reads the speakerName text of each child view, so it sees only rows the ListView has laid
     * out; pass the list through list() first or the result is empty.
     */
    private static List<String> rows(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            names.add(((TextView) lv.getChildAt(i).findViewById(R.id.speakerName)).getText().toString());
        return names;
    }

    /**
     * The SearchView is the action view of the search item in the toolbar's menu, not a view in
     * the layout.
     */
    private static SearchView searchView(SpeakersActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.appToolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.searchButton).getActionView();
    }

    /**
     * Robolectric does not lay out views on its own, so measuring (0 is MeasureSpec.UNSPECIFIED)
     * and laying out at 480x2000 makes the ListView create the child views that rows() reads.
     */
    private static ListView list(SpeakersActivity a) {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return lv;
    }

    @Test
    public void listIsSortedBySurnameAndSearchIsKeptWhenTheTabIsOpenedAgain() {
        // setup() drives the activity through create, start and resume, so the list and the
        // toolbar menu exist.
        ActivityController<SpeakersActivity> first = Robolectric.buildActivity(SpeakersActivity.class).setup();
        SpeakersActivity a = first.get();
        assertTrue(a.findViewById(R.id.buttonSpeakers).isActivated());
        // Rows are sorted by surname (Alfa, Mori, Zeta), each shown as first name then surname.
        assertEquals(Arrays.asList("Bruno Alfa", "Carla Mori", "Anna Zeta"), rows(list(a)));

        // Submit is false, so only the text change filters the list; "ANNA" still matches "Anna
        // Zeta", so matching ignores case.
        searchView(a).setQuery("ANNA", false);
        assertEquals(Arrays.asList("Anna Zeta"), rows(list(a)));

        // Position 0 is counted in the filtered list, so the click opens s1, not the first speaker
        // of the full list.
        shadowOf(list(a)).performItemClick(0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("id"));
        // The tab class travels with the intent so the detail screen can mark the speakers button.
        assertEquals(SpeakersActivity.class, detail.getSerializableExtra("ACTIVE_CLASS"));
        // Destroying the first instance before building the next shows that the query is kept
        // outside the activity instance.
        first.pause().stop().destroy();

        SpeakersActivity again = Robolectric.buildActivity(SpeakersActivity.class).setup().get();
        assertEquals(Arrays.asList("Anna Zeta"), rows(list(again)));
        // The search field comes back with the same text, and the list is already filtered before
        // any typing.
        assertEquals("ANNA", searchView(again).getQuery().toString());
        // Clearing the query brings back all three speakers.
        searchView(again).setQuery("", false);
        assertEquals(3, rows(list(again)).size());
    }

    @Test
    public void sessionPeopleAndSessionLinks() {
        SpeakersDataSource db = new SpeakersDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // For c1 the presidents are s2 and s3, in surname order Alfa then Mori; an unknown course
        // gives an empty cursor, not null.
        assertEquals(Arrays.asList("Alfa", "Mori"), names(db.getCursorPresidentsForCourse("c1")));
        assertEquals(Arrays.asList(), names(db.getCursorPresidentsForCourse("none")));
        // The cursor is taken while the database is open; s1 is linked only to c1, so it holds one
        // row.
        Cursor sessions = db.getCursorCoursesForSpeaker("s1");
        db.close();
        // Readable after close.
        assertEquals(1, sessions.getCount());
        sessions.moveToFirst();
        // The course id column is named "ID", in capitals, unlike "surname".
        assertEquals("c1", sessions.getString(sessions.getColumnIndex("ID")));
        sessions.close();
    }

    @Test
    public void detailShowsSpeakerAndSessionsAndOpensLinkedIn() {
        // ACTIVE_CLASS names the tab whose bottom button the detail screen marks;
        // speakerWithoutProfilesOrSessionsHidesThem leaves it out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakerDetailActivity.class)
                .putExtra("id", "s1").putExtra("ACTIVE_CLASS", SpeakersActivity.class);
        ActivityController<SpeakerDetailActivity> c = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup();
        SpeakerDetailActivity a = c.get();
        // The action bar title joins the first name and the surname.
        assertEquals("Anna Zeta", a.getSupportActionBar().getTitle());
        assertTrue(a.findViewById(R.id.buttonSpeakers).isActivated());
        assertEquals("Professor", ((TextView) a.findViewById(R.id.speakerTitle)).getText().toString());
        assertEquals("Wound care pioneer", ((TextView) a.findViewById(R.id.speakerBio)).getText().toString());
        assertEquals("anna@uni.org", ((TextView) a.findViewById(R.id.speakerContacts)).getText().toString());
        // s1's handle is non-empty, so its view is shown; s2, with every optional field empty, has
        // it hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.speakerTwitter).getVisibility());

        ViewGroup sessions = (ViewGroup) a.findViewById(R.id.speakerSessionsGroup);
        // There is one child because s1 is linked to c1 only.
        assertEquals(1, sessions.getChildCount());
        TextView session = (TextView) sessions.getChildAt(0);
        assertEquals("Opening lecture", session.getText().toString());
        session.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id"));
        // The session link passes on the same tab class it received.
        assertEquals(SpeakersActivity.class, next.getSerializableExtra("ACTIVE_CLASS"));

        a.findViewById(R.id.speakerLinkedin).performClick();
        // The dialog is added in a fragment transaction, so without executing pending transactions
        // the tag lookup would return null.
        a.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("LinkedIn");
        assertNotNull(dialog);
        WebView web = (WebView) dialog.getDialog().findViewById(R.id.webView);
        assertEquals("https://www.linkedin.com/in/anna", shadowOf(web).getLastLoadedUrl());

        // Rotated, the profile comes back under the speaker's name.
        dialog = (DialogFragment) c.recreate().get().getFragmentManager().findFragmentByTag("LinkedIn");
        // The lookup runs on the recreated activity's fragment manager, and the name shows in the
        // dialog's own toolbar, not the activity's.
        assertEquals("Anna Zeta", ((Toolbar) dialog.getDialog().findViewById(R.id.twrToolbar)).getTitle());
    }

    @Test
    public void speakerWithoutProfilesOrSessionsHidesThem() {
        // There is no ACTIVE_CLASS extra here, so no bottom-bar button may be marked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakerDetailActivity.class).putExtra("id", "s2");
        SpeakerDetailActivity a = Robolectric.buildActivity(SpeakerDetailActivity.class, intent).setup().get();
        assertEquals("Bruno Alfa", ((TextView) a.findViewById(R.id.speakerName)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.speakerLinkedin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.speakerTwitter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.speakerBio).getVisibility());
        // s2 has no linked course, so the whole sessions group is hidden rather than left empty.
        assertEquals(View.GONE, a.findViewById(R.id.speakerSessionsGroup).getVisibility());
        assertFalse(a.findViewById(R.id.buttonSpeakers).isActivated());
    }
}
