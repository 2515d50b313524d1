/*
 * Shows the exhibitor list and opens a picked exhibitor either in the detail pane, when the
 * inherited twoPane flag is set, or in ExhibitorDetailActivity. The list fragment is added only on
 * a fresh start, since after recreation the fragment manager restores it.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.ExhibitorDetailFragment;
import re.touchwa.wuwhs.fragment.ExhibitorsListFragment;

public class ExhibitorsActivity
        extends TWRMainActivity
        implements ExhibitorsListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exhibitors);
        setDefaultActionBar();
        setActionBarTitle(this.getResources().getString(R.string.EXHIBITORS_title));
        setActiveActivity(ExhibitorsActivity.class);

        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ExhibitorsListFragment fragment = new ExhibitorsListFragment();
            transaction.replace(R.id.list_container, fragment);
            transaction.commit();

        }

    }

    /**
     * Both branches pass the exhibitor id under the same "id" key, once as fragment arguments and
     * once as intent extras, so the detail screen reads it the same way in either mode.
     */
    public void onItemSelected(String id) {
        if (twoPane) {

            Bundle args = new Bundle();
            args.putString("id", id);

            ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();

        } else {

            Bundle args = new Bundle();
            args.putString("id", id);

            Intent intent = new Intent(this, ExhibitorDetailActivity.class);
            intent.putExtras(args);

            startActivity(intent);

        }
    }

}
