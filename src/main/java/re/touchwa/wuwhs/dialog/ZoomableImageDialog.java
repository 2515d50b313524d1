/*
 * Displays one remote image in a full-screen, zoomable dialog with a back-arrow toolbar. The
 * caller's inputs live in the title and url fields. onSaveInstanceState writes both to the bundle,
 * and onCreateDialog reads them back together with the current activity before it builds the
 * window. The image is fetched through the shared ImageLoader, and setImageLoader can initialize
 * that loader once, with a disk cache, when nothing has done so yet.
 */
package re.touchwa.wuwhs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.customclasses.TouchImageView;
import re.touchwa.wuwhs.util.Utils;

/**
 * Full-screen dialog that shows the image at url in a zoomable view under the given title. It
 * reuses the course-location layout, so it depends on that layout's twrToolbar and locationImage
 * ids. Call setParentActivity and setUrl before showing it; a recreated dialog takes its activity,
 * title and url from the saved state.
 */
public class ZoomableImageDialog extends DialogFragment {

    private Context mContext;
    private Utils utils;
    private Activity parentActivity;
    private String title;
    private String url;
    Dialog dialog;
    protected DisplayImageOptions options;
    protected ImageLoaderConfiguration config;

    public void setParentContext(Context context){
        mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public void setParentActivity(Activity activity){
        parentActivity = activity;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setUrl(String url){
        this.url = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework recreates this fragment (e.g. on rotation) without the setters.
        outState.putString("title", title);
        outState.putString("url", url);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Recreation restores the hosting activity and both strings from the keys written in
            // onSaveInstanceState; a title saved as null comes back as null.
            setParentActivity(getActivity());
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
        }
        // Built on parentActivity, so on a first show setParentActivity must already have run.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_course_location);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        // Same full-screen, undimmed, transparent window setup as the sibling dialogs, with the
        // size applied after the flag and animation calls.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_ANIMATION_FROM_RIGHT);
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.horizontalMargin = 0.f;
        wmlp.verticalMargin = 0.f;
        window.setAttributes(wmlp);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.twrToolbar);
        TouchImageView locationImage = (TouchImageView) dialog.findViewById(R.id.locationImage);

        // url must be non-null, and an empty string skips the request and leaves the view as the
        // layout defines it. A non-empty address goes to the ImageLoader singleton, which must be
        // initialized by then.
        if(!url.isEmpty()){
            ImageLoader.getInstance().displayImage(url, locationImage);
        }

        // Zoom limits handed to TouchImageView: up to 5 and down to 0.75.
        locationImage.setMaxZoom(5);
        locationImage.setMinZoom(0.75f);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Unlike the course dialog, the title is the caller's string rather than a location name.
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        assert toolbar.getNavigationIcon() != null;
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Runs setup only while the singleton is uninitialized, so later calls do nothing.
     * getActivity() must be non-null, since both the cache directory and the configuration use its
     * base context. The builder receives 100 * 1024 * 1024 = 104,857,600 bytes and 300 files as
     * disk-cache limits, with on-disk caching and a loading drawable as the default display
     * options.
     */
    private void setImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {

            File cacheDir = StorageUtils.getCacheDirectory(getActivity().getBaseContext());
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image)
                    .cacheOnDisk(true)
                    .build();

            config= new ImageLoaderConfiguration.Builder(getActivity().getBaseContext())
                    .diskCache(new UnlimitedDiscCache(cacheDir))
                    .diskCacheSize(100 * 1024 * 1024)
                    .diskCacheFileCount(300)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
}
