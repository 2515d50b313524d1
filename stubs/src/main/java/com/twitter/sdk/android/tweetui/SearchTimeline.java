/*
 * Stand-in for Twitter tweet-ui's SearchTimeline: the tweets matching a text query (e.g. a
 * hashtag), as the tweet server answers them.
 */
package com.twitter.sdk.android.tweetui;

import android.net.Uri;

public class SearchTimeline implements Timeline {

    final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    public String path() {
        return "/tweets/search?q=" + Uri.encode(query);
    }

    public static class Builder {

        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
