/*
 * Shows one exhibitor on a phone: the back-arrow action bar is titled with the exhibitors string
 * and the exhibitors tab is marked. The launching intent's extras go to an ExhibitorDetailFragment
 * placed in the detail container.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.ExhibitorDetailFragment;

/**
 * One exhibitor on a phone: ExhibitorDetailFragment gets the intent's "id" and sets the title.
 */
public class ExhibitorDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.EXHIBITORS_title));
        setBackActionBar();
        setActiveActivity(ExhibitorsActivity.class);

        if (savedInstanceState == null) {
            ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
            // The intent's extras become the fragment's arguments as they are, so whatever keys
            // the caller put in the intent reach the fragment.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
