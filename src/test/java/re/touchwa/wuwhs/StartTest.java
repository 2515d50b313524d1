/*
 * Robolectric tests of the launcher's event download and of the bottom bar, each run against a
 * server that serves a fresh temporary copy of the example event. start() builds SplashActivity,
 * idles the main looper until it finishes, then builds the EventUpActivity it started. The stored
 * result is checked through EventsDataSource and ExhibitorsDataSource. The update test edits the
 * served file between two starts, so the second download must both change and delete stored rows.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.activity.ExhibitorsActivity;
import re.touchwa.wuwhs.activity.NewsActivity;
import re.touchwa.wuwhs.activity.SessionsActivity;
import re.touchwa.wuwhs.activity.SpeakersActivity;
import re.touchwa.wuwhs.activity.SplashActivity;
import re.touchwa.wuwhs.datasource.EventsDataSource;
import re.touchwa.wuwhs.datasource.ExhibitorsDataSource;

/** The launcher's download (full, then update) and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Lists all five bottom-bar buttons; assertMarked checks each one, so a second marked button
     * also fails the test.
     */
    private static final int[] TABS = {R.id.buttonNews, R.id.buttonSessions, R.id.buttonEventup,
            R.id.buttonSpeakers, R.id.buttonExhibitors};
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also resets the app's singletons and copies the event file afresh, so one
        // test's edits never reach the next.
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses the same temporary file the server serves, so the expected values match what the app
     * downloads.
     */
    private static JSONObject readEvent() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(TestUtil.eventFile().toPath()), StandardCharsets.UTF_8));
    }

    /** Launches the app from its launcher and returns the screen it opens. */
    private static EventUpActivity start() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView shown = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // This is checked right after setup, before the looper is idled, so the splash must show
        // this text as the content view's first child while it downloads.
        assertEquals(splash.getString(R.string.downloadEventData), shown.getText().toString());
        // The splash finishes only once the download completes; idleUntil fails the test after 20
        // s.
        TestUtil.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EventUpActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent so its extras reach the home screen.
        return Robolectric.buildActivity(EventUpActivity.class, next).setup().get();
    }

    private static String storedName() {
        EventsDataSource db = new EventsDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // The stored event is looked up by the id in the eventId string resource.
        String name = db.getEvent(RuntimeEnvironment.getApplication().getString(R.string.eventId)).getName();
        db.close();
        return name;
    }

    private static boolean exhibitorStored(String id) {
        ExhibitorsDataSource db = new ExhibitorsDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // A missing exhibitor comes back as null.
        boolean stored = db.getExhibitorById(id) != null;
        db.close();
        return stored;
    }

    @Test
    public void launcherStoresEventAndOpensEventHomeTitledWithItsName() throws Exception {
        String name = readEvent().getString("name");
        EventUpActivity home = start();
        assertEquals(name, storedName());
        assertEquals(name, home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void secondStartAppliesChangedFieldAndDeletion() throws Exception {
        start();
        JSONObject event = readEvent();
        JSONArray exhibitors = event.getJSONArray("exhibitors");
        String gone = exhibitors.getJSONObject(0).getString("id");
        // The first start's full download stored this exhibitor, so its absence later can only
        // come from the update.
        assertTrue(exhibitorStored(gone));
        exhibitors.remove(0);
        event.put("name", "Renamed congress");
        // Rewrites the served file with the first exhibitor dropped and the name changed.
        Files.write(TestUtil.eventFile().toPath(), event.toString().getBytes(StandardCharsets.UTF_8));

        EventUpActivity home = start();
        assertEquals("Renamed congress", storedName());
        assertEquals("Renamed congress", home.getSupportActionBar().getTitle().toString());
        assertFalse(exhibitorStored(gone));
        // After remove(0), index 0 holds the former second exhibitor, which must survive the
        // update; this needs at least two exhibitors in the example event.
        assertTrue(exhibitorStored(exhibitors.getJSONObject(0).getString("id")));
    }

    /** Each tap opens that tab (clearing the one it leaves), whose button alone is marked. */
    @Test
    public void bottomBarSwitchesTabsAndMarksTheActiveOne() {
        Activity current = start();
        assertMarked(current, R.id.buttonEventup);
        // Visits every tab once and ends back on EventUp; each class is paired by index with its
        // button in buttons.
        Class<? extends Activity>[] order = new Class[] {SpeakersActivity.class, ExhibitorsActivity.class, NewsActivity.class,
                SessionsActivity.class, EventUpActivity.class};
        int[] buttons = {R.id.buttonSpeakers, R.id.buttonExhibitors, R.id.buttonNews, R.id.buttonSessions,
                R.id.buttonEventup};
        for (int i = 0; i < order.length; i++) {
            current.findViewById(buttons[i]).performClick();
            // Leaving a tab finishes it, and the next tab is started with FLAG_ACTIVITY_CLEAR_TOP
            // set, which is tested as a bit in the flags.
            assertTrue(current.isFinishing());
            Intent next = shadowOf(current).getNextStartedActivity();
            assertEquals(order[i].getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // Each next screen is built from the intent just started, so the next click leaves
            // from that screen.
            current = Robolectric.buildActivity(order[i], next).setup().get();
            assertMarked(current, buttons[i]);
        }
    }

    /**
     * Exactly one button, the active one, must be activated: for each id the expected state is id
     * == active.
     */
    private static void assertMarked(Activity a, int active) {
        for (int id : TABS)
            assertEquals(id == active, a.findViewById(id).isActivated());
    }
}
