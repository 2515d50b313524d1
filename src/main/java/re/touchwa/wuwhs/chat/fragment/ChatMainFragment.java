/*
 * Shows one chat channel's messages in a list and lets the user send new ones. When the view is
 * built, an adapter is wrapped around the shared list field and a TWRChatManager socket is
 * started. loadMessages replaces the list with the page held in page, while pull-to-refresh raises
 * page and loadMore puts older messages in front. addMessage appends one message on the main
 * thread. sendMessage posts a JSON body through Ion and puts the typed text back if the request
 * fails; list and page are state shared by all these callbacks, and the channel comes from the
 * static chatChannel set in onCreate.
 */
package re.touchwa.wuwhs.chat.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nispok.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.chat.adapter.ChatMessagesAdapter;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.chat.model.TWRChatMessage;
import re.touchwa.wuwhs.chat.model.TWRChatUser;
import re.touchwa.wuwhs.fragment.TWRFragment;
import re.touchwa.wuwhs.util.Constants;
import re.touchwa.wuwhs.util.TWRChatManager;
import re.touchwa.wuwhs.util.Utils;

public class ChatMainFragment extends TWRFragment {

    Context mContext;
    Utils utils;
    Snackbar snackbar;
    public ListView messagesList;
    ChatMessagesAdapter messagesAdapter;
    /**
     * Static, so every instance of this fragment shares it; each load and send reads its name to
     * build the channel key sent to the server.
     */
    public static TWRChatChannel chatChannel;
    public EditText prompMessage;
    public ImageButton send;
    TWRChatManager chatManager;
    SharedPreferences userPrefs;
    private SwipeRefreshLayout swipeView;
    Future<JsonObject> loading;
    /**
     * Backs the adapter, with the oldest message at index 0 and the newest at the end; every
     * change is followed by notifyDataSetChanged so the ListView sees it.
     */
    List<TWRChatMessage> list = new ArrayList<>();
    /**
     * One-based page number put into the messages URL; it is raised before loadMore and lowered
     * again when that load fails or comes back empty, so it stays on the oldest page actually
     * shown.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        userPrefs = mContext.getSharedPreferences("TWRChatUser", Context.MODE_PRIVATE);
        // Keeps this instance, with its list and page, across configuration changes instead of
        // rebuilding it.
        setRetainInstance(true);
        // The channel is captured once here, while both leave-channel actions read
        // Utils.getCurrent_channel() again at click time.
        chatChannel = Utils.getCurrent_channel();
        // In two-pane mode bindView puts the leave menu on the fragment's own toolbar, so the
        // activity options menu is only asked for in single-pane mode.
        if (!twoPane) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_main, container, false);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        messagesList = (ListView) view.findViewById(R.id.messagesList);
        prompMessage = (EditText) view.findViewById(R.id.prompMessage);
        prompMessage.clearFocus();
        send = (ImageButton) view.findViewById(R.id.send);
        // The adapter wraps this same list instance, so in-place changes to list only need
        // notifyDataSetChanged; assigning a new list to the field would leave the adapter showing
        // the old one.
        messagesAdapter = new ChatMessagesAdapter(mContext, list);
        messagesList.setAdapter(messagesAdapter);

        // If setup fails, for example on an endpoint the URI parser rejects, the error is printed
        // and the view is still returned, just without a socket.
        try {
            initManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so send, swipeView and messagesList are already assigned when
        // listeners are attached.
        bindView(view);
    }

    private void bindView(final View view) {
        if (twoPane) {
            final Toolbar toolbar = (Toolbar) view.findViewById(R.id.twrToolbar);
            toolbar.setTitle(Utils.getRealChatChannelName(chatChannel.getName(), Utils.encodePackageName(mContext)));
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            assert toolbar.getNavigationIcon() != null;
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back navigation swaps this fragment in detail_container for the channel
                    // list, sliding it out to the right.
                    ChatChannelsFragment fragment = new ChatChannelsFragment();
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                            .replace(R.id.detail_container, fragment).commit();
                }
            });
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.leaveChannel:
                            try {
                                TWRChatManager.leaveChannel(mContext, Utils.getCurrent_channel(), Utils.getCurrent_user(), (EventUpActivity) getActivity(), new ChatChannelsFragment());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Returning false reports the menu click as not consumed, even after leaving
                    // the channel.
                    return false;
                }
            });
            toolbar.inflateMenu(R.menu.leave_menu);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = prompMessage.getText().toString();
                // Empty input is ignored. The field is cleared right after the request starts,
                // and a failed send puts the text back.
                if (body.length() >= 1) {
                    sendMessage(body);
                    prompMessage.setText(null);
                }
            }
        });

        // Disabled at first; the scroll listener below turns it on only while the top row is
        // visible.
        swipeView.setEnabled(false);
        swipeView.setColorSchemeResources(R.color.material_blue_400,
                R.color.material_yellow_400,
                R.color.material_red_400,
                R.color.material_green_400);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                // Raised before the request so loadMore asks for the next older page; from page 1
                // the request uses page 2, and if URL encoding throws, page goes straight back to
                // 1.
                page++;
                try {
                    loadMore();
                } catch (UnsupportedEncodingException e) {
                    page--;
                    e.printStackTrace();
                }
            }
        });

        // Pull-to-refresh is only allowed when the list is scrolled to the top
        messagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 only when the first row is on screen, which is when older
                // pages can be pulled.
                if (firstVisibleItem == 0)
                    swipeView.setEnabled(true);
                else
                    swipeView.setEnabled(false);
            }
        });
    }

    /**
     * Reads the endpoint saved under "chat_endpoint" in the TWRChatUser preferences, empty if none
     * was saved, and connects only when initWithEndPoint reports success; otherwise it just logs.
     */
    private void initManager() throws URISyntaxException {

        chatManager = new TWRChatManager(mContext, this);
        boolean status = chatManager.initWithEndPoint(userPrefs.getString("chat_endpoint", ""));
        if (status)
            chatManager.connectSocketWithSuccess();
        else
            Log.d("TWRChatMessage", "Errore in init!");
    }

