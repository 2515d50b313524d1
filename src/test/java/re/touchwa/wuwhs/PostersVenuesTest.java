/*
 * Robolectric tests of the posters list and detail and of venue categories, venue lists and venue
 * detail, with a stub server running and the event loaded into the app before every test. list()
 * lays out the ListView inside list_container so its rows exist as children. click() taps a row,
 * drains the main looper and returns the intent that was started. Detail screens are opened
 * directly with an id extra built by detail().
 */
package re.touchwa.wuwhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.activity.PosterDetailActivity;
import re.touchwa.wuwhs.activity.PostersActivity;
import re.touchwa.wuwhs.activity.VenueDetailActivity;
import re.touchwa.wuwhs.activity.VenuesActivity;
import re.touchwa.wuwhs.activity.VenuesCategoriesListActivity;
import re.touchwa.wuwhs.datasource.PostersDataSource;
import re.touchwa.wuwhs.dialog.PDFViewerDialog;

/** Posters and venues of stubs/server/event.json (posters P01 with a document, P02; hotels and a restaurant). */
@RunWith(RobolectricTestRunner.class)
public class PostersVenuesTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestUtil.startServer();
        TestUtil.loadEvent(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView list(Activity a) {
        // Measured UNSPECIFIED and laid out 3000 pixels tall so every row of these short lists
        // becomes a child; it must be called again after the adapter's contents change.
        ListView lv = (ListView) a.findViewById(R.id.list_container).findViewById(android.R.id.list);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 3000);
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity a, ListView lv, int row) {
        lv.performItemClick(lv.getChildAt(row), row, 0);
        // Idling lets work posted by the click run before the started intent is read;
        // getNextStartedActivity consumes that intent, so each one is read only once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent detail(Class<?> c, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id);
    }

    @Test
    public void postersListedByNumberAndNarrowedBySearch() {
        // Inserted after P01 and P02, listed before them.
        PostersDataSource db = new PostersDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // Number P00 sorts before P01 and P02 although it was inserted last, so the list orders by
        // poster number, not by insertion or id.
        db.insertPoster("600", "P00", "Dressings compared", "", "", "Rome", "");
        db.close();
        PostersActivity a = Robolectric.buildActivity(PostersActivity.class).setup().get();
        ListView lv = list(a);
        assertEquals(3, lv.getCount());
        assertEquals("Poster P00", text(lv.getChildAt(0), R.id.posterNumber));
        assertEquals("Poster P01", text(lv.getChildAt(1), R.id.posterNumber));
        assertEquals("Moist wound healing in practice", text(lv.getChildAt(1), R.id.posterTitle));
        assertEquals("Florence", text(lv.getChildAt(1), R.id.posterCity));
        // P01's row shows the image container while P02's row hides it.
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.imageContainer).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.imageContainer).getVisibility());

        ((EditText) a.findViewById(R.id.posterSearch)).setText("BURN");
        // Upper-case "BURN" matches a title containing "Burn", so search ignores case; the list is
        // laid out again because its children still hold the old rows.
        TestUtil.idleUntil(() -> lv.getCount() == 1);
        list(a);
        assertEquals("Burn scars after ten years", text(lv.getChildAt(0), R.id.posterTitle));
        Intent intent = click(a, lv, 0);
        assertEquals(PosterDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries the poster id, 602, not the number shown on the row.
        assertEquals("602", intent.getStringExtra("id"));
    }

    @Test
    public void posterDetailOpensItsDocument() throws Exception {
        PosterDetailActivity a = Robolectric.buildActivity(PosterDetailActivity.class, detail(PosterDetailActivity.class, "601")).setup().get();
        View v = a.findViewById(R.id.detail_container);
        assertEquals("Poster P01", text(v, R.id.posterNumber));
        assertEquals("Anna Rossi, John Smith", text(v, R.id.posterAuthors));
        assertEquals("Anna Rossi", text(v, R.id.posterSpeakers));
        assertTrue(a.findViewById(R.id.buttonEventup).isActivated());

        // The "POSTER" dialog appears asynchronously, so the test waits for its tag; the copy
        // written to the cache dir must match the stub server's file byte for byte.
        a.findViewById(R.id.posterDocument).performClick();
        TestUtil.idleUntil(() -> a.getFragmentManager().findFragmentByTag("POSTER") != null);
        assertTrue(a.getFragmentManager().findFragmentByTag("POSTER") instanceof PDFViewerDialog);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/poster_601.pdf").toPath()),
                Files.readAllBytes(new File(a.getCacheDir(), "poster_601.pdf").toPath()));

        // Poster 602 has no document, so its document button is gone.
        PosterDetailActivity b = Robolectric.buildActivity(PosterDetailActivity.class, detail(PosterDetailActivity.class, "602")).setup().get();
        assertEquals(View.GONE, b.findViewById(R.id.posterDocument).getVisibility());
    }

    @Test
    public void venueCategoriesTheirVenuesAndDetail() {
        VenuesCategoriesListActivity a = Robolectric.buildActivity(VenuesCategoriesListActivity.class).setup().get();
        ListView lv = list(a);
        assertEquals(2, lv.getCount());
        assertEquals("Hotels", text(lv.getChildAt(0), R.id.venueCategoryTitle));
        assertEquals("Restaurants", text(lv.getChildAt(1), R.id.venueCategoryTitle));
        // The category row sends its key "hotel" in the CATEGORY extra, while the row and
        // VenuesActivity's title show "Hotels".
        Intent intent = click(a, lv, 0);
        assertEquals(VenuesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hotel", intent.getStringExtra("CATEGORY"));

        VenuesActivity venues = Robolectric.buildActivity(VenuesActivity.class, intent).setup().get();
        assertEquals("Hotels", venues.getSupportActionBar().getTitle().toString());
        lv = list(venues);
        assertEquals(2, lv.getCount());
        assertEquals("Hotel Brunelleschi", text(lv.getChildAt(0), R.id.venueName));
        assertEquals("Borgo San Jacopo 14, Florence", text(lv.getChildAt(1), R.id.venueAddress));
        // Row 1 is the venue with id 401; its detail shows name, address, phone, email and a
        // visible image.
        intent = click(venues, lv, 1);
        assertEquals(VenueDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("401", intent.getStringExtra("id"));

        View v = Robolectric.buildActivity(VenueDetailActivity.class, intent).setup().get().findViewById(R.id.detail_container);
        assertEquals("Hotel Lungarno", text(v, R.id.venueName));
        assertEquals("Borgo San Jacopo 14, Florence", text(v, R.id.venueAddress));
        assertEquals("+39 055 27261", text(v, R.id.venuePhone));
        assertEquals("info@lungarno.example.org", text(v, R.id.venueEmail));
        assertEquals(View.VISIBLE, v.findViewById(R.id.venueImage).getVisibility());
    }

    @Test
    public void unknownCategoryGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenuesActivity.class).putExtra("CATEGORY", "spa");
        // Only create() runs; a CATEGORY the event does not define makes the activity finish
        // during creation.
        assertTrue(Robolectric.buildActivity(VenuesActivity.class, intent).create().get().isFinishing());
    }
}
