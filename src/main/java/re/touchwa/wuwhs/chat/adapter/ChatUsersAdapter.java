/*
 * Adapts chat users to recycled rows and filters them by name. Two fields share the data: original
 * holds the full list and users holds the rows shown. Both start as the constructor's list, and
 * the filter replaces only users, so every search runs over the full list. Avatars are shown from
 * the disk cache or loaded with a tag check, and each row gets a badge for LinkedIn or Facebook
 * users.
 */
package re.touchwa.wuwhs.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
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
import re.touchwa.wuwhs.chat.model.TWRChatUser;

/**
 * User rows with name, online state and avatar, plus name search through getFilter.
 */
public class ChatUsersAdapter extends BaseAdapter {

	
	/**
	 * Rows currently shown. getCount, getItem and getView read this list, which publishResults
	 * swaps for each filter result.
	 */
	List<TWRChatUser> users = new ArrayList<TWRChatUser>();
	/**
	 * The unfiltered list that each search starts from; a filter result never replaces it.
	 */
	List<TWRChatUser> original = new ArrayList<TWRChatUser>();
	Context mContext;
	
	//images
	private ImageLoaderConfiguration config;
	/**
	 * Set only when this adapter initializes the shared loader; otherwise null.
	 */
	private DisplayImageOptions options;
	
	public ChatUsersAdapter(Context mContext,List<TWRChatUser> users) {
		this.mContext = mContext;
		this.users = users;
		// Both fields point at the same list until the first filter result replaces users.
		this.original = users;
		
		setImageLoader();
		
	}
	
	@Override
	public int getCount() {
		
		return this.users.size();
		
	}
	
	@Override
	public TWRChatUser getItem(int position) {
		return this.users.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TWRChatUser user = getItem(position);
		
		ViewHolder holder;

		// A new row gets a holder built once, and a recycled row reuses the one in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.list_chat_user_item, parent, false);
			
			// well set up the ViewHolder
		    holder = new ViewHolder();
		    holder.imageAvatar = (CircleImageView) convertView.findViewById(R.id.imageAvatar);
		    holder.userType = (ImageView) convertView.findViewById(R.id.userType);
		    holder.userName = (TextView) convertView.findViewById(R.id.userName);
		    holder.userStatus = (TextView) convertView.findViewById(R.id.userStatus);
		 
		 // store the holder with the view.
		    convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.userName.setText(user.getName()+ " "+ user.getSurname());
		// isPresent picks the status label, so a present user reads online and any other user
		// reads offline.
		holder.userStatus.setText((user.isPresent())?"online":"offline");
		
		// Reset first because rows are recycled. A user with neither LinkedIn nor Facebook id
		// keeps the placeholder and no badge. The tag names the image this row waits for, so a late
		// load for a row since recycled is dropped.
		holder.imageAvatar.setImageResource(R.drawable.avatar_placeholder);
		holder.imageAvatar.setTag(null);
		holder.userType.setImageDrawable(null);
		
		// LinkedIn takes precedence, so a user with both ids gets the LinkedIn image and badge.
		if(user.getLinkedin_id()!=null){

			final String URLImage = user.getLinkedin_image_url();
			if(!URLImage.isEmpty()){
				holder.imageAvatar.setTag(URLImage);
				// A disk-cached file is shown at once. Otherwise a 50 by 50 load runs, and its
				// result is applied only if the tag still matches.
				File imageFile = ImageLoader.getInstance().getDiskCache().get(URLImage);
				if(imageFile.exists()){
					holder.imageAvatar.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
				}else{
					final ViewHolder loadingHolder = holder;
					ImageLoader.getInstance().loadImage(URLImage, new ImageSize(50, 50),options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							if(imageUri.equals(loadingHolder.imageAvatar.getTag()))
								loadingHolder.imageAvatar.setImageBitmap(loadedImage);
							
						}
					});
				}
			}		
			// The badge is set even when the image URL is empty.
			holder.userType.setImageResource(R.drawable.user_logged_in);
			
		} else if(user.getFacebook_id()!=null) {
			
			// The Facebook picture URL is built from the id with the large size requested, and
			// loading then follows the same steps as the LinkedIn branch.
			final String URLImage = "https://graph.facebook.com/"+user.getFacebook_id()+"/picture?type=large";
			if(!URLImage.isEmpty()){
				holder.imageAvatar.setTag(URLImage);
				File imageFile = ImageLoader.getInstance().getDiskCache().get(URLImage);
				if(imageFile.exists()){
					holder.imageAvatar.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
				}else{
					final ViewHolder loadingHolder = holder;
					ImageLoader.getInstance().loadImage(URLImage, new ImageSize(50, 50),options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							if(imageUri.equals(loadingHolder.imageAvatar.getTag()))
								loadingHolder.imageAvatar.setImageBitmap(loadedImage);
							
						}
					});
				}
			}	
			holder.userType.setImageResource(R.drawable.user_logged_fb);
			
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
	    public TextView userName;
	    public TextView userStatus;
	}
	
	
	//image
	private void setImageLoader(){
		// ImageLoader is a singleton shared with other adapters. It is configured once per
		// process, and later calls leave it as it is.
		if (!ImageLoader.getInstance().isInited()) {
			File cacheDir = StorageUtils.getCacheDirectory(mContext);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(mContext.getResources().getDrawable(R.drawable.avatar_placeholder))
					.cacheOnDisk(true)
					.build();
			// Disk cache in the app cache directory with 100 * 1024 * 1024 = 104857600 bytes and
			// 300 files, with options as the display default.
			config = new ImageLoaderConfiguration.Builder(mContext)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.diskCacheSize(100 * 1024 * 1024)
					.diskCacheFileCount(300)
					.defaultDisplayImageOptions(options)
					.build();		
			ImageLoader.getInstance().init(config);
		}
	}
	
	//search
	
	public Filter getFilter(){
		// A new Filter is returned on each call. Filtering runs off the main thread in
		// performFiltering, and publishResults applies the result on the main thread.
		return new Filter() {
            
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                
                // Swapping the shown list and then notifying makes the list view redraw with only
                // the matches.
                users = (ArrayList<TWRChatUser>) results.values;
                notifyDataSetChanged();
                
            }
            
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                
                FilterResults oReturn = new FilterResults();
                ArrayList<TWRChatUser> results = new ArrayList<TWRChatUser>();
                
                // Falls back to the shown list when no full list was kept.
                if (original == null)
              	  original = users;
                
                // A null constraint restores the full list. An empty one also matches every user,
                // since every name contains the empty string.
                if (constraint != null) {
                    if (original != null && original.size() > 0) {
                        for (final TWRChatUser user : original) {
                        	
                        	String atleta = user.getName()+" "+user.getSurname();
                            // Both the full name and the constraint are lowercased, so "Anna r"
                            // matches "Anna Rossi".
                            if (atleta.toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(user);
                        }
                    }
                    // Matches keep the order they had in original, and with no match the list is
                    // empty and the view shows no rows.
                    oReturn.values = results;
                } else {
                	oReturn.values = original;
                }
                return oReturn;
            }   
           
        };		
	}
	
}
