/*
 * Loads every sponsor once in onCreate and shows them through an ArrayAdapter whose getView fills
 * a possibly recycled row with label, name and logo. A tap passes the Sponsor at that position to
 * the host via Callbacks. The level label is drawn only where the level changes from the row
 * above, so the list must come back grouped by level. Logos go through the shared ImageLoader,
 * which is set up here if no other screen did it first.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.SponsorDataSource;
import re.touchwa.wuwhs.model.Sponsor;

/**
 * The event's sponsors by level: logo and name, with the level's label above the first sponsor
 * of each level.
 */
public class SponsorsListFragment extends ListFragment {

    Context mContext;
    List<Sponsor> sponsors;

    /**
     * A no-op default until onAttach, and again after onDetach.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onSponsorSelected(Sponsor sponsor) {
        }
    };

    public interface Callbacks {
        void onSponsorSelected(Sponsor sponsor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        // Called before any row is drawn, since getView hands logos to ImageLoader.
        setImageLoader();
        SponsorDataSource db = new SponsorDataSource(mContext);
        db.open();
        sponsors = db.getSponsors();
        db.close();
    }

    private void setImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                    .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(mContext)))
                    .diskCacheSize(100 * 1024 * 1024)
                    .diskCacheFileCount(300)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resource 0 is never inflated, because getView below inflates list_sponsor_item itself.
        setListAdapter(new ArrayAdapter<Sponsor>(mContext, 0, sponsors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_sponsor_item, parent, false);
                }
                Sponsor sponsor = getItem(position);
                TextView label = (TextView) convertView.findViewById(R.id.sponsorLabel);
                label.setText(sponsor.getLabel());
                // With levels 1, 1, 2, rows 0 and 2 start a level and may show the label, while
                // row 1 does not.
                boolean newLevel = position == 0 || getItem(position - 1).getLevel() != sponsor.getLevel();
                // A label is also hidden when it is empty, so a level with no label gets no
                // header.
                label.setVisibility(newLevel && !sponsor.getLabel().isEmpty() ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.sponsorName)).setText(sponsor.getName());
                ImageView logo = (ImageView) convertView.findViewById(R.id.sponsorLogo);
                // Cleared first because convertView may be a recycled row; without this, a sponsor
                // with no small photo would show the previous row's logo.
                logo.setImageDrawable(null);
                if (!sponsor.getPhotosmall().isEmpty()) {
                    ImageLoader.getInstance().displayImage(sponsor.getPhotosmall(), logo);
                }
                return convertView;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Row positions match the sponsors list, because the adapter is built on that same list.
        mCallbacks.onSponsorSelected(sponsors.get(position));
    }
}
