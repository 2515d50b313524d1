/*
 * Lists surveys and, in the single-pane layout, downloads a chosen survey's details before opening
 * SurveyDetailActivity. The onDownloadData task fetches through the TWRPollRequest singleton
 * behind a non-cancelable progress dialog. It then shows the request's error message in a snackbar
 * or starts the prepared intent. The task and dialog are held in fields so that onPause and onStop
 * can cancel both. In the two-pane layout a selection does nothing.
 */
package re.touchwa.wuwhs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SurveysListFragment;
import re.touchwa.wuwhs.request.TWRPollRequest;
import re.touchwa.wuwhs.util.Utils;

public class SurveysActivity extends TWRMainActivity
        implements SurveysListFragment.Callbacks {

    Context mContext;
    Activity mActivity;
    Utils utils;
    TWRPollRequest twrPollRequest;
    /**
     * Created in onPreExecute. cancelAsyncTask dismisses it whenever downloadData is set, which
     * works because execute() runs onPreExecute on the UI thread before returning.
     */
    ProgressDialog progressDialog;
    onDownloadData downloadData;

    @Override
    protected void onPause() {
        // onPause and onStop both cancel; the second call does nothing because the first clears
        // downloadData.
        cancelAsyncTask();
        super.onPause();
    }

    @Override
    protected void onStop() {
        cancelAsyncTask();
        super.onStop();
    }

    private void cancelAsyncTask() {
        if (downloadData != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the detail
            // screen never opens after the user leaves, and its progress dialog is closed here.
            downloadData.cancel(true);
            progressDialog.dismiss();
            // After a normal finish the field still holds the finished task, so a later pause
            // cancels it with no effect and dismisses the dialog again.
            downloadData = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveys);
        mActivity = this;
        mContext = this;
        utils = Utils.getInstance(this);
        twrPollRequest = TWRPollRequest.getInstance(mContext);

        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SURVEYS_title));
        setBackActionBar();
        setActiveActivity(EventUpActivity.class);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SurveysListFragment surveysListFragment = new SurveysListFragment();
            ft.replace(R.id.list_container, surveysListFragment);
            ft.commit();
        }

    }

    @Override
    public void onSurveySelected(String id) {

        if (!twoPane) {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            Intent detailIntent = new Intent(this, SurveyDetailActivity.class);
            detailIntent.putExtras(bundle);

            downloadData = new onDownloadData(mContext, detailIntent, id);
            downloadData.execute();
        }

    }

    /**
     * Gets the id and intent through its constructor, and uses the outer activity's
     * progressDialog, twrPollRequest and utils.
     */
    private class onDownloadData extends AsyncTask<Void, Void, Void> {

        String id;
        Context mContext;
        Intent intent;

        private onDownloadData(Context mContext, Intent intent, String id) {

            this.mContext = mContext;
            this.intent = intent;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {

            // Stored in the outer field rather than locally so that cancelAsyncTask can dismiss
            // it.
            progressDialog = new ProgressDialog(SurveysActivity.this);
            progressDialog.setMessage(getString(R.string.downloadEventData));

            Window window = progressDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // With BOTTOM gravity, y is an offset in pixels up from the bottom edge, so the dialog
            // sits 150 px above it.
            wlp.y = 150;

            progressDialog.show();

            // The changed attributes are applied after show(), once the window is displayed.
            window.setAttributes(wlp);
            // Back can't close it; only onPostExecute or a cancel dismisses it.
            progressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception is printed and swallowed; onPostExecute judges the outcome only
                // from twrPollRequest.error.
                twrPollRequest.getPollDetails(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.dismiss();

            // error and errorMessage are read from the shared singleton after the call, not from
            // this task.
            if (twrPollRequest.error) {
                Snackbar snackbar = utils.createSnackbar(mContext, twrPollRequest.errorMessage, twrPollRequest.errorMessage, false);
                snackbar.type(SnackbarType.MULTI_LINE);
                snackbar.show(mActivity);

            } else
                startActivity(intent);

            super.onPostExecute(aVoid);
        }
    }


}
