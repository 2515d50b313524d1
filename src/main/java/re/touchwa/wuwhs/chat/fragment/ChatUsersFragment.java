/*
 * Shows a searchable list of chat users fetched from a web API, and passes a profile link to the
 * host activity when a user is tapped. onCreateView wires an adapter over userList and calls
 * loadUsers, which onResume calls again. The loading future keeps two requests from overlapping.
 * The request callback clears and refills userList in place, then notifies the adapter. In
 * two-pane mode the search box and back arrow sit on the fragment's own toolbar; otherwise search
 * comes from the options menu. The host activity must implement Callbacks, which onAttach
 * enforces.
 */
package re.touchwa.wuwhs.chat.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.EventUpActivity;
import re.touchwa.wuwhs.chat.adapter.ChatUsersAdapter;
import re.touchwa.wuwhs.chat.model.TWRChatUser;
import re.touchwa.wuwhs.fragment.TWRFragment;
import re.touchwa.wuwhs.util.Utils;

public class ChatUsersFragment extends TWRFragment {
    private LayoutInflater layoutInflater;
    public ListView usersList;
    ChatUsersAdapter usersAdapter;
    LinearLayout loaderContainer;
    /**
     * Created once and only cleared and refilled, never reassigned, so the reference handed to the
     * adapter in onCreateView stays the one loadUsers updates.
     */
    List<TWRChatUser> userList = new ArrayList<>();
    Context mContext;
    Utils utils;
    /**
     * Holds the signed-in chat user's data; loadUsers reads its "id" entry, defaulting to 0 when
     * nothing is stored.
     */
    SharedPreferences prefs;
    /**
     * The pending or last request, null before the first load; loadUsers starts a new one only
     * when this is null, done or cancelled.
     */
    Future<JsonObject> loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        prefs = mContext.getSharedPreferences("TWRChatUser", mContext.MODE_PRIVATE);

