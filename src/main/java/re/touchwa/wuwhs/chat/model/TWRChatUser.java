/*
 * Holds one chat user built from the chat server's JSON user object. The JSON constructor fills
 * the fields through userFromJSON, then records the chat endpoint from the registration reply.
 * userFromJSON can also refresh an existing instance and returns it for chaining. A string field
 * becomes null when its key is missing or JSON null; user_id falls back to 0 and present to false
 * when absent.
 */
package re.touchwa.wuwhs.chat.model;

import org.json.JSONObject;

import java.util.Date;

import re.touchwa.wuwhs.util.Constants;

/**
 * A chat user as the chat server describes it. A social id or URL given as JSON null stays null.
 */
public class TWRChatUser {
    int user_id;
    String name;
    String surname;
    String email;
    String gender;
    String facebook_id;
    String linkedin_id;
    String linkedin_profile_url;
    String linkedin_image_url;
    /**
     * Set only by the two-argument constructor. userFromJSON leaves it alone, so refreshing a user
     * from JSON keeps the endpoint.
     */
    String chat_endpoint;
    /**
     * Never read from JSON; stays null until setLast_seen is called.
     */
    Date last_seen;
    boolean present;

    public TWRChatUser() {
    }

    /**
     * The registered user from the registration reply, with the socket.io address it returned.
     */
    public TWRChatUser(JSONObject user, String chatEndpoint) {
        userFromJSON(user);
        this.chat_endpoint = chatEndpoint;
    }

    /**
     * Fills this user from the server's user object and returns it.
     */
    public TWRChatUser userFromJSON(JSONObject user) {
        // optInt also coerces numeric strings, so "42" gives 42. A missing or non-numeric id gives
        // 0.
        user_id = user.optInt(Constants.USER_ID);
        name = optString(user, Constants.NAME);
        surname = optString(user, Constants.SURNAME);
        email = optString(user, Constants.EMAIL);
        gender = optString(user, Constants.GENDER);
        facebook_id = optString(user, Constants.FACEBOOK_ID);
        linkedin_id = optString(user, Constants.LINKEDIN_ID);
        linkedin_profile_url = optString(user, Constants.LINKEDIN_PROFILE_URL);
        linkedin_image_url = optString(user, Constants.LINKEDIN_IMAGE_URL);
        // optBoolean accepts true or the string "true" in any case. Anything else, including a
        // missing key, gives false.
        present = user.optBoolean(Constants.PRESENT);
        return this;
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either gives null rather
        // than the empty string optString would return. A present number becomes its string form,
        // so 12345 gives "12345".
        return json.isNull(key) ? null : json.optString(key);
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getLinkedin_id() {
        return linkedin_id;
    }

    public void setLinkedin_id(String linkedin_id) {
        this.linkedin_id = linkedin_id;
    }

    public String getLinkedin_profile_url() {
        return linkedin_profile_url;
    }

    public void setLinkedin_profile_url(String linkedin_profile_url) {
        this.linkedin_profile_url = linkedin_profile_url;
    }

    public String getLinkedin_image_url() {
        return linkedin_image_url;
    }

    public void setLinkedin_image_url(String linkedin_image_url) {
        this.linkedin_image_url = linkedin_image_url;
    }

    public void setLast_seen(Date last_seen) {
        this.last_seen = last_seen;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
