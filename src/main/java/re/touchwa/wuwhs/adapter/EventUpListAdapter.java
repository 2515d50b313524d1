/*
 * Feeds a ListView with EventUpListObject rows, each showing an icon resource and a section title.
 * A view holder kept in each row's tag spares recycled rows the findViewById lookups. Rows
 * alternate between two background selectors by position parity.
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

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.pojo.EventUpListObject;

public class EventUpListAdapter extends BaseAdapter {

	List<EventUpListObject> items = new ArrayList<EventUpListObject>();
	Context mContext;
	
	public EventUpListAdapter(Context ctx, ArrayList<EventUpListObject> list) {
		this.mContext = ctx;
		// The caller's list is kept by reference, not copied, so later changes to it appear once
		// notifyDataSetChanged is called on this adapter.
		items = list;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EventUpListObject getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		EventUpListObject item = getItem(position);
		ViewHolder holder;

		// A null convertView means there is no row to recycle. The row is inflated with
		// attachToRoot false so the ListView attaches it itself, and its child views are cached in
		// a ViewHolder tag that later recycled rows read back.
		if(convertView == null){
			LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_event_up_item, parent, false);
			//init view holder
			holder = new ViewHolder();
			holder.listIcon = (ImageView) convertView.findViewById(R.id.listIcon);
			holder.listTitle = (TextView) convertView.findViewById(R.id.listTitle);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.listIcon.setImageResource(item.getImageResource());
		holder.listTitle.setText(item.getSectionTitle());
		
		// Odd positions get the first selector and even ones the second, e.g. position 0 gets the
		// second and position 1 the first. The background is set on every call because a recycled
		// row keeps the one from its last position.
		if(position%2!=0) {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_first_background_selector));
		} else {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_second_background_selector));
		}
		
		
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView listIcon;
		public TextView listTitle;
	}

}
