/*
 * Shows the event's section list and opens each pick either in the detail pane, when the inherited
 * twoPane flag is set, or in a separate activity. It also receives callbacks from the sponsor,
 * venue, survey and chat fragments it hosts, and swaps the matching fragment into
 * detail_container. Survey details are first fetched by a background task, which shares the poll
 * request singleton and the progressDialog field with onDestroy; onDestroy cancels a pending
 * download. A back-stack listener keeps the toolbar's back arrow in step with the fragment back
 * stack.
 */
package re.touchwa.wuwhs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import java.io.UnsupportedEncodingException;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.activity.ChatLoginActivity;
import re.touchwa.wuwhs.chat.fragment.ChatChannelsFragment;
import re.touchwa.wuwhs.chat.fragment.ChatLoginFragment;
import re.touchwa.wuwhs.chat.fragment.ChatMainFragment;
import re.touchwa.wuwhs.chat.fragment.ChatUsersFragment;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.datasource.EventsDataSource;
import re.touchwa.wuwhs.dialog.TwitterFeedDialog;
import re.touchwa.wuwhs.fragment.CreditsDetailFragment;
import re.touchwa.wuwhs.fragment.EventUpListFragment;
import re.touchwa.wuwhs.fragment.InfoDetailFragment;
import re.touchwa.wuwhs.fragment.SponsorsListFragment;
import re.touchwa.wuwhs.fragment.SurveyDetailFragment;
import re.touchwa.wuwhs.fragment.SurveysListFragment;
import re.touchwa.wuwhs.fragment.VenuesCategoriesListFragment;
import re.touchwa.wuwhs.fragment.WebViewFragment;
import re.touchwa.wuwhs.model.Event;
import re.touchwa.wuwhs.model.Info;
import re.touchwa.wuwhs.model.Sponsor;
import re.touchwa.wuwhs.pojo.EventUpListObject;
import re.touchwa.wuwhs.request.TWRPollRequest;
import re.touchwa.wuwhs.util.TWRChatManager;
import re.touchwa.wuwhs.util.Utils;

