/*
 * Lists posters, each with title, labelled number and city, plus a document indicator, and filters
 * them by title. It keeps two lists: original, the full list given to the constructor, and
 * posters, the one shown. performFiltering searches original off the UI thread, and publishResults
 * replaces the shown list and refreshes. Rows alternate between two background selectors by
 * position parity.
 */
package re.touchwa.wuwhs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Poster;

public class PostersListAdapter extends BaseAdapter {
	
	List<Poster> posters = new ArrayList<Poster>();
	/**
	 * Full list the filter searches. It starts as the same object as posters.
	 */
	List<Poster> original = new ArrayList<Poster>();

	Context mContext;

	public PostersListAdapter(Context ctx, List<Poster> posters) {
		this.mContext = ctx;
		
		this.posters = posters;
		original = posters;
	}
	
	@Override
	public int getCount() {
		// Any exception from size(), such as a null list after a null filter result, is printed
		// and counted as zero rows.
		int toReturn = 0;
		try {
			toReturn = posters.size();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	@Override
	public Poster getItem(int position) {
		return posters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Poster item = getItem(position);
		ViewHolder holder;

		// Inflates unattached and caches the four child views in a ViewHolder tag, which recycled
		// rows read back.
		if(convertView == null){
			LayoutInflater inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_poster_item, parent, false);
			//init view holder
			holder = new ViewHolder();
			
			holder.posterTitle = (TextView) convertView.findViewById(R.id.posterTitle);
			holder.posterNumber = (TextView) convertView.findViewById(R.id.posterNumber);
			holder.posterCity = (TextView) convertView.findViewById(R.id.posterCity);
			holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.imageContainer);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.posterTitle.setText(item.getTitle());
		// The label and number are joined by a space. With a label "Poster" and number "12", the
		// row reads "Poster 12".
		holder.posterNumber.setText(String.format("%1$s %2$s", mContext.getResources().getString(R.string.POSTERS_poster_number), item.getNumber()));
		holder.posterCity.setText(item.getCity());
		
		// A non-empty document shows the image container. Both branches set visibility because a
		// recycled row keeps the last one.
		if(!item.getDocument().equals("")) {
			holder.imageContainer.setVisibility(View.VISIBLE);
		}else {
			holder.imageContainer.setVisibility(View.GONE);
		}
		
		// Odd positions get the first selector and even ones the second, set on each bind for
		// recycled rows.
		if(position%2!=0) {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_first_background_selector));
		} else {
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_second_background_selector));
		}

		
		return convertView;
	}
	
	static class ViewHolder{
		public TextView posterTitle;
		public TextView posterNumber;
		public TextView posterCity;
		public RelativeLayout imageContainer;
	}
	
	/**
	 * Apply text filter to all the data list
	 */
	public Filter getFilter() {
		
		Filter filter = new Filter() {
		    @SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		        // The shown list becomes the result: a new ArrayList after a search, or original
		        // itself for a null constraint.
		        posters = (ArrayList<Poster>) results.values;
		        notifyDataSetChanged();
		    }

		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {
		        FilterResults oReturn = new FilterResults();
		        ArrayList<Poster> results = new ArrayList<Poster>();
		        // If original is null, the shown list is searched instead.
		        if (original == null)
		        	original = posters;
		        // A null constraint publishes original unchanged. Otherwise every poster whose
		        // title contains the text, ignoring case, is kept; e.g. "cell" matches "Stem Cell
		        // Niches".
		        if (constraint != null) {
		             if (original != null && original.size() > 0) {
		                 for (Poster s : original) {
		                	 // Only the title is searched, lowercased like the constraint.
		                	 if (s.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) || s.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()))
		                         results.add(s);
		                 }
		             }
		             // An empty or null original gives an empty list, not null.
		             oReturn.values = results;
		        } else
		            oReturn.values = original;
		        return oReturn;
		    }
		};
		
		return filter;
	}
}
