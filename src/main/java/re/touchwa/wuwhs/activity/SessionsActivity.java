/*
 * Hosts the session pager and lets the user filter it by favorites and by category. Both filters
 * end in updateData, which asks the pager fragment in list_container to prepare its data again.
 * Favorite mode is the showFavorites flag, exposed through isShowFavorites. Category choices are
 * written through the GetDataFromDatabase singleton from a DialogPlus list. A selected session
 * opens in the detail pane or in SessionDetailActivity, depending on twoPane.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nispok.snackbar.Snackbar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.adapter.CategoryListAdapter;
import re.touchwa.wuwhs.fragment.SessionDetailFragment;
import re.touchwa.wuwhs.fragment.SessionsListFragment;
import re.touchwa.wuwhs.fragment.SessionsPagerFragment;
import re.touchwa.wuwhs.model.Category;
import re.touchwa.wuwhs.util.GetDataFromDatabase;
import re.touchwa.wuwhs.util.Utils;

public class SessionsActivity extends TWRMainActivity
        implements SessionsListFragment.Callbacks {

    /**
     * Kept between taps so that a second tap on the category item closes the open dialog instead
     * of stacking a new one.
     */
    DialogPlus dialogPlus;
    Utils utils;
    Context mContext;

    /**
     * Starts false on every creation, so the list first shows all sessions and the favorites icon
     * starts in its off state.
     */
    private boolean showFavorites = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        // Must be set before Utils.getInstance here and before countFavorites or onCategoryPressed
        // use it.
        mContext = this;
        utils = Utils.getInstance(mContext);

        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SESSIONS_title));
        setActiveActivity(SessionsActivity.class);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SessionsPagerFragment sessionsPagerFragment = new SessionsPagerFragment();
            ft.replace(R.id.list_container, sessionsPagerFragment);
            ft.commit();
        }
    }

    private void updateData(){
        // Casts whatever sits in list_container; it is null before the first transaction commits,
        // and then no reload happens.
        SessionsPagerFragment sessionsPagerFragment = ((SessionsPagerFragment) getSupportFragmentManager().findFragmentById(R.id.list_container));

        if(sessionsPagerFragment!=null)
            sessionsPagerFragment.onPrepareData(true);
    }

    private void onCategoryPressed() {

        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
        } else {

            final GetDataFromDatabase gfdb = GetDataFromDatabase.getInstance(mContext);

            final ArrayList<Category> categoriesList = gfdb.getCategoryList();

            final CategoryListAdapter categoryListAdapter = new CategoryListAdapter(mContext, categoriesList);

            dialogPlus = createListDialogPlus(categoryListAdapter, new OnItemClickListener() {
                @Override
                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                    final Category category = (Category) item;
                    // Flips the stored flag: a category whose selected value is "s" or "S" becomes
                    // "N", and any other value becomes "S" (for example "N" becomes "S").
                    // getSelected() must not return null.
                    gfdb.setCategorySelection(category, category.getSelected().equalsIgnoreCase("s") ? "N" : "S");
                    // Redraws the dialog rows and then reloads the pager, so the list follows the
                    // new category choice while the dialog stays open.
                    categoryListAdapter.notifyDataSetChanged();
                    updateData();
                }
            });

            dialogPlus.show();
        }
    }

    @Override
    public void onItemSelected(String id) {
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("id", id);
            arguments.putSerializable("ACTIVE_CLASS", SessionsActivity.class);
            SessionDetailFragment sessionDetailFragment = new SessionDetailFragment();
            sessionDetailFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, sessionDetailFragment)
                    .commit();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putSerializable("ACTIVE_CLASS", SessionsActivity.class);
            Intent detailIntent = new Intent(this, SessionDetailActivity.class);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }

    /**
     * Queries the database on every call; nothing is cached.
     */
    public int countFavorites()  {
        return GetDataFromDatabase.getInstance(mContext).countFavorites();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sessions_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Snackbar snackbar;

        switch (item.getItemId()) {
            case R.id.favoritesSessions:

                // Only switching favorites on is guarded. With showFavorites false and a count of
                // 0, the snackbar shows and true is returned, leaving the flag and icon untouched.
                // Switching off is always allowed.
                if (!showFavorites) {
                    if (countFavorites() == 0) {
                        snackbar = utils.createSnackbar(mContext,
                                getResources().getString(R.string.SESSION_no_favorites),
                                getResources().getString(R.string.SESSION_no_favorites), false);

                        snackbar.show(SessionsActivity.this);

                        return true;
                    }
                }

                showFavorites = !showFavorites;

                // The icon follows the new state: the on drawable after a switch to true, the off
                // drawable after a switch back.
                item.setIcon(showFavorites ? getResources().getDrawable(R.drawable.nav_icon_favorites_on)
                        : getResources().getDrawable(R.drawable.nav_icon_favorites_off));

                updateData();

                break;

            case R.id.categorySessions:

                onCategoryPressed();
                break;

            default:
                break;
        }

        // Both handled items still return the superclass result; only the empty-favorites case
        // returns true early.
        return super.onOptionsItemSelected(item);
    }

    public boolean isShowFavorites() {
        return showFavorites;
    }
}