        // Keeps this instance, with userList and loading, across configuration changes, so a
        // rotation does not drop loaded users or a running request.
        setRetainInstance(true);
        // In two-pane mode bindView puts search on the fragment's toolbar, so only single-pane
        // mode adds the search menu to the activity.
        if(!twoPane) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_chat_users, container, false);
        loaderContainer = (LinearLayout) view.findViewById(R.id.loaderContainer);

        usersList = (ListView) view.findViewById(R.id.usersList);
        usersAdapter = new ChatUsersAdapter(mContext, userList);
        usersList.setAdapter(usersAdapter);

        // On first display this runs and onResume runs loadUsers again; the guard on loading skips
        // the second call while the first request is still pending.
        loadUsers();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so usersList is already set when bindView attaches its click
        // listener.
        bindView(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities holding this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Points back to the no-op sCallbacks, so a click arriving after detach does not reach the
        // old activity.
        mCallbacks = sCallbacks;
    }

    /**
     * Sets up toolbar navigation and search in two-pane mode, and in every mode makes taps on a
     * user open that user's profile.
     */
    private void bindView(View view) {
        if(twoPane) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.twrToolbar);
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            assert toolbar.getNavigationIcon() != null;
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow swaps the detail pane back to ChatLoginFragment, sliding out
                    // to the right.
                    ChatLoginFragment fragment = new ChatLoginFragment();
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.twr_slide_in_right, R.anim.twr_slide_out_right)
                            .replace(R.id.detail_container, fragment)
                            .commit();
                }
            });

            toolbar.inflateMenu(R.menu.search_menu);
            toolbar.getMenu().getItem(0).getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            final SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchButton).getActionView();
            search.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
            search.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit handling to the SearchView itself; filtering
                    // is driven by text changes only.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if(s.length() >= 0) {
                        // Each keystroke re-filters the adapter with the full current query text,
                        // so deleting characters widens the list again.
                        usersAdapter.getFilter().filter(s);
                    }
                    return false;
                }
            });
        }

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TWRChatUser user = usersAdapter.getItem(position);
                Bundle args = new Bundle();
                // LinkedIn takes priority: a user with both ids opens the LinkedIn profile URL.
                // The Facebook URL is built by appending facebook_id to the site's base address.
                if(user.getLinkedin_id() != null) {
                    args.putString("URL", user.getLinkedin_profile_url());
                    args.putString("TITLE", user.getName());
                    args.putSerializable("ACTIVE_CLASS", EventUpActivity.class);
                } else if(user.getFacebook_id() != null) {
                    args.putString("URL", "https://www.facebook.com/" + user.getFacebook_id());
                    args.putString("TITLE", user.getName());
                    args.putSerializable("ACTIVE_CLASS", EventUpActivity.class);
                }

                // Users with neither id, or a LinkedIn id but no profile URL, leave URL unset, so
                // the tap is ignored.
                if(args.getString("URL") != null) {
                    mCallbacks.onUserSelected(args);
                }
            }
        });
    }

    protected void loadUsers() {
        // A finished or cancelled request can be replaced; a pending one is left to finish, and
        // its callback updates the list.
        if(loading == null || loading.isDone() || loading.isCancelled()) {
            // Loader replaces the list until the callback swaps them back, on both success and
            // error.
            loaderContainer.setVisibility(View.VISIBLE);
            usersList.setVisibility(View.GONE);
            String packageName = Utils.encodePackageName(mContext);
            // Three string resources concatenated form a format template that the next line fills
            // with the encoded package name and the stored user id.
            String url = getString(R.string.re_touchwa_twrchatmodule_base_url) + getString(R.string.re_touchwa_twrchatmodule_api_version) + getString(R.string.re_touchwa_twrchatmodule_all_users_url);
            loading = Ion.with(ChatUsersFragment.this).load(String.format(url, packageName, String.valueOf(prefs.getInt("id", 0)))).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // On failure userList is not touched, so the previously loaded users stay
                    // visible under the error toast.
                    if (e != null) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Error loading users", Toast.LENGTH_LONG).show();
                        loaderContainer.setVisibility(View.GONE);
                        usersList.setVisibility(View.VISIBLE);
                    } else {
                        // Cleared before parsing, so an exception partway through leaves only the
                        // users parsed before the failing entry.
                        userList.clear();
                        JsonArray users = result.get("users").getAsJsonArray();
                        try {
                            for (int i = 0; i < users.size(); i++) {
                                // Defaults to the current time; if the timestamp does not parse,
                                // the user shows as last seen now.
                                Date last_seen = new Date();
                                String lastSeenText = users.get(i).getAsJsonObject().get("last_seen").getAsString();
                                // The trailing Z is matched as a literal and means UTC.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                // Parsing in UTC makes a value with time part T12:00:00.000Z
                                // become the instant of noon UTC, whatever the device's zone.
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                try {
                                    last_seen = format.parse(lastSeenText);
                                } catch (ParseException err) {
                                    err.printStackTrace();
                                }

                                TWRChatUser user = new TWRChatUser();
                                // id, name, surname and present are required: a missing or null
                                // key throws, the outer catch ends the loop, and later users are
                                // dropped.
                                user.setUser_id(users.get(i).getAsJsonObject().get("id").getAsInt());
                                user.setName(users.get(i).getAsJsonObject().get("name").getAsString());
                                user.setSurname(users.get(i).getAsJsonObject().get("surname").getAsString());
                                user.setLast_seen(last_seen);
                                user.setPresent(users.get(i).getAsJsonObject().get("present").getAsBoolean());
                                // Optional fields: a missing key gives null and a JSON null cannot
                                // be read as a string, so either case throws here, is ignored, and
                                // leaves that field unset.
                                try {
                                    user.setFacebook_id(users.get(i).getAsJsonObject().get("facebook_id").getAsString());
                                } catch (Exception err) {

                                }
                                try {
                                    user.setLinkedin_id(users.get(i).getAsJsonObject().get("linkedin_id").getAsString());
                                } catch (Exception err) {

                                }
                                try {
                                    user.setLinkedin_profile_url(users.get(i).getAsJsonObject().get("linkedin_profile_url").getAsString());
                                } catch (Exception err) {

                                }
                                try {
                                    user.setLinkedin_image_url(users.get(i).getAsJsonObject().get("linkedin_image_url").getAsString());
                                } catch (Exception err) {

                                }
                                userList.add(user);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs even when the loop stopped early, so the adapter shows whatever was
                        // parsed.
                        usersAdapter.notifyDataSetChanged();
                        loaderContainer.setVisibility(View.GONE);
                        usersList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen refreshes presence and last-seen
        // times.
        loadUsers();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        final SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView search = (SearchView) menu.findItem(R.id.searchButton).getActionView();
        search.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        search.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(s.length() >= 0) {
                    usersAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Receives a bundle with the profile URL, the user's name as TITLE, and EventUpActivity as
         * ACTIVE_CLASS.
         */
        void onUserSelected(Bundle args);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onUserSelected(Bundle args) {
        }
    };

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sCallbacks;
}
