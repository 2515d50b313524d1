/*
 * Hosts the chat user list and, when the fragment reports a chosen user, opens WebViewActivity
 * with the Bundle the fragment supplies. It reuses the login layout for its detail container.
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
import re.touchwa.wuwhs.activity.WebViewActivity;
import re.touchwa.wuwhs.chat.fragment.ChatUsersFragment;

public class ChatUsersActivity extends TWRMainActivity implements ChatUsersFragment.Callbacks {
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_login);
		this.mContext = this;
		
		setDefaultActionBar();
		setActionBarTitle(getResources().getString(R.string.re_touchwa_twrchatmodule_users));
		setBackActionBar();
		
		setActiveActivity(EventUpActivity.class);
		
		// Guarded so that restoring from a saved state does not add a second fragment.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			ChatUsersFragment fragment = new ChatUsersFragment();
			transaction.replace(R.id.chat_detail_container, fragment);
			transaction.commit();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up behaves as back, and the superclass is still consulted for the return value.
	            onBackPressed();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onUserSelected(Bundle args) {
		
		Intent intent = new Intent(this, WebViewActivity.class);
		// Every key in args is copied to the intent as it is. This activity adds nothing of its
		// own, so WebViewActivity sees exactly what the fragment put in.
		intent.putExtras(args);
		startActivity(intent);
		
	}

	
}
