/*
 * Builds Volley JSON requests that carry a fixed Authorization header, and holds process-wide
 * logged-in and connected flags. Each builder passes the same RequestFuture as both success and
 * error listener, so the caller gets the result or error by waiting on the future. The builders do
 * not queue the request, so the caller must add it to a RequestQueue. The flags are plain static
 * fields, set and read with no synchronization, and getInstance only records the first context.
 */
package re.touchwa.wuwhs.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SessionManager {

    private static SessionManager mInstance= null;

    private static Context mContext;

    private static boolean isLogged = false;

    private static boolean connected = false;

    private SessionManager(Context context) {
        // Init context
        mContext = context;
    }

    // Static method to check the instance or create it
    public static SessionManager getInstance(Context context)
    {
        if(mInstance == null)
        {
            // Create the instance
            mInstance = new SessionManager(context);
        }
        // Return the instance
        return mInstance;
    }


    /**
     * Puts the header into the given map, replacing any existing Authorization entry, and returns
     * that same map; the value reads Token token="…" with the TOKEN constant inside the quotes.
     */
    public static HashMap<String, String> addHeaders(HashMap<String, String> params){
        // Headers
        params.put("Authorization",
                "Token token=\"" + Constants.TOKEN + "\"");

        return params;
    }

    public static JsonObjectRequest newGETRequest(String tag_string_req, String url, RequestFuture<JSONObject> future) {

        // The null body makes this a GET with no JSON payload.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, future, future){

            // A new header map is built on every call, so headers are never shared between
            // requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headerParams = new HashMap<String, String>();
                SessionManager.addHeaders(headerParams);
                return headerParams;
            }
        };
        return req;
    }


    public static JsonObjectRequest newPOSTRequest(String tag_string_req, String url, RequestFuture<JSONObject> future, JSONObject body){

        // body is sent as the JSON request body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, future, future) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headerParams = new HashMap<String, String>();
                SessionManager.addHeaders(headerParams);
                return headerParams;
            }
        };
        return  req;
    }


    /**
     * Reports only what setConnected last stored; nothing here checks the network.
     */
    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean connected) {
        SessionManager.connected = connected;
    }

    public static boolean isIsLogged() {
        return isLogged;
    }

    /**
     * Shared by every caller in the process, since the field is static.
     */
    public static void setIsLogged(boolean isLogged) {
        SessionManager.isLogged = isLogged;
    }

}
