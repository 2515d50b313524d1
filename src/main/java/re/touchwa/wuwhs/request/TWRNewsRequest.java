package re.touchwa.wuwhs.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.NewsDataSource;
import re.touchwa.wuwhs.util.Router;
import re.touchwa.wuwhs.util.SessionManager;

/**
 * Downloads the event's news into the PressRelease table.
 */
public class TWRNewsRequest {

    private static TWRNewsRequest mInstance;
    /**
     * Static, so the context given to the first getInstance call is the one used from then on.
     */
    private static Context mContext;

    private TWRNewsRequest(Context context) {
        mContext = context;
    }

    public static TWRNewsRequest getInstance(Context context) {
        if (mInstance == null)
            mInstance = new TWRNewsRequest(context);
        return mInstance;
    }

    /**
     * Blocks for up to 30 seconds, so call it off the main thread. Each item of the reply's "news"
     * array is upserted; on a failed request nothing is written.
     */
    public void getNews() throws Exception {
        String url = Router.getInstance(mContext).getPathForKey("getNews", new String[] {
            mContext.getResources().getString(R.string.eventServer),
            mContext.getResources().getString(R.string.eventType),
            mContext.getResources().getString(R.string.eventVersion),
            mContext.getResources().getString(R.string.eventId),
            mContext.getResources().getString(R.string.withLang)
        });

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = SessionManager.newGETRequest("News", url, future);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, "News");

        JSONArray jNews = future.get(30, TimeUnit.SECONDS).getJSONArray("news");

        NewsDataSource db = new NewsDataSource(mContext);
        db.open();
        try {
            for (int i = 0; i < jNews.length(); i++) {
                JSONObject item = jNews.getJSONObject(i);
                // The image object is optional; without it the photo fields stay empty.
                JSONObject image = item.optJSONObject("image");
                if (image == null) image = new JSONObject();
                db.updateNews(item.getString("id"),
                        item.optString("title"),
                        item.optString("content"),
                        String.valueOf(item.getLong("data_pubblicazione")),
                        item.optString("featured"),
                        image.optString("iphone"),
                        image.optString("ipad"),
                        image.optString("square"));
            }
        } finally {
            db.close();
        }
    }
}
