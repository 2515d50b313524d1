/*
 * Displays a PDF file in a full-screen dialog with a titled toolbar whose back arrow dismisses it.
 * The activity, title and file reach it only through the setters and are not written to saved
 * state, so they must be set before each run of onCreateDialog. onCreateDialog styles the window
 * like the sibling dialogs, finds the PDFView in its layout and hands it the file.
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

import com.joanzapata.pdfview.PDFView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.model.Course;
import re.touchwa.wuwhs.util.Utils;

public class PDFViewerDialog  extends DialogFragment {

    private Context mContext;
    private Utils utils;
    private Activity parentActivity;
    private Course parentCourse;
    String title;
    File pdfFile;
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

    public void setTitle(String title){
        this.title = title;
    }

    public void setPdfFile(File pdfFile){
        this.pdfFile = pdfFile;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Owned by parentActivity, which must be non-null at this point.
        dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pdf_viewer);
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
        PDFView pdfView = (PDFView) dialog.findViewById(R.id.pdfView);

        // Opens at the page number 1 given to defaultPage, with no minimap and with swiping
        // between pages; load starts reading pdfFile, which must have been set.
        pdfView.fromFile(pdfFile)
                .defaultPage(1)
                .showMinimap(false)
                .enableSwipe(true)
                .load();

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The title comes only from setTitle, because nothing here restores it after recreation.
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
}
