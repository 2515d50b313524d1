/*
 * Shows one chat channel. It hosts the message fragment and titles the bar with the readable name
 * of the channel held in Utils, which ChatChannelsActivity sets before it starts this screen.
 */
package re.touchwa.wuwhs.chat.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.chat.fragment.ChatMainFragment;
import re.touchwa.wuwhs.util.Utils;

public class ChatMainActivity extends TWRMainActivity {
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		this.mContext = this;
		
		setDefaultActionBar();
		// Utils.getCurrent_channel() must already be set, or getName() is called on null. The raw
		// name is passed through getRealChatChannelName together with the encoded package name.
		setActionBarTitle(Utils.getRealChatChannelName(Utils.getCurrent_channel().getName(),Utils.encodePackageName(mContext)));
		setBackActionBar();
		
		setActiveActivity(EventUpActivity.class);
		
		// The fragment is added on first creation only, and a recreated activity keeps the
		// restored one.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			ChatMainFragment fragment = new ChatMainFragment();
			transaction.replace(R.id.chat_detail_container, fragment);
			transaction.commit();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
}
