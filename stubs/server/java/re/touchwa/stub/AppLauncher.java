/*
 * AppLauncher: starts the stub server with an event file (-Devent, default the example event) and
 * launches the app under Robolectric from its launcher activity, then prints the title and the
 * texts of the screen it reaches. Not part of the test suite (its name matches no test pattern):
 *   mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.test.output=false
 */
package re.touchwa.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import re.touchwa.wuwhs.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestUtil.reset();
        StubServer server = new StubServer(new File(System.getProperty("event", "stubs/server/event.json")));
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            TestUtil.idleUntil(splash::isFinishing);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestUtil.idleUntil(() -> true);
            System.out.println("== " + screen.getClass().getSimpleName() + ": "
                    + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
