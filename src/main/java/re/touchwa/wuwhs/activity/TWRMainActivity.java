/*
 * Base for the app's screens. It locks orientation from the twoPane resource, wraps the context
 * for Calligraphy fonts and registers itself with ApplicationController on every resume.
 * Subclasses call setDefaultActionBar after setContentView, then setActionBarTitle or
 * setBackActionBar, then setActiveActivity to pick the highlighted bottom-bar section. The five
 * bar buttons are looked up and wired on each setActiveActivity and onStart, and each restarts its
 * section. It also builds the top-anchored list dialogs that subclasses open.
 */
package re.touchwa.wuwhs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import re.touchwa.wuwhs.ApplicationController;
import re.touchwa.wuwhs.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TWRMainActivity extends AppCompatActivity {

    /**
     * Always this activity; the click listeners and DialogPlus use it as their context.
     */
    private Context mainContext;
    /**
     * Subclasses can read it after super.onCreate, which sets it before any subclass code runs.
     */
    protected boolean twoPane;
    protected Class activeActivity;
    protected Toolbar toolbar;

    Button buttonNews;
    Button buttonSessions;
    Button buttonEventup;
    Button buttonSpeakers;
    Button buttonExhibitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;
        // Read from a bool resource, so layouts with different configuration qualifiers can
        // differ. Two-pane locks landscape; otherwise portrait is locked.
        twoPane = getResources().getBoolean(R.bool.twoPane);

        if(twoPane){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationController.setActiveActivity(this);
    }

    /**
     * Must run after setContentView. If the layout has no appToolbar, no support action bar is set
     * here, and setActionBarTitle then relies on the theme providing one.
     */
    protected void setDefaultActionBar() {

        toolbar = (Toolbar) findViewById(R.id.appToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Requires setDefaultActionBar to have found a toolbar, because toolbar is dereferenced
     * directly.
     */
    protected void setBackActionBar() {

        final Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationIcon(back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs again on every start, so the highlight and listeners follow the current
        // activeActivity.
        onActiveBottomBar();
    }

    public void setActionBarTitle(String s) {
        getSupportActionBar().setTitle(s);
    }

    public Class getActiveActivity() {
        return activeActivity;
    }

    public void setActiveActivity(Class activeActivity) {
        this.activeActivity = activeActivity;
        // Subclasses call this after setContentView, so the bottom-bar buttons can be found.
        onActiveBottomBar();
    }

    protected void onActiveBottomBar() {

        buttonSpeakers = (Button) findViewById(R.id.buttonSpeakers);
        buttonSessions = (Button) findViewById(R.id.buttonSessions);
        buttonEventup = (Button) findViewById(R.id.buttonEventup);
        buttonExhibitors = (Button) findViewById(R.id.buttonExhibitors);
        buttonNews = (Button) findViewById(R.id.buttonNews);

        // Highlighting happens only when all five buttons exist; layouts without the bar skip it.
        setBottomBarActive(buttonNews != null && buttonSessions != null && buttonEventup != null
                && buttonSpeakers != null && buttonExhibitors != null);

        // Only buttonNews is checked, but onSetListeners dereferences all five, so a layout that
        // has buttonNews must also have the other four.
        if (buttonNews != null) {
            onSetListeners();
        }

    }

    private void setBottomBarActive(boolean canActive) {

        // Matches by exact class and only ever sets activated to true. For example, VenuesActivity
        // passes EventUpActivity.class, so the Eventup button lights.
        if (canActive) {
            if (getActiveActivity() == NewsActivity.class) {
                buttonNews.setActivated(true);
            }
            if (getActiveActivity() == SessionsActivity.class) {
                buttonSessions.setActivated(true);
            }
            if (getActiveActivity() == EventUpActivity.class) {
                buttonEventup.setActivated(true);
            }
            if (getActiveActivity() == SpeakersActivity.class) {
                buttonSpeakers.setActivated(true);
            }
            if (getActiveActivity() == ExhibitorsActivity.class) {
                buttonExhibitors.setActivated(true);
            }

        }

    }

    private void onSetListeners() {

        // Each button works the same way. CLEAR_TOP removes the activities above an existing
        // instance of the target in the task, and finish() drops the current screen. Tapping the
        // current section therefore restarts it.
        buttonNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainContext, NewsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainContext.startActivity(i);
                finish();
            }
        });

        buttonSessions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainContext, SessionsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainContext.startActivity(i);
                finish();
            }
        });

        buttonEventup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainContext, EventUpActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainContext.startActivity(i);
                finish();
            }
        });

        buttonSpeakers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainContext, SpeakersActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainContext.startActivity(i);
                finish();
            }
        });

        buttonExhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainContext, ExhibitorsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainContext.startActivity(i);
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    /**
     * Builds a top-anchored list dialog with the shared header layout. A click on dialogClose
     * dismisses it, and item taps go to the caller's listener.
     */
    protected DialogPlus createListDialogPlus(BaseAdapter adapter, OnItemClickListener itemClickListener) {

        DialogPlus dialogPlus = DialogPlus.newDialog(mainContext)
                .setHeader(R.layout.dialog_plus_header)
                .setGravity(Gravity.TOP)
                .setContentHolder(new ListHolder())
                .setAdapter(adapter)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {

                        switch (view.getId()) {
                            case R.id.dialogClose:
                                dialogPlus.dismiss();
                                break;
                        }
                    }
                })
                .setOnItemClickListener(itemClickListener)
                .create();

        return dialogPlus;

    }
}
