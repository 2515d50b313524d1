/*
 * Renders chat messages as rows with the author's name, a relative time, emoji-converted text, an
 * avatar and a badge for the author's login source. Rows are recycled through a ViewHolder kept in
 * the view tag, so every field of a row is reset before it is filled. Avatars come from the shared
 * ImageLoader: a file already in its disk cache is shown at once, and anything else is fetched
 * asynchronously. The constructor initializes the loader when no earlier adapter has done so.
 */
package re.touchwa.wuwhs.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.chat.model.TWRChatMessage;
import re.touchwa.wuwhs.util.Emojis;

public class ChatMessagesAdapter extends BaseAdapter {

	
	/**
	 * Replaced by the constructor's list, so the adapter reads the caller's list directly.
	 */
	List<TWRChatMessage> messages = new ArrayList<TWRChatMessage>();
	Context mContext;
	
	//images
	private ImageLoaderConfiguration config;
	/**
	 * Assigned only when this adapter performs the loader's first initialization; otherwise it
	 * stays null.
	 */
	private DisplayImageOptions options;	
	
	public ChatMessagesAdapter(Context mContext,List<TWRChatMessage> messages) {
		
		this.mContext = mContext;
		this.messages = messages;
		
		setImageLoader();
		
	}
	
	@Override
	public int getCount() {
		
		return this.messages.size();
		
	}
	
	@Override
	public TWRChatMessage getItem(int position) {
		return this.messages.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final TWRChatMessage message = getItem(position);
		
		ViewHolder holder;
		
		// Child views are inflated and looked up once for each new row, and a recycled row brings
		// its holder in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.list_chat_message_item, parent, false);
			
			// well set up the ViewHolder
		    holder = new ViewHolder();
		    holder.imageAvatar = (CircleImageView) convertView.findViewById(R.id.imageAvatar);
		    holder.userType = (ImageView) convertView.findViewById(R.id.userType);
		    holder.username = (TextView) convertView.findViewById(R.id.username);
		    holder.data = (TextView) convertView.findViewById(R.id.data);
		    holder.text = (TextView) convertView.findViewById(R.id.text);
		 
		 // store the holder with the view.
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Clears what a recycled row showed for an earlier message before this one is bound.
		holder.imageAvatar.setImageResource(R.drawable.avatar_placeholder);
		holder.userType.setImageDrawable(null);
				
		holder.username.setText(message.getUser().getName()+" "+message.getUser().getSurname());

		// The time is shown relative to now and abbreviated, so a message sent five minutes ago
		// reads as a short minutes-ago span rather than a clock time.
		holder.data.setText(DateUtils.getRelativeTimeSpanString(message.getDate().getTime(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_RELATIVE));
		
		Spannable finalText = Emojis.getSmiledText(mContext,message.getBody());
		holder.text.setText(finalText);
		
		String URLImage = "";
		// An author with a LinkedIn id uses the stored LinkedIn image URL. Any other author gets
		// the Facebook graph picture URL, built from the Facebook id with the large size
		// requested.
		if(message.getUser().getLinkedin_id()!=null){
			URLImage = message.getUser().getLinkedin_image_url();
			holder.userType.setImageResource(R.drawable.user_logged_in);
		} else {
			URLImage = "https://graph.facebook.com/"+message.getUser().getFacebook_id()+"/picture?type=large";
			holder.userType.setImageResource(R.drawable.user_logged_fb);
		}

		// An empty LinkedIn image URL loads nothing, and the placeholder stays. The view is tagged
		// with its URL, so a late load for a row since recycled is dropped.
		holder.imageAvatar.setTag(URLImage);
		if(!URLImage.isEmpty()){
			// A cached file is set straight from its path on this thread, which skips a loader
			// request.
			File imageFile = ImageLoader.getInstance().getDiskCache().get(URLImage);
			if(imageFile.exists()){
				holder.imageAvatar.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
			}else{
				final ViewHolder loadingHolder = holder;
				// Requested at a 50 by 50 target size with the adapter's options.
				ImageLoader.getInstance().loadImage(URLImage, new ImageSize(50, 50),options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						if(imageUri.equals(loadingHolder.imageAvatar.getTag()))
							loadingHolder.imageAvatar.setImageBitmap(loadedImage);
						
					}
				});
			}	
		}
		
		
		//color line
		if(position % 2 !=0){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.listFirstItem));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.listSecondItem));
		}
		
		return convertView;
		
	}

	static class ViewHolder {
	    public CircleImageView imageAvatar;
	    public ImageView userType;
	    public TextView username;
	    public TextView data;
	    public TextView text;
	}
	
	
	//image
	private void setImageLoader(){
		// The loader is a process-wide singleton, so only the first adapter to reach this point
		// configures it, and later calls change nothing.
		if (!ImageLoader.getInstance().isInited()) {
			File cacheDir = StorageUtils.getCacheDirectory(mContext);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(mContext.getResources().getDrawable(R.drawable.avatar_placeholder))
					.cacheOnDisk(true)
					.build();
			// The disk cache sits in the app cache directory with a size of 100 * 1024 * 1024 =
			// 104857600 bytes and a count of 300 files, and options serve as the default for every
			// display.
			config = new ImageLoaderConfiguration.Builder(mContext)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.diskCacheSize(100 * 1024 * 1024)
					.diskCacheFileCount(300)
					.defaultDisplayImageOptions(options)
					.build();		
			ImageLoader.getInstance().init(config);
		}
	}	
	
}
