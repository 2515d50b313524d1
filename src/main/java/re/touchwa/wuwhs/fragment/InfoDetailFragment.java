package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.InfoDetailActivity;
import re.touchwa.wuwhs.model.Info;

/**
 * One info (argument INFO_ITEM): its title and its content. A content that is a web address
 * (infos sent with a "url") is shown as that page.
 */
public class InfoDetailFragment extends TWRFragment {

    Info info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (Info) getArguments().getSerializable(InfoDetailActivity.INFO_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_detail, container, false);
        if (getActivity() instanceof InfoDetailActivity) {
            ((InfoDetailActivity) getActivity()).setActionBarTitle(info.getTitle());
        }
        ((TextView) view.findViewById(R.id.infoTitle)).setText(info.getTitle());

        String content = info.getContent().trim();
        if (URLUtil.isNetworkUrl(content)) {
            view.findViewById(R.id.infoScrollView).setVisibility(View.GONE);
            WebView webView = (WebView) view.findViewById(R.id.infoWebView);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links open inside the view instead of leaving the app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(content);
        } else {
            ((TextView) view.findViewById(R.id.infoContent)).setText(content);
        }
        return view;
    }
}
