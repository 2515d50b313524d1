/*
 * Shows one session on a phone. The back-arrow bar is titled with the sessions string, and the
 * launching intent's extras are passed on to a SessionDetailFragment in the detail container.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SessionDetailFragment;

/**
 * One session on a phone: SessionDetailFragment gets the intent extras ("id", ACTIVE_CLASS); the
 * bottom bar marks ACTIVE_CLASS.
 */
public class SessionDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SESSIONS_title));
        setBackActionBar();
        // The caller picks the highlighted tab by putting a Class in ACTIVE_CLASS. If the extra is
        // absent, null is passed on as is; WebViewActivity falls back to EventUp in that case, but
        // this screen does not.
        setActiveActivity((Class) getIntent().getSerializableExtra("ACTIVE_CLASS"));

        if (savedInstanceState == null) {
            SessionDetailFragment fragment = new SessionDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
