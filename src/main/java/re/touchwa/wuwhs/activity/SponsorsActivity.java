package re.touchwa.wuwhs.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SponsorsListFragment;
import re.touchwa.wuwhs.model.Sponsor;

/**
 * Sponsor list, grouped under the EventUp tab with a back arrow.
 */
public class SponsorsActivity extends TWRMainActivity
        implements SponsorsListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SPONSORS_title));
        setBackActionBar();
        // Highlights EventUp, not a tab of its own.
        setActiveActivity(EventUpActivity.class);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SponsorsListFragment sponsorsListFragment = new SponsorsListFragment();
            ft.replace(R.id.list_container, sponsorsListFragment);
            ft.commit();
        }

    }

    @Override
    public void onSponsorSelected(Sponsor s) {
        // getWebsite() must not be null. An empty website means no link and the tap does nothing.
        // Otherwise the URI, as http when it has no scheme, goes to whatever app handles
        // ACTION_VIEW; with no such app the tap does nothing.
        if(!s.getWebsite().equalsIgnoreCase("")){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(s.getWebsite().contains("://") ? s.getWebsite() : "http://" + s.getWebsite()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
