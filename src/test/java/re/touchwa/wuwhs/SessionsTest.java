/*
 * Robolectric tests of the Sessions tab: the day pager, its favourites and category filters,
 * session detail, the people lists reached from it, and the location and PDF dialogs. A stub
 * server runs for each test, and the event is loaded into the app first. pager() drains the main
 * looper and lays out the ViewPager at a fixed size so that its day pages exist. pages() then
 * collects those pages from the pager fragment's child fragments, and shown() and titles() read
 * sessions and tab titles through adapters rather than views.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.SessionDetailActivity;
import re.touchwa.wuwhs.activity.SessionModeratorsActivity;
import re.touchwa.wuwhs.activity.SessionPresidentsActivity;
import re.touchwa.wuwhs.activity.SessionSpeakersActivity;
import re.touchwa.wuwhs.activity.SessionsActivity;
import re.touchwa.wuwhs.activity.SpeakerDetailActivity;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.fragment.SessionsListFragment;
import re.touchwa.wuwhs.fragment.SessionsPagerFragment;
import re.touchwa.wuwhs.model.Category;

/** The Sessions tab on the example event (stubs/server/event.json) loaded by the app itself. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * SESSION_DATE argument of the first day's page, used as its key in the map pages() returns.
     */
    private static final String DAY1 = "1474761600";
    private StubServer server;
    /**
     * Application context, set in setUp and used to build detail intents and to reload the event.
     */
    private Context app;

    @Before
    public void setUp() {
        server = TestUtil.startServer();
        app = RuntimeEnvironment.getApplication();
        TestUtil.loadEvent(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SessionsActivity open() {
        SessionsActivity a = Robolectric.buildActivity(SessionsActivity.class).setup().get();
        // Laying out the pager here means each test starts with its day pages already created.
        pager(a);
        return a;
    }

    /** The pager, laid out so that its pages exist. */
    private static ViewPager pager(SessionsActivity a) {
        // Pending main-thread work runs before measuring, so layout uses the current fragments and
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.sessionsPager);
        // Fixed 480 by 800 specs make the pager's size independent of the test device's screen.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        return pager;
    }

    /** The day pages by their SESSION_DATE. */
    private static TreeMap<String, SessionsListFragment> pages(SessionsActivity a) {
        // Lays out first so the current pages are among the child fragments; only added
        // SessionsListFragment pages count, and the TreeMap orders them by their date strings.
        pager(a);
        TreeMap<String, SessionsListFragment> pages = new TreeMap<>();
        Fragment pagerFragment = a.getSupportFragmentManager().findFragmentById(R.id.list_container);
        for (Fragment f : pagerFragment.getChildFragmentManager().getFragments())
            if (f instanceof SessionsListFragment && f.isAdded())
                pages.put(f.getArguments().getString("SESSION_DATE"), (SessionsListFragment) f);
        return pages;
    }

    /** The session titles of every page, day after day. */
    private static List<String> shown(SessionsActivity a) {
        List<String> names = new ArrayList<>();
        // Items are read from each page's adapter, so rows need no layout; every item is cast to
        // Course, so the adapter must hold only courses.
        for (SessionsListFragment page : pages(a).values())
            for (int i = 0; i < page.getListAdapter().getCount(); i++)
                names.add(((re.touchwa.wuwhs.model.Course) page.getListAdapter().getItem(i)).getName());
        return names;
    }

    private static List<String> titles(SessionsActivity a) {
        // One title per page, taken from getPageTitle in adapter order.
        PagerAdapter adapter = pager(a).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(adapter.getPageTitle(i).toString());
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView findList(View v) {
        // Depth-first search for the first ListView with at least two items whose item at position
        // 1 is a Category, which picks the category list out of any other list in the tree; it
        // returns null when none is found.
        if (v instanceof ListView && ((ListView) v).getCount() > 1 && ((ListView) v).getItemAtPosition(1) instanceof Category)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * ACTIVE_CLASS is a Class passed as a Serializable extra; the detail test expects it to reach
     * the speaker intents unchanged.
     */
    private SessionDetailActivity detail(String id) {
        Intent intent = new Intent(app, SessionDetailActivity.class).putExtra("id", id)
                .putExtra("ACTIVE_CLASS", SessionsActivity.class);
        return Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
    }

    @Test
    public void pagerHasATabPerDayAndMorningAndAfternoonHeaders() {
        SessionsActivity a = open();
        assertTrue(a.findViewById(R.id.buttonSessions).isActivated());
        // One tab per day of the event, and four sessions over both days in page order.
        assertEquals(Arrays.asList("25 September", "26 September"), titles(a));
        assertEquals(Arrays.asList("Opening lecture", "Burn management", "Diabetic foot", "Skin grafts"), shown(a));

        SessionsListFragment day1 = pages(a).get(DAY1);
        ListAdapter adapter = day1.getListAdapter();
        // Positions 0 and 1 are the first day's first two sessions; both carry a visible time-band
        // header, Morning then Afternoon.
        View morning = adapter.getView(0, null, day1.getListView());
        View afternoon = adapter.getView(1, null, day1.getListView());
        assertEquals("9:00 AM - 10:30 AM", text(morning, R.id.sessionHours));
        assertEquals("Hall A", text(morning, R.id.sessionSubtitle));
        assertEquals("Morning", text(morning, R.id.fasciaOraria));
        assertEquals(View.VISIBLE, morning.findViewById(R.id.fasciaOraria).getVisibility());
        assertEquals("Afternoon", text(afternoon, R.id.fasciaOraria));
        assertEquals(View.VISIBLE, afternoon.findViewById(R.id.fasciaOraria).getVisibility());
        // No session is a favourite yet, so the second row's favourite icon is gone.
        assertEquals(View.GONE, afternoon.findViewById(R.id.iconFavorite).getVisibility());
    }

    @Test
    public void favouritesFilterShowsOnlyFavouritesAlsoAfterAnEventUpdate() throws Exception {
        SessionsActivity a = open();
        // With no favourites, the filter shows a snackbar, added as the content view's last child,
        // and stays off.
        shadowOf(a).clickMenuItem(R.id.favoritesSessions);
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        Snackbar snackbar = (Snackbar) content.getChildAt(content.getChildCount() - 1);
        assertEquals(a.getString(R.string.SESSION_no_favorites), snackbar.getText().toString());
        assertFalse(a.isShowFavorites());

        // Row 1 of day one is session 102, which is made a favourite next from its detail screen.
        shadowOf(pages(a).get(DAY1).getListView()).performItemClick(1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", intent.getStringExtra("id"));
        SessionDetailActivity d = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
        Button favorite = (Button) d.findViewById(R.id.sessionFavorite);
        assertEquals(a.getString(R.string.SESSION_add_favorite), favorite.getText().toString());
        // The button's text flips from add to remove as soon as it is clicked.
        favorite.performClick();
        assertEquals(a.getString(R.string.SESSION_remove_favorite), favorite.getText().toString());

        shadowOf(a).clickMenuItem(R.id.favoritesSessions);
        assertTrue(a.isShowFavorites());
        // With the filter on, days without a favourite drop out, leaving one tab and one session.
        assertEquals(Arrays.asList("25 September"), titles(a));
        assertEquals(Arrays.asList("Burn management"), shown(a));

        File file = TestUtil.eventFile();
        JSONObject event = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Renames the second course in the event file, the favourite one as the next assertion
        // shows, then reloads the event and has the pager fragment prepare its data again.
        event.getJSONArray("courses").getJSONObject(1).put("name", "Burn care");
        Files.write(file.toPath(), event.toString().getBytes(StandardCharsets.UTF_8));
        TestUtil.loadEvent(app);
        ((SessionsPagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.list_container)).onPrepareData(true);
        // The renamed favourite still shows under the filter; clicking the item again turns the
        // filter off and all four sessions return.
        assertEquals(Arrays.asList("Burn care"), shown(a));
        shadowOf(a).clickMenuItem(R.id.favoritesSessions);
        assertEquals(4, shown(a).size());
    }

    @Test
    public void unselectingACategoryHidesItsSessions() {
        SessionsActivity a = open();
        // Opens the category dialog; its list is then found by searching the activity's decor
        // view.
        shadowOf(a).clickMenuItem(R.id.categorySessions);
        ListView list = findList(a.getWindow().getDecorView());
        assertNotNull(list);
        // Position 0 is the dialog's header; the categories follow sorted by name.
        assertEquals("Burns", ((Category) list.getItemAtPosition(1)).getName());
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((CheckedTextView) row.findViewById(R.id.categoryName)).isChecked());

        // Tapping the checked Burns row sets its selected flag to "N", unchecks it and removes its
        // sessions, leaving only the two sessions of other categories.
        list.performItemClick(row, 1, 0);
        assertEquals("N", ((Category) list.getItemAtPosition(1)).getSelected());
        assertFalse(((CheckedTextView) list.getAdapter().getView(1, null, list).findViewById(R.id.categoryName)).isChecked());
        assertEquals(Arrays.asList("Opening lecture", "Diabetic foot"), shown(a));

        // A second tap on the same row selects the category again and restores all four sessions.
        list.performItemClick(row, 1, 0);
        assertEquals(4, shown(a).size());
    }

    @Test
    public void detailOpensSpeakersModeratorsAndPresidentsAndFromThereASpeaker() {
        SessionDetailActivity d = detail("101");
        assertTrue(d.findViewById(R.id.buttonSessions).isActivated());
        View root = d.findViewById(R.id.detail_container);
        assertEquals("Opening lecture", text(root, R.id.sessionName));
        assertEquals("Sunday 25 September", text(root, R.id.sessionDay));
        assertEquals("09:00 - 10:30", text(root, R.id.sessionHours));
        assertEquals("Wound care", text(root, R.id.sessionCategory));

        // Parallel arrays indexed by i: the button, the activity it must start, the names that
        // activity lists, and the id of its first person; they must stay the same length.
        int[] buttons = {R.id.sessionSpeakers, R.id.sessionModerators, R.id.sessionPresidents};
        Class<?>[] activities = {SessionSpeakersActivity.class, SessionModeratorsActivity.class, SessionPresidentsActivity.class};
        String[][] people = {{"Anna Rossi", "John Smith"}, {"Maria Bianchi"}, {"Paul Martin"}};
        String[] firstIds = {"201", "203", "204"};
        for (int i = 0; i < buttons.length; i++) {
            d.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(d).getNextStartedActivity();
            assertEquals(activities[i].getName(), intent.getComponent().getClassName());
            assertEquals("101", intent.getStringExtra("id"));
            @SuppressWarnings("unchecked")
            TWRMainActivity list = Robolectric.buildActivity((Class<TWRMainActivity>) activities[i], intent).setup().get();
            ListView lv = (ListView) list.findViewById(android.R.id.list);
            String[] names = new String[lv.getCount()];
            // Rows are built through the adapter's getView, so the list needs no layout.
            for (int r = 0; r < names.length; r++)
                names[r] = text(lv.getAdapter().getView(r, null, lv), R.id.speakerName);
            assertArrayEquals(people[i], names);
            // Tapping the first person must start SpeakerDetailActivity with that person's id and
            // pass ACTIVE_CLASS on as SessionsActivity.
            shadowOf(lv).performItemClick(0);
            Intent speaker = shadowOf(list).getNextStartedActivity();
            assertEquals(SpeakerDetailActivity.class.getName(), speaker.getComponent().getClassName());
            assertEquals(firstIds[i], speaker.getStringExtra("id"));
            assertEquals(SessionsActivity.class, speaker.getSerializableExtra("ACTIVE_CLASS"));
        }

        // Session 102 has only speakers, so the moderators, presidents, map and PDF buttons are
        // gone.
        SessionDetailActivity plain = detail("102");
        for (int id : new int[] {R.id.sessionModerators, R.id.sessionPresidents, R.id.sessionMap, R.id.sessionPdf})
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.sessionSpeakers).getVisibility());
    }

    @Test
    public void locationAndPdfDialogsOpenWithTheSessionsData() throws Exception {
        final SessionDetailActivity d = detail("101");
        d.findViewById(R.id.sessionMap).performClick();
        // The location dialog is committed asynchronously, so pending transactions run before it
        // is looked up by the "CourseLocation" tag; its toolbar title is the session's subtitle,
        // Hall A.
        d.getFragmentManager().executePendingTransactions();
        DialogFragment location = (DialogFragment) d.getFragmentManager().findFragmentByTag("CourseLocation");
        assertTrue(location.getDialog().isShowing());
        assertEquals("Hall A", ((Toolbar) location.getDialog().findViewById(R.id.twrToolbar)).getTitle());
        assertNotNull(location.getDialog().findViewById(R.id.locationImage));

        d.findViewById(R.id.sessionPdf).performClick();
        // The PDF dialog is added asynchronously, so the test waits for the "CoursePDF" tag, then
        // executes pending transactions so the dialog exists before its toolbar is read.
        TestUtil.idleUntil(() -> d.getFragmentManager().findFragmentByTag("CoursePDF") != null);
        DialogFragment pdf = (DialogFragment) d.getFragmentManager().findFragmentByTag("CoursePDF");
        d.getFragmentManager().executePendingTransactions();
        assertEquals("Opening lecture", ((Toolbar) pdf.getDialog().findViewById(R.id.twrToolbar)).getTitle());
        // The file cached as session_101.pdf must equal the stub server's program.pdf byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/program.pdf").toPath()),
                Files.readAllBytes(new File(d.getCacheDir(), "session_101.pdf").toPath()));
    }
}
