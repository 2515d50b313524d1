/*
 * Shows a web page in a full-screen dialog, tracks its loading with a progress bar and survives
 * recreation. onCreateDialog takes its inputs either from the setters or, when a saved bundle
 * exists, from the hosting activity and the stored speaker. It then configures the WebView, hooks
 * up the progress and error callbacks, and loads or restores the page. onSaveInstanceState writes
 * the speaker and the WebView state into the same bundle that the next onCreateDialog reads, so
 * both methods must keep the "speaker" key in step.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Speaker;
import re.touchwa.wuwhs.util.Utils;

/**
 * Full-screen dialog that opens a speaker's LinkedIn address in a WebView and is titled with the
 * speaker's name and surname. Call setParentActivity, setParentSpeaker and setParentContext first;
 * the context is needed for the error toast. A recreated dialog takes them from the saved state.
 */
public class LinkedInProfileDialog extends DialogFragment {

    private Context mContext;
    private Utils utils;
    private Activity parentActivity;
    private Speaker parentSpeaker;
    /**
     * Set in onCreateDialog and read later by onSaveInstanceState and by the progress callback.
     */
    WebView webView;
    Dialog dialog;

    public void setParentContext(Context context){
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public void setParentActivity(Activity activity){
        parentActivity = activity;
    }

    public void setParentSpeaker(Speaker speaker){
        parentSpeaker = speaker;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework recreates this fragment (e.g. on rotation) without the setters; the page
        // is kept with the WebView's own state.
        outState.putSerializable("speaker", parentSpeaker);
        webView.saveState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The activity now hosting the fragment serves both as the toast context and as the
            // owner of the new dialog.
            setParentContext(getActivity());
            setParentActivity(getActivity());
            // putSerializable accepts the speaker, so Speaker is Serializable; the cast recovers
            // the object written under the same key.
            parentSpeaker = (Speaker) savedInstanceState.getSerializable("speaker");
        }
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_linkedin_profile);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        // Same full-screen, undimmed, transparent window setup as the sibling dialogs; copyFrom
        // follows the flag and animation calls so that setAttributes keeps them.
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

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        webView = (WebView) dialog.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are on and scripts may open windows, while file, file-URL and
        // content access are all off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears whenever a new load reports under 100 after a finished one has
                // hidden it. For example, 40 shows the bar at 40, and 100 hides it and makes the
                // WebView visible, whatever visibility the layout gave it.
                if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if(progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }});

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error only raises a short toast with the WebView's description and the page
                // is not reloaded; mContext must be set, which the restore branch also does.
                Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        // The URL is loaded only on first creation; a recreated dialog restores the saved page.
        if (savedInstanceState == null) {
            String url = parentSpeaker.getLinkedin();
            if (url.startsWith("www")){
                url = "https://" + url;
            }

            webView.loadUrl(url);
        } else
            webView.restoreState(savedInstanceState);

        //Toolbar
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // For a name "Jane" and a surname "Doe" the title reads "Jane Doe".
        toolbar.setTitle(parentSpeaker.getName() + " " + parentSpeaker.getSurname());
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
