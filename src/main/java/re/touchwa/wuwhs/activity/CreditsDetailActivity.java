/*
 * Shows the event's credits on a phone by placing a CreditsDetailFragment in the detail container,
 * under a back-arrow action bar titled with the event-info string and with the EventUp tab marked.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.CreditsDetailFragment;

/**
 * The event info (credits) on a phone, under the EventUp tab with a back arrow.
 */
public class CreditsDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.EVENT_INFO));
        setBackActionBar();
        setActiveActivity(EventUpActivity.class);

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, new CreditsDetailFragment())
                    .commit();
        }
    }
}
