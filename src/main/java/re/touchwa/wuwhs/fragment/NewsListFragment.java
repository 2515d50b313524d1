package re.touchwa.wuwhs.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.adapter.NewsListAdapter;
import re.touchwa.wuwhs.customclasses.SwipeRefreshListFragment;
import re.touchwa.wuwhs.datasource.NewsDataSource;
import re.touchwa.wuwhs.model.News;
import re.touchwa.wuwhs.request.TWRNewsRequest;

/**
 * Lists news items from the local database and refreshes them from the network. In two-pane mode
 * it selects the first item on every reload.
 */
public class NewsListFragment extends SwipeRefreshListFragment {

    Context mContext;

    NewsListAdapter adapter;

    /**
     * This same list instance is handed to the adapter. It is cleared and refilled in place, never
     * reassigned.
     */
    List<News> news = new ArrayList<News>();

    /**
     * The Bundle key representing the activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sCallbacks;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    boolean twoPane;
    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(String newsID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the auto-select in onPrepareData already reaches the
        // host's callbacks.
        this.mContext = getActivity().getBaseContext();

        //Controllo se questa activity sarà chiamata dalla newsActivity(tablet) o dalla NEwsDetailActivity(Smarthpone)
        twoPane = mContext.getResources().getBoolean(R.bool.twoPane);


        //Prendo gli elementi dal db
        onPrepareData();


        //Aggiungo tutto all'adapter
        adapter = new NewsListAdapter(mContext, news);

        //Mantengo l'istanza del fragment
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (twoPane) {
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            setActivateOnItemClick(true);
        }

        //Imposto le animazioni del caricamento
        setColorScheme(R.color.material_blue_400, R.color.material_yellow_400, R.color.material_red_400, R.color.material_green_400);

        setListAdapter(adapter);

        //Carico i dati dalla rete
        onRefreshData();

        //Rimuovo il divider della lista
        getListView().setDividerHeight(0);

        //Aggiungo il listener per il pull to refresh
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    private void onPrepareData() {
        //Pulisco la lista principale
        news.clear();

        //Prendo le notizie dal db
        NewsDataSource db = new NewsDataSource(mContext);
        db.open();
        Cursor cursor = db.getCursorListViewNews(null);
        if (cursor != null) {
            // A missing column gives index -1 from getColumnIndex.
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        //Istanzio l'oggetto notizia
                        News newsItem = new News();
                        newsItem.setNewsID(cursor.getString(cursor.getColumnIndex("ID")));
                        newsItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        newsItem.setData_pubblicazione(cursor.getString(cursor.getColumnIndex("data_pubblicazione")));
                        newsItem.setFeatured(cursor.getString(cursor.getColumnIndex("featured")));
                        newsItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        newsItem.setPhotosquare(cursor.getString(cursor.getColumnIndex("photosquare")));
                        newsItem.setPhotosmall(cursor.getString(cursor.getColumnIndex("photosmall")));
                        newsItem.setPhotobig(cursor.getString(cursor.getColumnIndex("photobig")));

                        //Aggiungo l'oggeto alla lista
                        news.add(newsItem);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        db.close();

        // Exceptions thrown by the host's selection handler are discarded. This also runs after
        // each network refresh, reselecting the first item.
        if (twoPane) {
            try {
                //Auto select della prima notizia
                if (news.size() > 0)
                    mCallbacks.onItemSelected(news.get(0).getNewsID());
            } catch (Exception e) {
            }

        }
    }

    /*
    * Metodo per caricare i dati in rete
    *
    * */

    private void onRefreshData() {
        //Avvio l'animazione
        setRefreshing(true);
        // Scarico le notizie
        new onDownloadNews(mContext).execute();

    }


    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(news.get(position).getNewsID());
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing unchecks the previously stored position before it is overwritten.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /*
    * Task asincrono per scaricare le notizie dalla rete
    * */

    private class onDownloadNews extends AsyncTask<Void, Void, Void> {

        Context mContext;

        public onDownloadNews(Context context) {
            this.mContext = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TWRNewsRequest.getInstance(mContext).getNews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //Ricarico le notizie dal db
            onPrepareData();
            adapter.notifyDataSetChanged();
            //Termino l'animazione
            setRefreshing(false);
            super.onPostExecute(result);
        }


    }
}
