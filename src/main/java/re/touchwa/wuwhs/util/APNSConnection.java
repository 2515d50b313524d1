/*
 * Registers a social-login user with the chat backend and caches the user record the server sends
 * back. apnsRegisterRequest starts an AsyncTask, and its background thread builds a JSON body from
 * the SocialPerson, the saved push token, the encoded package name and the language string, then
 * POSTs it to a URL built from string resources. A non-empty reply goes to storeMobileUserData,
 * which saves the returned user fields in the TWRChatUser preferences and sets the current chat
 * user through Utils. Exceptions are caught and printed, and onPostExecute does nothing, so the
 * caller is never told whether registration worked.
 */
package re.touchwa.wuwhs.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.androidsocialnetworks.lib.SocialPerson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.model.TWRChatUser;

public class APNSConnection {

    /**
     * Tag used on log messages.
     */
    private final static String TAG = "APNSConnection";

    /**
     * "fb" (case ignored) sends Facebook fields; any other value, including the empty default, is
     * sent as "linkedin" with profile and image URLs added.
     */
    private String userType = "";

    Activity activity;
    Context context;
    private SocialPerson socialPerson;

    String simpleClassName;

    /**
     * Only stores the references; no network work happens until apnsRegisterRequest is called.
     */
    public APNSConnection(Context context, Activity activity, SocialPerson socialPerson, String userType, String simpleClassName) {
        this.context = context;
        this.activity = activity;
        this.socialPerson = socialPerson;
        this.userType = userType;
        this.simpleClassName = simpleClassName;
    }