public class EventUpActivity
        extends TWRMainActivity
        implements EventUpListFragment.Callbacks, SponsorsListFragment.Callbacks,  VenuesCategoriesListFragment.Callbacks, SurveysListFragment.Callbacks, ChatLoginFragment.Callbacks, ChatUsersFragment.Callbacks, ChatChannelsFragment.Callbacks {

    /**
     * Both this and mActivity refer to this activity; the inner task and the dialogs use them for
     * the snackbar and as parent context.
     */
    Context mContext;
    Activity mActivity;
    Utils utils;
    /**
     * Created in the download task's onPreExecute and dismissed both in onPostExecute and in
     * onDestroy; it stays null until a survey download has started.
     */
    ProgressDialog progressDialog;
    /**
     * Shared singleton: the background task fills it, and onPostExecute then reads its error and
     * errorMessage fields, so the result travels through this object rather than through the
     * task's return value.
     */
    TWRPollRequest twrPollRequest;

    /**
     * Loaded once in onCreate; null when the database has no row for the configured event id, in
     * which case the generic title stays.
     */
    Event event;

    /**
     * Opens the events database only for the single getEvent lookup and closes it straight after;
     * the title switches from the generic string to the event's name only when that lookup finds a
     * row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_up);
        mActivity = this;
        mContext = this;
        utils = Utils.getInstance(this);
        twrPollRequest = TWRPollRequest.getInstance(mContext);
        setDefaultActionBar();
        setActionBarTitle(this.getResources().getString(R.string.EVENTUP_title));
        setActiveActivity(EventUpActivity.class);

        EventsDataSource db = new EventsDataSource(this);
        db.open();
        event = db.getEvent(getResources().getString(R.string.eventId));
        db.close();
        if(event!=null)setActionBarTitle(event.getName());

        // Registered here, so every later change to the fragment back stack updates the toolbar's
        // navigation icon.
        getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);


        // Only on a fresh start: after recreation the fragment manager restores the list fragment,
        // and replacing it here would throw away the restored one and its state.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            EventUpListFragment fragment = new EventUpListFragment();
            transaction.replace(R.id.list_container, fragment);
            transaction.commit();

        }
    }

    /**
     * The toolbar's home button acts as back; the call still falls through to the superclass, and
     * that result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a section pick by comparing its title with localized string resources, or by its
     * segue class for the Twitter and info items. The checks are separate ifs, not else-ifs, so
     * each one is tested. In two-pane mode the fragment replaces whatever is in detail_container;
     * otherwise a dedicated activity is started. Posters always open an activity, whatever the
     * pane mode.
     */
    public void onItemSelected(EventUpListObject item) {

        if(item.getSectionTitle().equals(getResources().getString(R.string.EVENT_INFO))){
            if (twoPane) {

                CreditsDetailFragment fragment = new CreditsDetailFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, CreditsDetailActivity.class);
                startActivity(intent);
            }
        }

        if(item.getSectionTitle().equals(getResources().getString(R.string.VOTE_title))){
            if (twoPane) {

                SurveysListFragment fragment = new SurveysListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, SurveysActivity.class);
                startActivity(intent);
            }
        }

        if(item.getSectionTitle().equals(getResources().getString(R.string.VENUES_title))){
            if (twoPane) {

                VenuesCategoriesListFragment fragment = new VenuesCategoriesListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, VenuesCategoriesListActivity.class);
                startActivity(intent);
            }
        }

        if(item.getSectionTitle().equals(getResources().getString(R.string.EVENTUP_posters))){

            Intent intent = new Intent(this, PostersActivity.class);
            startActivity(intent);

        }

        if(item.getSectionTitle().equals(getResources().getString(R.string.SPONSORS_title))){
            if (twoPane) {

                SponsorsListFragment fragment = new SponsorsListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, SponsorsActivity.class);
                startActivity(intent);
            }
        }

        // Matched by segue class, not by title; the dialog takes both its title and its tag from
        // event.getTwitter_hash().
        if(item.getSegue() == TwitterFeedDialog.class){

            TwitterFeedDialog dialog = new TwitterFeedDialog();
            dialog.setParentContext(mContext);
            dialog.setParentActivity(this);
            dialog.setTitle(event.getTwitter_hash());
            dialog.setParentTag(event.getTwitter_hash());
            dialog.show(getFragmentManager(), "TWITTER");

        }

        if(item.getSectionTitle().equals(getResources().getString(R.string.CHATS_title))){

            if (twoPane) {

                ChatLoginFragment fragment = new ChatLoginFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, ChatLoginActivity.class);
                startActivity(intent);
            }

        }

        // Requires both the InfoDetailActivity segue and a non-null item. The item is cast to Info
        // and stored as a serializable under INFO_ITEM, so the fragment and the activity read the
        // same key.
        if(item.getSegue() == InfoDetailActivity.class && item.getItem() != null){

            Bundle args = new Bundle();
            args.putSerializable(InfoDetailActivity.INFO_ITEM, (Info)item.getItem());

            if (twoPane) {

                InfoDetailFragment fragment = new InfoDetailFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Intent intent = new Intent(this, InfoDetailActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }

        }

    }

    /**
     * Opens the sponsor's website in a WebViewFragment inside detail_container, passing the URL,
     * the title and this class as ACTIVE_CLASS; unlike onItemSelected, it does not check twoPane.
     */
    @Override
    public void onSponsorSelected(Sponsor sponsor) {

        Bundle args = new Bundle();
        args.putString("URL", sponsor.getWebsite());
        args.putString("TITLE", sponsor.getName());
        args.putSerializable("ACTIVE_CLASS", EventUpActivity.class);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    /**
     * Always starts VenuesActivity, with the chosen category under CATEGORY and this class as
     * ACTIVE_CLASS.
     */
    @Override
    public void onCategoryVenueSelected(String category){

        Bundle args = new Bundle();
        args.putString("CATEGORY", category);
        args.putSerializable("ACTIVE_CLASS", EventUpActivity.class);
        Intent intent = new Intent(this, VenuesActivity.class);
        intent.putExtras(args);
        startActivity(intent);

    }

    /**
     * Builds the detail fragment up front but commits it only after the background download
     * succeeds. The task is kept in downloadData so that onDestroy can cancel it.
     */
    @Override
    public void onSurveySelected(String id) {

        Bundle args = new Bundle();
        args.putString("id", id);

        SurveyDetailFragment fragment = new SurveyDetailFragment();
        fragment.setArguments(args);

        downloadData = new onDownloadData(mContext, fragment, id);
        downloadData.execute();

    }

    /**
     * The users list, the channels list, user pages and the chat itself all slide in from the
     * right and replace the current fragment in detail_container.
     */
    @Override
    public void onUsersSelected() {

        ChatUsersFragment fragment = new ChatUsersFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    @Override
    public void onChannelsSelected() {

        ChatChannelsFragment fragment = new ChatChannelsFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    @Override
    public void onUserSelected(Bundle args) {

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    /**
     * A channel with a session id is first joined through TWRChatManager, behind a progress
     * dialog, and the chat is opened in the callback; a channel without one opens at once.
     */
    @Override
    public void onChannelSelected(final TWRChatChannel chatChannel) {

        if(chatChannel.getSessionId() != null) {

            try {

                MaterialDialog.Builder builder = Utils.createMaterialProgress(this, getString(R.string.sendData));
                final MaterialDialog dialog = builder.show();

                TWRChatManager.joinChannel(this, chatChannel, Utils.getCurrent_user(), new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final Exception e, JsonObject result) {

                        // The callback may arrive after the screen has gone, so any exception from
                        // dismiss is ignored; openChat then runs whether or not e reports a
                        // failure.
                        try {
                            dialog.dismiss();
                        }catch (Exception ec){}

                        openChat(chatChannel);

                    }
                });

            } catch (UnsupportedEncodingException e) {
                // When joinChannel throws this, the trace is printed and openChat is not called.
                e.printStackTrace();
            }

        }else{

            openChat(chatChannel);

        }

    }

    /**
     * Stores the channel in Utils before the fragment is created, so the current channel is
     * already set when ChatMainFragment is committed.
     */
    private void openChat(TWRChatChannel chatChannel){

        Utils.setCurrent_channel(chatChannel);
        ChatMainFragment fragment = new ChatMainFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                .replace(R.id.detail_container, fragment)
                .commit();

    }

    /**
     * Holds the most recently started survey download. It is never reset, so onDestroy cancels
     * whichever task was started last, finished or not.
     */
    onDownloadData downloadData;
    /**
     * Fetches one poll's details off the UI thread, then shows the prepared SurveyDetailFragment,
     * or a snackbar with the request's error message.
     */
    private class onDownloadData extends AsyncTask<Void, Void, Void>{

        Context mContext;
        Fragment fragment;
        String id;

        private onDownloadData(Context mContext, Fragment fragment, String id){
            this.mContext = mContext;
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {

            // Anchored at the bottom and lifted 150 pixels. The layout params are applied again
            // after show(), and setCancelable(false) stops back from dismissing the dialog while
            // loading.
            progressDialog = new ProgressDialog(EventUpActivity.this);
            progressDialog.setMessage(getString(R.string.downloadEventData));
            progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wmlp = progressDialog.getWindow().getAttributes();
            wmlp.y = 150;
            progressDialog.show();
            progressDialog.getWindow().setAttributes(wmlp);
            progressDialog.setCancelable(false);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Runs on a worker thread. Any exception is only printed, so the outcome is read
                // from twrPollRequest in onPostExecute.
                twrPollRequest.getPollDetails(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the UI thread; the dialog closes whatever the result.
            progressDialog.dismiss();

            if(twrPollRequest.error){
                // An error is shown as a multi-line snackbar, and the detail pane is left as it
                // is.
                Snackbar snackbar = utils.createSnackbar(mContext, twrPollRequest.errorMessage, twrPollRequest.errorMessage, false);
                snackbar.type(SnackbarType.MULTI_LINE);
                snackbar.show(mActivity);
            }else{

                // The screen may have been stopped, with its state saved, while the download ran.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commitAllowingStateLoss();

            }

            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen goes (e.g. on rotation) is cancelled, so it
        // touches no destroyed window, and its dialog is closed.
        if (downloadData != null) {
            // cancel(true) also interrupts the worker thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so no fragment is committed afterwards.
            downloadData.cancel(true);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Adds nothing to the superclass behaviour; the home button in onOptionsItemSelected routes
     * here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the back arrow while any fragment is on the back stack and clears the navigation icon
     * once the stack is empty; toolbar and setBackActionBar are inherited.
     */
    FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {

            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                setBackActionBar();
            }else{
                toolbar.setNavigationIcon(null);
            }

        }
    };
}
