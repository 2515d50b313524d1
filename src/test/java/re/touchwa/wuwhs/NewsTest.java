/*
 * Robolectric tests of the news list, its pull-to-refresh download and the news detail, with a
 * stub server started before and stopped after every test. setUp empties the server's news in the
 * event file and stores two items dated relative to NOW, so relative-date labels and newest-first
 * order are predictable. setServerNews rewrites that file to change what the next download
 * returns. openNews waits for the fragment's refresh spinner to stop before a test reads rows.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.NewsActivity;
import re.touchwa.wuwhs.activity.NewsDetailActivity;
import re.touchwa.wuwhs.datasource.NewsDataSource;
import re.touchwa.wuwhs.fragment.NewsDetailFragment;
import re.touchwa.wuwhs.fragment.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Seconds since the epoch, taken once when the class loads; stored and served dates are
     * offsets from it, e.g. NOW - 7200 is two hours back and NOW - 3 * 86400 is three days back.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        // Emptying the news array keeps the first download from adding items, so each test starts
        // from the two stored rows only.
        setServerNews(new JSONArray());
        NewsDataSource db = new NewsDataSource(RuntimeEnvironment.getApplication());
        db.open();
        db.insertNews("n1", "Older news", "Old body", String.valueOf(NOW - 3 * 86400), "0", "", "", "");
        db.insertNews("n2", "Newer news", "New body", String.valueOf(NOW - 7200), "0", "", "", "");
        db.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setServerNews(JSONArray news) throws Exception {
        File f = TestUtil.eventFile();
        // Only the "news" key is replaced; the rest of the event JSON is read and written back
        // unchanged, as UTF-8.
        JSONObject event = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        event.put("news", news);
        Files.write(f.toPath(), event.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static NewsListFragment listFragment(NewsActivity a) {
        return (NewsListFragment) a.getSupportFragmentManager().findFragmentById(R.id.list_container);
    }

    /** Opens the News tab and waits for its first download to end. */
    private static NewsActivity openNews() {
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The list fragment's root view is the SwipeRefreshLayout, whose refreshing flag is on
        // while the download runs.
        final SwipeRefreshLayout srl = (SwipeRefreshLayout) listFragment(a).getView();
        TestUtil.idleUntil(() -> !srl.isRefreshing());
        return a;
    }

    private static String title(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.newsTitle)).getText().toString();
    }

    /**
     * Drags the list down past the trigger distance. Robolectric draws no frames, so the end of
     * the spinner's animation, on which SwipeRefreshLayout calls onRefresh, is delivered by hand.
     */
    private static void pullToRefresh(SwipeRefreshLayout srl) throws Exception {
        // Down at y=10, then a move every 20 pixels from 30 to 490, then up at 500, giving the
        // layout one continuous drag to track.
        drag(srl, MotionEvent.ACTION_DOWN, 10);
        for (int y = 30; y <= 500; y += 20) drag(srl, MotionEvent.ACTION_MOVE, y);
        drag(srl, MotionEvent.ACTION_UP, 500);
        // onAnimationEnd is a protected View method, so reflection with setAccessible is needed to
        // call it on the spinner's ImageView children.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < srl.getChildCount(); i++)
            if (srl.getChildAt(i) instanceof ImageView) end.invoke(srl.getChildAt(i));
    }

    private static void drag(View v, int action, float y) {
        // Down time 0 and meta state 0, with x at the view's horizontal centre; the event is
        // recycled after dispatch, returning it to the MotionEvent pool.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listsStoredNewsNewestFirstAndPullToRefreshAddsServerItem() throws Exception {
        NewsActivity a = openNews();
        ListView lv = listFragment(a).getListView();
        assertEquals(2, lv.getCount());
        assertEquals("Newer news", title(lv, 0));
        assertEquals("Older news", title(lv, 1));
        assertTrue(a.findViewById(R.id.buttonNews).isActivated());

        // The server now returns a new featured item n3 and an edited n2 with its old date, so the
        // list should hold three rows, not four, with n3 first as the newest at NOW - 60.
        setServerNews(new JSONArray().put(new JSONObject().put("id", "n3").put("title", "Fresh from server")
                .put("content", "Server body").put("data_pubblicazione", NOW - 60).put("featured", "1"))
                .put(new JSONObject().put("id", "n2").put("title", "Newer news, edited").put("data_pubblicazione", NOW - 7200)));
        SwipeRefreshLayout srl = (SwipeRefreshLayout) listFragment(a).getView();
        pullToRefresh(srl);
        // The spinner must be running right after the pull, which shows the gesture itself started
        // the refresh.
        assertTrue(srl.isRefreshing());
        TestUtil.idleUntil(() -> lv.getCount() == 3 && !srl.isRefreshing());
        // Advances the main looper 100 ms further so delayed messages queued by then run before
        // the rows are read.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Fresh from server", title(lv, 0));
        assertEquals("Newer news, edited", title(lv, 1));
        assertEquals("Older news", title(lv, 2));
    }

    @Test
    public void failedDownloadKeepsStoredNews() {
        // Stopping the server before the activity opens makes the first download fail; the two
        // stored rows must still be listed, newest first.
        server.stop();
        ListView lv = listFragment(openNews()).getListView();
        assertEquals(2, lv.getCount());
        assertEquals("Newer news", title(lv, 0));
    }

    @Test
    public void tapOpensDetailWithTitleDateAndContent() {
        NewsActivity a = openNews();
        ListView lv = listFragment(a).getListView();
        // Row 1 is the older item n1, whose stored date three days back yields the "3 days ago"
        // label checked below.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("n1", intent.getStringExtra("id"));

        // The intent captured from the list is reused as-is to start the detail activity.
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("Older news", d.getSupportActionBar().getTitle().toString());
        assertEquals("Older news", ((TextView) d.findViewById(R.id.newsTitle)).getText().toString());
        assertEquals("3 days ago", ((TextView) d.findViewById(R.id.newsDate)).getText().toString());
        assertEquals("Old body", ((TextView) d.findViewById(R.id.newsContent)).getText().toString());
        assertNotNull(((Toolbar) d.findViewById(R.id.appToolbar)).getNavigationIcon());
        assertTrue(d.findViewById(R.id.buttonNews).isActivated());
    }

    /**
     * These qualifiers select a wide landscape configuration in which the activity has a
     * detail_container beside the list.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void twoPaneShowsFirstItemBesideList() {
        NewsActivity a = openNews();
        NewsDetailFragment detail = (NewsDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The detail pane opens on the first row, n2, whose date NOW - 7200 gives "2 hours ago".
        assertEquals("n2", detail.getArguments().getString("id"));
        assertEquals("Newer news", ((TextView) detail.getView().findViewById(R.id.newsTitle)).getText().toString());
        assertEquals("2 hours ago", ((TextView) detail.getView().findViewById(R.id.newsDate)).getText().toString());
        assertEquals(2, listFragment(a).getListView().getCount());
    }
}
