/*
 * Stand-in for Twitter tweet-ui's TweetTimelineListAdapter: a list adapter that loads its
 * timeline once, off the main thread, from the tweet server (GET <path> answering
 * {"tweets": [...]}; address from system property "tweetui.server", default the stub server on
 * this machine) and shows each tweet's author, text and time.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike tweet-ui's adapter, whose items are Tweet objects drawn in its own tweet views and which
 * fetches older pages as the list scrolls toward its end, this one hands out raw JSONObject items,
 * builds each row from three plain TextViews and never asks the server for more than its first
 * response.
 */
public class TweetTimelineListAdapter extends BaseAdapter {

    public static final String SERVER = System.getProperty("tweetui.server", "http://127.0.0.1:18080");

    private final Context context;
    private List<JSONObject> tweets = new ArrayList<JSONObject>();

    public TweetTimelineListAdapter(Context context, final Timeline timeline) {
        this.context = context;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> loaded = load(SERVER + timeline.path());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        tweets = loaded;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** A failed request leaves the list empty, as an unreachable Twitter would. */
    private static List<JSONObject> load(String url) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("tweets");
            for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).optLong("id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            for (int i = 0; i < 3; i++) row.addView(new TextView(context));
        }
        JSONObject tweet = getItem(position);
        JSONObject user = tweet.optJSONObject("user");
        String author = user == null ? "" : user.optString("name") + " @" + user.optString("screen_name");
        ((TextView) row.getChildAt(0)).setText(author);
        ((TextView) row.getChildAt(1)).setText(tweet.optString("text"));
        ((TextView) row.getChildAt(2)).setText(DateUtils.getRelativeTimeSpanString(tweet.optLong("created_at") * 1000));
        return row;
    }
}
