package re.touchwa.wuwhs.activity;

import android.os.Bundle;
import android.view.MenuItem;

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
        setContentView(R.layout.activity_web_view);
        setDefaultActionBar();
        setBackActionBar();

        Class active = (Class) getIntent().getSerializableExtra("ACTIVE_CLASS");
        setActiveActivity(active != null ? active : EventUpActivity.class);

        if (savedInstanceState == null) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.web_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
