/*
 * Lists course sessions, each with a coloured title, location, UTC start–end times, a favourite
 * icon and a morning/afternoon header. The fields morningPosition and afternoonPosition keep,
 * across calls, the first position getView bound for each half of the day. A row shows the header
 * only when its position equals one of them. They depend on the order rows are bound, so the first
 * bound position is not always the lowest.
 */
package re.touchwa.wuwhs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Course;

public class SessionsListAdapter extends BaseAdapter {

	List<Course> courseList = new ArrayList<Course>();

	Context mContext;
	
	//posizioni delle righe che contengono la fascia oraria
	// att.: le posizioni sono ricessive, una volta valorizzate non devono piu' essere modificate
	
	int morningPosition = -1;
	/**
	 * Both stay -1 until a row in that half is bound. Each is then set once and never reset, even
	 * when the list changes.
	 */
	int afternoonPosition = -1;
	
	public SessionsListAdapter(Context ctx, List<Course> courseList) {
		this.mContext = ctx;
		this.courseList = courseList;
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Course getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Course item = getItem(position);
		ViewHolder holder;

		if(convertView == null){
			LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_session_item, parent, false);
			//init view holder
			holder = new ViewHolder();
			holder.sessionTitle = (TextView) convertView.findViewById(R.id.sessionTitle);
			holder.sessionHours = (TextView) convertView.findViewById(R.id.sessionHours);
			holder.sessionSubtitle = (TextView) convertView.findViewById(R.id.sessionSubtitle);
			holder.fasciaOraria = (TextView) convertView.findViewById(R.id.fasciaOraria);
			holder.iconFavorite = (ImageView) convertView.findViewById(R.id.iconFavorite);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.sessionTitle.setText(item.getName());
		// The colour is a decimal int string, sign included, e.g. "-16777216" for opaque black.
		holder.sessionTitle.setTextColor(Integer.parseInt(item.getColor()));
		holder.sessionSubtitle.setText(item.getLocationname());
		
		// Timezone -> UTC 
		String hours = "";
		// Any parse or format failure is printed and leaves the hours text empty.
		try
		{
			//format time
			TimeZone timezone = TimeZone.getTimeZone("UTC");
			// Short English time in UTC, so a start of 1400000000 seconds shows as "4:53 PM"
			// whatever the device time zone.
			DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH);
			timeFormat.setTimeZone(timezone);
			
			// Start and end are seconds since the epoch, turned into milliseconds for Date.
			Date sdfStart = new Date((Long.parseLong(item.getTimeStart()))*1000L);
			Date sdfEnd = new Date((Long.parseLong(item.getTimeEnd()))*1000L);
		
			String hourStart = timeFormat.format(sdfStart);
			String hourEnd = timeFormat.format(sdfEnd);
			
			hours = String.format("%1$s - %2$s", hourStart, hourEnd);
		
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
		holder.sessionHours.setText(hours);
		
		// getTime_start is text whose first two characters are the hour. An hour below 12 is
		// morning and 12 or later is afternoon, e.g. "09:30" is morning and "12:15" is afternoon.
		// Strings shorter than two characters throw.
		boolean isMorning = false;
		boolean isAfternoon = false;
		
		if(Integer.parseInt(item.getTime_start().substring(0, 2)) < 12) { //prima delle 12.00
			// se inizia dopo le 12.00 allora rientra nel pomeriggio
			if(Integer.parseInt(item.getTime_start().substring(3, 5)) > 0 && Integer.parseInt(item.getTime_start().substring(0, 2)) == 12) { 
				isAfternoon = true;
			}else{
				isMorning = true;
			}
		} else { // dalle 12 in poi 
			isAfternoon = true;
		}
		
		// The header text is set on every bind, but the position is recorded only the first time a
		// row of that half is seen.
		if(isMorning) {
			holder.fasciaOraria.setText(mContext.getString(R.string.SESSIONSLIST_MORNING));
			if(morningPosition == -1) {
				morningPosition = position;
			}
		} else {
			if(isAfternoon) {
				holder.fasciaOraria.setText(mContext.getString(R.string.SESSIONSLIST_AFTERNOON));
				if(afternoonPosition == -1) {
					afternoonPosition = position;
				}
			}
		}
		
		// A favourites flag of "S", in either case, shows the icon. Any other value hides it.
		if(item.getFavorites().equalsIgnoreCase("S"))
			holder.iconFavorite.setVisibility(View.VISIBLE);
		else
			holder.iconFavorite.setVisibility(View.GONE);
		
		// la fascia oraria si mostra solo nella prima riga di ciascuna fascia
		if(morningPosition == position) {
			holder.fasciaOraria.setVisibility(View.VISIBLE);
		} else if (afternoonPosition == position) {
			holder.fasciaOraria.setVisibility(View.VISIBLE);
		} else if (position != morningPosition && position != afternoonPosition) { 
			// Every other row hides the header, which a recycled row would otherwise keep visible.
			holder.fasciaOraria.setVisibility(View.GONE);
		}  
		
		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView sessionTitle;
		public TextView sessionHours;
		public TextView sessionSubtitle;
		public TextView fasciaOraria;
		public ImageView iconFavorite;
	}

}
