/*
 * Shows a list of venue categories in a fragment and, when the fragment reports a pick through its
 * Callbacks interface, opens VenuesActivity for that category. The layout and action bar are set
 * up before the fragment is added to list_container.
 */
package re.touchwa.wuwhs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.VenuesCategoriesListFragment;

public class VenuesCategoriesListActivity extends TWRMainActivity implements VenuesCategoriesListFragment.Callbacks {
	
	Context mContext;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venues_categories);
		setDefaultActionBar();
		
		setActionBarTitle(getResources().getString(R.string.VENUES_title));
		setBackActionBar();
		
		setActiveActivity(EventUpActivity.class);
		
		// The fragment is added only on a fresh start. After a recreation the fragment manager
		// restores the earlier one, with its state, into list_container, and this check keeps it
		// from being replaced by a new instance.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			VenuesCategoriesListFragment fragment = new VenuesCategoriesListFragment();
			transaction.replace(R.id.list_container, fragment);
	    	transaction.commit();
		}
				
	}

	@Override
	public void onCategoryVenueSelected(String category) {
		// go to the list of venues for the selected category
		Bundle bundle = new Bundle();
		// The category travels as the "CATEGORY" extra of the intent that starts VenuesActivity.
		bundle.putString("CATEGORY", category);
		
		Intent intent = new Intent(this, VenuesActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

}
