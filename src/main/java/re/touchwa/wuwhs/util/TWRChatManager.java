/*
 * Keeps one socket.io connection to a chat server for the current user and channel, and offers
 * static HTTP calls that join or leave a channel. An instance is built with a Fragment or an
 * Activity, and initWithEndPoint must run before connectSocketWithSuccess, because the socket is
 * opened on endpoint and its listeners read user and channel. Socket events run one way: on
 * connect the user id and the join request are sent, the join reply makes the fragment load its
 * messages, and each incoming message is parsed and handed to the fragment. The static join and
 * leave methods share no state with an instance.
 */
package re.touchwa.wuwhs.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.chat.fragment.ChatMainFragment;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.chat.model.TWRChatMessage;
import re.touchwa.wuwhs.chat.model.TWRChatUser;

public class TWRChatManager {

    Context context;
    SharedPreferences userPrefs;
    SharedPreferences channelPrefs;
    public Socket socket;
    /**
     * Set true by the join listener and set false by initWithEndPoint.
     */
    public boolean roomJoined = false;
    /**
     * Set true by the connect listener and set false only by initWithEndPoint.
     */
    public boolean connected = false;
    Activity activity;
    Fragment fragment;

    /**
     * Replaced by initWithEndPoint with the current user and channel from Utils; the socket
     * listeners and parseMessageData read these fields.
     */
    public TWRChatUser user = new TWRChatUser();
    public TWRChatChannel channel = new TWRChatChannel();

    public String endpoint;

