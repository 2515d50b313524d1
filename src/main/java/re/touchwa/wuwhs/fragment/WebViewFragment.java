package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.WebViewActivity;

/**
 * The web page at the URL argument. Inside WebViewActivity the TITLE argument becomes the
 * toolbar title.
 */
public class WebViewFragment extends TWRFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        if (getActivity() instanceof WebViewActivity) {
            ((WebViewActivity) getActivity()).setActionBarTitle(getArguments().getString("TITLE"));
        }

        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("URL"));
        return view;
    }
}
