/*
 * Robolectric tests of the polls list, the poll detail and voting, against the server started by
 * TestUtil.startServer. setUp then runs the app's own event download so the list holds the polls.
 * Choosing a poll fetches it over the network before the detail screen is started, which is why
 * open() idles until a start is requested. Failure, leaving mid-download and voting are each
 * checked on screen and through the intents started, and the vote is also checked on the server.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.SurveyDetailActivity;
import re.touchwa.wuwhs.activity.SurveysActivity;

/** Polls of stubs/server/event.json: 801 open (Foam, Hydrocolloid, Alginate), 802 closed with 3 + 1 votes. */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestUtil.startServer();
        // Runs after the server is up, since it downloads the event from it.
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals s exactly; any match
     * below v returns true.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), s))
                    return true;
        return false;
    }

    /** Chooses a poll in the list and returns the detail screen it opens. */
    private static SurveyDetailActivity open(int row) {
        SurveysActivity a = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        // The list must be measured and laid out so the row's child view exists for
        // performItemClick.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 3000);
        lv.performItemClick(lv.getChildAt(row), row, 0);
        // The detail is started only after the poll download answers, so the looper is idled until
        // a start is pending; peek leaves that start queued for the next line.
        TestUtil.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(SurveyDetailActivity.class, intent).setup().get();
    }

    private static View reply(SurveyDetailActivity d, int i) {
        // Index 2 + i skips the two children ahead of the replies; the question and info texts are
        // found inside the same container.
        return ((ViewGroup) d.findViewById(R.id.surveyReplies)).getChildAt(2 + i);
    }

    @Test
    public void listShowsThePolls() {
        ListView lv = (ListView) Robolectric.buildActivity(SurveysActivity.class).setup().get().findViewById(android.R.id.list);
        // getCount reads the adapter, so it works before layout; the two rows are polls 801 and
        // 802.
        assertEquals(2, lv.getCount());
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 3000);
        assertEquals("Dressings", text(lv.getChildAt(0), R.id.surveyTitle));
        assertEquals("Where should the next congress be?", text(lv.getChildAt(1), R.id.surveyQuestion));
    }

    @Test
    public void serverDownShowsErrorAndOpensNothing() {
        // With the server stopped, the poll request made on click fails.
        server.stop();
        SurveysActivity a = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 3000);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        String error = a.getString(R.string.SURVEYS_error);
        // The error text must appear somewhere in the activity's window.
        TestUtil.idleUntil(() -> shows(a.getWindow().getDecorView(), error));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void leavingWhileDownloadingClosesTheDialogAndOpensNothing() {
        ActivityController<SurveysActivity> c = Robolectric.buildActivity(SurveysActivity.class).setup();
        ((ListView) c.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        c.pause();
        // Pausing while the request is pending must dismiss the latest dialog, the one shown for
        // the download.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Idles for one second so a late response would be handled, and still no detail may be
        // started.
        long end = System.currentTimeMillis() + 1000;
        TestUtil.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void closedPollShowsServerCountsOnly() {
        // Row 1 is poll 802, which is closed.
        SurveyDetailActivity d = open(1);
        assertEquals("Where should the next congress be?", text(d.findViewById(R.id.surveyReplies), R.id.surveyQuestion));
        // The total is the server's 3 + 1 = 4 votes.
        assertEquals("Total votes: 4", text(d.findViewById(R.id.surveyReplies), R.id.surveyInfo));
        assertEquals("Europe", text(reply(d, 0), R.id.replyContent));
        // Each reply shows its share with one decimal and its count: 3 / 4 gives 75.0% and 1 / 4
        // gives 25.0%.
        assertEquals("75.0% (3)", text(reply(d, 0), R.id.replyStatistic));
        assertEquals("25.0% (1)", text(reply(d, 1), R.id.replyStatistic));
        // Replies of a closed poll accept no taps.
        assertFalse(reply(d, 0).hasOnClickListeners());
    }

    @Test
    public void voteIsCountedAndNotOfferedAgain() throws Exception {
        SurveyDetailActivity d = open(0);
        // Poll 801 is open, so the info line invites a vote and, with no votes yet, every reply
        // shows 0.0% (0).
        assertEquals(d.getString(R.string.SURVEYS_tap_to_vote), text(d.findViewById(R.id.surveyReplies), R.id.surveyInfo));
        assertEquals("0.0% (0)", text(reply(d, 1), R.id.replyStatistic));
        // Votes for the second reply, Hydrocolloid; the total is redrawn only after the server
        // answers.
        reply(d, 1).performClick();
        TestUtil.idleUntil(() -> text(d.findViewById(R.id.surveyReplies), R.id.surveyInfo).equals("Total votes: 1"));
        // With one vote in all, the chosen reply gets 1 / 1 = 100.0%.
        assertEquals("100.0% (1)", text(reply(d, 1), R.id.replyStatistic));
        assertEquals("0.0% (0)", text(reply(d, 0), R.id.replyStatistic));
        // After voting, none of the three replies accepts a tap.
        for (int i = 0; i < 3; i++)
            assertFalse(reply(d, i).hasOnClickListeners());

        // Reads the poll straight from the server (the \A delimiter returns the whole stream) to
        // confirm it recorded the vote on reply index 1.
        JSONObject poll = new JSONObject(new Scanner(new URL("http://127.0.0.1:18080/events/v1/polls/801").openStream()).useDelimiter("\\A").next()).getJSONObject("poll");
        assertEquals(1, poll.getJSONArray("replies").getJSONObject(1).getInt("votes"));

        // A new detail screen built from the same intent still offers no vote, so the vote is
        // remembered beyond the activity.
        SurveyDetailActivity again = Robolectric.buildActivity(SurveyDetailActivity.class, d.getIntent()).setup().get();
        assertFalse(reply(again, 0).hasOnClickListeners());
    }
}
