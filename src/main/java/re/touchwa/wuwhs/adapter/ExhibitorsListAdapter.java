/*
 * Lists exhibitors, each with name, stand and square photo, and narrows them with a text filter.
 * Two lists are held: original, the full set given to the constructor, and exhibitors, the one
 * shown. performFiltering searches original off the UI thread, and publishResults swaps the shown
 * list and refreshes. Photos load through the shared Universal Image Loader singleton, which the
 * constructor configures with a disk cache if nothing has initialised it yet.
 */
package re.touchwa.wuwhs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Exhibitor;

public class ExhibitorsListAdapter extends BaseAdapter {
	
	/**
	 * Rows currently shown, replaced by each published filter result.
	 */
	List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
	/**
	 * Full list the filter searches. It starts as the same list object as exhibitors.
	 */
	List<Exhibitor> original = new ArrayList<Exhibitor>();

	Context mContext;

	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	
	public ExhibitorsListAdapter(Context ctx, List<Exhibitor> exhibitors) {
		this.mContext = ctx;
		this.exhibitors = exhibitors;
		
		original = exhibitors;
		
		setImageLoader();
	}
	
	@Override
	public int getCount() {
		// A null list, which a null constraint over a null original can publish, counts as zero
		// rows.
		return exhibitors == null ? 0 : exhibitors.size();
	}

	@Override
	public Exhibitor getItem(int position) {
		return exhibitors.get(position);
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

		Exhibitor item = getItem(position);
		ViewHolder holder;

		// With no row to recycle, the row is inflated unattached and its views are cached in a
		// ViewHolder tag. Recycled rows read the holder back instead of searching the view tree
		// again.
		if(convertView == null){
			LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_exhibitor_item, parent, false);
			//init view holder
			holder = new ViewHolder();
			holder.exhibitorImage = (ImageView) convertView.findViewById(R.id.exhibitorImage);
			holder.exhibitorName = (TextView) convertView.findViewById(R.id.exhibitorName);
			holder.exhibitorStand = (TextView) convertView.findViewById(R.id.exhibitorStand);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.exhibitorName.setText(item.getName());
		holder.exhibitorStand.setText(item.getStand());

		//set image
		String URLImage = item.getPhotosquare();
		
		// With an empty URL no load starts, and a recycled row drops the previous picture (and its
		// pending load) for the placeholder.
		if(!URLImage.isEmpty()) {
			ImageLoader.getInstance().displayImage(URLImage, holder.exhibitorImage);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.exhibitorImage);
			holder.exhibitorImage.setImageResource(R.drawable.exhibitor_rect);
		}
		
		// Odd positions get the first selector and even ones the second. It is set on every bind
		// because recycled rows keep their old background.
		if(position%2!=0) {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_first_background_selector));
		} else {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_second_background_selector));
		}

		return convertView;
	}
	
	static class ViewHolder{
		public ImageView exhibitorImage;
		public TextView exhibitorName;
		public TextView exhibitorStand;
	}
	
	/**
	 * Configures the process-wide ImageLoader only if it is not yet initialised. If another
	 * adapter, such as the news list, ran first, these placeholder options are not applied. The
	 * disk cache lives in the app cache directory, with a size of 100 * 1024 * 1024 = 104,857,600
	 * bytes and a limit of 300 files.
	 */
	private void setImageLoader() {
		if(!ImageLoader.getInstance().isInited()) {
			File cacheDir = StorageUtils.getCacheDirectory(mContext);
	        options = new DisplayImageOptions.Builder()
	        		.showImageOnLoading(mContext.getResources().getDrawable(R.drawable.exhibitor_rect))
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
	
	/**
	 * Apply text filter to all the data list
	 */
	public Filter getFilter() {
		
		// A new Filter is built on each call. Both of its callbacks read and write the adapter's
		// original and exhibitors fields.
		Filter filter = new Filter() {
		    @SuppressLint("DefaultLocale")
			@SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		        // The shown list becomes the result: a new ArrayList after a search, or the
		        // original list object itself when the constraint was null.
		        exhibitors = (ArrayList<Exhibitor>) results.values;
		        notifyDataSetChanged();
		    }

		    @SuppressWarnings("deprecation")
			@SuppressLint("DefaultLocale")
		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {
		        FilterResults oReturn = new FilterResults();
		        ArrayList<Exhibitor> results = new ArrayList<Exhibitor>();
		        // If original is null, the list currently shown is searched instead.
		        if (original == null)
		        	original = exhibitors;
		        // A null constraint skips the search and publishes original unchanged.
		        if (constraint != null) {
		        	//vuol dire che contiene la stringa di ricerca e l'indicazione del campo nel quale cercare 
		        	String[] data = constraint.toString().split("@@", -1);
		        	// A constraint such as "ab@@name" splits into search text "ab" and field
		        	// "name". The -1 limit keeps trailing empties, so "ab@@" still gives two parts
		        	// with an empty field. Text without "@@" gives one part and takes the plain
		        	// branch below.
		        	if(data.length>1) {
		        		String filter = data[0].toLowerCase();
		        		String field = data[1];
		        		if (original != null && original.size() > 0) {
		        			for (Exhibitor s : original) {
		        				// Empty search text, as in "@@name", keeps every exhibitor.
		        				if(filter.length() == 0) {
		        					results.add(s);
		        				}else {
		        					// When a field is named, only the value getValueByField
		        					// returns for it is matched, lowercased. An empty field name
		        					// matches against name or stand instead.
		        					if(field.length() > 0) {
		        						String value = s.getValueByField(field, mContext).toLowerCase();
		        						if(value.contains(filter)) {
		        							results.add(s);	
		        						}
		        					} else {
		        						if (s.getName().toLowerCase().contains(filter) || s.getStand().toLowerCase().contains(filter)) {
		        							results.add(s);
		        						}	
		        					}
		        				}
		        			}
		        		 }
		        	} else {
		        		 // A constraint without "@@" searches name and stand, so "b12" matches
		        		 // stand "B12".
		        		 if (original != null && original.size() > 0) {
		        			 for (Exhibitor s : original) {
		        				 // The constraint is lowercased like the name and stand it is
		        				 // compared with.
		        				 if (s.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || s.getStand().toLowerCase().contains(constraint.toString().toLowerCase()))
		        					 results.add(s);
		        			 }
		        		 }
		        	}
		             // An empty or null original yields an empty result list, not null.
		             oReturn.values = results;
		        } else
		            oReturn.values = original;
		        return oReturn;
		    }
		};
		
		return filter;
	}
}
