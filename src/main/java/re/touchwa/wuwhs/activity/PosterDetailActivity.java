/*
 * Shows one poster on a phone. A PosterDetailFragment, given the launching intent's extras as
 * arguments, fills the detail container under a back-arrow action bar titled with the posters
 * string.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.PosterDetailFragment;

/**
 * Hosts PosterDetailFragment with the intent's extras ("id") on a phone; back arrow, event tab active.
 */
public class PosterDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.EVENTUP_posters));
        setBackActionBar();
        setActiveActivity(EventUpActivity.class);

        // After recreation the fragment manager brings back the earlier fragment with its
        // arguments, so adding another here would stack a second copy.
        if (savedInstanceState == null) {
            PosterDetailFragment fragment = new PosterDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
