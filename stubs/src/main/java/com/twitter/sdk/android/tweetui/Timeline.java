/*
 * Stand-in for Twitter tweet-ui's Timeline (not served by any registry): a source of tweets,
 * here the path on the tweet server (see TweetTimelineListAdapter.SERVER) that lists them.
 */
package com.twitter.sdk.android.tweetui;

public interface Timeline {

    String path();
}
