/*
 * Hosts the channel list fragment and handles a tapped channel. A channel with a session id is
 * first joined through TWRChatManager while a progress dialog shows, and is then opened; a channel
 * without one opens at once. Opening stores the channel in the shared Utils state before it starts
 * ChatMainActivity, which reads that channel back to build its title.
 */
package re.touchwa.wuwhs.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.chat.fragment.ChatChannelsFragment;
import re.touchwa.wuwhs.chat.model.TWRChatChannel;
import re.touchwa.wuwhs.util.TWRChatManager;
import re.touchwa.wuwhs.util.Utils;

public class ChatChannelsActivity extends TWRMainActivity implements ChatChannelsFragment.Callbacks {
	
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_login);
		this.mContext = this;
		
		setDefaultActionBar();
		setActionBarTitle(getResources().getString(R.string.re_touchwa_twrchatmodule_channels));
		setBackActionBar();
		
		setActiveActivity(EventUpActivity.class);
		
		// Runs only on a first start, because after recreation the fragment manager restores the
		// fragment already in chat_detail_container, and adding another would stack a second list.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			ChatChannelsFragment fragment = new ChatChannelsFragment();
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

	    // The home case still reaches the superclass, whose result becomes the return value.
	    return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onChannelSelected(final TWRChatChannel chatChannel) {
		
		// Only channels that carry a session id go through joinChannel before their chat opens.
		if (chatChannel.getSessionId()!=null){
			try {
				
				MaterialDialog.Builder builder = Utils.createMaterialProgress(this, getString(R.string.sendData));
				final MaterialDialog dialog = builder.show();	        
		        TWRChatManager.joinChannel(this, chatChannel, Utils.getCurrent_user(), new FutureCallback<JsonObject>() {	
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						try { dialog.dismiss(); } catch (Exception ex) {}
						// Runs whether or not the join failed, because e is not checked, so the
						// chat opens either way.
						openChat(chatChannel);
					}
				});
			} catch (UnsupportedEncodingException e) {
				// If joinChannel throws before its request starts, the trace is printed and no
				// chat is opened.
				e.printStackTrace();
			}
		} else {
			openChat(chatChannel);
		}
		
		
	}

	private void openChat(TWRChatChannel chatChannel) {
		// This must come before startActivity, because ChatMainActivity reads this channel in
		// onCreate to build its title.
		Utils.setCurrent_channel(chatChannel);
		
		
		Intent intent = new Intent(this, ChatMainActivity.class);
		startActivity(intent);
		
	}

}
