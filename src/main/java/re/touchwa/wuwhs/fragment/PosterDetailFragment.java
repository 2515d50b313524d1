/*
 * Reads one poster by its "id" argument in onCreate and fills the detail layout from it in
 * onCreateView. The document button starts openDocument, which shows a progress dialog and
 * downloads the poster's document address through Ion into a cache file. It then either reports an
 * error in a snackbar or opens the file in PDFViewerDialog.
 */
package re.touchwa.wuwhs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.PostersDataSource;
import re.touchwa.wuwhs.dialog.PDFViewerDialog;
import re.touchwa.wuwhs.model.Poster;
import re.touchwa.wuwhs.util.Utils;

/**
 * One poster (argument "id"): number, title, authors, speakers, city, and a button that downloads
 * its document to a file and shows it in PDFViewerDialog, when it has one.
 */
public class PosterDetailFragment extends TWRFragment {

    /**
     * Argument key that the host must set to the poster id.
     */
    public static final String ID = "id";

    Poster poster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PostersDataSource db = new PostersDataSource(getActivity());
        db.open();
        poster = db.getPosterById(getArguments().getString(ID));
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_detail, container, false);
        // An unknown id leaves the inflated layout unfilled and without listeners.
        if (poster == null)
            return view;
        ((TextView) view.findViewById(R.id.posterNumber)).setText(getString(R.string.POSTERS_poster_number) + " " + poster.getNumber());
        ((TextView) view.findViewById(R.id.posterTitle)).setText(poster.getTitle());
        // Authors are stored comma-joined (see TWREventRequest), possibly still quoted.
        ((TextView) view.findViewById(R.id.posterAuthors)).setText(poster.getAuthors().replace("\"", "").replace(",", ", "));
        ((TextView) view.findViewById(R.id.posterSpeakers)).setText(poster.getSpeakers());
        ((TextView) view.findViewById(R.id.posterCity)).setText(poster.getCity());
        View document = view.findViewById(R.id.posterDocument);
        // An empty document address hides the button, so its listener only runs for posters that
        // have one.
        document.setVisibility(poster.getDocument().isEmpty() ? View.GONE : View.VISIBLE);
        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument();
            }
        });
        return view;
    }

    private void openDocument() {
        final MaterialDialog progress = Utils.createMaterialProgress(getActivity(), getString(R.string.POSTERS_downloading)).show();
        // One file per poster id in the cache directory, such as poster_12.pdf for id 12; a second
        // tap writes over it.
        File file = new File(getActivity().getCacheDir(), "poster_" + poster.getPosterID() + ".pdf");
        Ion.with(getActivity()).load(poster.getDocument()).write(file).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                // Dismissed first, so the progress dialog closes on every outcome, even when the
                // fragment has gone.
                progress.dismiss();
                // Once the fragment is detached, getActivity returns null, so neither the snackbar
                // nor the dialog could be shown.
                if (!isAdded())
                    return;
                if (e != null) {
                    Utils.getInstance(getActivity()).createSnackbar(getActivity(), getString(R.string.POSTERS_document_error),
                            getString(R.string.POSTERS_document_error), false).show(getActivity());
                    return;
                }
                PDFViewerDialog dialog = new PDFViewerDialog();
                dialog.setParentContext(getActivity());
                dialog.setParentActivity(getActivity());
                dialog.setTitle(poster.getTitle());
                // The viewer gets the file Ion passed back, which is the cache file named above.
                dialog.setPdfFile(result);
                dialog.show(getActivity().getFragmentManager(), "POSTER");
            }
        });
    }
}
