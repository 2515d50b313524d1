/*
 * Tests the event home list and the screens it opens, loading the event through TestUtil.loadEvent
 * before any activity reads it, with a StubServer per test for network calls such as the Twitter
 * feed. The list helper measures and lays out a list at a fixed size so getChildAt reaches every
 * row; click then idles the main looper so launches and fragment transactions finish before
 * assertions. Single-pane tests check the intents started, while tests with the sw600dp-land
 * qualifier check the fragment placed in detail_container. tearDown also resets the default time
 * zone, which the credits test changes.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.CreditsDetailActivity;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.activity.InfoDetailActivity;
import re.touchwa.wuwhs.activity.PostersActivity;
import re.touchwa.wuwhs.activity.SponsorsActivity;
import re.touchwa.wuwhs.activity.SurveysActivity;
import re.touchwa.wuwhs.activity.VenuesCategoriesListActivity;
import re.touchwa.wuwhs.chat.activity.ChatLoginActivity;
import re.touchwa.wuwhs.chat.fragment.ChatChannelsFragment;
import re.touchwa.wuwhs.chat.fragment.ChatLoginFragment;
import re.touchwa.wuwhs.chat.fragment.ChatMainFragment;
import re.touchwa.wuwhs.datasource.SponsorDataSource;
import re.touchwa.wuwhs.dialog.TwitterFeedDialog;
import re.touchwa.wuwhs.fragment.CreditsDetailFragment;
import re.touchwa.wuwhs.fragment.InfoDetailFragment;
import re.touchwa.wuwhs.fragment.SponsorsListFragment;
import re.touchwa.wuwhs.fragment.SurveyDetailFragment;
import re.touchwa.wuwhs.fragment.SurveysListFragment;
import re.touchwa.wuwhs.fragment.VenuesCategoriesListFragment;
import re.touchwa.wuwhs.fragment.WebViewFragment;
import re.touchwa.wuwhs.pojo.EventUpListObject;
import re.touchwa.wuwhs.util.Utils;

/** The event home (stubs/server/event.json: two infos, two sponsors, #WUWHS2016 and four tweets). */
@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

    /**
     * Home rows in order: the event info, one row per info item, then the fixed sections; the
     * hashtag row is there only while the event has a twitter_hash.
     */
    private static final List<String> SECTIONS = Arrays.asList("Event info", "Registration desk",
            "Congress website", "Vote", "Venues", "Posters", "Sponsors", "#WUWHS2016", "Chat");
    private StubServer server;

    @Before
    public void setUp() {
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // setDefault(null) restores the JVM's default zone, so the New York zone set by the
        // credits test does not carry into other tests.
        TimeZone.setDefault(null);
    }

    /**
     * The event is loaded before the activity is built, since its setup reads the event.
     */
    private static EventUpActivity openHome() {
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(EventUpActivity.class).setup().get();
    }

    /**
     * Without measure and layout a Robolectric list has no child views; a 480 by 3000 layout is
     * tall enough for every row to get a child.
     */
    private static ListView list(android.app.Activity a, int container) {
        ListView lv = (ListView) a.findViewById(container).findViewById(android.R.id.list);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 3000);
        return lv;
    }

    private static List<String> sections(ListView lv) {
        List<String> titles = new ArrayList<>();
        // Reads laid-out children, so it depends on list having given every row a child view.
        for (int i = 0; i < lv.getChildCount(); i++)
            titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.listTitle)).getText().toString());
        return titles;
    }

    private static void click(ListView lv, int row) {
        // Idling runs posted work such as fragment commits, so the detail pane or started intent
        // is in place when click returns.
        lv.performItemClick(lv.getChildAt(row), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsSectionsAndOneRowPerInfo() {
        EventUpActivity a = openHome();
        assertEquals("WUWHS 2016", a.getSupportActionBar().getTitle().toString());
        // An activated buttonEventup means the home tab is marked as current.
        assertTrue(a.findViewById(R.id.buttonEventup).isActivated());
        assertEquals(SECTIONS, sections(list(a, R.id.list_container)));
    }

    @Test
    public void noTwitterRowWithoutHashtag() throws Exception {
        // Rewrites the event file without twitter_hash before openHome loads it; only the hashtag
        // row should disappear.
        File f = TestUtil.eventFile();
        JSONObject event = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        event.remove("twitter_hash");
        Files.write(f.toPath(), event.toString().getBytes(StandardCharsets.UTF_8));
        List<String> expected = new ArrayList<>(SECTIONS);
        expected.remove("#WUWHS2016");
        assertEquals(expected, sections(list(openHome(), R.id.list_container)));
    }

    @Test
    public void eachRowOpensItsScreen() {
        EventUpActivity a = openHome();
        ListView lv = list(a, R.id.list_container);
        // One entry per row of SECTIONS; null stands for the hashtag row, which opens a dialog
        // instead of an activity.
        Class[] screens = {CreditsDetailActivity.class, InfoDetailActivity.class, InfoDetailActivity.class,
                SurveysActivity.class, VenuesCategoriesListActivity.class, PostersActivity.class,
                SponsorsActivity.class, null, ChatLoginActivity.class};
        for (int row = 0; row < screens.length; row++) {
            click(lv, row);
            // getNextStartedActivity consumes the intent, so each loop step sees only the launch
            // from its own click.
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (screens[row] == null) {
                assertNull(intent);
                // The Twitter dialog goes into the platform fragment manager under the tag
                // TWITTER, not the support one.
                assertTrue(a.getFragmentManager().findFragmentByTag("TWITTER") instanceof TwitterFeedDialog);
            } else {
                assertEquals(screens[row].getName(), intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void creditsShowTheEventData() {
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
        // West of UTC the event's 25 September 00:00 UTC start is still the 24th locally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The zone is set after the event is loaded but before the screen formats its dates; the
        // expected start still reads Sep 25.
        CreditsDetailActivity a = Robolectric.buildActivity(CreditsDetailActivity.class).setup().get();
        View v = a.findViewById(R.id.detail_container);
        assertEquals("Event info", a.getSupportActionBar().getTitle().toString());
        assertEquals("WUWHS 2016", text(v, R.id.creditsName));
        assertEquals("Sep 25, 2016 - Sep 26, 2016", text(v, R.id.creditsDates));
        assertEquals("Fortezza da Basso, Florence", text(v, R.id.creditsLocation));
        assertEquals("Introduction\nWelcome to Florence for two days on wound healing.", text(v, R.id.creditsIntroduction));
        assertEquals("Organisation\nWUWHS Organising Secretariat", text(v, R.id.creditsOrganisation));
        assertEquals("Managers\nM. Bianchi, P. Martin", text(v, R.id.creditsManagers));
        // Only the end of the scientific text is fixed by the test.
        assertTrue(text(v, R.id.creditsScientific).endsWith("A. Rossi, J. Smith."));
        assertEquals("Credits\nEvent data by the WUWHS secretariat.", text(v, R.id.creditsCredits));
        assertTrue(a.findViewById(R.id.buttonEventup).isActivated());
    }

    @Test
    public void infoShowsItsTextOrItsUrlAsWebPage() {
        EventUpActivity home = openHome();
        ListView lv = list(home, R.id.list_container);
        // Row 1 is an info with text content, row 2 an info with a URL.
        click(lv, 1);
        InfoDetailActivity textInfo = Robolectric.buildActivity(InfoDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Registration desk", textInfo.getSupportActionBar().getTitle().toString());
        assertEquals("The desk opens at 8:00 in Hall A.", text(textInfo.findViewById(R.id.info_detail_container), R.id.infoContent));
        assertEquals(View.GONE, textInfo.findViewById(R.id.infoWebView).getVisibility());
        // getActiveActivity returning EventUpActivity keeps the home tab marked on the info
        // screen.
        assertEquals(EventUpActivity.class, textInfo.getActiveActivity());

        // An info with a URL hides the scroll view and loads the URL in the web view instead.
        click(lv, 2);
        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.infoWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.infoScrollView).getVisibility());
        assertEquals("https://wuwhs2016.example.org", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sponsorsGoByLevelAndTapViewsTheWebsite() {
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
        // Edits the sponsor table after the event load and before the screen reads it, so the
        // listed order comes from these rows.
        SponsorDataSource db = new SponsorDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // Stored as 701 (level 1), 702, 703; listed by level, then name.
        db.updateSponsor("702", "Skin Science Ltd", 0, "Platinum sponsor", "", "", "", "");
        // A website stored without a scheme; the tap below shows how it is completed.
        db.insertSponsor("703", "Aloe Labs", 1, "Gold sponsor", "www.aloelabs.example.org", "", "", "");
        db.close();

        SponsorsActivity a = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        assertEquals("Sponsors", a.getSupportActionBar().getTitle().toString());
        ListView lv = list(a, R.id.list_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView label = (TextView) lv.getChildAt(i).findViewById(R.id.sponsorLabel);
            rows.add((label.getVisibility() == View.VISIBLE ? label.getText() + ": " : "") + text(lv.getChildAt(i), R.id.sponsorName));
        }
        // A label shows only where one is set; the two level-1 sponsors sort by name.
        assertEquals(Arrays.asList("Platinum sponsor: Skin Science Ltd", "Gold sponsor: Aloe Labs", "MedTech Italia"), rows);

        // Row 0 has an empty website, so tapping it starts nothing.
        click(lv, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(lv, 2);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://medtech.example.org", intent.getDataString());
        click(lv, 1);
        assertEquals("http://www.aloelabs.example.org", shadowOf(a).getNextStartedActivity().getDataString());
        // No app views web pages: the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With nothing able to handle the intent the click returns normally and no launch is
        // recorded.
        click(lv, 2);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void twitterFeedListsTheHashtagOrTheUsersTweets() {
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
        ActivityController<EventUpActivity> c = Robolectric.buildActivity(EventUpActivity.class).setup();
        EventUpActivity a = c.get();
        // Row 7 is the hashtag row.
        click(list(a, R.id.list_container), 7);
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("TWITTER");
        ListView tweets = (ListView) dialog.getDialog().findViewById(R.id.twitterList);
        // The feed loads asynchronously; the wait ends when the hashtag list holds its two tweets.
        TestUtil.idleUntil(() -> tweets.getAdapter().getCount() == 2);
        // tweet returns the child texts in order, author line, text and time; only the first two
        // are compared.
        assertEquals(Arrays.asList("John Smith @jsmith", "Great opening lecture by @annarossi #wuwhs2016"), tweet(tweets, 0).subList(0, 2));
        assertEquals("See you in Florence at #WUWHS2016!", tweet(tweets, 1).get(1));

        // A second dialog built by hand with a user handle as its parent tag, shown under the tag
        // USER, lists that user's timeline.
        TwitterFeedDialog user = new TwitterFeedDialog();
        user.setParentContext(a);
        user.setParentActivity(a);
        user.setTitle("@annarossi");
        user.setParentTag("@annarossi");
        user.show(a.getFragmentManager(), "USER");
        shadowOf(Looper.getMainLooper()).idle();
        ListView timeline = (ListView) user.getDialog().findViewById(R.id.twitterList);
        TestUtil.idleUntil(() -> timeline.getAdapter().getCount() == 1);
        assertEquals("Slides of my talk are online.", tweet(timeline, 0).get(1));

        // Rotated, the user's timeline comes back.
        user = (TwitterFeedDialog) c.recreate().get().getFragmentManager().findFragmentByTag("USER");
        // The recreated activity's fragment manager restores the dialog by its tag; its new dialog
        // must load the timeline again and keep the handle as toolbar title.
        ListView again = (ListView) user.getDialog().findViewById(R.id.twitterList);
        TestUtil.idleUntil(() -> again.getAdapter().getCount() == 1);
        assertEquals("@annarossi", ((Toolbar) user.getDialog().findViewById(R.id.twrToolbar)).getTitle());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void twoPanePollOpensAfterTheScreenWasStoppedDuringItsDownload() {
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
        ActivityController<EventUpActivity> c = Robolectric.buildActivity(EventUpActivity.class).setup();
        EventUpActivity a = c.get();
        // Opens the Vote section in the pane, then taps its first poll, which starts the poll
        // download.
        click(list(a, R.id.list_container), 3);
        list(a, R.id.detail_container).performItemClick(null, 0, 0);
        // Saving state and stopping before the download ends means the fragment change arrives
        // after onSaveInstanceState, when a plain commit would throw; the wait needs
        // SurveyDetailFragment to appear anyway.
        c.pause().saveInstanceState(new Bundle()).stop();
        TestUtil.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof SurveyDetailFragment);
    }

    /** Author, text and time of a tweet row. */
    private static List<String> tweet(ListView lv, int row) {
        // Builds a fresh row view and takes every direct child as a TextView.
        ViewGroup v = (ViewGroup) lv.getAdapter().getView(row, null, lv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) texts.add(((TextView) v.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void twoPaneOpensSectionsInDetailContainer() {
        EventUpActivity a = openHome();
        ListView lv = list(a, R.id.list_container);
        // Expected fragment per home row; the posters and hashtag rows are skipped.
        Class[] panes = {CreditsDetailFragment.class, InfoDetailFragment.class, InfoDetailFragment.class,
                SurveysListFragment.class, VenuesCategoriesListFragment.class, null, SponsorsListFragment.class, null,
                ChatLoginFragment.class};
        for (int row = 0; row < panes.length; row++) {
            if (panes[row] == null) continue;
            click(lv, row);
            Fragment detail = a.getSupportFragmentManager().findFragmentById(R.id.detail_container);
            assertEquals(panes[row], detail.getClass());
            // In two-pane mode a row fills the detail pane and starts no activity.
            assertNull(shadowOf(a).getNextStartedActivity());
            if (row == 0)
                assertEquals("WUWHS 2016", text(detail.getView(), R.id.creditsName));
            if (row == 6) {
                // Tapping the first sponsor in the pane replaces the list with a WebViewFragment
                // that loads that sponsor's site.
                click(list(a, R.id.detail_container), 0);
                detail = a.getSupportFragmentManager().findFragmentById(R.id.detail_container);
                assertEquals(WebViewFragment.class, detail.getClass());
                assertEquals("https://medtech.example.org", shadowOf((WebView) detail.getView().findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }

        // The chat pane: log in, open the public "General", leave it from the pane's toolbar.
        a.findViewById(R.id.linkedin_button).performClick();
        TestUtil.idleUntil(() -> Utils.getCurrent_user() != null);
        a.findViewById(R.id.buttonChannels).performClick();
        ListView channels = channels(a);
        // Header rows take positions too, so General's position is looked up among all rows.
        channels.performItemClick(null, channelNames(channels).indexOf("General"), 0);
        // Opening the channel replaces the channels list in the pane with ChatMainFragment.
        TestUtil.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof ChatMainFragment);
        ((Toolbar) a.findViewById(R.id.twrToolbar)).getMenu().performIdentifierAction(R.id.leaveChannel, 0);
        // Leaving returns the pane to the channels list, with General back under Public.
        assertEquals(Arrays.asList("Joined", "Public", "General", "Wound care"), channelNames(channels(a)));
    }

    /** Waits until the detail pane shows the loaded chat channels list. */
    private static ListView channels(EventUpActivity a) {
        // Both conditions are needed: the fragment is attached before its list loads and becomes
        // visible.
        TestUtil.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof ChatChannelsFragment
                && a.findViewById(R.id.channelsList).getVisibility() == View.VISIBLE);
        return (ListView) a.findViewById(R.id.channelsList);
    }

    /**
     * Reads through the adapter rather than laid-out children, so no layout is needed to see every
     * row.
     */
    private static List<String> channelNames(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.channelName));
        return names;
    }
}
