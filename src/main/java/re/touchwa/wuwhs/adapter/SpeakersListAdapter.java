/*
 * Binds rows from a database cursor into speaker list rows: the full name, the title and a square
 * photo fetched through the shared Universal Image Loader. The constructor initialises that loader
 * if no other screen has done so. newView only inflates a row, and bindView fills it from the
 * cursor's current row, so the cursor must provide name, surname, title and photosquare columns.
 */
package re.touchwa.wuwhs.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import re.touchwa.wuwhs.R;

/**
 * Speaker rows (square photo, "name surname", title) over a cursor with the Speaker table's
 * columns and _id, as SpeakersDataSource returns them. Rows alternate the list backgrounds.
 */
public class SpeakersListAdapter extends CursorAdapter {

    public SpeakersListAdapter(Context context, Cursor cursor) {
        // Flags 0 registers no content observer and asks for no auto-requery, so the rows change
        // only when the adapter is given a new cursor.
        super(context, cursor, 0);
        setImageLoader(context);
    }

    private void setImageLoader(Context context) {
        // The shared ImageLoader is configured by whichever screen needs it first.
        if (!ImageLoader.getInstance().isInited()) {
            // Rows show the loading image while a photo downloads, and downloaded photos are kept
            // on the disk cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context)))
                    .diskCacheSize(100 * 1024 * 1024)
                    .diskCacheFileCount(300)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_speaker_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView speakerImage = (ImageView) view.findViewById(R.id.speakerImage);
        ((TextView) view.findViewById(R.id.speakerName)).setText(
                cursor.getString(cursor.getColumnIndex("name")) + " " + cursor.getString(cursor.getColumnIndex("surname")));
        ((TextView) view.findViewById(R.id.speakerTitle)).setText(cursor.getString(cursor.getColumnIndex("title")));

        // A recycled row first drops the previous speaker's photo.
        speakerImage.setImageResource(R.drawable.speaker_placeholder);
        String url = cursor.getString(cursor.getColumnIndex("photosquare"));
        // An empty URL keeps the placeholder set above and starts no download.
        if (!url.isEmpty()) {
            ImageLoader.getInstance().displayImage(url, speakerImage);
        }

        // Odd cursor positions get the first background and even ones the second: position 0 gets
        // the second, 1 the first, 2 the second again.
        view.setBackgroundResource(cursor.getPosition() % 2 != 0
                ? R.drawable.list_first_background_selector : R.drawable.list_second_background_selector);
    }
}
