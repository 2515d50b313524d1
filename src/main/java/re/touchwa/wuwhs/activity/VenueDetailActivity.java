/*
 * Shows one venue on a phone. A VenueDetailFragment, given the launching intent's extras as
 * arguments, fills the detail container under a back-arrow bar titled with the venues string, with
 * the EventUp tab marked.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.VenueDetailFragment;

/**
 * Hosts VenueDetailFragment with the intent's extras ("id") on a phone; back arrow, event tab active.
 */
public class VenueDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.VENUES_title));
        setBackActionBar();
        setActiveActivity(EventUpActivity.class);

        // Guarded by the saved state, so a rotation reuses the restored fragment instead of adding
        // a second one.
        if (savedInstanceState == null) {
            VenueDetailFragment fragment = new VenueDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