    /**
     * Returns at once while registration runs on a background thread, so the stored user may not
     * be available yet when this returns.
     */
    public void apnsRegisterRequest() {

            registerInBackground();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(Constants.TWRCHATAPNS, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Used here only to log the version when user data is saved.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the user with the chat backend asynchronously.
     */
    private void registerInBackground() {
        // The HTTP call runs in doInBackground because Android rejects network access on the main
        // thread; the String result is always null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                sendRegistrationIdToBackend();
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Posts the user's data to the registration endpoint and stores the returned user.
     */
    private void sendRegistrationIdToBackend() {

        // Sent as the app_id field so the backend can tell which app is registering.
        String encodedPackage = Utils.encodePackageName(context);

        // The request URL
        String stringUrl = context.getResources().getString(R.string.re_touchwa_twrchatmodule_base_url);
        // Built as base URL + "/v2" + registration path, joined with no separator added between
        // them.
        stringUrl += "/v2";
        stringUrl += context.getResources().getString(R.string.re_touchwa_twrchatmodule_registration_url);

        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();
        try {
            // create connection
            URL urlToRequest = new URL(stringUrl);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            // Reads time out after 10 s and connecting after 15 s; a timeout throws and is caught
            // by the outer catch, so nothing is stored.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put(Constants.APP_ID, encodedPackage);
                // The push token is read from the SHARED_GCM preferences under GCM_TOKEN, where
                // other code must have saved it before this runs.
                postDataParams.put(Constants.TOKEN_ID, Utils.getStringFromShared(context, Constants.SHARED_GCM, Constants.GCM_TOKEN));
                postDataParams.put("language", context.getString(R.string.language));
                // Both branches send the social id as user_id; only the LinkedIn branch adds the
                // profile and avatar URLs.
                if (userType.equalsIgnoreCase("fb")) {
                    postDataParams.put(Constants.CHAT_USER_ID, socialPerson.id);
                    postDataParams.put(Constants.USER_TYPE, "fb");
                } else {
                    postDataParams.put(Constants.CHAT_USER_ID, socialPerson.id);
                    postDataParams.put(Constants.USER_TYPE, "linkedin");
                    postDataParams.put(Constants.LINKEDIN_PROFILE_URL, socialPerson.profileURL);
                    postDataParams.put(Constants.LINKEDIN_IMAGE_URL, socialPerson.avatarURL);
                }
                postDataParams.put(Constants.NAME, socialPerson.name);
                // The surname is always sent as a single space, whatever the social profile holds.
                postDataParams.put(Constants.SURNAME, " ");
                postDataParams.put(Constants.USERNAME, socialPerson.nickname);

            } catch (Exception e) {
                // A failure while filling the JSON is only printed, and the request still goes out
                // with whatever fields were set before it.
                e.printStackTrace();
            }
            // getOutputStream opens the connection and the body is written first, so the later
            // connect() call is ignored as already connected.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postDataParams.toString());

            writer.flush();
            writer.close();

            urlConnection.connect();

            //Read
            InputStream is;
            // Any non-200 status reads the error body instead; getErrorStream returns null when
            // there is none, and the resulting exception is caught below.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
            } else {
                is = urlConnection.getErrorStream();
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuilder response = new StringBuilder();
            // Lines are joined with '\r', which the JSON parser treats as whitespace.
            while ((line = br.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            br.close();
            is.close();
            String jsonResult = response.toString();

            // An empty reply is skipped, so earlier saved user data is left as it was.
            if (!TextUtils.isEmpty(jsonResult)) {
                storeMobileUserData(context, jsonResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike so the connection is always released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Expects {"user": {...}, "chat_endpoint": ...}; every getX call throws on a missing key, so
     * one absent field aborts before the editor is touched, leaving the preferences and the
     * current user unchanged.
     */
    private void storeMobileUserData(Context context, String jsonResult) {

        JSONObject object;
        try {
            object = new JSONObject(jsonResult);

            // An error reply without "user" ends here with a JSONException, which is caught below.
            JSONObject jsonObject = object.getJSONObject("user");
            int user_id = jsonObject.getInt(Constants.USER_ID);
            String token = jsonObject.getString(Constants.CHAT_TOKEN);
            String name = jsonObject.getString("name");
            String surname = jsonObject.getString("surname");
            String email = jsonObject.getString("email");
            String gender = jsonObject.getString("gender");
            String facebook_id = jsonObject.getString("facebook_id");
            String linkedin_id = jsonObject.getString("linkedin_id");
            String linkedin_profile_url = jsonObject.getString("linkedin_profile_url");
            String linkedin_image_url = jsonObject.getString("linkedin_image_url");
            String platform = jsonObject.getString("platform");
            int mobile_app_id = jsonObject.getInt("mobile_app_id");
            String encoded_mobile_app_id = jsonObject.getString("encoded_mobile_app_id");

            // Read from the top level of the reply, not from inside "user".
            String chat_endpoint = object.getString(Constants.CHAT_ENDPOINT);

            SharedPreferences prefs = context.getSharedPreferences(
                    Constants.TWRCHATUSER, Context.MODE_PRIVATE);
            // Save user data
            final int appV = getAppVersion(context);
            Log.d(TAG, "Saving USERS DATA on app version " + appV);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(Constants.USER_ID, user_id);
            editor.putString(Constants.CHAT_TOKEN, token);
            editor.putString(Constants.NAME, name);
            editor.putString(Constants.SURNAME, surname);
            editor.putString(Constants.EMAIL, email);
            editor.putString(Constants.GENDER, gender);
            editor.putString(Constants.FACEBOOK_ID, facebook_id);
            editor.putString(Constants.LINKEDIN_ID, linkedin_id);
            editor.putString(Constants.LINKEDIN_PROFILE_URL, linkedin_profile_url);
            editor.putString(Constants.LINKEDIN_IMAGE_URL, linkedin_image_url);
            editor.putString(Constants.PLATFORM, platform);
            editor.putInt(Constants.MOBILE_APP_ID, mobile_app_id);
            editor.putString(Constants.ENCODED_MOBILE_APP_ID, encoded_mobile_app_id);
            editor.putString(Constants.CHAT_ENDPOINT, chat_endpoint);
            // apply writes to disk asynchronously; the in-memory preferences are updated right
            // away.
            editor.apply();

            // Set after the preferences so both come from the same "user" object and endpoint.
            Utils.setCurrent_user(new TWRChatUser(jsonObject, chat_endpoint));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
