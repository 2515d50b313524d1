package re.touchwa.wuwhs.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.PollsDataSource;
import re.touchwa.wuwhs.util.Router;
import re.touchwa.wuwhs.util.SessionManager;

/**
 * Downloads a poll's details and sends votes, storing what the server answers. Both calls block,
 * so run them off the main thread; afterwards error tells whether they failed and errorMessage holds
 * a message the user can read.
 */
public class TWRPollRequest {

    private static TWRPollRequest mInstance;
    private static Context mContext;

    public boolean error;
    public String errorMessage;

    private TWRPollRequest(Context context) {
        mContext = context;
    }

    public static TWRPollRequest getInstance(Context context) {
        if (mInstance == null)
            mInstance = new TWRPollRequest(context);
        return mInstance;
    }

    public void getPollDetails(String id) {
        request("getPollDetails", new String[]{id});
    }

    /**
     * The server counts the vote and answers the new details, marked "voted".
     */
    public void sendVote(String pollId, String replyId) {
        request("sendVote", new String[]{pollId, replyId});
    }

    /**
     * GET of a poll route with (eventServer, eventType, eventVersion, ids..., withLang); the answer
     * is {"poll": {"id", "active", "total_votes", "voted" (after a vote), "replies": [{"id", "votes",
     * "statistic"}]}}.
     */
    private void request(String route, String[] ids) {
        String[] params = new String[ids.length + 4];
        params[0] = mContext.getResources().getString(R.string.eventServer);
        params[1] = mContext.getResources().getString(R.string.eventType);
        params[2] = mContext.getResources().getString(R.string.eventVersion);
        System.arraycopy(ids, 0, params, 3, ids.length);
        params[params.length - 1] = mContext.getResources().getString(R.string.withLang);
        String url = Router.getInstance(mContext).getPathForKey(route, params);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = SessionManager.newGETRequest("Poll", url, future);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, "Poll");

        PollsDataSource db = new PollsDataSource(mContext);
        try {
            JSONObject poll = future.get(30, TimeUnit.SECONDS).getJSONObject("poll");
            db.open();
            db.updatePollDetails(poll.getString("id"), poll.getBoolean("active") ? "1" : "0",
                    String.valueOf(poll.getInt("total_votes")), poll.optBoolean("voted") ? "1" : null);
            JSONArray replies = poll.getJSONArray("replies");
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                db.updateReplyDetails(reply.getString("id"), String.valueOf(reply.getInt("votes")), reply.getString("statistic"));
            }
            error = false;
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            errorMessage = mContext.getResources().getString(R.string.SURVEYS_error);
        } finally {
            db.close();
        }
    }
}
