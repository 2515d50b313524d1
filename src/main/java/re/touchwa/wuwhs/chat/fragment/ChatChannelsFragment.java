/*
 * Shows the chat channels in two groups, channels the user has joined and public event channels,
 * and reports a picked channel to the host activity. Each onResume runs two chained HTTP requests
 * through Ion. loadChannels fetches the event chats into eventChannelsList, and its callback
 * starts loadChatChannels, which fetches the user's channels and rebuilds channelList, the list
 * the adapter shows. Both requests share the loading future, which keeps a new chain from starting
 * while one is still running. The host activity must implement Callbacks, and onAttach throws for
 * any other activity.
 */
package re.touchwa.wuwhs.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.adapter.ChatChannelsAdapter;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.fragment.TWRFragment;
import re.touchwa.wuwhs.util.Router;
import re.touchwa.wuwhs.util.Utils;

public class ChatChannelsFragment extends TWRFragment {

    /**
     * Bound in onViewCreated, which runs before onResume, so loadChannels can toggle this view and
     * loaderContainer as soon as it runs.
     */
    public ListView              channelsList;
    Toolbar toolbar;
    ChatChannelsAdapter channelsAdapter;
    /**
     * This list object is passed to the adapter and is never replaced. Each load clears and
     * refills it in place, then calls notifyDataSetChanged.
     */
    List<TWRChatChannel> channelList = new ArrayList<>();
    /**
     * Holds the public event channels from the first request until the second request merges them
     * into channelList behind a Public header.
     */
    List<TWRChatChannel> eventChannelsList = new ArrayList<>();
    LinearLayout loaderContainer;
    /**
     * Holds the future of whichever request was started last. loadChannels and loadChatChannels
     * both test it before starting a request.
     */
    Future<JsonObject>    loading;
    Utils utils;
    Context             mContext;
    SharedPreferences   prefs;
    private LayoutInflater layoutInflater;
    /**
     * No-op callbacks used while no activity is attached. A list click after onDetach then reaches
     * nothing instead of a stale activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onChannelSelected(TWRChatChannel chatChannel) {

        }
    };
    private Callbacks mCallbacks     = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity().getBaseContext();
        this.utils = Utils.getInstance(mContext);
        // Holds the chat user's data. The id read from it later fills in the joined-channels URL.
        this.prefs = mContext.getSharedPreferences("TWRChatUser", Context.MODE_PRIVATE);
        // The instance is retained across configuration changes, so the lists and the loading
        // future survive while the views are rebuilt.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_chat_channels, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. The guard on loading skips the reload if an earlier chain is
        // still running.
        loadChannels();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loaderContainer = (LinearLayout)view.findViewById(R.id.loaderContainer);
        channelsList = (ListView) view.findViewById(R.id.channelsList);
        // twoPane comes from TWRFragment. Only in that layout does this fragment have its own
        // toolbar, whose back arrow replaces the detail container with a new ChatLoginFragment
        // using a slide-out animation.
        if(twoPane) {
            toolbar = (Toolbar)view.findViewById(R.id.twrToolbar);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            assert toolbar.getNavigationIcon() != null;
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatLoginFragment fragment = new ChatLoginFragment();
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                            .replace(R.id.detail_container, fragment).commit();
                }
            });
        }
        // A new adapter is built for each view creation over the same retained channelList, so
        // data loaded before a rotation appears again.
        channelsAdapter = new ChatChannelsAdapter(mContext, channelList);
        channelsList.setAdapter(channelsAdapter);
        bindView(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the default sCallbacks.
        mCallbacks = sCallbacks;
    }

    private void bindView(View view) {
        channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TWRChatChannel channel = channelsAdapter.getItem(position);
                // Section headers are list rows too, and clicking one does nothing.
                if(!channel.isSection()) {
                    mCallbacks.onChannelSelected(channel);
                }
            }
        });
    }
    private void loadChannels() {
            // Only start a new request when no other one is still running.
            if (loading == null || loading.isDone() || loading.isCancelled()) {
                // The loader stays shown and the list hidden until loadChatChannels succeeds.
                // After an error in either request they stay that way until a later resume
                // reloads.
                loaderContainer.setVisibility(View.VISIBLE);
                channelsList.setVisibility(View.GONE);
                String eventUrl = Router.getInstance(mContext).getPathForKey(
                        "getChats",
                        new String[] {
                                mContext.getResources().getString(R.string.eventServer),
                                mContext.getResources().getString(R.string.eventType),
                                mContext.getResources().getString(R.string.eventVersion),
                                mContext.getResources().getString(R.string.getEventChats),
                                mContext.getResources().getString(R.string.eventId)
                        }
                );
                loading = Ion.with(this)
                    .load(eventUrl)
                    .addHeader("Authorization", "Token token=\"YOUR_API_TOKEN\"")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                                Snackbar snackbar = utils.createSnackbar(
                                        mContext,
                                        getResources().getString(R.string.ERROR_chat_public_channels),
                                        getResources().getString(R.string.ERROR_chat_public_channels),
                                        false
                                );
                                snackbar.show(getActivity());
                            } else {
                                // Cleared only when a response arrives, so a failed request keeps
                                // the event channels from the last successful load.
                                eventChannelsList.clear();
                                // Each item in the chats array needs an integer id and a string
                                // name. Gson's get returns null for a missing key, so the call
                                // after it would throw.
                                JsonArray channels = result.get("chats").getAsJsonArray();
                                for(int i = 0; i < channels.size(); i++) {
                                    TWRChatChannel channel = new TWRChatChannel();
                                    channel.setChannel_id(channels.get(i).getAsJsonObject().get("id").getAsInt());
                                    channel.setName(channels.get(i).getAsJsonObject().get("name").getAsString());
                                    channel.setChannel_owner(null);
                                    channel.setSection(false);
                                    // Event channels get the session id "public". Joined channels
                                    // built later get no session id set here.
                                    channel.setSessionId("public");
                                    eventChannelsList.add(channel);
                                }
                                // The second request starts only after the first succeeds, so the
                                // public entries are ready when the two lists are merged.
                                loadChatChannels();
                            }
                        }
                    });
            }
    }
    private void loadChatChannels() {
            // Only start a new request when no other one is still running.
            if (loading == null || loading.isDone() || loading.isCancelled()) {
                // Three string resources are joined into a format pattern, and the user id fills
                // it in below.
                String url = getString(R.string.re_touchwa_twrchatmodule_base_url)
                        + getString(R.string.re_touchwa_twrchatmodule_api_version)
                        + getString(R.string.re_touchwa_twrchatmodule_all_channels_url);
                loading = Ion.with(this)
                        .load(String.format(url, prefs.getInt("id", 0)))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                    Snackbar snackbar = utils.createSnackbar(
                                            mContext,
                                            getResources().getString(R.string.ERROR_chat_joined_channels),
                                            getResources().getString(R.string.ERROR_chat_joined_channels),
                                            false
                                    );
                                    snackbar.show(getActivity());
                                } else {
                                    // Each success rebuilds the list from scratch: the Joined
                                    // header, the joined channels, then, if any event channels
                                    // exist, a Public header followed by those channels.
                                    channelList.clear();
                                    JsonElement jsonElement = result.get("channels");
                                    // Without a channels key the list stays empty, so the event
                                    // channels from the first request are not shown either.
                                    if (jsonElement == null) {
                                        channelsAdapter.notifyDataSetChanged();
                                        loaderContainer.setVisibility(View.GONE);
                                        channelsList.setVisibility(View.VISIBLE);
                                    } else {
                                        JsonArray channels = jsonElement.getAsJsonArray();
                                        TWRChatChannel privateSection = new TWRChatChannel();
                                        // Both header rows use id 99999. Rows are told apart by
                                        // isSection, not by id.
                                        privateSection.setChannel_id(99999);
                                        privateSection.setName(getString(R.string.re_touchwa_twrchatmodule_joined));
                                        privateSection.setChannel_owner(null);
                                        privateSection.setSection(true);
                                        channelList.add(privateSection);
                                        // Example: two joined channels and three event channels
                                        // give seven rows: a header, 2 channels, a header, 3
                                        // channels.
                                        for (int i = 0; i < channels.size(); i++) {
                                            TWRChatChannel channel = new TWRChatChannel();
                                            channel.setChannel_id(channels.get(i).getAsJsonObject().get("id").getAsInt());
                                            channel.setName(channels.get(i).getAsJsonObject().get("name").getAsString());
                                            channel.setChannel_owner(null);
                                            channelList.add(channel);
                                        }
                                        // With no event channels, the Public header is left out as
                                        // well.
                                        if (eventChannelsList.size() > 0) {
                                            TWRChatChannel publicSection = new TWRChatChannel();
                                            publicSection.setChannel_id(99999);
                                            publicSection.setName(getString(R.string.re_touchwa_twrchatmodule_public));
                                            publicSection.setChannel_owner(null);
                                            publicSection.setSection(true);
                                            channelList.add(publicSection);
                                            for (TWRChatChannel channel : eventChannelsList) {
                                                channelList.add(channel);
                                            }
                                        }
                                        channelsAdapter.notifyDataSetChanged();
                                        loaderContainer.setVisibility(View.GONE);
                                        channelsList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
            }
    }
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of channel
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when a channel has been selected.
         */
        void onChannelSelected(TWRChatChannel chatChannel);
    }
}
