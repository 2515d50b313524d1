/*
 * Top-level speakers section. It shows the full speakers list with no arguments and marks speakers
 * active in the bottom bar. A selected speaker opens in the detail pane or in
 * SpeakerDetailActivity, depending on twoPane. Unlike the per-session speakers screen, it sets no
 * back arrow.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.SpeakerDetailFragment;
import re.touchwa.wuwhs.fragment.SpeakersListFragment;

public class SpeakersActivity extends TWRMainActivity
        implements SpeakersListFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);
        setDefaultActionBar();
        setActionBarTitle(getResources().getString(R.string.SPEAKERS_title));

        setActiveActivity(SpeakersActivity.class);

        // Only on first creation; after recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SpeakersListFragment speakersListFragment = new SpeakersListFragment();
            ft.replace(R.id.list_container, speakersListFragment);
            ft.commit();
        }

    }

    @Override
    public void onItemSelected(String id) {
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
            // Only the single-pane path tags the detail activity with SpeakersActivity as
            // ACTIVE_CLASS; the pane fragment gets just the id.
            bundle.putSerializable("ACTIVE_CLASS", SpeakersActivity.class);
            Intent detailIntent = new Intent(this, SpeakerDetailActivity.class);
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }

}
