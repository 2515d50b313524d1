package re.touchwa.wuwhs;

import android.app.Activity;
import android.app.Application;

/**
 * The app's Application. Keeps the activity that was resumed last (TWRMainActivity.onResume).
 */
public class ApplicationController extends Application {

    private static Activity activeActivity;

    public static void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }
}
