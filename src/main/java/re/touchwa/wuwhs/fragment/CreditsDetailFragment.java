package re.touchwa.wuwhs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.EventsDataSource;
import re.touchwa.wuwhs.model.Event;

/**
 * The stored event: name, dates, location, introduction, organisation, managers, scientific
 * committee and credits. Empty sections are hidden.
 */
public class CreditsDetailFragment extends TWRFragment {

    Context mContext;
    Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        EventsDataSource db = new EventsDataSource(mContext);
        db.open();
        event = db.getEvent(mContext.getResources().getString(R.string.eventId));
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits_detail, container, false);
        bind(view, R.id.creditsName, 0, event.getName());
        bind(view, R.id.creditsDates, 0, formatDate(event.getData_inizio()) + " - " + formatDate(event.getData_fine()));
        bind(view, R.id.creditsLocation, 0, event.getLocation());
        bind(view, R.id.creditsIntroduction, R.string.CREDITS_introduction, event.getIntroduction());
        bind(view, R.id.creditsOrganisation, R.string.CREDITS_organisation, event.getOrganisation());
        bind(view, R.id.creditsManagers, R.string.CREDITS_managers, event.getManagers());
        bind(view, R.id.creditsScientific, R.string.CREDITS_scientific, event.getScientific());
        bind(view, R.id.creditsCredits, R.string.CREDITS_credits, event.getCredits());
        return view;
    }

    /**
     * Shows value under its heading (none when heading is 0), or hides the view when value is empty.
     */
    private void bind(View view, int id, int heading, String value) {
        TextView textView = (TextView) view.findViewById(id);
        if (value == null || value.trim().isEmpty() || value.equals(" - ")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(heading == 0 ? value : getString(heading) + "\n" + value);
        }
    }

    /**
     * Dates are stored as seconds since the epoch and shown in UTC, as the sessions' days are;
     * anything else gives an empty text.
     */
    private String formatDate(String seconds) {
        try {
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(Long.parseLong(seconds) * 1000));
        } catch (Exception e) {
            return "";
        }
    }
}
