/*
 * Loads one news item from the local database by the "id" argument during onCreate, then binds its
 * title, content, publication date and image in onCreateView. The publication date is shown
 * relative to now, and the image size depends on the twoPane boolean resource. The ImageLoader
 * setup happens in onCreate, before any image is requested.
 */
package re.touchwa.wuwhs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.kevinsawicki.timeago.TimeAgo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.NewsActivity;
import re.touchwa.wuwhs.activity.NewsDetailActivity;
import re.touchwa.wuwhs.datasource.NewsDataSource;
import re.touchwa.wuwhs.model.News;
import re.touchwa.wuwhs.util.TimeAgoLocalization;
import re.touchwa.wuwhs.util.Utils;

public class NewsDetailFragment extends TWRFragment {

    public static final String ID = "id";

    /**
     * Stays null when there is no ID argument or the lookup returns nothing; onCreateView then
     * skips binding.
     */
    News news;

    Utils utils;
    Context mContext;

    private ImageLoaderConfiguration config;
    private DisplayImageOptions options;

    ScrollView newsScrollView;

    RelativeLayout newsHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        // Without this key no news is loaded, and the view is returned unbound.
        if (getArguments().containsKey(ID)) {
            //Carico la notizia in base all'id selezionato
            onPrepareData(getArguments().getString(ID));
        }

        setImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        if (news != null) {
            bindView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onPrepareData(String id) {
        //Avvio la connessione al db
        NewsDataSource dataSource = new NewsDataSource(mContext);
        //Apro la connessione al db
        dataSource.open();
        // The data source is opened and closed around this single lookup.
        news = dataSource.getNewsById(id);
        dataSource.close();
    }

    /**
     * Unless the host is NewsActivity, it is cast to NewsDetailActivity to set the action bar
     * title to the news title.
     */
    private void bindView(View view) {
        //Cambio titolo al layout
        if (!(getActivity() instanceof NewsActivity)) {
            ((NewsDetailActivity) getActivity()).setActionBarTitle(news.getTitle());
        }

        //Carico il layout in maniera statica
        newsHeader = (RelativeLayout) view.findViewById(R.id.newsHeader);
        newsScrollView = (ScrollView) view.findViewById(R.id.newsScrollView);
        ImageView newsImage = (ImageView) view.findViewById(R.id.newsImage);
        TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
        TextView newsDate = (TextView) view.findViewById(R.id.newsDate);
        TextView newsContent = (TextView) view.findViewById(R.id.newsContent);


        //Aggiungo il testo agli elementi
        newsTitle.setText(news.getTitle());
        newsContent.setText(news.getContent());

        //Carico la data in modo da convertirla relativamente al tempo attuale
        TimeAgo timeAgo = new TimeAgo();

        // The stored value is read as seconds and multiplied to get milliseconds for TimeAgo, so
        // "1400000000" becomes 1400000000000.
        long pubDate = (Long.parseLong(news.getData_pubblicazione())) * 1000;
        newsDate.setText(TimeAgoLocalization.localizeTimeAgo(mContext, timeAgo.timeAgo(pubDate)));

        //Controllo che abbia una foto preview
        String URLImage = "";
        // The twoPane boolean resource picks photobig for two-pane layouts and photosmall
        // otherwise.
        if (mContext.getResources().getBoolean(R.bool.twoPane)) {
            URLImage = news.getPhotobig();
        } else {
            URLImage = news.getPhotosmall();
        }

        // If the chosen URL is empty, no image request is made.
        if (!URLImage.isEmpty()) {
            //Scarico l'immagine
            ImageLoader.getInstance().displayImage(URLImage, newsImage);
        }

        // The header and scroll view found above are passed to the inherited setScrollViewListener
        // as the last step of binding.
        setScrollViewListener(newsScrollView, newsHeader);
    }
}
