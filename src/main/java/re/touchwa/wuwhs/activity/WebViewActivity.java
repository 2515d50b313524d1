package re.touchwa.wuwhs.activity;

import android.os.Bundle;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.WebViewFragment;

/**
 * A web page on its own screen. The extras (URL, TITLE, ACTIVE_CLASS) go to WebViewFragment;
 * ACTIVE_CLASS picks the highlighted tab, EventUp when absent.
 */
public class WebViewActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_item_detail);
        setDefaultActionBar();
        setBackActionBar();

        Class active = (Class) getIntent().getSerializableExtra("ACTIVE_CLASS");
        setActiveActivity(active != null ? active : EventUpActivity.class);

        if (savedInstanceState == null) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();
        }
    }
}
