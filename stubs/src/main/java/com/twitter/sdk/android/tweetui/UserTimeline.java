/*
 * Stand-in for Twitter tweet-ui's UserTimeline: the tweets of one screen name, as the tweet
 * server answers them.
 */
package com.twitter.sdk.android.tweetui;

import android.net.Uri;

public class UserTimeline implements Timeline {

    final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String path() {
        return "/tweets/user_timeline?screen_name=" + Uri.encode(screenName);
    }

    public static class Builder {

        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
