/*
 * Turns a list of channels, some of them section headers, into list rows. Headers show their raw
 * name in a section layout, channels show a decoded readable name, and rows alternate two
 * background colors.
 */
package re.touchwa.wuwhs.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.util.Utils;

public class ChatChannelsAdapter extends BaseAdapter {

	
	/**
	 * Replaced by the constructor's list, which is kept by reference.
	 */
	List<TWRChatChannel> channels = new ArrayList<TWRChatChannel>();
	Context mContext;
	
	public ChatChannelsAdapter(Context mContext,List<TWRChatChannel> channels) {
		this.mContext = mContext;
		this.channels = channels;
	}
	
	@Override
	public int getCount() {
		
		return this.channels.size();
		
	}
	
	@Override
	public TWRChatChannel getItem(int position) {
		return this.channels.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TWRChatChannel channel = getItem(position);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so a section row is
		// never reused for a channel or the other way round.
		View rowView = inflater.inflate(getLayoutId(channel), parent, false);
		
		TextView channelName = (TextView) rowView.findViewById(R.id.channelName);
		String translatedName = channel.getName();
		if(!channel.isSection()){
			translatedName = Utils.getRealChatChannelName(channel.getName(),Utils.encodePackageName(mContext));
			// After the name lookup, '+' becomes a space and '%2F' becomes a slash, so a
			// translated name "Sales+Team%2FNorth" shows as "Sales Team/North".
			translatedName = translatedName.replace("+", " ");
			translatedName = translatedName.replace("%2F", "/");
		}
		channelName.setText(translatedName);
		
		//color line
		if(position % 2 !=0){
			// Odd positions take listFirstItem, so row 0 uses listSecondItem.
			rowView.setBackgroundColor(mContext.getResources().getColor(R.color.listFirstItem));
		} else {
			rowView.setBackgroundColor(mContext.getResources().getColor(R.color.listSecondItem));
		}
		
		return rowView;
	}

	
	private int getLayoutId(TWRChatChannel channel){
		
		int layoutId = R.layout.list_chat_channel_item;
		
		if (channel.isSection()) {
			layoutId = R.layout.list_chat_channel_section;
		}
		
		return layoutId;
	}
	
}
