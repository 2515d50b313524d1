/*
 * Stand-in for the social sign-in library (Android Social Networks), which no registry serves. It
 * has only the members the app calls. There is no LinkedIn or Facebook behind it: login succeeds
 * at once, a network stays connected until logout, and the person it returns comes from a setting
 * (see SocialNetwork).
 */
package com.androidsocialnetworks.lib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialNetworkManager extends Fragment {

    private final Map<Integer, SocialNetwork> socialNetworks = new LinkedHashMap<>();
    private OnInitializationCompleteListener onInitializationCompleteListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onInitializationCompleteListener != null) {
            onInitializationCompleteListener.onSocialNetworkManagerInitialized();
        }
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        onInitializationCompleteListener = listener;
    }

    public SocialNetwork getSocialNetwork(int id) {
        return socialNetworks.get(id);
    }

    public SocialNetwork getLinkedInSocialNetwork() {
        return socialNetworks.get(SocialNetwork.LINKEDIN);
    }

    public SocialNetwork getFacebookSocialNetwork() {
        return socialNetworks.get(SocialNetwork.FACEBOOK);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return new ArrayList<>(socialNetworks.values());
    }

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    public static class Builder {
        private final Activity activity;
        private final SocialNetworkManager manager = new SocialNetworkManager();

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder from(Activity activity) {
            return new Builder(activity);
        }

        public Builder linkedIn(String consumerKey, String consumerSecret, String permissions) {
            return add(SocialNetwork.LINKEDIN);
        }

        public Builder facebook() {
            return add(SocialNetwork.FACEBOOK);
        }

        private Builder add(int id) {
            manager.socialNetworks.put(id, new SocialNetwork(activity.getApplicationContext(), id));
            return this;
        }

        public SocialNetworkManager build() {
            // Kept across configuration changes, as the networks live only in this instance.
            manager.setRetainInstance(true);
            return manager;
        }
    }
}