    /**
     * Leaves fragment null, so the join and message listeners, which cast fragment to
     * ChatMainFragment, cannot be served by an instance built this way.
     */
    public TWRChatManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        userPrefs = context.getSharedPreferences("TWRChatUser", Context.MODE_PRIVATE);
        channelPrefs = context.getSharedPreferences("TWRChatChannel", Context.MODE_PRIVATE);
    }

    /**
     * Socket chat needs this constructor with a ChatMainFragment, because the join and message
     * listeners cast fragment to that type.
     */
    public TWRChatManager(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        userPrefs = context.getSharedPreferences("TWRChatUser", Context.MODE_PRIVATE);
        channelPrefs = context.getSharedPreferences("TWRChatChannel", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when Utils supplies a current user; then it stores endPoint and clears
     * both flags, so a new connection starts as not connected and not joined. With no user it
     * returns false and leaves endpoint unchanged, though user and channel have already been
     * overwritten.
     */
    public boolean initWithEndPoint(String endPoint) {
        boolean result = false;

        initUser();
        initChannel();

        if (user != null) {
            this.endpoint = endPoint;
            roomJoined = false;
            connected = false;
            result = true;
        }

        return result;
    }

    private void initUser() {
        user = Utils.getCurrent_user();
    }


    private void initChannel() {
        channel = Utils.getCurrent_channel();
    }

    /**
     * Builds a new socket for endpoint and registers every listener before connect is called, so
     * no early event is missed. forceNew gives this socket its own connection instead of a shared
     * one for the same address, and reconnection lets the client retry after a dropped link.
     * Throws URISyntaxException when endpoint cannot be parsed.
     */
    public void connectSocketWithSuccess() throws URISyntaxException {
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = true;

        socket = IO.socket(endpoint, opts);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("ChatManager", "Socket connected to chat server!");
                connected = true;
                // The id goes out before the join request, and both are sent each time the connect
                // event fires, so a reconnect identifies the user and rejoins the room again.
                socket.emit("id", user.getUser_id());
                socket.emit("join", channel.getName());
            }
        }).on("join", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("ChatManager", "Joined room!");
                // roomJoined is set after loadMessages returns; an UnsupportedEncodingException
                // from it is only printed, and the flag is still set.
                try {
                    ((ChatMainFragment) fragment).loadMessages();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                roomJoined = true;
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The first argument is cast to a JSONObject shaped as parseMessageData expects.
                JSONObject obj = (JSONObject) args[0];
                TWRChatMessage message = new TWRChatMessage();

                // On a JSONException, message keeps the blank instance made above; only a message
                // with a non-null body reaches the fragment.
                try {
                    message = parseMessageData(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(message.getBody() != null) {
                    ((ChatMainFragment) fragment).addMessage(message);
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Closes this socket when the server ends the session. A dropped connection
                // ("transport error", "transport close", "ping timeout") is left to the
                // reconnection.
                if ("io server disconnect".equals(args[0]))
                    socket.close();
            }
        });
        socket.connect();
    }

    /**
     * Expects an object with message.body, message.date and user, where date is milliseconds since
     * the epoch and user is read as text, then parsed again as JSON. For example, a date of 1500
     * becomes a Date 1.5 seconds after the epoch. A missing key throws JSONException to the
     * caller. The channel is not read from the payload; the manager's current channel is attached
     * instead.
     */
    private TWRChatMessage parseMessageData(JSONObject message) throws JSONException {
        String body = message.getJSONObject("message").getString("body");

        TWRChatMessage messageObject = new TWRChatMessage();
        long dateTimestamp = message.getJSONObject("message").getLong("date");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTimestamp);
        Date fecha = cal.getTime();

        String userString = message.getString("user");
        JSONObject userJSONObject = new JSONObject(userString);

        TWRChatUser userObject = new TWRChatUser().userFromJSON(userJSONObject);

        messageObject.setBody(body);
        messageObject.setDate(fecha);
        messageObject.setUser(userObject);
        messageObject.setChannel(channel);

        // 0 = sent by the current user, 1 = received from someone else
        if(userObject.getUser_id() == user.getUser_id()) {
            messageObject.setMessageType(Constants.TWRChatMessageTypePersonal);
        }else{
            messageObject.setMessageType(Constants.TWRChatMessageTypeOther);
        }

        return messageObject;
    }

    private long convertDateToTimestamp(long date) {
        return (date * 1000);
    }


    /**
     * Shows a blocking progress dialog and posts the user id to the leave URL. On success it
     * closes the dialog and goes back; on error it closes the dialog and says so.
     */
    public static void leaveChannel(final Context context, final TWRChatChannel channel, final TWRChatUser user, final Activity mActivity) throws UnsupportedEncodingException {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);

        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(null);
        progressDialog.setMessage(context.getString(R.string.re_touchwa_twrchatmodule_leaving_channel));
        progressDialog.show();

        String channelName = channel.getName();
        // URLEncoder writes a space as '+', which a URL path keeps as a literal plus, so it is
        // turned into %20; for example 'my chan' becomes 'my%20chan'.
        channelName = URLEncoder.encode(channelName, "UTF-8").replace("+", "%20").replace("/", "%2F");

        JsonObject json = new JsonObject();
        // The body carries only the user id; the channel travels in the URL.
        json.addProperty("user_id", user.getUser_id());

        // The three resource strings are joined into the format pattern, with the encoded channel
        // name as its only argument.
        String url = String.format(
                context.getString(R.string.re_touchwa_twrchatmodule_base_url)
                        + context.getString(R.string.re_touchwa_twrchatmodule_api_version)
                        + context.getString(R.string.re_touchwa_twrchatmodule_leave_channel),
                channelName
        );

        Ion.with(context)
                .load(url)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                            // The user stays in the channel, and the screen is usable again.
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error leaving channel", Toast.LENGTH_LONG).show();
                        } else {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Going back happens only after the server has replied without error.
                            mActivity.onBackPressed();
                        }
                    }
                });
    }

    /**
     * Same request as the overload above. On success it swaps mFragment into the detail
     * container instead of going back.
     */
    public static void leaveChannel(final Context context, final TWRChatChannel channel, final TWRChatUser user, final TWRMainActivity mActivity, final Fragment mFragment) throws UnsupportedEncodingException {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);

        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(null);
        progressDialog.setMessage(context.getString(R.string.re_touchwa_twrchatmodule_leaving_channel));
        progressDialog.show();

        String channelName = channel.getName();
        channelName = URLEncoder.encode(channelName, "UTF-8").replace("+", "%20").replace("/", "%2F");

        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.getUser_id());

        String url = String.format(
                context.getString(R.string.re_touchwa_twrchatmodule_base_url)
                        + context.getString(R.string.re_touchwa_twrchatmodule_api_version)
                        + context.getString(R.string.re_touchwa_twrchatmodule_leave_channel),
                channelName
        );

        Ion.with(context)
                .load(url)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                            // The user stays in the channel, and the screen is usable again.
                            progressDialog.dismiss();
                            Toast.makeText(context, "Error leaving channel", Toast.LENGTH_LONG).show();
                        } else {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Replaces whatever is in detail_container with mFragment and commits
                            // at once, with no back stack entry added.
                            mActivity.getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.twr_slide_out_right, R.anim.twr_slide_in_right)
                                    .replace(R.id.detail_container, mFragment).commit();
                        }
                    }
                });
    }

    /**
     * Fire-and-forget join with no progress dialog and no result handling; a failure is only
     * printed. Unlike leaveChannel, the path value is the string from Utils.encodePackageName
     * followed by the encoded channel name, so a join and a leave for the same channel send
     * different names.
     */
    public static void joinChannel(final Context context, final TWRChatChannel channel, final TWRChatUser user) throws UnsupportedEncodingException {

        String channelName = channel.getName();
        channelName = Utils.encodePackageName(context) + URLEncoder.encode(channelName, "UTF-8").replace("+", "%20").replace("/", "%2F");

        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.getUser_id());

        String url = String.format(
                context.getString(R.string.re_touchwa_twrchatmodule_base_url)
                        + context.getString(R.string.re_touchwa_twrchatmodule_api_version)
                        + context.getString(R.string.re_touchwa_twrchatmodule_join_channel),
                channelName
        );

        Ion.with(context)
                .load(url)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the same request as the overload above, but the caller's callback receives the
     * outcome, either the exception or the server's JSON reply.
     */
    public static void joinChannel(final Context context, final TWRChatChannel channel, final TWRChatUser user, FutureCallback<JsonObject> callback) throws UnsupportedEncodingException {

        String channelName = channel.getName();
        channelName = Utils.encodePackageName(context) + URLEncoder.encode(channelName, "UTF-8").replace("+", "%20").replace("/", "%2F");

        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.getUser_id());

        String url = String.format(
                context.getString(R.string.re_touchwa_twrchatmodule_base_url)
                        + context.getString(R.string.re_touchwa_twrchatmodule_api_version)
                        + context.getString(R.string.re_touchwa_twrchatmodule_join_channel),
                channelName
        );

        Ion.with(context)
                .load(url)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(callback);
    }
}
