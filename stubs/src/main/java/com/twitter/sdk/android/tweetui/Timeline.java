package com.twitter.sdk.android.tweetui;

/**
 * Stand-in for Twitter tweet-ui's Timeline (not served by any registry): a source of tweets,
 * here the path on the tweet server (see TweetTimelineListAdapter.SERVER) that lists them.
 */
public interface Timeline {

    String path();
}
