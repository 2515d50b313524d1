/*
 * Builds a speaker's profile screen from the local database. onCreate loads the speaker and a
 * cursor of their sessions when an "id" argument is present, and onCreateView fills the layout
 * only if the speaker was found. Empty text fields are hidden, the photo falls back from the big
 * picture to the square one, and each session row opens SessionDetailActivity. The sessions cursor
 * lives until onDestroy closes it.
 */
package re.touchwa.wuwhs.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.SessionDetailActivity;
import re.touchwa.wuwhs.activity.SpeakerDetailActivity;
import re.touchwa.wuwhs.activity.TWRMainActivity;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;
import re.touchwa.wuwhs.dialog.LinkedInProfileDialog;
import re.touchwa.wuwhs.dialog.TwitterFeedDialog;
import re.touchwa.wuwhs.model.Speaker;

/**
 * One speaker read from the local database by the string under ID: photo, name, title, bio,
 * contacts, LinkedIn and Twitter buttons (only when set) and the speaker's sessions, each opening
 * the session detail.
 */
public class SpeakerDetailFragment extends TWRFragment {

    /**
     * Argument key for the speaker's id; each session row sends the same "id" key in its intent to
     * carry the session's id.
     */
    public static final String ID = "id";

    Speaker speaker;
    Cursor sessions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the key, both speaker and sessions stay null, and onCreateView and onDestroy
        // both check for that.
        if (getArguments().containsKey(ID)) {
            SpeakersDataSource db = new SpeakersDataSource(getActivity());
            db.open();
            speaker = db.getSpeakerById(getArguments().getString(ID));
            sessions = db.getCursorCoursesForSpeaker(getArguments().getString(ID));
            db.close();
        }
        // Runs after the lookup so the shared ImageLoader is ready before bindView asks it to show
        // the photo.
        setImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_detail, container, false);
        if (speaker != null) {
            bindView(view, inflater);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessions != null) sessions.close();
    }

    private void setTextOrHide(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // An empty string hides the view, so the layout leaves no blank line for a missing title,
        // bio or contacts.
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void bindView(View view, LayoutInflater inflater) {
        final String fullName = speaker.getName() + " " + speaker.getSurname();
        // Only SpeakerDetailActivity gets the name as its title; any other host keeps its own
        // title.
        if (getActivity() instanceof SpeakerDetailActivity) {
            ((SpeakerDetailActivity) getActivity()).setActionBarTitle(fullName);
        }

        ((TextView) view.findViewById(R.id.speakerName)).setText(fullName);
        setTextOrHide(view, R.id.speakerTitle, speaker.getTitle());
        setTextOrHide(view, R.id.speakerBio, speaker.getBio());
        setTextOrHide(view, R.id.speakerContacts, speaker.getContacts());

        // Prefers the big photo and falls back to the square one; when both are empty, nothing is
        // loaded and the image view keeps its layout default.
        String photo = speaker.getPhotobig().isEmpty() ? speaker.getPhotosquare() : speaker.getPhotobig();
        if (!photo.isEmpty()) {
            ImageLoader.getInstance().displayImage(photo, (ImageView) view.findViewById(R.id.speakerImage));
        }

        View linkedin = view.findViewById(R.id.speakerLinkedin);
        linkedin.setVisibility(speaker.getLinkedin().isEmpty() ? View.GONE : View.VISIBLE);
        // The listener is set even when the button is hidden, but a GONE view cannot be tapped, so
        // it fires only when a LinkedIn value exists.
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedInProfileDialog dialog = new LinkedInProfileDialog();
                dialog.setParentContext(getActivity());
                dialog.setParentActivity(getActivity());
                dialog.setParentSpeaker(speaker);
                dialog.show(getActivity().getFragmentManager(), "LinkedIn");
            }
        });

        View twitter = view.findViewById(R.id.speakerTwitter);
        twitter.setVisibility(speaker.getTwitter().isEmpty() ? View.GONE : View.VISIBLE);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwitterFeedDialog dialog = new TwitterFeedDialog();
                dialog.setParentContext(getActivity());
                dialog.setParentActivity(getActivity());
                // A stored handle such as abc becomes the tag @abc.
                dialog.setParentTag("@" + speaker.getTwitter());
                dialog.setTitle(fullName);
                dialog.show(getActivity().getFragmentManager(), "Twitter");
            }
        });

        // One row per session; a tap opens its detail with the tab this screen marks.
        LinearLayout group = (LinearLayout) view.findViewById(R.id.speakerSessionsGroup);
        // The group is hidden when the speaker has no sessions, and the loop below then adds
        // nothing.
        group.setVisibility(sessions.getCount() == 0 ? View.GONE : View.VISIBLE);
        for (sessions.moveToFirst(); !sessions.isAfterLast(); sessions.moveToNext()) {
            // Read into a final local for each row, because the cursor has moved on by the time a
            // click runs.
            final String courseId = sessions.getString(sessions.getColumnIndex("ID"));
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, group, false);
            row.setText(sessions.getString(sessions.getColumnIndex("name")));
            // Rows alternate backgrounds: position 0 gets the second selector, position 1 the
            // first, and position 2 the second again.
            row.setBackgroundResource(sessions.getPosition() % 2 != 0
                    ? R.drawable.list_first_background_selector : R.drawable.list_second_background_selector);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SessionDetailActivity.class);
                    intent.putExtra("id", courseId);
                    // Casts the host to TWRMainActivity, so a row tap needs a host of that type;
                    // the host's active screen is passed on as ACTIVE_CLASS.
                    intent.putExtra("ACTIVE_CLASS", ((TWRMainActivity) getActivity()).getActiveActivity());
                    startActivity(intent);
                }
            });
            group.addView(row);
        }
    }
}
