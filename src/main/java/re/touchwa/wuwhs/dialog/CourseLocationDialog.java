/*
 * Shows a full-screen, undimmed dialog with a zoomable photo of a course's location and a toolbar
 * titled with the location name, whose back arrow closes it. The caller must pass in the activity
 * and the course through the setters before the fragment builds its dialog, because onCreateDialog
 * reads both and restores nothing from saved state. onCreateDialog styles the window, picks the
 * big or small photo from a boolean resource and hands its address to the shared ImageLoader.
 * setImageLoader builds a disk-cached loader configuration and initializes that singleton only
 * when it is not yet initialized.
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
import re.touchwa.wuwhs.model.Course;
import re.touchwa.wuwhs.util.Utils;

public class CourseLocationDialog extends DialogFragment {

    private Context mContext;
    private Utils utils;
    private Activity parentActivity;
    private Course parentCourse;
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

    public void setParentCourse(Course course){
        parentCourse = course;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built on parentActivity rather than getActivity(), so setParentActivity
        // must have run before the fragment is shown.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_course_location);
        dialog.setTitle(null);
        dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        // Clearing FLAG_DIM_BEHIND and using a transparent background leave the layout to draw the
        // whole screen with nothing dimmed behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_ANIMATION_FROM_RIGHT);
        // The copy is taken after the flag and animation calls, so setAttributes writes them back
        // together with the new size; MATCH_PARENT on both axes and zero margins make the window
        // fill the screen.
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.horizontalMargin = 0.f;
        wmlp.verticalMargin = 0.f;
        window.setAttributes(wmlp);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.twrToolbar);
        TouchImageView locationImage = (TouchImageView) dialog.findViewById(R.id.locationImage);
        final String URLImage;
        // When the twoPane resource is true the large photo is used, otherwise the small one;
        // parentCourse must be set or this throws.
        if(getResources().getBoolean(R.bool.twoPane)){
            URLImage = parentCourse.getPhotobig();
        }else{
            URLImage = parentCourse.getPhotosmall();
        }

        // A null address would throw here, and an empty one skips loading and leaves the view as
        // the layout defines it. Loading goes through the ImageLoader singleton, which must
        // already be initialized by this point.
        if(!URLImage.isEmpty()){
            ImageLoader.getInstance().displayImage(URLImage, locationImage);
        }

        // Zoom limits handed to TouchImageView: up to 5 and down to 0.75.
        locationImage.setMaxZoom(5);
        locationImage.setMinZoom(0.75f);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(parentCourse.getLocationname());
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The icon exists because setNavigationIcon ran just above; it is tinted with the white
        // color resource, and tapping it dismisses the dialog.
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
     * Initializes the process-wide ImageLoader at most once, because isInited skips the setup once
     * it has run. getActivity() must be non-null, since both the cache directory and the
     * configuration use its base context. The builder receives 100 * 1024 * 1024 = 104,857,600
     * bytes and 300 files as disk-cache limits, with on-disk caching and a loading drawable as the
     * default display options.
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
