/*
 * Entry screen of the chat module: it hosts the login fragment in the detail container and,
 * through the fragment's callbacks, starts the user list or the channel list as a separate
 * activity.
 */
package re.touchwa.wuwhs.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.chat.fragment.ChatLoginFragment;

public class ChatLoginActivity extends TWRMainActivity implements ChatLoginFragment.Callbacks{
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_login);
		this.mContext = this;
		
		setDefaultActionBar();
		setActionBarTitle(getResources().getString(R.string.CHATS_title));
		setBackActionBar();
		
		setActiveActivity(EventUpActivity.class);
		
		// Skipped on recreation, when the fragment manager brings back the fragment it already
		// holds.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			ChatLoginFragment fragment = new ChatLoginFragment();
			transaction.replace(R.id.chat_detail_container, fragment);
			transaction.commit();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The up arrow acts like the back key, and super still runs afterwards.
	            onBackPressed();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onUsersSelected() {
		// twoPane comes from TWRMainActivity; when it is true this method starts nothing, so the
		// callback has no effect here.
		if(!twoPane){
			Intent intent = new Intent(this, ChatUsersActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onChannelsSelected() {
		
		// Same rule as onUsersSelected: nothing is started when twoPane is true.
		if(!twoPane){
			Intent intent = new Intent(this, ChatChannelsActivity.class);
			startActivity(intent);
		}
		
	}	
	
}
