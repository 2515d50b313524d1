/*
 * Shows one news item on a phone in the detail container, with a back arrow and the news tab
 * marked. Unlike most detail screens in this package, it sets no title here.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.NewsDetailFragment;

/**
 * One news item on a phone: NewsDetailFragment gets the intent extras ("id") and sets the title.
 */
public class NewsDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setBackActionBar();
        setActiveActivity(NewsActivity.class);

        // Only on a fresh start: on recreation the restored fragment already carries its
        // arguments.
        if (savedInstanceState == null) {
            NewsDetailFragment fragment = new NewsDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
