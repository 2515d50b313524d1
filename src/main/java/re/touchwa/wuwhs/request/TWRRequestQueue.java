package re.touchwa.wuwhs.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley RequestQueue of the app, built on the application context by the first
 * getInstance call.
 */
public class TWRRequestQueue {

    private static TWRRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private TWRRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized TWRRequestQueue getInstance(Context context) {
        if (mInstance == null)
            mInstance = new TWRRequestQueue(context);
        return mInstance;
    }

    /**
     * The tag lets a caller cancel its requests later.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
