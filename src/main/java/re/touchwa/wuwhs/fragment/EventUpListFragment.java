/*
 * Builds, once in onCreate, the list of home sections from the stored infos and the stored event,
 * and hands that same list to EventUpListAdapter. Rows keep a fixed order: event info first, then
 * one row per info in cursor order, then surveys, venues, posters and sponsors, the Twitter row
 * when present, and chat last. A tap passes the section at the tapped position to the host
 * activity, which onAttach requires to implement Callbacks. Between detach and the next attach,
 * the no-op sCallbacks takes its place.
 */
package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.CreditsDetailActivity;
import re.touchwa.wuwhs.activity.InfoDetailActivity;
import re.touchwa.wuwhs.activity.PostersActivity;
import re.touchwa.wuwhs.activity.SponsorsActivity;
import re.touchwa.wuwhs.activity.SurveysActivity;
import re.touchwa.wuwhs.activity.VenuesCategoriesListActivity;
import re.touchwa.wuwhs.adapter.EventUpListAdapter;
import re.touchwa.wuwhs.chat.activity.ChatLoginActivity;
import re.touchwa.wuwhs.datasource.EventsDataSource;
import re.touchwa.wuwhs.datasource.InfosDataSource;
import re.touchwa.wuwhs.dialog.TwitterFeedDialog;
import re.touchwa.wuwhs.model.Event;
import re.touchwa.wuwhs.model.Info;
import re.touchwa.wuwhs.pojo.EventUpListObject;

/**
 * The event home sections: event info, one row per stored info, surveys, venues, posters,
 * sponsors, the Twitter feed (only when the event has a twitter_hash) and the chat.
 */
public class EventUpListFragment extends ListFragment {

    Context mContext;
    /**
     * Shared with the adapter, so list positions equal indexes here. With two infos and a
     * twitter_hash, chat sits at 8; without the hash it sits at 7.
     */
    ArrayList<EventUpListObject> sections = new ArrayList<EventUpListObject>();
    EventUpListAdapter adapter;

    /**
     * Starts as the no-op, so a click with no host attached calls nothing and needs no null check.
     */
    private Callbacks mCallbacks = sCallbacks;

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(EventUpListObject item) {
        }
    };

    public interface Callbacks {
        void onItemSelected(EventUpListObject item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        onPrepareData();
        adapter = new EventUpListAdapter(mContext, sections);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single choice keeps the tapped row checked; only layouts with twoPane set ask for it.
        if (mContext.getResources().getBoolean(R.bool.twoPane)) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        getListView().setDividerHeight(0);
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    private void onPrepareData() {
        // Cleared first so that preparing again rebuilds the rows instead of appending a second
        // copy.
        sections.clear();
        sections.add(section(R.string.EVENT_INFO, R.drawable.eventup_icon_info, CreditsDetailActivity.class));

        InfosDataSource dbi = new InfosDataSource(mContext);
        dbi.open();
        Cursor c = dbi.getCursorListViewInfo();
        while (c.moveToNext()) {
            Info info = new Info();
            // Columns are read by position, so the cursor must return id, title, type, order and
            // content in that order.
            info.setId(c.getInt(0));
            info.setTitle(c.getString(1));
            info.setInfo_type(c.getInt(2));
            info.setOrder(c.getInt(3));
            info.setContent(c.getString(4));
            // The whole Info is carried as the row's payload, with its title as the row text;
            // plain sections pass null instead.
            sections.add(new EventUpListObject(info.getTitle(), R.drawable.eventup_icon_infos, InfoDetailActivity.class, info));
        }
        c.close();
        dbi.close();

        sections.add(section(R.string.VOTE_title, R.drawable.eventup_icon_surveys, SurveysActivity.class));
        sections.add(section(R.string.VENUES_title, R.drawable.eventup_icon_venues, VenuesCategoriesListActivity.class));
        sections.add(section(R.string.EVENTUP_posters, R.drawable.eventup_icon_posters, PostersActivity.class));
        sections.add(section(R.string.SPONSORS_title, R.drawable.eventup_icon_sponsors, SponsorsActivity.class));

        EventsDataSource db = new EventsDataSource(mContext);
        db.open();
        Event event = db.getEvent(mContext.getResources().getString(R.string.eventId));
        db.close();
        // The hashtag (or "@name") itself is the row's title.
        String hash = event.getTwitter_hash();
        if (hash != null && !hash.isEmpty()) {
            sections.add(new EventUpListObject(hash, R.drawable.eventup_icon_twitter, TwitterFeedDialog.class, null));
        }

        sections.add(section(R.string.CHATS_title, R.drawable.eventup_icon_chat, ChatLoginActivity.class));
    }

    /**
     * Resolves the title resource to text now; rows built here carry no payload.
     */
    private EventUpListObject section(int title, int icon, Class segue) {
        return new EventUpListObject(mContext.getResources().getString(title), icon, segue, null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The row object itself, with its target class, goes to the host; this fragment starts
        // nothing on its own.
        mCallbacks.onItemSelected(sections.get(position));
    }
}
