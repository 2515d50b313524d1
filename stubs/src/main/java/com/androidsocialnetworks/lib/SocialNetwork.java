/*
 * Stand-in for Android Social Networks' SocialNetwork (see SocialNetworkManager). The logged-in
 * state and the person are kept in the SharedPreferences file SETTINGS: "connected_<id>" per
 * network, and the person's "id", "name", "nickname", "avatarURL" and "profileURL" (defaults below
 * when not set).
 */
package com.androidsocialnetworks.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidsocialnetworks.lib.listener.OnLoginCompleteListener;
import com.androidsocialnetworks.lib.listener.OnRequestSocialPersonCompleteListener;

/**
 * Login and person requests call their listener synchronously before returning, so the login
 * listener must be set before requestLogin, and a later logout clears only the connected flag.
 */
public class SocialNetwork {

    public static final int LINKEDIN = 2;
    public static final int FACEBOOK = 4;
    public static final String SETTINGS = "SocialNetworkStandIn";

    private final Context context;
    private final int id;
    private OnLoginCompleteListener onLoginCompleteListener;

    SocialNetwork(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public boolean isConnected() {
        return settings().getBoolean("connected_" + id, false);
    }

    public void requestLogin() {
        settings().edit().putBoolean("connected_" + id, true).apply();
        if (onLoginCompleteListener != null) {
            onLoginCompleteListener.onLoginSuccess(id);
        }
    }

    public void logout() {
        settings().edit().remove("connected_" + id).apply();
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        onLoginCompleteListener = listener;
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        SharedPreferences settings = settings();
        SocialPerson person = new SocialPerson();
        person.id = settings.getString("id", "local-user");
        person.name = settings.getString("name", "Local User");
        person.nickname = settings.getString("nickname", "localuser");
        person.avatarURL = settings.getString("avatarURL", "");
        person.profileURL = settings.getString("profileURL", "");
        listener.onRequestSocialPersonSuccess(id, person);
    }

    /**
     * Empty here, since no request is ever left pending, unlike the library, which cancels
     * outstanding requests.
     */
    public void cancelAll() {
    }
}
