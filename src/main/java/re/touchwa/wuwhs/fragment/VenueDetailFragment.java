/*
 * Reads one venue by its "id" argument as a string map in onCreate. onCreateView then writes the
 * venue's name, address, phone and email into the layout and loads its big photo through the
 * shared ImageLoader.
 */
package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.VenuesDataSource;

/**
 * One venue (argument "id"): photo, name, address, phone and email; phone and email are links.
 */
public class VenueDetailFragment extends TWRFragment {

    public static final String ID = "id";

    Map<String, String> venue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VenuesDataSource db = new VenuesDataSource(getActivity());
        db.open();
        venue = db.getVenueById(getArguments().getString(ID));
        db.close();
        // Set up after the lookup and before onCreateView asks ImageLoader for the photo.
        setImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venue_detail, container, false);
        // An unknown id leaves the layout as inflated, with nothing filled in.
        if (venue == null)
            return view;
        ((TextView) view.findViewById(R.id.venueName)).setText(venue.get("name"));
        ((TextView) view.findViewById(R.id.venueAddress)).setText(venue.get("address"));
        ((TextView) view.findViewById(R.id.venuePhone)).setText(venue.get("phone"));
        ((TextView) view.findViewById(R.id.venueEmail)).setText(venue.get("email"));
        ImageView image = (ImageView) view.findViewById(R.id.venueImage);
        // With no big photo, the image view is removed from the layout instead of staying empty.
        if (venue.get("photobig").isEmpty())
            image.setVisibility(View.GONE);
        else
            ImageLoader.getInstance().displayImage(venue.get("photobig"), image);
        return view;
    }
}
