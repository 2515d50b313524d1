package re.touchwa.wuwhs.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Map;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.PollsDataSource;
import re.touchwa.wuwhs.request.TWRPollRequest;
import re.touchwa.wuwhs.util.Utils;

/**
 * One poll (argument "id") as stored with its details: the question and each reply with its share
 * and votes. While the poll is active and not voted on, a tap on a reply sends the vote and the
 * screen shows the new statistics; otherwise it shows the results only.
 */
public class SurveyDetailFragment extends TWRFragment {

    public static final String ID = "id";

    Map<String, String> poll;
    List<Map<String, String>> replies;
    LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepareData();
    }

    private void onPrepareData() {
        PollsDataSource db = new PollsDataSource(getActivity());
        db.open();
        poll = db.getPollById(getArguments().getString(ID));
        if (poll != null)
            replies = db.getReplies(poll);
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_detail, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.surveyReplies);
        if (poll != null)
            bindView(inflater);
        return view;
    }

    private void bindView(LayoutInflater inflater) {
        boolean canVote = "1".equals(poll.get("active")) && !"1".equals(poll.get("voted"));
        ((TextView) container.findViewById(R.id.surveyQuestion)).setText(poll.get("question"));
        ((TextView) container.findViewById(R.id.surveyInfo)).setText(canVote ? getString(R.string.SURVEYS_tap_to_vote)
                : getString(R.string.SURVEYS_results, poll.get("total_votes")));
        // The question and the info stay; the reply rows follow them.
        container.removeViews(2, container.getChildCount() - 2);
        for (final Map<String, String> reply : replies) {
            View row = inflater.inflate(R.layout.inflate_survey_reply, container, false);
            ((TextView) row.findViewById(R.id.replyContent)).setText(reply.get("content"));
            ((TextView) row.findViewById(R.id.replyStatistic)).setText(getString(R.string.SURVEYS_statistic, reply.get("statistic"), reply.get("votes")));
            if (canVote)
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new onSendVote(reply.get("ID")).execute();
                    }
                });
            container.addView(row);
        }
    }

    /**
     * Sends the vote off the UI thread behind a progress dialog, then shows the stored statistics
     * or the error.
     */
    private class onSendVote extends AsyncTask<Void, Void, Void> {

        String replyId;
        MaterialDialog progress;
        TWRPollRequest request = TWRPollRequest.getInstance(getActivity());

        onSendVote(String replyId) {
            this.replyId = replyId;
        }

        @Override
        protected void onPreExecute() {
            progress = Utils.createMaterialProgress(getActivity(), getString(R.string.sendData)).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            request.sendVote(poll.get("ID"), replyId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progress.dismiss();
            if (!isAdded())
                return;
            if (request.error) {
                Utils.getInstance(getActivity()).createSnackbar(getActivity(), request.errorMessage, request.errorMessage, false).show(getActivity());
                return;
            }
            onPrepareData();
            bindView(LayoutInflater.from(getActivity()));
        }
    }
}
