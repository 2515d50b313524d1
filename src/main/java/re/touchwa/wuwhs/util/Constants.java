/*
 * Shared string keys used as JSON field names, SharedPreferences file names and preference keys,
 * plus two message-type codes and an API token. Several values repeat across groups: USER_ID and
 * CHANNEL_ID are both "id", and NAME and CHANNEL_NAME are both "name", so which constant is used
 * only signals the context, not a different key.
 */
package re.touchwa.wuwhs.util;

public final class Constants {

    //USER
    public static final String USER_ID = "id";
    public static final String LAST_SEEN = "last_seen";
    public static final String PRESENT = "present";
    public static final String USER_TYPE = "user_type";
    public static final String ENCODED_MOBILE_APP_ID = "encoded_mobile_app_id";
    /**
     * Key for the user id in the registration request body; the server reply carries the id under
     * USER_ID ("id") instead.
     */
    public static final String CHAT_USER_ID = "user_id";
    public static final String CHAT_TOKEN = "token";
    public static final String NAME = "name";
    public static final String SURNAME = "surname";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String LINKEDIN_ID = "linkedin_id";
    public static final String LINKEDIN_PROFILE_URL = "linkedin_profile_url";
    public static final String LINKEDIN_IMAGE_URL = "linkedin_image_url";
    public static final String PLATFORM = "platform";
    public static final String MOBILE_APP_ID = "mobile_app_id";
    public static final String CHAT_ENDPOINT = "chat_endpoint";
    public static final String APP_ID = "app_id";
    public static final String TOKEN_ID = "token_id";
    /**
     * Name of the preferences file where the registered user returned by the backend is saved.
     */
    public static final String TWRCHATUSER = "TWRChatUser";
    public static final String SHARED_PROFILE = "SHARED_PROFILE";
    /**
     * Message-type codes: 0 for the current user's own messages, 1 for messages from others.
     */
    public static final int TWRChatMessageTypePersonal = 0;
    public static final int TWRChatMessageTypeOther = 1;


    //CHANNEL
    public static final String CHANNEL_ID = "id";
    public static final String CHANNEL_PARTICIPANTS = "participants";
    public static final String CHANNEL_NAME = "name";
    public static final String CHAT_CHANNEL_ID = "chat_channel_id";
    public static final String CHAT_CHANNEL_OWNER_ID = "chat_channel_owner_id";
    public static final String CHANNEL_OWNER = "channel_owner";


    //GCM
    public static final String TWRCHATCHANNEL = "TWRChatChannel";
    public static final String SHARED_EVENT = "SHARED_EVENT";
    public static final String KEY_JSON_EVENT = "KEY_JSON_EVENT";
    /**
     * Name of a preferences file opened by APNSConnection.getGCMPreferences.
     */
    public static final String TWRCHATAPNS = "TWRChatAPNS";
    public static final String GCM_TOKEN = "GCM_TOKEN";
    /**
     * Preferences file that, with the GCM_TOKEN key, holds the push token sent at registration.
     */
    public static final String SHARED_GCM = "SHARED_GCM";

    // NETWORK
    public static final String TOKEN = "YOUR_API_TOKEN";



}
