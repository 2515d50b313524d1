/*
 * Shows the poster list with a back arrow and opens a picked poster in the detail pane when the
 * inherited twoPane flag is set, otherwise in PosterDetailActivity.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.PosterDetailFragment;
import re.touchwa.wuwhs.fragment.PostersListFragment;

public class PostersActivity
        extends TWRMainActivity
        implements PostersListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posters);
        setDefaultActionBar();
        setActionBarTitle(this.getResources().getString(R.string.EVENTUP_posters));
        setBackActionBar();
        // EventUpActivity's section list starts this screen, so the event section stays marked as
        // active rather than a posters section.
        setActiveActivity(EventUpActivity.class);

        // Added only on a fresh start; after recreation the fragment manager restores the list
        // fragment, and replacing it would discard its state.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PostersListFragment fragment = new PostersListFragment();
            transaction.replace(R.id.list_container, fragment);
            transaction.commit();

        }
    }

    /**
     * The poster id is passed under the "id" key in both modes, as fragment arguments in the pane
     * or as intent extras for the separate activity.
     */
    public void onItemSelected(String id) {
        if (twoPane) {

            Bundle args = new Bundle();
            args.putString("id", id);

            PosterDetailFragment fragment = new PosterDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();

        } else {

            Bundle args = new Bundle();
            args.putString("id", id);

            Intent intent = new Intent(this, PosterDetailActivity.class);
            intent.putExtras(args);

            startActivity(intent);

        }
    }
}
