package re.touchwa.wuwhs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.request.TWREventRequest;

/**
 * The launcher: downloads the event (the full event on a first run, the changes since the stored
 * updated_at later) off the main thread, then opens the event home and finishes.
 */
public class SplashActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.downloadEventData);
        setContentView(message);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Blocks up to 30 s; a failed download still opens the home with what is stored.
                TWREventRequest.getInstance(getApplicationContext()).getEvent();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                startActivity(new Intent(SplashActivity.this, EventUpActivity.class));
                finish();
            }
        }.execute();
    }
}
