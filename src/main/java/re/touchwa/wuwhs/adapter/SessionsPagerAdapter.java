/*
 * Builds one SessionsListFragment page for each date in dateList, passing the date as the
 * "SESSION_DATE" string argument. Each tab is titled with that date in "d MMMM" form.
 */
package re.touchwa.wuwhs.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.fragment.SessionsListFragment;
import re.touchwa.wuwhs.util.Utils;

public class SessionsPagerAdapter extends FragmentStatePagerAdapter {

	List<Long> dateList = new ArrayList<Long>();
	Context mContext;
	Utils utils;

	public SessionsPagerAdapter(FragmentManager fm, Context ctx, List<Long> dateList) {
		super(fm);
		this.mContext = ctx;
		this.dateList = dateList;
		utils = Utils.getInstance(mContext);
	}

	@Override
	public Fragment getItem(int i) {		
		SessionsListFragment sessions = new SessionsListFragment();
		Bundle args = new Bundle();
		// Dates are Unix seconds, so the fragment receives text such as "1400000000".
		args.putString("SESSION_DATE", String.valueOf(dateList.get(i)));
		sessions.setArguments(args);
		return sessions;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		// The seconds are multiplied by 1000 before conversion, then formatted as day number and
		// full month name.
		return Utils.fromDateToString(Utils.fromTimestampToDate(dateList.get(position) * 1000L), "d MMMM");
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
	    // changed dateList refreshes all pages.
	    return POSITION_NONE;
	}
	
	
}
