package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SpeakerDetailFragment;

/**
 * One speaker on a phone: SpeakerDetailFragment gets the intent extras ("id", ACTIVE_CLASS); the
 * bottom bar marks ACTIVE_CLASS and the fragment sets the title.
 */
public class SpeakerDetailActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SPEAKERS_title));
        setBackActionBar();
        setActiveActivity((Class) getIntent().getSerializableExtra("ACTIVE_CLASS"));

        if (savedInstanceState == null) {
            SpeakerDetailFragment fragment = new SpeakerDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
