/*
 * Shows news rows with a title, a localised "time ago" for the publish time, and a picture. The
 * picture starts as a placeholder, and a load then begins from the big photo on two-pane layouts
 * or the small one otherwise. The shared Universal Image Loader singleton is configured here only
 * if nothing has initialised it yet, using loading_image for loading, empty URIs and failures.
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

import com.github.kevinsawicki.timeago.TimeAgo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.News;
import re.touchwa.wuwhs.util.TimeAgoLocalization;

public class NewsListAdapter extends BaseAdapter {

	List<News> newsList = new ArrayList<News>();
	Context mContext;
	
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	
	public NewsListAdapter(Context ctx, List<News> list) {
		this.mContext = ctx;
		// The caller's list is kept by reference, not copied.
		newsList = list;
		
		setImageLoader();
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public News getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		News item = getItem(position);
		ViewHolder holder;

		// Inflates unattached and caches the child views in a ViewHolder tag. Recycled rows reuse
		// that tag.
		if(convertView == null){
			LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_news_item, parent, false);
			//init view holder
			holder = new ViewHolder();
			holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
			holder.newsDate = (TextView) convertView.findViewById(R.id.newsDate);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is set on every bind, so a recycled row does not keep the previous
		// item's picture.
		holder.newsImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.news_placeholder));
		holder.newsTitle.setText(item.getTitle());
		TimeAgo timeAgo = new TimeAgo();
		
		// The publish date is text holding seconds since the epoch. Multiplying by 1000 gives the
		// milliseconds TimeAgo works with, e.g. "1400000000" becomes 1400000000000. A non-numeric
		// value throws NumberFormatException.
		long irideDate = Long.parseLong(item.getData_pubblicazione()) * 1000L;
		holder.newsDate.setText(TimeAgoLocalization.localizeTimeAgo(mContext, timeAgo.timeAgo(irideDate)));

		//set image
		String URLImage = "";

		// R.bool.twoPane is a resource, so its value can differ by device configuration. True
		// selects photobig.
		boolean isTablet = mContext.getResources().getBoolean(R.bool.twoPane);
		if(isTablet) {
			URLImage = item.getPhotobig();
		} else {
			URLImage = item.getPhotosmall();
		}
		
		// An empty URL starts no load, and the placeholder set above stays.
		if(!URLImage.isEmpty()) {
			ImageLoader.getInstance().displayImage(URLImage, holder.newsImage);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView newsImage;
		public TextView newsTitle;
		public TextView newsDate;
	}
	
	private void setImageLoader() {
		// Runs only when the loader is not yet initialised. The disk cache has a size of 100 *
		// 1024 * 1024 bytes and a limit of 300 files.
		if(!ImageLoader.getInstance().isInited()) {
			File cacheDir = StorageUtils.getCacheDirectory(mContext);
	        options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.loading_image)
	                .showImageForEmptyUri(R.drawable.loading_image)
	                .showImageOnFail(R.drawable.loading_image)
	                .cacheOnDisk(true)
	                .build();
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
