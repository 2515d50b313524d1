/*
 * Lists the venues of one category, passed as the CATEGORY extra, and titles the toolbar from a
 * string resource named after that category. A selected venue opens in the detail pane or in
 * VenueDetailActivity, which gets the category passed along. It reuses the activity_speakers
 * layout and marks the EventUp section active.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.VenueDetailFragment;
import re.touchwa.wuwhs.fragment.VenuesListFragment;

public class VenuesActivity extends TWRMainActivity
        implements VenuesListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);
        mContext = this;
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.VENUES_title));
        setBackActionBar();
        setActiveActivity(EventUpActivity.class);

        // The title resource is looked up by name, so CATEGORY "X" reads VENUES_CATEGORY_X. With
        // no extras, a missing key or a missing resource, getIdentifier yields 0 or the bundle is
        // null. That throws, and the screen backs out.
        try {
            Bundle bundleObject = getIntent().getExtras();
            String category = bundleObject.getString("CATEGORY");
            setActionBarTitle(mContext.getString(mContext.getResources().getIdentifier("VENUES_CATEGORY_" + category, "string", mContext.getPackageName())));
        } catch (Exception e) {
            // onBackPressed here finishes the activity, yet onCreate carries on and still adds the
            // list fragment below.
            onBackPressed();
        }

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            VenuesListFragment venueListFragment = new VenuesListFragment();
            venueListFragment.setArguments(getIntent().getExtras());
            ft.replace(R.id.list_container, venueListFragment);
            ft.commit();
        }

    }

    @Override
    public void onVenueSelected(String id) {
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("id", id);
            VenueDetailFragment venueDetailFragment = new VenueDetailFragment();
            venueDetailFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, venueDetailFragment)
                    .commit();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            // Reads CATEGORY from the intent again, so the intent must carry extras, as the
            // onCreate check requires.
            bundle.putString("CATEGORY", getIntent().getExtras().getString("CATEGORY"));
            Intent detailIntent = new Intent(this, VenueDetailActivity.class);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as Back, but the superclass result is still returned for every item, home
        // included.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
