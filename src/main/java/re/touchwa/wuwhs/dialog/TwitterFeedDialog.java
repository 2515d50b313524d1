/*
 * Shows a Twitter timeline in a full-screen dialog whose toolbar carries a title given by the
 * caller. onCreateDialog recovers the tag and title from the saved bundle when there is one, and
 * builds the dialog on the parent activity. It picks a user timeline or a search timeline from the
 * tag and binds it to the ListView through a TweetTimelineListAdapter. onSaveInstanceState stores
 * the tag and title under the keys that onCreateDialog reads back, so the two methods must keep
 * the same keys.
 */
package re.touchwa.wuwhs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.util.Utils;

/**
 * Full-screen dialog that lists tweets for parentTag in a ListView using Twitter SDK timelines.
 * Call setParentActivity, setParentTag and setTitle first; a recreated dialog takes them from the
 * saved state. A null tag throws at the startsWith check.
 */
public class TwitterFeedDialog extends DialogFragment {

    private Context mContext;
    private Utils utils;
    private Activity parentActivity;
    private String parentTag;
    String title;
    Dialog dialog;

    public void setParentContext(Context context){
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public void setParentActivity(Activity activity){
        parentActivity = activity;
    }

    public void setParentTag(String tag){
        parentTag = tag;
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework recreates this fragment (e.g. on rotation) without the setters.
        outState.putString("tag", parentTag);
        outState.putString("title", title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // getActivity() is the activity hosting the recreated fragment; the tag and title come
            // back under the keys written in onSaveInstanceState.
            setParentActivity(getActivity());
            parentTag = savedInstanceState.getString("tag");
            title = savedInstanceState.getString("title");
        }
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_twitter_feed);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        // Same full-screen, undimmed, transparent window setup as the sibling dialogs, with the
        // size applied after the flag and animation calls.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_ANIMATION_FROM_RIGHT);
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.horizontalMargin = 0.f;
        wmlp.verticalMargin = 0.f;
        window.setAttributes(wmlp);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.twrToolbar);
        ListView twitterList = (ListView) dialog.findViewById(R.id.twitterList);

        // "@name" shows that user's timeline, anything else is a search query
        if(parentTag.startsWith("@")){
            // substring(1) drops the "@", so "@android" asks for the screen name "android".
            UserTimeline userTimeline = new UserTimeline.Builder().screenName(parentTag.substring(1)).build();
            // The adapter takes the timeline and uses the parent activity as its context to fill
            // the list.
            final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter(parentActivity, userTimeline);
            twitterList.setAdapter(adapter);
        }else{
            // The tag is passed unchanged, so "#io" searches for "#io" with the hash sign
            // included.
            SearchTimeline search = new SearchTimeline.Builder().query(parentTag).build();
            TweetTimelineListAdapter adapter = new TweetTimelineListAdapter(parentActivity, search);
            twitterList.setAdapter(adapter);
        }

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // A restored title is whatever was saved, which is null if setTitle was never called.
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        assert toolbar.getNavigationIcon() != null;
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
