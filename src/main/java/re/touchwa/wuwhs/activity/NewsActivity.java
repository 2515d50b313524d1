/*
 * Shows the news list and opens a picked item in the detail pane when the inherited twoPane flag
 * is set, otherwise in NewsDetailActivity. It marks the news section as active and adds the list
 * fragment only on a fresh start, leaving restored fragments alone after recreation.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.NewsDetailFragment;
import re.touchwa.wuwhs.fragment.NewsListFragment;

public class NewsActivity
        extends TWRMainActivity
        implements NewsListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        setDefaultActionBar();
        setActionBarTitle(this.getResources().getString(R.string.NEWS_title));
        setActiveActivity(NewsActivity.class);

        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            NewsListFragment fragment = new NewsListFragment();
            transaction.replace(R.id.list_container, fragment);
            transaction.commit();

        }
    }

    /**
     * The id travels under the "id" key in both modes: as fragment arguments in the pane and as
     * intent extras for the separate activity.
     */
    public void onItemSelected(String id) {
        if (twoPane) {

            Bundle args = new Bundle();
            args.putString("id", id);

            NewsDetailFragment fragment = new NewsDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();

        } else {

            Bundle args = new Bundle();
            args.putString("id", id);

            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtras(args);

            startActivity(intent);

        }
    }
}
