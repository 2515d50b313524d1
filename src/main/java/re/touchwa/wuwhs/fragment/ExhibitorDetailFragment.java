/*
 * Loads one exhibitor record from the local database during onCreate, using the "id" argument, and
 * then fills the detail layout with it in onCreateView. The name, stand and description are shown
 * as text, and the square photo is handed to the shared ImageLoader. One tappable row is added for
 * each non-empty contact or info field: email, phone and website rows start an intent, while
 * sector and country rows are display-only. The options menu appears only when the exhibitor has a
 * big map URL, and selecting its map item opens a ZoomableImageDialog. The order of calls matters,
 * because bindView and the menu handler read the exhibitor loaded in onCreate.
 */
package re.touchwa.wuwhs.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.activity.ExhibitorDetailActivity;
import re.touchwa.wuwhs.activity.ExhibitorsActivity;
import re.touchwa.wuwhs.datasource.ExhibitorsDataSource;
import re.touchwa.wuwhs.dialog.ZoomableImageDialog;
import re.touchwa.wuwhs.model.Exhibitor;
import re.touchwa.wuwhs.util.Utils;

public class ExhibitorDetailFragment extends TWRFragment {

    /**
     * Argument key whose string value is passed to getExhibitorById.
     */
    public static final String ID = "id";

    /**
     * Stays null when there is no ID argument or no record is returned. onCreateView checks for
     * that, but bindView, addViewsToDetail and onOptionsItemSelected use it without checking.
     */
    Exhibitor exhibitor;

    Utils utils;
    Context mContext;

    LinearLayout exhibitorHeader;
    ScrollView exhibitorScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is used for the data source, the Utils instance and the map dialog.
        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        // Without the ID key nothing is loaded, so the exhibitor stays null and onCreateView
        // returns the layout unbound.
        if (getArguments().containsKey(ID)) {
            //Carico l'expositor in base all'id selezionato
            onPrepareData(getArguments().getString(ID));
        }

        setImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitor_detail, container, false);
        // Binding is skipped when no exhibitor was loaded, so the inflated layout keeps its
        // default contents and no options menu is requested.
        if (exhibitor != null) {
            bindView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens the data source, queries it and closes it on the calling thread, which here is the
     * main thread inside onCreate.
     */
    private void onPrepareData(String id) {
        //Avvio la connessione al db
        ExhibitorsDataSource dataSource = new ExhibitorsDataSource(mContext);
        //Apro la connessione al db
        dataSource.open();
        exhibitor = dataSource.getExhibitorById(id);
        dataSource.close();
    }

    /**
     * Unless the host is ExhibitorsActivity, it is cast to ExhibitorDetailActivity so the action
     * bar title can show the exhibitor name.
     */
    private void bindView(View view) {
        //Cambio titolo al layout
        if (!(getActivity() instanceof ExhibitorsActivity)) {
            ((ExhibitorDetailActivity) getActivity()).setActionBarTitle(exhibitor.getName());
        }

        //Carico il layout in maniera statica
        exhibitorHeader = (LinearLayout) view.findViewById(R.id.exhibitorHeader);
        // The header and scroll view are kept in fields and passed to setScrollViewListener as the
        // last step of binding.
        exhibitorScrollView = (ScrollView) view.findViewById(R.id.exhibitorScrollView);
        ImageView exhibitorImage = (ImageView) view.findViewById(R.id.exhibitorImage);
        TextView exhibitorName = (TextView) view.findViewById(R.id.exhibitorName);
        TextView exhibitorStand = (TextView) view.findViewById(R.id.exhibitorStand);
        TextView exhibitorDescription = (TextView) view.findViewById(R.id.exhibitorDescription);
        LinearLayout exhibitorDetailGroup = (LinearLayout) view.findViewById(R.id.exhibitorDetailGroup);

        exhibitorName.setText(exhibitor.getName());
        exhibitorStand.setText(exhibitor.getStand());
        exhibitorDescription.setText(exhibitor.getDescription());

        //Controllo che abbia una foto preview
        String URLImage = exhibitor.getPhotosquare();


        // An empty photosquare URL skips the image request, so the image view keeps what the
        // layout gives it.
        if (!URLImage.isEmpty()) {
            //Scarico l'immagine
            ImageLoader.getInstance().displayImage(URLImage, exhibitorImage);
        }

        //Se non ho la descrizione
        if (exhibitor.getDescription().equals("")) {
            // GONE also removes the text view's space, so the rows below move up.
            exhibitorDescription.setVisibility(View.GONE);
        }

        //Aggiungo le View per contatti ecc ecc
        addViewsToDetail(exhibitorDetailGroup);


        //Aggiungo il menu solo se ho una mappa grande
        if (!exhibitor.getMapbig().isEmpty()) {
            // The menu is requested only when mapbig is non-empty; otherwise onCreateOptionsMenu
            // is not called and the map item never appears.
            setHasOptionsMenu(true);
        }

        setScrollViewListener(exhibitorScrollView, exhibitorHeader);
    }

    /**
     * Builds the info rows from three parallel arrays indexed by the same i: text, icon and
     * intent. Reordering or adding a field means changing all three arrays in step. Each row is
     * inserted at addedRows + 1, so the rows follow child 0 of the container in array order.
     */
    private void addViewsToDetail(LinearLayout container) {

        //Immagini, titoli e icone
        String[] strings = {exhibitor.getEmail(), exhibitor.getPhone(), exhibitor.getPage_url(), exhibitor.getSector(), exhibitor.getCountry()};
        // Icons must stay at the same indexes as the strings above.
        int[] resources = {R.drawable.exhibitor_icon_email,
                R.drawable.event_icon_phone,
                R.drawable.exhibitor_icon_website,
                R.drawable.exhibitor_icon_sector,
                R.drawable.exhibitor_icon_country};

        // Two background colours that alternate per added row, not per array index.
        int[] colors = {getResources().getColor(R.color.listSecondItem),
                getResources().getColor(R.color.listFirstItem)};

        //Intents
        Intent[] intents = {createIntentFromString("email", exhibitor.getEmail()),
                createIntentFromString("phone", exhibitor.getPhone()),
                createIntentFromString("website", exhibitor.getPage_url()),
                null,
                null};

        //Creo il layout dei vari function buttons
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // addedRows counts only the rows actually added. It drives both the alternating background
        // and the insert position. For example, with email empty but phone and website set, phone
        // gets colors[0] at child index 1 and website gets colors[1] at index 2.
        int addedRows = 0;
        // Empty strings are skipped entirely, so no row, colour slot or insert position is used
        // for them.
        for (int i = 0; i < strings.length; i++) {
            //Ottengo l'elemento corrente
            String val = strings[i];
            //Controllo che non sia vuoto
            if (!val.isEmpty()) {
                //Instanzio la nuova risorsa
                View v = inflater.inflate(R.layout.inflate_exhibitor_detail_view, container, false);


                MaterialRippleLayout materialRippleLayout = (MaterialRippleLayout) v.findViewById(R.id.materialRippleLayout);
                ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
                TextView textView = (TextView) v.findViewById(R.id.textView);


                //Setto i vari dati come icona testo e colore di sfondo del ripple
                imageView.setImageResource(resources[i]);
                textView.setText(val);
                // This is colors[0] for the first, third and fifth added rows and colors[1] for
                // the others.
                materialRippleLayout.setBackgroundColor(colors[addedRows % 2]);

                //Creo le varie intent a seconda del link listato
                final Intent intent = intents[i];
                // Sector and country have null intents, so their rows get no click listener.
                if (intent != null) {


                    // Index 0 is email; it is wrapped in a chooser titled "Email:" so the user
                    // picks the mail app.
                    if (i == 0) {
                        //Aggiungo il listener per scegliere l'app email
                        materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(Intent.createChooser(intent, "Email:"));
                            }
                        });


                    } else {
                        //Aggiungo il listener per avviare l'intent
                        materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(intent);
                            }
                        });
                    }


                }

                //Aggiungo la nuova istanza a quelle in contenitore
                container.addView(v, addedRows + 1);

                //Incremento il counter
                addedRows++;
            }
        }
    }

    /**
     * Returns null when the value is empty or the key matches no case. The caller relies on that
     * null to leave a row without a click listener.
     */
    private Intent createIntentFromString(String key, String value) {
        Intent intent = null;

        if (!value.isEmpty()) {

            switch (key) {

                case "phone":
                    intent = new Intent(Intent.ACTION_CALL);
                    // Spaces are stripped and the rest is URI-encoded. For example, "+39 02 1234"
                    // becomes "+39021234" and then "tel:%2B39021234", because Uri.encode escapes
                    // '+'.
                    intent.setData(Uri.parse("tel:" + Uri.encode(value.replace(" ",""))));

                    // NEW_TASK is set on the call intent only.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    break;

                case "email":
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The recipient comes from exhibitor.getEmail(), which is the same string the
                    // caller passes in as value.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{exhibitor.getEmail()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Email subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "Body of Email");





                    break;

                case "website":
                    intent = new Intent(Intent.ACTION_VIEW);
                    // The URL is parsed exactly as stored, with no scheme added.
                    intent.setData(Uri.parse(value));
                    break;


            }


        }
        return intent;
    }


    /*
    *
    * OPTIONS MENU
    *
    * */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exhibitor_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The dialog shows mapbig under the exhibitor's name, using the activity's fragment
            // manager with the tag "Exhibitor".
            case R.id.exhibitorMap:

                ZoomableImageDialog dialog = new ZoomableImageDialog();
                dialog.setParentContext(mContext);
                dialog.setParentActivity(getActivity());
                dialog.setTitle(exhibitor.getName());
                dialog.setUrl(exhibitor.getMapbig());
                dialog.show(getActivity().getFragmentManager(), "Exhibitor");

                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