    /**
     * Fetches the page held in page for the current channel and replaces the whole list with it,
     * then scrolls to the newest row.
     */
    public void loadMessages() throws UnsupportedEncodingException {

        String app_id = Utils.encodePackageName(mContext);
        String channel = chatChannel.getName();
        // The server key is the app id plus the channel name: with app id "abc", channel "lobby"
        // becomes "abclobby", while a name that already contains "abc" is sent unchanged.
        if (!channel.contains(app_id))
            channel = app_id + channel;

        String uri = getString(R.string.re_touchwa_twrchatmodule_base_url) + getString(R.string.re_touchwa_twrchatmodule_api_version) + getString(R.string.re_touchwa_twrchatmodule_channel_messages);
        // URLEncoder uses form encoding, turning spaces into "+"; swapping those for "%20" gives
        // path-style escaping, so "my room" becomes "my%20room". The template receives the encoded
        // channel and then page.
        String url = String.format(uri, URLEncoder.encode(channel, "UTF-8").replace("+", "%20").replace("/", "%2F"), page);

        Ion.with(getActivity())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                        } else {
                            // The list is emptied before parsing, so if parsing throws it stays
                            // empty, and the adapter is told so.
                            list.clear();
                            List<TWRChatMessage> tempList = new ArrayList<>();
                            try {
                                // A missing or mistyped required field (timestamp, mobile_user_id,
                                // name, surname or body) throws into the outer catch and drops the
                                // whole page, while each of the four profile fields below is
                                // optional and its failure is ignored alone.
                                JsonArray messages = result.get("messages").getAsJsonArray();
                                for (int i = 0; i < messages.size(); i++) {

                                    Calendar c = Calendar.getInstance();
                                    // The server timestamp is in seconds and Calendar needs
                                    // milliseconds, so 1 becomes 1000 ms.
                                    c.setTimeInMillis(messages.get(i).getAsJsonObject().get("timestamp").getAsLong() * 1000L);
                                    Date date = c.getTime();

                                    TWRChatUser sender = new TWRChatUser();
                                    sender.setUser_id(messages.get(i).getAsJsonObject().get("mobile_user_id").getAsInt());
                                    sender.setName(messages.get(i).getAsJsonObject().get("name").getAsString());
                                    sender.setSurname(messages.get(i).getAsJsonObject().get("surname").getAsString());
                                    try {
                                        sender.setFacebook_id(messages.get(i).getAsJsonObject().get("facebook_id").getAsString());
                                    } catch (Exception ignore) {
                                    }
                                    try {
                                        sender.setLinkedin_id(messages.get(i).getAsJsonObject().get("linkedin_id").getAsString());
                                    } catch (Exception ignore) {
                                    }
                                    try {
                                        sender.setLinkedin_profile_url(messages.get(i).getAsJsonObject().get("linkedin_profile_url").getAsString());
                                    } catch (Exception ignore) {
                                    }
                                    try {
                                        sender.setLinkedin_image_url(messages.get(i).getAsJsonObject().get("linkedin_image_url").getAsString());
                                    } catch (Exception ignore) {
                                    }

                                    // A message counts as personal only when its sender id matches
                                    // the id saved under "id"; with no saved id the default 0 is
                                    // compared instead.
                                    int messageType = Constants.TWRChatMessageTypePersonal;
                                    if (sender.getUser_id() != userPrefs.getInt("id", 0))
                                        messageType = Constants.TWRChatMessageTypeOther;

                                    TWRChatMessage message = new TWRChatMessage();
                                    message.setBody(messages.get(i).getAsJsonObject().get("body").getAsString());
                                    message.setDate(date);
                                    message.setChannel(chatChannel);
                                    message.setUser(sender);
                                    message.setMessageType(messageType);
                                    // Inserting each entry at index 0 reverses the page, so
                                    // entries A, B, C in the response end up as C, B, A in the
                                    // list.
                                    tempList.add(0, message);
                                }

                                list.addAll(tempList);
                                messagesAdapter.notifyDataSetChanged();
                                // Posted so the selection is set after the ListView has laid out
                                // the new rows; selecting the last index scrolls to the newest
                                // message.
                                messagesList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        messagesList.setSelection(messagesList.getCount() - 1);
                                    }
                                });
                            } catch (Exception ignore) {
                                messagesAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }


    /**
     * Builds the same URL as loadMessages with the page already raised by the refresh listener,
     * and puts the fetched messages in front of the current list. The snackbar is created up front
     * and filled in only on an error or an empty page, and every outcome stops the refresh
     * spinner.
     */
    public void loadMore() throws UnsupportedEncodingException {

        String app_id = Utils.encodePackageName(mContext);
        String channel = chatChannel.getName();
        if (!channel.contains(app_id))
            channel = app_id + channel;

        String uri = getString(R.string.re_touchwa_twrchatmodule_base_url) + getString(R.string.re_touchwa_twrchatmodule_api_version) + getString(R.string.re_touchwa_twrchatmodule_channel_messages);
        String url = String.format(uri, URLEncoder.encode(channel, "UTF-8").replace("+", "%20").replace("/", "%2F"), page);

        snackbar = utils.createSnackbar(mContext, "", "", true);

        Ion.with(mContext)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                            snackbar = utils.setSnackbarFallback(snackbar, "Error getting messages.");
                            snackbar.show(getActivity());
                            // Rolls back the increment so the next pull asks for the same page
                            // again.
                            page--;
                            swipeView.setRefreshing(false);
                        } else {

                            try {
                                JsonArray messages = result.get("messages").getAsJsonArray();

                                // An empty page means there are no older messages; page is rolled
                                // back, so going from 3 to 4 with no results leaves page at 3.
                                if (messages.size() == 0) {
                                    snackbar = utils.setSnackbarMessage(snackbar, "No older messages..");
                                    snackbar.show(getActivity());
                                    page--;
                                    swipeView.setRefreshing(false);
                                } else {
                                    for (int i = 0; i < messages.size(); i++) {
                                        Calendar c = Calendar.getInstance();
                                        c.setTimeInMillis(messages.get(i).getAsJsonObject().get("timestamp").getAsLong() * 1000L);
                                        Date date = c.getTime();

                                        TWRChatUser sender = new TWRChatUser();
                                        sender.setUser_id(messages.get(i).getAsJsonObject().get("mobile_user_id").getAsInt());
                                        sender.setName(messages.get(i).getAsJsonObject().get("name").getAsString());
                                        sender.setSurname(messages.get(i).getAsJsonObject().get("surname").getAsString());
                                        try {
                                            sender.setFacebook_id(messages.get(i).getAsJsonObject().get("facebook_id").getAsString());
                                        } catch (Exception ignore) {
                                        }
                                        try {
                                            sender.setLinkedin_id(messages.get(i).getAsJsonObject().get("linkedin_id").getAsString());
                                        } catch (Exception ignore) {
                                        }
                                        try {
                                            sender.setLinkedin_profile_url(messages.get(i).getAsJsonObject().get("linkedin_profile_url").getAsString());
                                        } catch (Exception ignore) {
                                        }
                                        try {
                                            sender.setLinkedin_image_url(messages.get(i).getAsJsonObject().get("linkedin_image_url").getAsString());
                                        } catch (Exception ignore) {
                                        }

                                        int messageType = Constants.TWRChatMessageTypePersonal;
                                        if (sender.getUser_id() != userPrefs.getInt("id", 0))
                                            messageType = Constants.TWRChatMessageTypeOther;

                                        TWRChatMessage message = new TWRChatMessage();
                                        message.setBody(messages.get(i).getAsJsonObject().get("body").getAsString());
                                        message.setDate(date);
                                        message.setChannel(chatChannel);
                                        message.setUser(sender);
                                        message.setMessageType(messageType);
                                        // Each entry goes in at index 0 one at a time, so page
                                        // entries A, B, C are placed as C, B, A ahead of the
                                        // existing messages, the same order loadMessages gives.
                                        list.add(0, message);
                                    }

                                    messagesAdapter.notifyDataSetChanged();
                                    swipeView.setRefreshing(false);

                                }
                            } catch (Exception ignore) {
                                // A parse failure is handled like a network failure: error
                                // snackbar, page rolled back, spinner stopped.
                                snackbar = utils.setSnackbarFallback(snackbar, "Error getting messages.");
                                snackbar.show(getActivity());
                                page--;
                                swipeView.setRefreshing(false);
                            }
                        }
                    }
                });

    }

    /**
     * Posts to the main looper so callers on other threads, such as a socket callback, can hand in
     * messages while list and adapter are only changed on the main thread.
     */
    public void addMessage(final TWRChatMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Inserting at the adapter's count puts the message at the end of the list, the
                // newest position, and the posted setSelection then scrolls to it.
                list.add(messagesAdapter.getCount(), message);
                messagesAdapter.notifyDataSetChanged();
                messagesList.post(new Runnable() {
                    @Override
                    public void run() {
                        messagesList.setSelection(messagesList.getCount() - 1);
                    }
                });
            }
        });
    }

    /**
     * Sends body as the current user to the prefixed channel key, with the app id, as a JSON POST
     * to the send-message endpoint; the message is not added to list here.
     */
    public void sendMessage(final String body) {

        String app_id = Utils.encodePackageName(mContext);
        // Falls back to 0 when no user id has been saved in the TWRChatUser preferences.
        int user_id = userPrefs.getInt("id", 0);
        String channel = chatChannel.getName();

        if (!channel.contains(app_id))
            channel = app_id + channel;

        JsonObject json = new JsonObject();
        json.addProperty("user_id", user_id);
        json.addProperty("channel", channel);
        json.addProperty("message", body);
        json.addProperty("app_id", app_id);

        Snackbar notify;

        try {
            notify = utils.createSnackbar(mContext, "Sending message..", "Sending message..", true);
            notify.show(getActivity());
            Ion.with(mContext)
                    .load(getString(R.string.re_touchwa_twrchatmodule_base_url) + getString(R.string.re_touchwa_twrchatmodule_api_version) + getString(R.string.re_touchwa_twrchatmodule_send_message))
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                                // The send button cleared the field as the request started, so on
                                // failure the unsent text is put back for another try.
                                prompMessage.setText(body);
                                utils.setSnackbarFallback(utils.createSnackbar(mContext, "", "", false), "Error sending message.").show(getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notify = utils.createSnackbar(mContext, "Sending message..", "Sending message..", true);
            notify.show(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the leave menu to the activity's options menu; onCreate only asks for it in
        // single-pane mode.
        inflater.inflate(R.menu.leave_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.leaveChannel:
                try {
                    // This single-pane call passes the activity and no fragment, unlike the
                    // two-pane toolbar handler, which also passes a new ChatChannelsFragment.
                    TWRChatManager.leaveChannel(mContext, Utils.getCurrent_channel(), Utils.getCurrent_user(), getActivity());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
