/*
 * Drives the chat screens (login, users, channels and the chat itself) under Robolectric against a
 * StubServer that is started fresh for each test, with the server's message page size set to 3
 * through the stub.pageSize system property. Each test sets up server state through the http
 * helper, which calls the same REST API the app uses, then builds activities and polls with
 * TestUtil.idleUntil until asynchronous loads or socket events reach the views. login must run
 * before any screen or call that reads Utils.getCurrent_user, because it waits until the
 * registration has set that user.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.nispok.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.WebViewActivity;
import re.touchwa.wuwhs.chat.activity.ChatChannelsActivity;
import re.touchwa.wuwhs.chat.activity.ChatLoginActivity;
import re.touchwa.wuwhs.chat.activity.ChatMainActivity;
import re.touchwa.wuwhs.chat.activity.ChatUsersActivity;
import re.touchwa.wuwhs.chat.model.TWRChatMessage;
import re.touchwa.wuwhs.util.Utils;

/** The chat against the stub chat server (HTTP and socket.io), with a message page of 3. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Every user created by register gets this image URL, so avatar downloads go to the local stub
     * and the disk cache key is known to the recycling check.
     */
    private static final String AVATAR = "http://127.0.0.1:18080/files/logo.png";
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Set before the server starts so the stub reads a page size of 3, which splits the five
        // history messages into pages of 3 and 2.
        System.setProperty("stub.pageSize", "3");
        server = TestUtil.startServer();
        // The test later expects li-1 as the server's linkedin_id and Local User as the shown
        // name, so the login reads its person from these prefs.
        app = RuntimeEnvironment.getApplication();
        // The sign-in stand-in's person.
        app.getSharedPreferences(SocialNetwork.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("id", "li-1").putString("name", "Local User").apply();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after stopping so that later tests in the same JVM see no page size override.
        System.clearProperty("stub.pageSize");
    }

    @Test
    public void loginRegistersAndShowsProfileLogoutResets() throws Exception {
        // setup() runs create, start and resume; nothing has been registered yet, so the screen
        // shows its logged-out state.
        ActivityController<ChatLoginActivity> c = Robolectric.buildActivity(ChatLoginActivity.class).setup();
        ChatLoginActivity a = c.get();
        TextView name = a.findViewById(R.id.textName);
        TextView linkedIn = a.findViewById(R.id.linkedin_button);
        View facebook = a.findViewById(R.id.facebook_button);
        View buttons = a.findViewById(R.id.buttonContainer);
        assertEquals("Not logged in", name.getText().toString());
        assertEquals(View.GONE, buttons.getVisibility());
        // Back on the screen while logged out, nothing blocks it.
        c.pause().resume();
        // Written as "no dialog, or a dialog not showing" because getLatestDialog returns null
        // when no dialog has been shown.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The same button both logs in and logs out; after login it reads Log out and the Facebook
        // button is hidden.
        linkedIn.performClick();
        assertEquals("Local User", name.getText().toString());
        assertEquals("Log out", linkedIn.getText().toString());
        assertEquals(View.GONE, facebook.getVisibility());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Registration with the server completes asynchronously; the wait ends once Utils holds
        // the current user.
        TestUtil.idleUntil(() -> Utils.getCurrent_user() != null);
        // Reads the users straight from the server: exactly one exists, carrying the prefs'
        // LinkedIn id, and its server id must match both the in-memory user and the id saved in
        // the TWRChatUser prefs.
        JSONArray users = http("GET", "/apps/" + Utils.encodePackageName(app) + "/users?user_id=1", null).getJSONArray("users");
        assertEquals(1, users.length());
        assertEquals("li-1", users.getJSONObject(0).getString("linkedin_id"));
        assertEquals(users.getJSONObject(0).getInt("id"), Utils.getCurrent_user().getUser_id());
        assertEquals(Utils.getCurrent_user().getUser_id(), a.getSharedPreferences("TWRChatUser", Context.MODE_PRIVATE).getInt("id", 0));

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // channels launch.
        a.findViewById(R.id.buttonUsers).performClick();
        assertEquals(ChatUsersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.buttonChannels).performClick();
        assertEquals(ChatChannelsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A second click logs out and restores every logged-out view state.
        linkedIn.performClick();
        assertEquals("Not logged in", name.getText().toString());
        assertEquals("Log in with LinkedIn", linkedIn.getText().toString());
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());

        // Logged in again and rotated, the profile is still shown.
        linkedIn.performClick();
        // recreate destroys and rebuilds the activity as a rotation does; the checks read views
        // from the new instance, so the profile must be restored, not merely left on the old
        // views.
        ChatLoginActivity rotated = c.recreate().get();
        assertEquals("Local User", ((TextView) rotated.findViewById(R.id.textName)).getText().toString());
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.buttonContainer).getVisibility());
    }

    @Test
    public void usersListSearchesAndOpensProfiles() throws Exception {
        // Two other users: one with a LinkedIn profile URL, and a Facebook user without one, whose
        // link the app builds from its id (checked further down).
        register("li-2", "linkedin", "Anna", "Rossi", "https://www.linkedin.com/in/anna-rossi");
        register("fb-3", "fb", "Marco", "Bianchi", null);
        login();
        ActivityController<ChatUsersActivity> c = Robolectric.buildActivity(ChatUsersActivity.class).setup();
        ChatUsersActivity a = c.get();
        ListView list = a.findViewById(R.id.usersList);
        TestUtil.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // Rows come sorted by name; the local user's row text ends in two spaces and must match
        // exactly.
        assertEquals(Arrays.asList("Anna Rossi", "Local User  ", "Marco Bianchi"), rows(list, R.id.userName));
        // No other user is connected over the socket, so the first row is offline.
        assertEquals("offline", rows(list, R.id.userStatus).get(0));

        // A row bound to another user while Anna's avatar still loads keeps that user's placeholder.
        ImageLoader.getInstance().clearDiskCache();
        // The view returned for position 0 is passed back as the convertView for position 1, as
        // ListView recycling does, so the late download for position 0 must not land on a view now
        // showing position 1.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        // Waits until the file is in the disk cache, then idles for one more second so any display
        // callback has run before the check.
        TestUtil.idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(AVATAR).exists());
        long end = System.currentTimeMillis() + 1000;
        TestUtil.idleUntil(() -> System.currentTimeMillis() > end);
        // getCreatedFromResId shows that the image still comes from the placeholder resource.
        assertEquals(R.drawable.avatar_placeholder, shadowOf(((ImageView) row.findViewById(R.id.imageAvatar)).getDrawable()).getCreatedFromResId());

        // The search field is the action view of the search item in the toolbar menu.
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.appToolbar)).getMenu()
                .findItem(R.id.searchButton).getActionView();
        // Submit is false, so filtering runs on text change alone; a query spanning first name and
        // surname leaves a single row.
        search.setQuery("Anna R", false);
        TestUtil.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Anna Rossi"), rows(list, R.id.userName));
        // Tapping the only filtered row opens WebViewActivity with that user's LinkedIn profile
        // URL in the URL extra.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("https://www.linkedin.com/in/anna-rossi", profile.getStringExtra("URL"));

        // A lowercase query still matches the capitalised surname, so matching ignores case.
        search.setQuery("bianchi", false);
        TestUtil.idleUntil(() -> rows(list, R.id.userName).equals(Arrays.asList("Marco Bianchi")));
        list.performItemClick(null, 0, 0);
        // This user was registered without a profile URL; the app builds the link from the
        // Facebook id.
        assertEquals("https://www.facebook.com/fb-3", shadowOf(a).getNextStartedActivity().getStringExtra("URL"));

        // A reload that fails keeps the users shown.
        server.stop();
        // Pausing and resuming triggers a reload; with the server stopped it fails, yet the list
        // stays visible, the loader stays hidden and the search filter still applies.
        c.pause().resume();
        TestUtil.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loaderContainer).getVisibility());
        assertEquals(Arrays.asList("Marco Bianchi"), rows(list, R.id.userName));
    }

    @Test
    public void channelsListHasJoinedAndPublicSections() throws Exception {
        // Login comes first because the join request needs the server id of the current user.
        login();
        // The channel segment is the encoded package name directly followed by the URL-encoded
        // channel name.
        http("POST", "/channels/" + Utils.encodePackageName(app) + "Poster%20walk/join",
                new JSONObject().put("user_id", Utils.getCurrent_user().getUser_id()));
        // Section headers are rows of the same list: Joined holds the channel just joined, then
        // Public lists the others.
        assertEquals(Arrays.asList("Joined", "Poster walk", "Public", "General", "Wound care"), channelRows());
    }

    @Test
    public void publicChannelJoinsShowsHistorySendsAndLeaves() throws Exception {
        // An empty profile URL here, unlike null in the users test; only the returned id is used.
        int anna = register("li-2", "linkedin", "Anna", "Rossi", "");
        // Five messages in General give pages of 3 and 2 at the page size of 3.
        for (int i = 1; i <= 5; i++)
            http("POST", "/messages", new JSONObject().put("user_id", anna).put("channel", "General")
                    .put("message", "history " + i).put("app_id", Utils.encodePackageName(app)));
        login();
        ChatChannelsActivity channels = Robolectric.buildActivity(ChatChannelsActivity.class).setup().get();
        ListView channelList = channels.findViewById(R.id.channelsList);
        TestUtil.idleUntil(() -> channelList.getVisibility() == View.VISIBLE);
        // Header rows take list positions too, so the position is looked up among all rows rather
        // than counted.
        channelList.performItemClick(null, rows(channelList, R.id.channelName).indexOf("General"), 0);
        // The tap joins the channel through the server first, so the chat activity is started only
        // once that call completes.
        TestUtil.idleUntil(() -> shadowOf(channels).peekNextStartedActivity() != null);
        Intent open = shadowOf(channels).getNextStartedActivity();
        assertEquals(ChatMainActivity.class.getName(), open.getComponent().getClassName());
        // After the tap the user has joined exactly one channel, the one with server id 1.
        JSONArray joined = http("GET", "/users/" + Utils.getCurrent_user().getUser_id() + "/channels", null).getJSONArray("channels");
        assertEquals(1, joined.length());
        assertEquals(1, joined.getJSONObject(0).getInt("id"));

        // The socket's "join" loads the newest page; pulling adds the page before it on top.
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, open).setup().get();
        ListView messages = chat.findViewById(R.id.messagesList);
        // Only the newest page loads at first, oldest message on top: history 3 to 5.
        TestUtil.idleUntil(() -> messages.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("history 3", "history 4", "history 5"), bodies(messages));
        SwipeRefreshLayout swipe = chat.findViewById(R.id.swipeView);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The older page, history 1 and 2, is put above the loaded ones, and the refresh indicator
        // is turned off once it arrives.
        TestUtil.idleUntil(() -> messages.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("history 1", "history 2", "history 3", "history 4", "history 5"), bodies(messages));
        assertFalse(swipe.isRefreshing());

        EditText prompt = chat.findViewById(R.id.prompMessage);
        // With an empty prompt, send does nothing and no snackbar appears.
        chat.findViewById(R.id.send).performClick();
        assertFalse(snackbarShown(chat));
        prompt.setText("Hello :)");
        chat.findViewById(R.id.send).performClick();
        // The snackbar shows and the prompt clears at once, before the message comes back from the
        // server as the sixth item.
        assertTrue(snackbarShown(chat));
        assertEquals("", prompt.getText().toString());
        TestUtil.idleUntil(() -> messages.getAdapter().getCount() == 6);
        TWRChatMessage sent = (TWRChatMessage) messages.getAdapter().getItem(5);
        assertEquals("Hello :)", sent.getBody());
        assertEquals("Local User", sent.getUser().getName());
        // The stored body keeps ":)" while the row's text view shows it replaced by the escaped
        // character.
        assertEquals("Hello \uD83D\uDE0A", rows(messages, R.id.text).get(5));

        // With the server gone a send and a leave fail: the text comes back and the chat stays.
        server.stop();
        prompt.setText("Still there?");
        chat.findViewById(R.id.send).performClick();
        // The failed send puts the typed text back into the prompt.
        TestUtil.idleUntil(() -> prompt.getText().toString().equals("Still there?"));
        // Leaving shows a progress dialog; once it closes, the failed leave has left the activity
        // running.
        shadowOf(chat).clickMenuItem(R.id.leaveChannel);
        Dialog leaving = ShadowDialog.getLatestDialog();
        TestUtil.idleUntil(() -> !leaving.isShowing());
        assertFalse(chat.isFinishing());
        // Back again, the socket reconnects and rejoins (the app then reloads its current page of
        // 3), and Anna's new message arrives live.
        server.start();
        // On reconnect the list is reloaded to a single page of 3, dropping the older messages
        // loaded before.
        TestUtil.idleUntil(() -> messages.getAdapter().getCount() == 3);
        // Posted through REST, the message must reach the open chat over the socket.
        http("POST", "/messages", new JSONObject().put("user_id", anna).put("channel", "General")
                .put("message", "welcome back").put("app_id", Utils.encodePackageName(app)));
        TestUtil.idleUntil(() -> bodies(messages).contains("welcome back"));

        // With the server back, leaving finishes the activity and General moves back under Public.
        shadowOf(chat).clickMenuItem(R.id.leaveChannel);
        TestUtil.idleUntil(chat::isFinishing);
        assertEquals(Arrays.asList("Joined", "Public", "General", "Wound care"), channelRows());
    }

    /** Logs in with LinkedIn on the chat login screen and waits for the registration. */
    private void login() {
        // Utils.getCurrent_user is read through a static call, so the user set here stays visible
        // to the activities the test builds later.
        ChatLoginActivity a = Robolectric.buildActivity(ChatLoginActivity.class).setup().get();
        a.findViewById(R.id.linkedin_button).performClick();
        TestUtil.idleUntil(() -> Utils.getCurrent_user() != null);
    }

    /** Registers another user at the chat server, as the app does, and returns its id. */
    private int register(String socialId, String type, String name, String surname, String profileUrl) throws Exception {
        // user_id carries the social id, not the server id; the server's id comes back in user.id.
        JSONObject user = new JSONObject().put("app_id", Utils.encodePackageName(app)).put("user_id", socialId)
                .put("user_type", type).put("name", name).put("surname", surname).put("linkedin_image_url", AVATAR);
        // A null profileUrl leaves the key out entirely, which differs from sending an empty
        // string.
        if (profileUrl != null)
            user.put("linkedin_profile_url", profileUrl);
        return http("POST", "/mobile_users", user).getJSONObject("user").getInt("id");
    }

    /**
     * A new channels activity on each call, so the list reflects the server's current joins.
     */
    private List<String> channelRows() {
        ChatChannelsActivity a = Robolectric.buildActivity(ChatChannelsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.channelsList);
        TestUtil.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        return rows(list, R.id.channelName);
    }

    /**
     * Each position is inflated with a null convertView, so every adapter row is read, laid out or
     * not.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    /**
     * Reads the model items, not the views, so the bodies are the stored texts before any display
     * change.
     */
    private static List<String> bodies(ListView list) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            bodies.add(((TWRChatMessage) list.getAdapter().getItem(i)).getBody());
        return bodies;
    }

    /**
     * The Snackbar view is added as a child of the content frame, so a direct child of that type
     * means one is showing.
     */
    private static boolean snackbarShown(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof Snackbar)
                return true;
        return false;
    }

    private JSONObject http(String method, String path, JSONObject body) throws Exception {
        // Builds the URL from the app's own base URL and API version resources, so the test calls
        // the same server the app does.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.re_touchwa_twrchatmodule_base_url)
                + app.getString(R.string.re_touchwa_twrchatmodule_api_version) + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // With doOutput set, writing the body sends the request with this method and a JSON
            // body.
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failing request fails the test; the \A
        // delimiter makes Scanner return the whole body as one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
