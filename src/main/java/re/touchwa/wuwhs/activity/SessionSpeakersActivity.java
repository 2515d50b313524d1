/*
 * Shows the speakers of one session and opens a chosen speaker in a detail view. The launching
 * intent's extras go unchanged to the list fragment. The base class's twoPane flag decides whether
 * a selection fills the detail pane beside the list or starts SpeakerDetailActivity. The bottom
 * bar highlights the sessions section, and both the toolbar arrow and the home menu item act as
 * Back.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SessionSpeakersListFragment;
import re.touchwa.wuwhs.fragment.SpeakerDetailFragment;

public class SessionSpeakersActivity extends TWRMainActivity
        implements SessionSpeakersListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_speakers);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SPEAKERS_title));
        setBackActionBar();
        // Marks sessions, not speakers, as the active bottom-bar section, so this screen is shown
        // as part of the sessions area.
        setActiveActivity(SessionsActivity.class);

        // On recreation the fragment manager restores the list fragment itself; adding it again
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SessionSpeakersListFragment sessionSpeakersListFragment = new SessionSpeakersListFragment();
            // Forwards the caller's extras as-is, so whatever the caller put there, such as which
            // session, reaches the list fragment.
            sessionSpeakersListFragment.setArguments(getIntent().getExtras());
            ft.replace(R.id.list_container, sessionSpeakersListFragment);
            ft.commit();
        }

    }

    @Override
    public void onItemSelected(String id) {
        // twoPane is already set here, because TWRMainActivity.onCreate reads it from resources
        // and super.onCreate has run.
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("id", id);
            SpeakerDetailFragment speakerDetailFragment = new SpeakerDetailFragment();
            speakerDetailFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, speakerDetailFragment)
                    .commit();

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            // Only the single-pane path passes ACTIVE_CLASS; it names SessionsActivity, matching
            // the section marked active on this screen.
            bundle.putSerializable("ACTIVE_CLASS", SessionsActivity.class);
            Intent detailIntent = new Intent(this, SpeakerDetailActivity.class);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves exactly like Back and is reported as handled; every other item goes
                // to the superclass.
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
