/*
 * Lists the presidents for the session described by the launching intent, forwarding its extras to
 * the list fragment. It opens a picked president with SpeakerDetailFragment or
 * SpeakerDetailActivity, depending on the inherited twoPane flag. It shows a back arrow and keeps
 * the sessions section marked as active.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SessionPresidentsListFragment;
import re.touchwa.wuwhs.fragment.SpeakerDetailFragment;

public class SessionPresidentsActivity
        extends TWRMainActivity
        implements SessionPresidentsListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_speakers);
        setDefaultActionBar();
        setActionBarTitle(this.getResources().getString(R.string.PRESIDENT));
        setBackActionBar();
        setActiveActivity(SessionsActivity.class);

        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SessionPresidentsListFragment fragment = new SessionPresidentsListFragment();
            // The intent extras are forwarded whole, so whatever identifies the session reaches
            // the list fragment untouched; this happens only on a fresh start, because after
            // recreation the fragment and its arguments are restored.
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.list_container, fragment);
            transaction.commit();

        }

    }

    /**
     * The separate-activity branch tags the launched speaker screen with SessionsActivity as
     * ACTIVE_CLASS, matching the section marked here; the pane branch passes only the id, since
     * this activity has already set the section.
     */
    @Override
    public void onItemSelected(String id) {

        if (twoPane) {

            Bundle args = new Bundle();
            args.putString("id", id);

            SpeakerDetailFragment fragment = new SpeakerDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, fragment)
                    .commit();

        } else {

            Bundle args = new Bundle();
            args.putString("id", id);
            args.putSerializable("ACTIVE_CLASS", SessionsActivity.class);
            Intent intent = new Intent(this, SpeakerDetailActivity.class);
            intent.putExtras(args);

            startActivity(intent);

        }

    }

    /**
     * The home button is handled here and reports true without calling the superclass; any other
     * item is left to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean superCall = false;

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                onBackPressed();
                superCall = true;
                break;

            default:
                break;

        }

        if(!superCall)superCall = super.onOptionsItemSelected(item);

        return superCall;
    }
}
