/*
 * Robolectric tests of the exhibitor list and detail screens, run against three exhibitors written
 * to the local database before each test. The list test drives the toolbar's SearchView and its
 * field submenu, then checks which names the ListView shows. The detail tests open
 * ExhibitorDetailActivity with an id extra and check the intents its rows start and the map
 * dialog. Helpers read rows only after forcing a layout, because a ListView creates child rows
 * only when laid out.
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import re.touchwa.wuwhs.activity.ExhibitorDetailActivity;
import re.touchwa.wuwhs.activity.ExhibitorsActivity;
import re.touchwa.wuwhs.datasource.ExhibitorsDataSource;
import re.touchwa.wuwhs.dialog.ZoomableImageDialog;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    @Before
    public void setUp() {
        TestUtil.reset();
        // Only e1 is given an email, a phone, a website and an image URL; e2 has every field empty
        // except name, stand, sector and country, which the no-contacts test relies on.
        ExhibitorsDataSource db = new ExhibitorsDataSource(RuntimeEnvironment.getApplication());
        db.open();
        db.insertExhibitor("e1", "info@beta.it", "Beta Medical", "+39 02 1234", "Dressings", "", "", "",
                "", "http://127.0.0.1:18080/files/map.png", "", "B12", "http://beta.it", "Devices", "Italy");
        db.insertExhibitor("e2", "", "Alpha Care", "", "", "", "", "", "", "", "", "A1", "", "Pharma", "France");
        db.insertExhibitor("e3", "", "Gamma", "", "", "", "", "", "", "", "", "C3", "", "Devices", "Spain");
        db.close();
    }

    private static List<String> rows(ListView lv) {
        // Zero is an UNSPECIFIED measure spec; the fixed 2000-pixel-tall layout then makes the
        // ListView create a child for every row of these short lists, and only those children are
        // read below.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            names.add(((TextView) lv.getChildAt(i).findViewById(R.id.exhibitorName)).getText().toString());
        return names;
    }

    /**
     * Sets the query without submitting it, hands TestUtil.idleUntil the condition that the
     * laid-out names equal expected, then reads the names once more for the caller.
     */
    private static List<String> search(ExhibitorsActivity a, String text, List<String> expected) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.appToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.searchButton).getActionView()).setQuery(text, false);
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        TestUtil.idleUntil(() -> rows(lv).equals(expected));
        return rows(lv);
    }

    /**
     * Looks in every top-level toolbar item's submenu for an entry titled with the given string
     * and selects it as the options panel would; it does not stop at the first hit, so each entry
     * with that title is selected.
     */
    private static void chooseField(ExhibitorsActivity a, int label) {
        Menu menu = ((Toolbar) a.findViewById(R.id.appToolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu fields = menu.getItem(i).getSubMenu();
            for (int j = 0; fields != null && j < fields.size(); j++)
                if (fields.getItem(j).getTitle().equals(a.getString(label)))
                    a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, fields.getItem(j));
        }
    }

    @Test
    public void listIsSortedByNameAndSearchNarrowsByNameStandOrChosenField() {
        ExhibitorsActivity a = Robolectric.buildActivity(ExhibitorsActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.buttonExhibitors).isActivated());
        assertEquals(Arrays.asList("Alpha Care", "Beta Medical", "Gamma"), rows((ListView) a.findViewById(android.R.id.list)));
        // Matching ignores case and also covers the stand: "BETA" finds e1 by name and "c3" finds
        // Gamma by its stand C3, while "devices" finds nothing until the sector field is chosen.
        search(a, "BETA", Arrays.asList("Beta Medical"));
        search(a, "c3", Arrays.asList("Gamma"));
        search(a, "devices", Arrays.asList());
        // With sector chosen, the same query matches e1 and e3, whose sector is Devices; with
        // country chosen, "fra" matches France only, and an empty query brings back all three.
        chooseField(a, R.string.EXHIBITOR_sector);
        search(a, "devices", Arrays.asList("Beta Medical", "Gamma"));
        chooseField(a, R.string.EXHIBITOR_country);
        search(a, "fra", Arrays.asList("Alpha Care"));
        search(a, "", Arrays.asList("Alpha Care", "Beta Medical", "Gamma"));

        // A recycled row of an exhibitor without a picture drops the row's previous picture.
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        // Position 0 of the sorted list is e2; a bitmap is then set by hand so the row has a
        // picture to lose before it is passed back as convertView for position 1.
        View row = lv.getAdapter().getView(0, null, lv);
        ImageView image = (ImageView) row.findViewById(R.id.exhibitorImage);
        image.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        lv.getAdapter().getView(1, row, lv);
        // The shadow records which resource a drawable was built from, showing the image now holds
        // the exhibitor_rect drawable and not the bitmap.
        assertEquals(R.drawable.exhibitor_rect, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Position 1 of the name-sorted list is e1's row, so the started intent must carry id e1.
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e1", detail.getStringExtra("id"));
    }

    private static ActivityController<ExhibitorDetailActivity> openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorDetailActivity.class).putExtra("id", id);
        // setup runs the activity through create, start and resume; the main looper is then idled
        // so work posted during startup has run before any assertion.
        ActivityController<ExhibitorDetailActivity> c = Robolectric.buildActivity(ExhibitorDetailActivity.class, intent).setup();
        shadowOf(c.get().getMainLooper()).idle();
        return c;
    }

    /** The ripple layout hands its click listener to its child. */
    private static void click(ViewGroup group, int row) {
        ((ViewGroup) group.getChildAt(row).findViewById(R.id.materialRippleLayout)).getChildAt(0).performClick();
    }

    @Test
    public void detailRowsStartTheirIntentsAndMapOpensZoomableImage() {
        ActivityController<ExhibitorDetailActivity> c = openDetail("e1");
        ExhibitorDetailActivity a = c.get();
        assertEquals("Beta Medical", a.getSupportActionBar().getTitle());
        assertTrue(a.findViewById(R.id.buttonExhibitors).isActivated());
        ViewGroup group = (ViewGroup) a.findViewById(R.id.exhibitorDetailGroup);
        // description, email, phone, website, sector, country
        assertEquals(6, group.getChildCount());

        // Index 1 is the email row: its click opens a chooser whose wrapped send intent carries
        // the address in EXTRA_EMAIL.
        click(group, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@beta.it", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(group, 2);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The stored number "+39 02 1234" appears here without spaces and with its plus sign
        // percent-encoded as %2B.
        assertEquals("tel:%2B39021234", call.getDataString());

        click(group, 3);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://beta.it", view.getDataString());

        MenuItem map = ((Toolbar) a.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.exhibitorMap);
        assertNotNull(map);
        // Selecting the item commits the dialog asynchronously, so pending transactions are
        // executed before it is looked up by its tag.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, map);
        a.getFragmentManager().executePendingTransactions();
        assertTrue(a.getFragmentManager().findFragmentByTag("Exhibitor") instanceof ZoomableImageDialog);

        // Rotated, the map comes back under the exhibitor's name.
        DialogFragment zoom = (DialogFragment) c.recreate().get().getFragmentManager().findFragmentByTag("Exhibitor");
        // The fragment is fetched from the recreated activity's manager, not the old one, so the
        // title check covers state rebuilt after recreation.
        assertEquals("Beta Medical", ((Toolbar) zoom.getDialog().findViewById(R.id.twrToolbar)).getTitle());
    }

    @Test
    public void detailWithoutContactsOrMapShowsOnlyFilledRows() {
        ExhibitorDetailActivity a = openDetail("e2").get();
        ViewGroup group = (ViewGroup) a.findViewById(R.id.exhibitorDetailGroup);
        // e2 has no description, so that view is gone and the group keeps three children, with
        // sector and country at indexes 1 and 2; its empty fields also leave no map item in the
        // toolbar menu.
        assertEquals(View.GONE, a.findViewById(R.id.exhibitorDescription).getVisibility());
        assertEquals(3, group.getChildCount());
        assertEquals("Pharma", ((TextView) group.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        assertEquals("France", ((TextView) group.getChildAt(2).findViewById(R.id.textView)).getText().toString());
        assertNull(((Toolbar) a.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.exhibitorMap));
    }
}
