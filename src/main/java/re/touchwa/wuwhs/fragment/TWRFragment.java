package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import re.touchwa.wuwhs.R;

/**
 * Base of the app's fragments: the pane mode, the shared ImageLoader set-up and the parallax
 * header of the detail screens.
 */
public class TWRFragment extends Fragment {

    /**
     * From the resource bool, set in onCreate before a subclass's onCreate goes on.
     */
    protected boolean twoPane;
    /**
     * Set only by the fragment that initialises the shared ImageLoader; null otherwise.
     */
    protected DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twoPane = getResources().getBoolean(R.bool.twoPane);
    }

    /**
     * Initialises the process-wide ImageLoader if no one has yet, as the adapters do.
     */
    protected void setImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getBaseContext())
                    .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getActivity().getBaseContext())))
                    .diskCacheSize(100 * 1024 * 1024)
                    .diskCacheFileCount(300)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * The header scrolls at half the speed of the content (parallax).
     */
    protected void setScrollViewListener(final ScrollView scrollView, final View header) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                header.setTranslationY(scrollView.getScrollY() / 2f);
            }
        });
    }
}
