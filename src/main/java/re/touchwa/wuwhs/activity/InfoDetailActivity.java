/*
 * Hosts a single InfoDetailFragment, handing it the launching intent's extras unchanged, and marks
 * which navigation section is active.
 */
package re.touchwa.wuwhs.activity;

import android.os.Bundle;
import android.view.MenuItem;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.fragment.InfoDetailFragment;

public class InfoDetailActivity
        extends TWRMainActivity {

    /**
     * Extras key under which callers put the serializable Info item, as EventUpActivity does; the
     * fragment receives it through the forwarded extras.
     */
    public static final String INFO_ITEM = "INFO_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_detail);

        if (savedInstanceState == null) {

            InfoDetailFragment fragment = new InfoDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.info_detail_container, fragment)
                    .commit();

        }

        setDefaultActionBar();
        setBackActionBar();

        // Without ACTIVE_CLASS, the event section is marked. Otherwise the extra is cast to a
        // Class, and a value that is not a Class throws ClassCastException and lands in the catch.
        // getExtras() is read unconditionally, so the activity expects to be started with extras.
        if(!getIntent().getExtras().containsKey("ACTIVE_CLASS"))setActiveActivity(EventUpActivity.class);
        else try{

            setActiveActivity((Class)getIntent().getExtras().getSerializable("ACTIVE_CLASS"));

        }catch (Exception e){
            // Fall back to the sessions section
            setActiveActivity(SessionsActivity.class);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
