/*
 * Keeps a local database copy of one event, with its infos, courses, speakers, locations, venues,
 * exhibitors, posters, sponsors, polls and categories, in step with a server, and returns the
 * stored event. getEvent reads the event whose id comes from a string resource through the shared
 * EventsDataSource. If no event is stored, loadEvent downloads the whole event and parseData
 * writes it. Otherwise updateEvent sends the stored updated_at, and parseUpdatedData first applies
 * the deletions in deletedObjects and then rewrites every listed object. Each request is awaited
 * on the calling thread for up to 30 seconds. Parsed values are also copied into the Globals
 * singleton, and the raw event JSON is saved as a shared value.
 */
package re.touchwa.wuwhs.request;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.wuwhs.R;
import re.touchwa.wuwhs.datasource.CategoriesDataSource;
import re.touchwa.wuwhs.datasource.CoursesDataSource;
import re.touchwa.wuwhs.datasource.EventsDataSource;
import re.touchwa.wuwhs.datasource.ExhibitorsDataSource;
import re.touchwa.wuwhs.datasource.InfosDataSource;
import re.touchwa.wuwhs.datasource.LocationsDataSource;
import re.touchwa.wuwhs.datasource.PollsDataSource;
import re.touchwa.wuwhs.datasource.PostersDataSource;
import re.touchwa.wuwhs.datasource.SpeakersDataSource;
import re.touchwa.wuwhs.datasource.SponsorDataSource;
import re.touchwa.wuwhs.datasource.VenuesDataSource;
import re.touchwa.wuwhs.model.Category;
import re.touchwa.wuwhs.model.Event;
import re.touchwa.wuwhs.util.Globals;
import re.touchwa.wuwhs.util.Router;
import re.touchwa.wuwhs.util.SessionManager;
import re.touchwa.wuwhs.util.Utils;

/**
 * Process-wide singleton. Its state lives in static fields, so every caller shares one context and
 * one event data source.
 */
public class TWREventRequest
{
    /**
     * Shared event store. getInstance creates it, openDb opens it, and it is closed by getEvent,
     * by parseData on a first load and by parseUpdatedData on an update.
     */
    private static EventsDataSource dataSource;
    /**
     * Instance handed out by getInstance. It is created once and reused for the life of the
     * process.
     */
    private static TWREventRequest mInstance;
    /**
     * Context used for resources, the router, the request queue and every per-section data source.
     * It is assigned only in the constructor, so only the context from the first getInstance call
     * is kept.
     */
    private static Context mContext;

    /**
     * Private, so instances come only from getInstance. It only records the context in the static
     * field.
     */
    private TWREventRequest(Context context)
    {
        mContext = context;
    }

    /**
     * Lazily builds the singleton and the event data source. The two null checks are independent,
     * so the data source is rebuilt from the current context whenever that field is null, even if
     * the instance already exists. The method does no locking, so it only guards against repeat
     * creation by callers that do not race each other.
     */
    public static TWREventRequest getInstance(Context context)
    {
        if(mInstance == null)
            mInstance = new TWREventRequest(context);

        if(dataSource == null)
            dataSource = new EventsDataSource(context);

        return mInstance;
    }

    /**
     * Opens the event store, reads the configured event, and then either fully loads it or asks
     * for updates. This method waits on network futures, so it blocks the calling thread for up to
     * 30 seconds per request. It returns null when a first load fails. After a first load where
     * IsEventUpdated reported true, it returns an Event whose fields were never set.
     */
    public Event getEvent()
    {
        openDb();
        // Assumes getEvent always returns an Event object. A missing row is recognised by the null
        // id checked just below, not by a null result.
        Event event = dataSource.getEvent(mContext.getResources().getString(R.string.eventId));

        // A null id means nothing is stored yet, so the full event is fetched. A stored event
        // instead triggers an incremental update keyed on its updated_at.
        if(event.getEventID() == null)
            event = loadEvent();
        else
            event = updateEvent(event);

        // Closed here too, for the paths that return before the parse closes it.
        closeDb();
        // On the update path this is the event as read before the update ran. Changes written by
        // parseUpdatedData are not reloaded into it.
        return event;
    }

    private Event loadEvent()
    {
        // Builds the full-event URL from the route registered under getEvent. The values are
        // positional parameters, so their order must match what that route expects.
        String url = Router.getInstance(mContext).getPathForKey("getEvent", new String[] {
            mContext.getResources().getString(R.string.eventServer),
            mContext.getResources().getString(R.string.eventType),
            mContext.getResources().getString(R.string.eventVersion),
            mContext.getResources().getString(R.string.getEventInfo),
            mContext.getResources().getString(R.string.eventId),
            mContext.getResources().getString(R.string.withLang)
        });

        // The future is passed to the request factory, and get() below waits on it for the
        // response or the error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The tag Event is given both to the request and to the queue, which groups it with the
        // update request made by updateEvent.
        JsonObjectRequest request = SessionManager.newGETRequest("Event", url, future);

        // Enqueuing sends the request asynchronously. The wait below is what makes this method
        // synchronous.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request,"Event");

        try
        {
            // Blocks for at most 30 seconds. A timeout throws TimeoutException, and a failed
            // request surfaces as ExecutionException.
            JSONObject object = future.get(30, TimeUnit.SECONDS);

            try
            {
                // The server payload must wrap the event in an event object. If that object is
                // missing, getJSONObject throws, and the catch below prints the error and the
                // method returns null.
                JSONObject jsonEvent = object.getJSONObject("event");
                // The raw event JSON is saved before parsing starts, so it stays stored even when
                // parseData later throws.
                Utils.setSharedValue(mContext, "SHARED_EVENT", "KEY_JSON_EVENT", jsonEvent.toString());

                // parseData can throw JSONException for a missing required field, or
                // NumberFormatException for a non-numeric latitude or longitude. Both land in the
                // catch below.
                return parseData(jsonEvent);
            }
            catch (Exception e)
            {
                // Parse failures are only printed. Control then falls through to return null.
                e.printStackTrace();
            }
        }
        catch (InterruptedException e)

        {
            // Re-sets the interrupt flag that future.get cleared, so callers further up the stack
            // can still see the interruption. The method then returns null.
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {

        }
        catch (TimeoutException e)
        {

        }

        // Reached on any failure: an interrupt, a request error, a timeout or a parse exception.
        // getEvent then returns null.
        return null;
    }

    /**
     * Seeds Globals from the stored event before any network call, so they are filled even if the
     * update request fails. It then fetches and applies changes since the stored updated_at, and
     * returns the same event object it was given.
     */
    private Event updateEvent(Event event)
    {
        // Globals is a separate singleton. These setters replace whatever values a previous load
        // or update left there.
        Globals g = Globals.getInstance();
        g.setEventID(event.getEventID());
        g.setName(event.getName());
        g.setAddress(event.getLocation());
        g.setLatitude(event.getLatitude());
        g.setLongitude(event.getLongitude());

        try {
            // Start and end are stored as Unix seconds in string form. Multiplying by 1000 gives
            // the milliseconds Date expects, for example 86400 becomes 86,400,000 ms, one day
            // after the epoch. A null or non-numeric value throws and is replaced by the current
            // time.
            Date d = new Date(Long.parseLong(event.getData_inizio()) * 1000);
            g.setDataInizio(d);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The fallback is the moment of the call, so a bad stored value yields a start date of
            // now rather than leaving the previous Globals value.
            g.setDataInizio(new Date());
        }

        try {
            // The end date follows the same seconds-to-milliseconds rule and the same fall back to
            // now as the start date.
            Date d = new Date(Long.parseLong(event.getData_fine()) * 1000);
            g.setDataFine(d);
        }
        catch (Exception e) {
            e.printStackTrace();
            g.setDataFine(new Date());
        }

        // Same route parameters as the full load, plus the stored updated_at inserted before the
        // language flag. The route getEventUpdate must accept this extra position.
        String url = Router.getInstance(mContext).getPathForKey("getEventUpdate", new String[] {
            mContext.getResources().getString(R.string.eventServer),
            mContext.getResources().getString(R.string.eventType),
            mContext.getResources().getString(R.string.eventVersion),
            mContext.getResources().getString(R.string.getEventInfo),
            mContext.getResources().getString(R.string.eventId),

            event.getUpdated_at(),
            mContext.getResources().getString(R.string.withLang)
        });

        // A fresh future for each call. A future instance is never reused across requests.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // Built the same way as the full-load request, with the same Event tag.
        JsonObjectRequest request = SessionManager.newGETRequest("Event", url, future);

        // Queues the update. Nothing happens locally until the wait below returns.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request,"Event");
        try
        {
            // Waits up to 30 seconds. Errors and timeouts are swallowed by the catches below, and
            // the stored event is still returned.
            JSONObject object = future.get(30, TimeUnit.SECONDS);

            try
            {
                // The update payload must have an update object. parseUpdatedData expects its
                // deleted_* arrays and its nested event object inside it.
                JSONObject jsonUpdate = object.getJSONObject("update");
                // Any exception thrown before a section's own try block, such as a missing event
                // object or required field, is printed below, and the remaining sections are not
                // applied.
                parseUpdatedData(jsonUpdate);
            }
            catch (Exception e)
            {
                // A failed or partial update is not retried here. The next getEvent sends the
                // updated_at still stored in the event row.
                e.printStackTrace();
            }
        }
        catch (InterruptedException e)

        {
            // Preserves the interrupt status for the caller. The event is still returned.
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {

        }
        catch (TimeoutException e)
        {

        }

        // This is the object read before the update, so its fields do not show changes just
        // written. Those changes appear on the next read from the data source.
        return event;
    }

    /**
     * Parses a full event payload, mirrors key values into Globals and, only when IsEventUpdated
     * returns false, writes the event and every section to the database. Required top-level fields
     * are read first, so a missing one throws before any write. Each later section has its own
     * try, so one failing section does not stop the others. The event data source must already be
     * open on entry.
     */
    private Event parseData(JSONObject object) throws JSONException
    {
        // The fallback result. If IsEventUpdated reports true, nothing replaces it and the caller
        // gets an Event with no fields set.
        Event event = new Event();

        /** Event */
        String eventID = object.getString("id");
        // getString throws JSONException when a key is absent. Every field read this way is
        // required, and a missing one aborts the whole parse.
        String eventname = object.getString("name");
        String eventcontent = object.getString("description");
        String eventlocation = object.getString("location");
        // Coordinates arrive as text and are parsed here. A non-numeric string throws
        // NumberFormatException, which is not a JSONException but is still caught by loadEvent.
        float eventlatitude = Float.valueOf(object.getString("latitude"));
        float eventlongitude = Float.valueOf(object.getString("longitude"));
        // getLong also accepts numeric strings, and the value is kept as decimal text for the
        // database. The same holds for data_fine and updated_at.
        String eventdata_inizio = String.valueOf(object.getLong("data_inizio"));
        String eventdata_fine = String.valueOf(object.getLong("data_fine"));
        String eventintroduction = object.getString("introduction");
        String eventscientific = object.getString("scientific");
        String eventorganisation = object.getString("organization");
        String eventmanagers = object.getString("managers");
        // Optional field. A missing twitter_hash is stored as an empty string.
        String twitter_hash = object.optString("twitter_hash", "");
        String eventupdated_at = String.valueOf(object.getLong("updated_at"));
        String eventcompany_uuid = object.getString("company_uuid");
        String eventcredits = object.getString("credits");
        // The square image is never read on this path, so it is always stored empty. The update
        // path does fill it.
        String eventphotoipad = "";
        String eventphotoiphone = "";
        String eventphotosquare = "";
        try
        {
            // Only the iphone and ipad sizes are taken. A missing image object leaves both empty
            // through the silent catch.
            JSONObject jPhoto = object.getJSONObject("image");
            eventphotoiphone = jPhoto.optString("iphone");
            eventphotoipad = jPhoto.optString("ipad");
        }
        catch(Exception e)
        { }

        // Globals is updated before the write check below, so it changes even when no database
        // write happens.
        Globals g = Globals.getInstance();
        g.setEventID(eventID);
        g.setName(eventname);
        g.setAddress(eventlocation);
        g.setLatitude(eventlatitude);
        g.setLongitude(eventlongitude);

        try
        {
            // Seconds to milliseconds as in updateEvent. Here the string was produced from getLong
            // just above, so the parse can only fail in extreme cases, and a failure falls back to
            // now.
            Date d = new Date(Long.parseLong(eventdata_inizio) * 1000);
            g.setDataInizio(d);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            g.setDataInizio(new Date());
        }

        try
        {
            // End date, with the same conversion and the same fallback as the start date.
            Date d = new Date(Long.parseLong(eventdata_fine) * 1000);
            g.setDataFine(d);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            g.setDataFine(new Date());
        }

        // The whole write phase runs only when IsEventUpdated returns false for this id and
        // updated_at. When it returns true, no section is written, the empty Event is returned,
        // and the event store stays open for getEvent to close.
        if (!dataSource.IsEventUpdated(eventID, eventupdated_at))
        {
            // The arguments follow the parameter order of insertEvent, not the order the fields
            // were read in, so any edit must keep them lined up with that signature.
            dataSource.insertEvent(
                eventcontent,
                eventdata_fine,
                eventdata_inizio,
                eventID,
                eventintroduction,
                eventlatitude,
                eventlocation,
                eventlongitude,
                eventmanagers,
                eventname,
                eventorganisation,
                eventphotoiphone,
                eventphotoipad,
                eventphotosquare,
                eventscientific,
                eventcredits,
                eventupdated_at,
                eventcompany_uuid,
                twitter_hash);

            // Reloads the row just written, so the returned Event has the database's view of the
            // data.
            event = dataSource.getEvent(eventID);

            // Closes the event store before the section stores are opened. getEvent calls closeDb
            // again after this method returns.
            closeDb();

            try
            {
                // Each section gets a fresh data source, opened here and closed when its loop
                // finishes.
                InfosDataSource dbi = new InfosDataSource(mContext);
                dbi.open();

                // optJSONArray makes infos optional here, while every later section uses
                // getJSONArray and is skipped entirely when its array is missing.
                JSONArray jInfos = object.optJSONArray("infos");
                if (jInfos != null)
                {
                    for (int k = 0; k < jInfos.length(); k++)
                    {
                        // optJSONObject returns null for entries that are not objects, and those
                        // entries are skipped rather than failing the section.
                        JSONObject jInfo = jInfos.optJSONObject(k);

                        if (jInfo != null)
                        {
                            String content;
                            // When an info entry has a non-null "url", that URL is stored as its
                            // content; "content" is used only when "url" is absent or null.
                            if(!jInfo.isNull("url"))
                                content = jInfo.optString("url");
                            else
                                content = jInfo.optString("content");

                            // optInt gives 0 for a missing id, info_type or order, so such entries
                            // are still inserted with those zero values.
                            dbi.insertInfo(jInfo.optInt("id"), jInfo.optString("title"), jInfo.optInt("info_type"), jInfo.optInt("order"), content);
                        }
                    }
                }

                dbi.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Courses */
            try
            {
                CoursesDataSource dbc = new CoursesDataSource(mContext);
                dbc.open();

                // A missing courses array throws and skips the whole section, and no course is
                // written.
                JSONArray jCoursesArray = object.getJSONArray("courses");

                /** Iterate over the JSON Array */
                for (int ii = 0; ii < jCoursesArray.length(); ii++)
                {
                    JSONObject jCourse = jCoursesArray.getJSONObject(ii);

                    String courseid = jCourse.getString("id");
                    String coursename = jCourse.getString("name");
                    String coursedescription = jCourse.getString("description");
                    // Course date and times are stored as decimal text of the numbers the server
                    // sends. getLong also accepts numeric strings.
                    String coursecourse_date = String.valueOf(jCourse.getLong("course_date"));
                    String coursetime_start = String.valueOf(jCourse.getLong("time_start"));
                    String coursetime_end = String.valueOf(jCourse.getLong("time_end"));
                    String courselocation = jCourse.getString("location");
                    String course_pdfurl = jCourse.getString("pdf_url");
                    String coursecategory = "";
                    // Turns a missing president into an empty string. Also, on Android a JSON null
                    // comes back from optString as the text null, and the replace removes it. The
                    // replace strips every occurrence of null from the text, so a value like
                    // Annull becomes An.
                    String course_president = jCourse.optString("president", "").replace("null","");
                    String coursephotoipad = "";
                    String coursephotoiphone = "";
                    // getString on an array returns its JSON text. Stripping brackets and quotes
                    // turns ["12","34"] into 12,34, a comma-separated list stored with the course.
                    String coursespeakers = jCourse.getString("speakers");
                    coursespeakers = coursespeakers.replace("[", "");
                    coursespeakers = coursespeakers.replace("]", "");
                    coursespeakers = coursespeakers.replace("\"", "");

                    // Moderators are optional. Each id is linked to the course through its own
                    // call before the course row itself is inserted.
                    JSONArray moderators = jCourse.optJSONArray("moderators");
                    if (moderators != null)
                    {
                        for (int mod = 0; mod < moderators.length(); mod++)
                        {
                            String moderator_id = moderators.getString(mod);
                            dbc.setModeratorForCourse(courseid, moderator_id);
                        }
                    }

                    // The same speakers array is read again, now as an array, to link each speaker
                    // id to the course one by one.
                    JSONArray jSpeakersArray = jCourse.getJSONArray("speakers");
                    for (int j = 0; j < jSpeakersArray.length(); j++)
                    {
                        dbc.insertCourseSpeaker(courseid, jSpeakersArray.getString(j));
                    }

                    /** This parsing routine assumes only one category per courses but the data structure allows more.
                     * Select only the last one as current */
                    JSONArray jCategoriesArray = jCourse.getJSONArray("categories");
                    // When a course lists no categories, the loop does not run and the category
                    // stays an empty string.
                    for (int j = 0; j < jCategoriesArray.length(); j++)
                        coursecategory = jCategoriesArray.getString(j);

                    /** here is where we insert for each Course, the data onto the db */
                    dbc.insertCourse(courseid, coursedescription, coursecourse_date, courselocation, coursename, "N", coursephotoipad, coursephotoiphone, course_pdfurl, coursetime_start, coursetime_end, coursecategory, coursespeakers, course_president);
                }

                // Reached only after every course is written. An exception in any course jumps to
                // the catch below.
                dbc.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Speakers */
            try
            {
                SpeakersDataSource dbs = new SpeakersDataSource(mContext);
                dbs.open();

                // A missing speakers array skips this section. Courses already written keep their
                // speaker links.
                JSONArray jSpeakersArray = object.getJSONArray("speakers");
                for (int ii = 0; ii < jSpeakersArray.length(); ii++)
                {
                    JSONObject jSpeaker = jSpeakersArray.getJSONObject(ii);
                    // All eight text fields are required. A missing one throws and stops the
                    // speakers section at that speaker.
                    String speakerid = jSpeaker.getString("id");
                    String speakername = jSpeaker.getString("name");
                    String speakersurname = jSpeaker.getString("surname");
                    String speakertitle = jSpeaker.getString("title");
                    String speakerbio = jSpeaker.getString("bio");
                    String speakercontacts = jSpeaker.getString("contacts");
                    String speakerlinkedin = jSpeaker.getString("linkedin");
                    String speakertwitter = jSpeaker.getString("twitter");

                    String speakerphotoiphone = "";
                    String speakerphotoipad = "";
                    String speakerphotosquare = "";

                    String speakerbannerbig = "";
                    String speakerbanneriphone = "";

                    try
                    {
                        // The ipad field takes the ipad size, the iphone field the square2x size
                        // and the square field the square size.
                        JSONObject jPhoto = jSpeaker.getJSONObject("image");
                        speakerphotoipad = jPhoto.optString("ipad");
                        speakerphotoiphone = jPhoto.optString("square2x");
                        speakerphotosquare = jPhoto.optString("square");
                    }
                    catch(Exception e)
                    { }

                    try
                    {
                        // getString throws when a key is missing. If ipad is present but iphone is
                        // not, the big banner keeps its value and the iphone banner stays empty.
                        JSONObject twitter_profile_banner = jSpeaker.getJSONObject("twitter_profile_banner");
                        speakerbannerbig = twitter_profile_banner.getString("ipad");
                        speakerbanneriphone = twitter_profile_banner.getString("iphone");
                    }
                    catch(Exception e)
                    { }

                    // Optional list of course ids. Each pair is linked before the speaker row is
                    // inserted.
                    JSONArray speakercourses = jSpeaker.optJSONArray("courses");
                    if (speakercourses != null)
                    {
                        for (int x = 0; x < speakercourses.length(); x++)
                        {
                            String course_id = speakercourses.getString(x);
                            dbs.setCourseForSpeaker(speakerid, course_id);
                        }
                    }

                    // Written last, after its course links.
                    dbs.insertSpeaker(speakerid, speakerbio, speakercontacts, speakerlinkedin, speakertwitter, speakername, speakersurname, speakertitle, speakerphotoiphone, speakerphotoipad, speakerphotosquare, speakerbannerbig, speakerbanneriphone);
                }

                dbs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Locations */
            try
            {
                LocationsDataSource dbl = new LocationsDataSource(mContext);
                dbl.open();

                // Locations carry only an id, a name and three image sizes.
                JSONArray jLocationsArray = object.getJSONArray("locations");
                for (int ii = 0; ii < jLocationsArray.length(); ii++)
                {
                    JSONObject jLocation = jLocationsArray.getJSONObject(ii);
                    String locationid = jLocation.getString("id");
                    String locationname = jLocation.getString("name");
                    String locationphotoiphone = "";
                    String locationphotoipad = "";
                    String locationphotosquare = "";

                    try
                    {
                        // This section reads the 2x image keys for all three sizes.
                        JSONObject jPhoto = jLocation.getJSONObject("image");
                        locationphotoipad = jPhoto.optString("ipad2x");
                        locationphotoiphone = jPhoto.optString("iphone2x");
                        locationphotosquare = jPhoto.optString("square2x");
                    }
                    catch(Exception e)
                    { }

                    // A location with no image is still inserted, with three empty image fields.
                    dbl.insertLocation(locationid, locationname, locationphotoiphone, locationphotoipad, locationphotosquare);
                }

                dbl.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Venues */
            try
            {
                VenuesDataSource dbv = new VenuesDataSource(mContext);
                dbv.open();

                // A missing venues array skips every venue.
                JSONArray jVenuesArray = object.getJSONArray("venues");
                for(int ii = 0; ii < jVenuesArray.length(); ii++)
                {
                    JSONObject jVenue = jVenuesArray.getJSONObject(ii);
                    String venueid = jVenue.getString("id");
                    String venuename = jVenue.getString("name");
                    String venueaddress = jVenue.getString("address");
                    String venuecategory = jVenue.getString("category");
                    // Parsed from text as for the event. A non-numeric value throws
                    // NumberFormatException and ends the venue section at that venue.
                    float venuelatitude = Float.valueOf(jVenue.getString("latitude"));
                    float venuelongitude = Float.valueOf(jVenue.getString("longitude"));
                    String venueemail = jVenue.getString("email");
                    String venuephone = jVenue.getString("phone");
                    String venuephotoipad = "";
                    String venuephotoiphone = "";
                    String venuephotosquare = "";

                    try
                    {
                        // Missing image keys give empty strings through optString. A missing image
                        // object leaves all three empty.
                        JSONObject jPhoto = jVenue.getJSONObject("image");
                        venuephotoipad = jPhoto.optString("ipad");
                        venuephotoiphone = jPhoto.optString("iphone");
                        venuephotosquare = jPhoto.optString("square");
                    }
                    catch(Exception e)
                    { }

                    // The image arguments go in the order square, iphone, ipad, which differs from
                    // the order they were read.
                    dbv.insertVenue(venueid, venueaddress, venuecategory, venueemail, venuelatitude, venuelongitude, venuename, venuephone, venuephotosquare, venuephotoiphone, venuephotoipad);
                }

                dbv.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Exhibitors */
            try
            {
                ExhibitorsDataSource dbe = new ExhibitorsDataSource(mContext);
                dbe.open();

                // A missing exhibitors array skips the section.
                JSONArray jExhibitorsArray = object.getJSONArray("exhibitors");
                for(int ii = 0; ii < jExhibitorsArray.length(); ii++)
                {
                    JSONObject jExhibitor = jExhibitorsArray.getJSONObject(ii);
                    // Every one of these nine text fields is required for each exhibitor.
                    String exhibitorid = jExhibitor.getString("id");
                    String exhibitorname = jExhibitor.getString("name");
                    String exhibitorstand = jExhibitor.getString("stand");
                    String exhibitoremail = jExhibitor.getString("email");
                    String exhibitorphone = jExhibitor.getString("phone");
                    String exhibitordescription = jExhibitor.getString("description");
                    String exhibitorpage_url = jExhibitor.getString("page_url");
                    String exhibitorsector = jExhibitor.getString("sector");
                    String exhibitorcountry = jExhibitor.getString("country");
                    String exhibitorphotoipad = "";
                    String exhibitorphotoiphone = "";
                    String exhibitorphotosquare = "";
                    String exhibitormapipad = "";
                    String exhibitormapiphone = "";
                    String exhibitormapsquare = "";

                    try
                    {
                        // The square image comes from the square2x key, the other two from ipad
                        // and iphone.
                        JSONObject jPhoto = jExhibitor.getJSONObject("image");
                        exhibitorphotoipad = jPhoto.optString("ipad");
                        exhibitorphotoiphone = jPhoto.optString("iphone");
                        exhibitorphotosquare = jPhoto.optString("square2x");
                    }
                    catch(Exception e)
                    { }

                    try
                    {
                        // The stand map is optional and kept apart from the logo images, with its
                        // own three sizes.
                        JSONObject jMap = jExhibitor.getJSONObject("map");
                        exhibitormapipad = jMap.optString("ipad");
                        exhibitormapiphone = jMap.optString("iphone");
                        exhibitormapsquare = jMap.optString("square");
                    }
                    catch(Exception e)
                    { }

                    // The fifteen arguments must follow the order of insertExhibitor's parameters.
                    dbe.insertExhibitor(
                        exhibitorid,
                        exhibitoremail,
                        exhibitorname,
                        exhibitorphone,
                        exhibitordescription,
                        exhibitorphotoipad,
                        exhibitorphotoiphone,
                        exhibitorphotosquare,
                        exhibitormapipad,
                        exhibitormapiphone,
                        exhibitormapsquare,
                        exhibitorstand,
                        exhibitorpage_url,
                        exhibitorsector,
                        exhibitorcountry);
                }

                // Only reached when every exhibitor was written without an exception.
                dbe.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Posters */
            try
            {
                PostersDataSource dbp = new PostersDataSource(mContext);
                dbp.open();

                // A missing posters array skips the section.
                JSONArray jPostersArray = object.getJSONArray("posters");
                for (int p = 0; p < jPostersArray.length(); p++)
                {
                    JSONObject jPoster = jPostersArray.getJSONObject(p);

                    String poster_id = jPoster.getString("id");
                    String poster_number = jPoster.getString("poster_number");
                    String poster_title = jPoster.getString("title");
                    // Speakers are stored as the raw text returned by getString, with no bracket
                    // stripping.
                    String poster_speakers = jPoster.getString("speakers");
                    String poster_authors = jPoster.getString("authors");
                    String poster_city = jPoster.getString("city");
                    String poster_document = jPoster.getString("document");
                    // Only brackets and comma-space pairs are changed, and quotes are kept. A
                    // plain string value like [X, Y] becomes X,Y.
                    String formatted_authors = poster_authors.replace("[", "");
                    formatted_authors = formatted_authors.replace("]", "");
                    formatted_authors = formatted_authors.replace(", ", ",");

                    // Each poster is inserted with its authors already reformatted.
                    dbp.insertPoster(poster_id, poster_number, poster_title, poster_speakers, formatted_authors, poster_city, poster_document);
                }

                dbp.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Sponsors */
            try
            {
                SponsorDataSource dbsp = new SponsorDataSource(mContext);
                dbsp.open();

                // A missing sponsors array skips the section.
                JSONArray jSponsorsArray = object.getJSONArray("sponsors");
                for (int p = 0; p < jSponsorsArray.length(); p++)
                {
                    JSONObject jSponsor = jSponsorsArray.getJSONObject(p);

                    String sponsor_id = jSponsor.getString("id");
                    String sponsor_name = jSponsor.getString("name");
                    String sponsor_website = jSponsor.getString("website");
                    // getInt requires level and accepts a numeric string. A missing level throws
                    // and stops the section.
                    Integer sponsor_level = jSponsor.getInt("level");
                    // label is optional, and a missing one is stored as an empty string.
                    String sponsor_label = jSponsor.optString("label");
                    String sponsorphotoipad = "";
                    String sponsorphotoiphone = "";
                    String sponsorphotosquare = "";

                    try
                    {
                        JSONObject jPhoto = jSponsor.getJSONObject("image");
                        sponsorphotoipad = jPhoto.optString("ipad");
                        sponsorphotoiphone = jPhoto.optString("iphone");
                        sponsorphotosquare = jPhoto.optString("square");
                    }
                    catch(Exception e)
                    { }

                    // Image arguments go in the order iphone, square, ipad.
                    dbsp.insertSponsor(sponsor_id, sponsor_name, sponsor_level, sponsor_label, sponsor_website, sponsorphotoiphone, sponsorphotosquare, sponsorphotoipad);
                }

                dbsp.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            /** Polls */
            try
            {
                PollsDataSource dbpoll = new PollsDataSource(mContext);
                dbpoll.open();

                // A missing polls array skips the section.
                JSONArray jPollsArray = object.getJSONArray("polls");
                for(int i = 0; i < jPollsArray.length(); i++)
                {
                    JSONObject jPoll = jPollsArray.getJSONObject(i);
                    String poll_id = jPoll.getString("id");
                    String poll_title = jPoll.getString("title");
                    String poll_content = jPoll.getString("question");
                    // Poll start and end are stored as decimal text of numbers read with getLong.
                    String poll_start = String.valueOf(jPoll.getLong("start"));
                    String poll_end = String.valueOf(jPoll.getLong("end"));
                    // Vote totals are not taken from the payload. Every poll starts at zero.
                    String poll_total_votes = "0";
                    String poll_replies_id = "";

                    JSONArray replies_id = jPoll.getJSONArray("replies_id");
                    for(int k = 0; k < replies_id.length(); k++)
                        poll_replies_id = poll_replies_id + replies_id.getString(k) + "@";

                    /** Drop the trailing separator */
                    if (!poll_replies_id.isEmpty())
                        poll_replies_id = poll_replies_id.substring(0, poll_replies_id.length() - 1);

                    // Each reply is stored with zero votes and a 0.0 statistic, whatever the
                    // payload holds.
                    JSONArray jReplies = jPoll.getJSONArray("replies");
                    for(int k = 0; k < jReplies.length(); k++)
                    {
                        JSONObject jReply = jReplies.getJSONObject(k);
                        String reply_id = jReply.getString("id");
                        String reply_content = jReply.getString("content");
                        String reply_votes = "0";
                        String reply_statistic = "0.0";

                        // Replies are written one by one before their poll row.
                        dbpoll.insertReply(reply_id, reply_content, reply_votes, reply_statistic);
                    }

                    // The poll row keeps the joined reply-id string, through which it refers to
                    // its replies.
                    dbpoll.insertPoll(poll_id, poll_title, poll_content, poll_start, poll_end, poll_total_votes, poll_replies_id);
                }

                // Reached only when all polls and their replies were written.
                dbpoll.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Ten colour resources, stored as decimal text of their int values, are shared between
            // the categories by position.
            String[] Colors = new String[10];
            // getColor returns the packed colour as an int. String.valueOf keeps it as signed
            // decimal text.
            Colors[0] = String.valueOf(mContext.getResources().getColor(R.color.bullet1));
            Colors[1] = String.valueOf(mContext.getResources().getColor(R.color.bullet2));
            Colors[2] = String.valueOf(mContext.getResources().getColor(R.color.bullet3));
            Colors[3] = String.valueOf(mContext.getResources().getColor(R.color.bullet4));
            Colors[4] = String.valueOf(mContext.getResources().getColor(R.color.bullet5));
            Colors[5] = String.valueOf(mContext.getResources().getColor(R.color.bullet6));
            Colors[6] = String.valueOf(mContext.getResources().getColor(R.color.bullet7));
            Colors[7] = String.valueOf(mContext.getResources().getColor(R.color.bullet8));
            Colors[8] = String.valueOf(mContext.getResources().getColor(R.color.bullet9));
            Colors[9] = String.valueOf(mContext.getResources().getColor(R.color.bullet10));

            /** Categories */
            try
            {
                // The categories section is parsed from JSON, sorted and then inserted in sorted
                // order.
                CategoriesDataSource dbcat = new CategoriesDataSource(mContext);
                dbcat.open();

                /** Sort and read categories */
                ArrayList<Category> categoryList = new ArrayList<>();
                JSONArray jCategoriesArray = object.getJSONArray("categories");
                for (int ii = 0; ii < jCategoriesArray.length(); ii++)
                {
                    // Each category needs both an id and a name. A missing one throws and no
                    // category is inserted.
                    JSONObject jCategory = jCategoriesArray.getJSONObject(ii);
                    String categorieid = jCategory.getString("id");
                    String categoriename = jCategory.getString("name");
                    // The colour set here follows JSON order. The insert below recomputes the
                    // colour from the sorted position, so this value is not what gets stored.
                    int pos = ii % Colors.length;
                    String categoriecolor = Colors[pos];
                    Category category = new Category();
                    category.setCategoryID(categorieid);
                    category.setName(categoriename);
                    category.setColor(categoriecolor);
                    categoryList.add(category);
                }
                // Sorts by name, ignoring case. The sort is stable, so names that are equal keep
                // their JSON order.
                Collections.sort(categoryList, new Comparator<Category>()
                {
                    @Override
                    public int compare(Category lhs, Category rhs)
                    {
                        // A null name would throw here and skip every category insert.
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                });

                /** Insert into the local DB */
                int catIterator = 0;
                for (Category category : categoryList)
                {
                    // The colour comes from the position after sorting. With twelve categories,
                    // the eleventh and twelfth wrap to Colors[0] and Colors[1].
                    dbcat.insertCategory(category.getCategoryID(), category.getName(), Colors[catIterator % Colors.length], "S");
                    catIterator++;
                }

                // Closed only after every category is inserted.
                dbcat.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Either the row re-read after insertion, or the empty Event when the write phase was
        // skipped.
        return event;
    }

    /**
     * Applies an incremental update. Deletions come first, then the nested event is stored and
     * mirrored into Globals, and then each section is rewritten through its update method. Unlike
     * parseData there is no IsEventUpdated check, so every section present is always written. The
     * sections are read from the event object inside the update, not from its root.
     */
    private void parseUpdatedData(JSONObject rootObject) throws JSONException
    {
        /** delete from the local DB all the objects listed as deleted */
        deletedObjects(rootObject);

        /** Now parse all update objects */
        JSONObject object = rootObject.getJSONObject("event");

        // Replaces the saved event JSON with the updated event before any field is parsed.
        Utils.setSharedValue(mContext, "SHARED_EVENT", "KEY_JSON_EVENT", object.toString());

        // Required fields, read with getString or getLong. A missing one throws out to
        // updateEvent's catch before the event row is changed.
        String eventID = object.getString("id");
        String eventcompany_uuid = object.getString("company_uuid");
        String eventname = object.getString("name");
        String eventcontent = object.getString("description");
        String eventdata_fine = String.valueOf(object.getLong("data_fine"));
        String eventdata_inizio = String.valueOf(object.getLong("data_inizio"));
        String eventintroduction = object.getString("introduction");
        // Non-numeric coordinates throw NumberFormatException here. updateEvent's catch handles it
        // as well.
        float eventlatitude = Float.valueOf(object.getString("latitude"));
        float eventlongitude = Float.valueOf(object.getString("longitude"));
        String eventlocation = object.getString("location");
        String eventmanagers = object.getString("managers");
        String eventorganisation = object.getString("organization");
        String eventscientific = object.getString("scientific");
        String eventcredits = object.getString("credits");
        String eventupdated_at = String.valueOf(object.getLong("updated_at"));

        // An empty default keeps a missing hashtag from failing the update.
        String twitter_hash = object.optString("twitter_hash", "");

        String eventphotoipad = "";
        String eventphotoiphone = "";
        String eventphotosquare = "";
        try
        {
            // The image keys differ from parseData's: the ipad field gets iphone2x, the iphone
            // field gets iphone, and square is filled here.
            JSONObject jPhoto = object.getJSONObject("image");
            eventphotoipad = jPhoto.optString("iphone2x");
            eventphotoiphone = jPhoto.optString("iphone");
            eventphotosquare = jPhoto.optString("square");

        }
        catch(Exception e) { }

        // Globals is refreshed from the update payload and overrides the values seeded in
        // updateEvent.
        Globals g = Globals.getInstance();
        g.setEventID(eventID);
        g.setName(eventname);
        g.setAddress(eventlocation);
        g.setLatitude(eventlatitude);
        g.setLongitude(eventlongitude);

        try
        {
            // Seconds to milliseconds as elsewhere, falling back to now if parsing fails.
            Date d = new Date(Long.parseLong(eventdata_inizio) * 1000);
            g.setDataInizio(d);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            g.setDataInizio(new Date());
        }

        try
        {
            // End date, with the same conversion and the same fallback.
            Date d = new Date(Long.parseLong(eventdata_fine) * 1000);
            g.setDataFine(d);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            g.setDataFine(new Date());
        }

        // Same argument order as insertEvent. It updates the row for this event id.
        dataSource.updateEvent(
                eventcontent,
                eventdata_fine,
                eventdata_inizio,
                eventID,
                eventintroduction,
                eventlatitude,
                eventlocation,
                eventlongitude,
                eventmanagers,
                eventname,
                eventorganisation,
                eventphotoiphone,
                eventphotoipad,
                eventphotosquare,
                eventscientific,
                eventcredits,
                eventupdated_at,
                eventcompany_uuid,
                twitter_hash);

        // Closes the shared store here. getEvent calls closeDb again after updateEvent returns.
        dataSource.close();

        try
        {
            // Each section below has its own open, loop and close, so a failure in one section
            // leaves the later ones running.
            InfosDataSource dbi = new InfosDataSource(mContext);
            dbi.open();

            // Infos stay optional on the update path too. A missing array writes nothing.
            JSONArray jInfos = object.optJSONArray("infos");
            if (jInfos != null)
            {
                for (int k = 0; k < jInfos.length(); k++)
                {
                    JSONObject jInfo = jInfos.optJSONObject(k);
                    if (jInfo != null)
                    {
                        String content;
                        // isNull is true when url is absent or JSON null, and only then is the
                        // content field used.
                        if(!jInfo.isNull("url"))
                            content = jInfo.optString("url");
                        else
                            content = jInfo.optString("content");

                        // Fields missing from an entry become 0 through optInt, as on first load.
                        dbi.updateInfo(jInfo.optInt("id"), jInfo.optString("title"), jInfo.optInt("info_type"), jInfo.optInt("order"), content);
                    }
                }
            }

            dbi.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Courses */
        try
        {
            CoursesDataSource dbc = new CoursesDataSource(mContext);
            dbc.open();
            // A missing courses array in the update skips course writes. Deletions were already
            // applied.
            JSONArray jCoursesArray = object.getJSONArray("courses");
            for (int ii = 0; ii < jCoursesArray.length(); ii++)
            {
                JSONObject jCourse = jCoursesArray.getJSONObject(ii);
                String courseid = jCourse.getString("id");
                String courselocation = jCourse.getString("location");
                String coursedescription = jCourse.getString("description");
                String coursename = jCourse.getString("name");
                String coursecourse_date = String.valueOf(jCourse.getLong("course_date"));
                String coursetime_start = String.valueOf(jCourse.getLong("time_start"));
                String coursetime_end = String.valueOf(jCourse.getLong("time_end"));
                String course_pdfurl = jCourse.getString("pdf_url");
                String coursecategory = "";
                // Same null-text stripping as on first load, so an absent or null president is
                // stored as empty.
                String course_president = jCourse.optString("president","").replace("null","");
                String coursephotoipad = "";
                String coursephotoiphone = "";
                // Array text turned into a comma list, for example ["12","34"] becomes 12,34.
                String coursespeakers = jCourse.getString("speakers");
                coursespeakers = coursespeakers.replace("[", "");
                coursespeakers = coursespeakers.replace("]", "");
                coursespeakers = coursespeakers.replace("\"", "");

                // Moderator links are added again for each listed id.
                JSONArray moderators = jCourse.optJSONArray("moderators");
                if (moderators != null)
                {
                    for (int mod = 0; mod < moderators.length(); mod++)
                    {
                        String moderator_id = moderators.getString(mod);
                        dbc.setModeratorForCourse(courseid, moderator_id);
                    }
                }

                // The speaker links for the course are sent again on every update.
                JSONArray jSpeakersArray = jCourse.getJSONArray("speakers");
                for (int j = 0; j < jSpeakersArray.length(); j++)
                {
                    dbc.insertCourseSpeaker(courseid, jSpeakersArray.getString(j));
                }

                /** This parsing routine assumes only one category per courses but the data structure allows more, */
                JSONArray jCategoriesArray = jCourse.getJSONArray("categories");
                /** Select only the last one as current */
                for (int j = 0; j < jCategoriesArray.length(); j++)
                    coursecategory = jCategoriesArray.getString(j);

                // here is where we insert for each Course, the data onto the db
                dbc.updateCourse(courseid, coursedescription, coursecourse_date, courselocation, coursename, "N", coursephotoipad, coursephotoiphone, course_pdfurl, coursetime_start, coursetime_end, coursecategory, coursespeakers, course_president);
            }

            // Reached only when every course update succeeded.
            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Speakers */
        try
        {
            SpeakersDataSource dbs = new SpeakersDataSource(mContext);
            dbs.open();
            // A missing speakers array skips the speaker updates.
            JSONArray jSpeakersArray = object.getJSONArray("speakers");
            for (int ii = 0; ii < jSpeakersArray.length(); ii++)
            {
                JSONObject jSpeaker = jSpeakersArray.getJSONObject(ii);
                String speakerid = jSpeaker.getString("id");
                String speakername = jSpeaker.getString("name");
                String speakersurname = jSpeaker.getString("surname");
                String speakertitle = jSpeaker.getString("title");
                String speakerbio = jSpeaker.getString("bio");
                String speakercontacts = jSpeaker.getString("contacts");
                String speakerlinkedin = jSpeaker.getString("linkedin");
                String speakertwitter = jSpeaker.getString("twitter");

                String speakerphotoiphone = "";
                String speakerphotoipad = "";
                String speakerphotosquare = "";

                String speakerbannerbig = "";
                String speakerbanneriphone = "";

                try
                {
                    // The photo keys here are ipad, iphone and square, while the first load reads
                    // square2x for the iphone field.
                    JSONObject jPhoto = jSpeaker.getJSONObject("image");
                    speakerphotoipad = jPhoto.optString("ipad");
                    speakerphotoiphone = jPhoto.optString("iphone");
                    speakerphotosquare = jPhoto.optString("square");
                }
                catch(Exception e)
                { }

                try
                {
                    // Either banner key missing throws, keeping whatever was set before it.
                    JSONObject twitter_profile_banner = jSpeaker.getJSONObject("twitter_profile_banner");
                    speakerbannerbig = twitter_profile_banner.getString("ipad");
                    speakerbanneriphone = twitter_profile_banner.getString("iphone");
                }
                catch(Exception e)
                { }

                // The course links are set again for each listed course id.
                JSONArray speakercourses = jSpeaker.optJSONArray("courses");
                if (speakercourses != null)
                {
                    for (int j = 0; j < speakercourses.length(); j++)
                    {
                        String course_id = speakercourses.getString(j);
                        dbs.setCourseForSpeaker(speakerid, course_id);
                    }
                }

                // Updates the speaker row after its course links.
                dbs.updateSpeaker(speakerid, speakerbio, speakercontacts, speakerlinkedin, speakertwitter, speakername, speakersurname, speakertitle, speakerphotoiphone, speakerphotoipad, speakerphotosquare, speakerbannerbig, speakerbanneriphone);
            }

            dbs.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Locations */
        try
        {
            LocationsDataSource dbl = new LocationsDataSource(mContext);
            dbl.open();
            // A missing locations array skips the section.
            JSONArray jLocationsArray = object.getJSONArray("locations");
            for (int ii = 0; ii < jLocationsArray.length(); ii++)
            {
                JSONObject jLocation = jLocationsArray.getJSONObject(ii);
                String locationid = jLocation.getString("id");
                String locationname = jLocation.getString("name");
                String locationphotoiphone = "";
                String locationphotoipad = "";
                String locationphotosquare = "";
                try
                {
                    JSONObject jPhoto = jLocation.getJSONObject("image");
                    // The same 2x image keys as on first load.
                    locationphotoipad = jPhoto.optString("ipad2x");
                    locationphotoiphone = jPhoto.optString("iphone2x");
                    locationphotosquare = jPhoto.optString("square2x");
                }
                catch(Exception e)
                { }

                // Location rows are updated by id.
                dbl.updateLocation(locationid, locationname, locationphotoiphone, locationphotoipad, locationphotosquare);
            }

            dbl.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Venues */
        try
        {
            VenuesDataSource dbv = new VenuesDataSource(mContext);
            dbv.open();
            // A missing venues array skips the section.
            JSONArray jVenuesArray = object.getJSONArray("venues");
            for(int ii = 0; ii < jVenuesArray.length(); ii++)
            {
                JSONObject jVenue = jVenuesArray.getJSONObject(ii);
                String venueid = jVenue.getString("id");
                String venuename = jVenue.getString("name");
                String venueaddress = jVenue.getString("address");
                String venuecategory = jVenue.getString("category");
                // A non-numeric coordinate throws and ends the venue updates at that venue.
                float venuelatitude = Float.valueOf(jVenue.getString("latitude"));
                float venuelongitude = Float.valueOf(jVenue.getString("longitude"));
                String venueemail = jVenue.getString("email");
                String venuephone = jVenue.getString("phone");
                String venuephotoipad = "";
                String venuephotoiphone = "";
                String venuephotosquare = "";

                try
                {
                    JSONObject jPhoto = jVenue.getJSONObject("image");
                    // Missing image keys give empty strings.
                    venuephotoipad = jPhoto.optString("ipad");
                    venuephotoiphone = jPhoto.optString("iphone");
                    venuephotosquare = jPhoto.optString("square");
                }
                catch(Exception e)
                { }

                // Argument order matches insertVenue: image fields go square, iphone, ipad.
                dbv.updateVenue(venueid, venueaddress, venuecategory, venueemail, venuelatitude, venuelongitude, venuename, venuephone, venuephotosquare, venuephotoiphone, venuephotoipad);
            }

            dbv.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Exhibitors */
        try
        {
            ExhibitorsDataSource dbe = new ExhibitorsDataSource(mContext);
            dbe.open();
            // A missing exhibitors array skips the section.
            JSONArray jExhibitorsArray = object.getJSONArray("exhibitors");
            for (int ii = 0; ii < jExhibitorsArray.length(); ii++)
            {
                JSONObject jExhibitor = jExhibitorsArray.getJSONObject(ii);
                String exhibitorid = jExhibitor.getString("id");
                String exhibitorname = jExhibitor.getString("name");
                String exhibitorstand = jExhibitor.getString("stand");
                String exhibitoremail = jExhibitor.getString("email");
                String exhibitorphone = jExhibitor.getString("phone");
                String exhibitordescription = jExhibitor.getString("description");
                String exhibitorpage_url = jExhibitor.getString("page_url");
                String exhibitorsector = jExhibitor.getString("sector");
                String exhibitorcountry = jExhibitor.getString("country");
                String exhibitorphotoipad = "";
                String exhibitorphotoiphone = "";
                String exhibitorphotosquare = "";
                String exhibitormapipad = "";
                String exhibitormapiphone = "";
                String exhibitormapsquare = "";

                try
                {
                    // Image keys match the first load, with the square image taken from square2x.
                    JSONObject jPhoto = jExhibitor.getJSONObject("image");
                    exhibitorphotoipad = jPhoto.optString("ipad");
                    exhibitorphotoiphone = jPhoto.optString("iphone");
                    exhibitorphotosquare = jPhoto.optString("square2x");
                }
                catch(Exception e)
                { }

                try
                {
                    // The map is optional, and a missing object leaves its three fields empty.
                    JSONObject jMap = jExhibitor.getJSONObject("map");
                    exhibitormapipad = jMap.optString("ipad");
                    exhibitormapiphone = jMap.optString("iphone");
                    exhibitormapsquare = jMap.optString("square");
                }
                catch(Exception e)
                { }

                // Argument order matches insertExhibitor.
                dbe.updateExhibitor(exhibitorid, exhibitoremail, exhibitorname, exhibitorphone, exhibitordescription, exhibitorphotoipad, exhibitorphotoiphone, exhibitorphotosquare, exhibitormapipad, exhibitormapiphone, exhibitormapsquare, exhibitorstand, exhibitorpage_url, exhibitorsector, exhibitorcountry);
            }

            dbe.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Posters */
        try
        {
            PostersDataSource dbp = new PostersDataSource(mContext);
            dbp.open();
            // A missing posters array skips the section.
            JSONArray jPostersArray = object.getJSONArray("posters");
            for (int p = 0; p < jPostersArray.length(); p++)
            {
                JSONObject jPoster = jPostersArray.getJSONObject(p);
                String poster_id = jPoster.getString("id");
                String poster_number = jPoster.getString("poster_number");
                String poster_title = jPoster.getString("title");
                String poster_speakers = jPoster.getString("speakers");
                String poster_authors = jPoster.getString("authors");
                String poster_city = jPoster.getString("city");
                String poster_document = jPoster.getString("document");
                // Same author formatting as on first load: brackets removed and comma-space
                // changed to a comma.
                String formatted_authors = poster_authors.replace("[", "");
                formatted_authors = formatted_authors.replace("]", "");
                formatted_authors = formatted_authors.replace(", ", ",");

                // Poster rows are updated by id.
                dbp.updatePoster(poster_id, poster_number, poster_title, poster_speakers, formatted_authors, poster_city, poster_document);
            }

            dbp.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Sponsors */
        try
        {
            SponsorDataSource dbsp = new SponsorDataSource(mContext);
            dbsp.open();
            // A missing sponsors array skips the section.
            JSONArray jSponsorsArray = object.getJSONArray("sponsors");
            for (int p = 0; p < jSponsorsArray.length(); p++)
            {
                JSONObject jSponsor = jSponsorsArray.getJSONObject(p);
                String sponsor_id = jSponsor.getString("id");
                String sponsor_name = jSponsor.getString("name");
                String sponsor_website = jSponsor.getString("website");
                // A missing level throws and ends sponsor updates at that entry.
                Integer sponsor_level = jSponsor.getInt("level");
                String sponsor_label = jSponsor.optString("label");
                String sponsorphotoipad = "";
                String sponsorphotoiphone = "";
                String sponsorphotosquare = "";
                try
                {
                    JSONObject jPhoto = jSponsor.getJSONObject("image");
                    sponsorphotoipad = jPhoto.optString("ipad");
                    sponsorphotoiphone = jPhoto.optString("iphone");
                    sponsorphotosquare = jPhoto.optString("square");
                }
                catch(Exception e)
                { }

                // Image argument order is iphone, square, ipad.
                dbsp.updateSponsor(sponsor_id, sponsor_name, sponsor_level, sponsor_label, sponsor_website, sponsorphotoiphone, sponsorphotosquare, sponsorphotoipad);
            }

            dbsp.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Polls */
        try
        {
            PollsDataSource dbpoll = new PollsDataSource(mContext);
            dbpoll.open();
            // A missing polls array skips the section.
            JSONArray jPollsArray = object.getJSONArray("polls");
            for(int i = 0; i < jPollsArray.length(); i++)
            {
                JSONObject jPoll = jPollsArray.getJSONObject(i);
                String poll_id = jPoll.getString("id");
                String poll_title = jPoll.getString("title");
                String poll_content = jPoll.getString("question");
                String poll_start = String.valueOf(jPoll.getLong("start"));
                String poll_end = String.valueOf(jPoll.getLong("end"));
                // Vote totals are reset to zero on every update.
                String poll_total_votes = "0";
                String poll_replies_id = "";

                JSONArray replies_id = jPoll.getJSONArray("replies_id");
                for(int k = 0; k < replies_id.length(); k++)
                    poll_replies_id += replies_id.getString(k) + "@";

                /** Drop the trailing separator */
                if (!poll_replies_id.isEmpty())
                    poll_replies_id = poll_replies_id.substring(0, poll_replies_id.length() - 1);

                // Each reply is rewritten with zero votes and a 0.0 statistic.
                JSONArray jReplies = jPoll.getJSONArray("replies");
                for(int k = 0; k < jReplies.length(); k++)
                {
                    JSONObject jReply = jReplies.getJSONObject(k);
                    String reply_id = jReply.getString("id");
                    String reply_content = jReply.getString("content");
                    String reply_votes = "0";
                    String reply_statistic = "0.0";

                    dbpoll.updateReply(reply_id, reply_content, reply_votes, reply_statistic);
                }

                // The poll row is updated after its replies.
                dbpoll.updatePoll(poll_id, poll_title, poll_content, poll_start, poll_end, poll_total_votes, poll_replies_id);
            }

            dbpoll.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The same ten colours as on first load, so a category at the same sorted position gets
        // the same colour.
        String[] Colors = new String[10];
        Colors[0] = String.valueOf(mContext.getResources().getColor(R.color.bullet1));
        Colors[1] = String.valueOf(mContext.getResources().getColor(R.color.bullet2));
        Colors[2] = String.valueOf(mContext.getResources().getColor(R.color.bullet3));
        Colors[3] = String.valueOf(mContext.getResources().getColor(R.color.bullet4));
        Colors[4] = String.valueOf(mContext.getResources().getColor(R.color.bullet5));
        Colors[5] = String.valueOf(mContext.getResources().getColor(R.color.bullet6));
        Colors[6] = String.valueOf(mContext.getResources().getColor(R.color.bullet7));
        Colors[7] = String.valueOf(mContext.getResources().getColor(R.color.bullet8));
        Colors[8] = String.valueOf(mContext.getResources().getColor(R.color.bullet9));
        Colors[9] = String.valueOf(mContext.getResources().getColor(R.color.bullet10));

        /** Categories */
        try
        {
            // Categories are sorted and updated with colours taken from their sorted positions.
            CategoriesDataSource dbcat = new CategoriesDataSource(mContext);
            dbcat.open();

            /** Sort and read categories */
            ArrayList<Category> categoryList = new ArrayList<>();

            // A missing categories array skips the section.
            JSONArray jCategoriesArray = object.getJSONArray("categories");
            for (int ii = 0; ii < jCategoriesArray.length(); ii++)
            {
                JSONObject jCategory = jCategoriesArray.getJSONObject(ii);
                String categorieid = jCategory.getString("id");
                String categoriename = jCategory.getString("name");
                // This colour is overwritten by the sorted-position colour passed below.
                int pos = ii % Colors.length;
                String categoriecolor = Colors[pos];
                Category category = new Category();
                category.setCategoryID(categorieid);
                category.setName(categoriename);
                category.setColor(categoriecolor);
                categoryList.add(category);
            }

            // Sorts by name ignoring case, the same order used on first load.
            Collections.sort(categoryList, new Comparator<Category>()
            {
                @Override
                public int compare(Category lhs, Category rhs)
                {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            /** Insert into the local DB */
            int catIterator = 0;
            for (Category category : categoryList)
            {
                // Sorted index modulo ten picks the colour, so the eleventh category wraps to
                // Colors[0].
                dbcat.updateCategory(category.getCategoryID(), category.getName(), Colors[catIterator % Colors.length], "S");
                catIterator++;
            }

            // Closed after all category updates.
            dbcat.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the ids listed in each deleted_* array, one entity type per block. Each list is
     * optional: a missing one throws inside its block, is printed, and the other blocks still run.
     * No exception leaves the method despite its throws clause. Ids are passed as strings to each
     * delete method.
     */
    private void deletedObjects(JSONObject update) throws JSONException
    {
        /** Courses */
        try
        {
            // The JSON array is read before the data source is created and opened, so a missing
            // list opens no database.
            JSONArray deleted_courses = update.getJSONArray("deleted_courses");
            CoursesDataSource dbc = new CoursesDataSource(mContext);
            dbc.open();

            // Each listed id is deleted in turn. An empty list opens and closes the store without
            // deleting anything.
            for(int i = 0; i < deleted_courses.length(); i++)
                dbc.deleteCourse(deleted_courses.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Categories */
        try
        {
            // Read before opening, like the courses block, so a missing list opens no store.
            JSONArray deleted_categories = update.getJSONArray("deleted_categories");
            CategoriesDataSource dbc = new CategoriesDataSource(mContext);
            dbc.open();

            // One delete call per listed category id.
            for(int i = 0; i < deleted_categories.length(); i++)
                dbc.deleteCategory(deleted_categories.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Locations */
        try
        {
            // An optional list, and a missing one skips location deletes.
            JSONArray deleted_locations = update.getJSONArray("deleted_locations");
            LocationsDataSource dbc = new LocationsDataSource(mContext);
            dbc.open();

            // One delete call per listed location id.
            for(int i = 0; i < deleted_locations.length(); i++)
                dbc.deleteLocation(deleted_locations.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Venues */
        try
        {
            // An optional list of venue ids.
            JSONArray deleted_venues = update.getJSONArray("deleted_venues");
            VenuesDataSource dbc = new VenuesDataSource(mContext);
            dbc.open();

            // One delete call per listed venue id.
            for(int i = 0; i < deleted_venues.length(); i++)
                dbc.deleteVenue(deleted_venues.getString(i));

            dbc.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Exhibitors */
        try
        {
            // An optional list of exhibitor ids.
            JSONArray deleted_exhibitors = update.getJSONArray("deleted_exhibitors");
            ExhibitorsDataSource dbc = new ExhibitorsDataSource(mContext);
            dbc.open();

            // One delete call per listed exhibitor id.
            for(int i = 0; i < deleted_exhibitors.length(); i++)
                dbc.deleteExhibitor(deleted_exhibitors.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Speakers */
        try
        {
            // An optional list of speaker ids.
            JSONArray deleted_speakers = update.getJSONArray("deleted_speakers");
            SpeakersDataSource dbc = new SpeakersDataSource(mContext);
            dbc.open();

            // One delete call per listed speaker id.
            for(int i = 0; i<deleted_speakers.length(); i++)
                dbc.deleteSpeaker(deleted_speakers.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Sponsors */
        try
        {
            // An optional list of sponsor ids.
            JSONArray deleted_sponsors = update.getJSONArray("deleted_sponsors");
            SponsorDataSource dbc = new SponsorDataSource(mContext);
            dbc.open();

            // One delete call per listed sponsor id.
            for(int i = 0; i < deleted_sponsors.length(); i++)
                dbc.deleteSponsor(deleted_sponsors.getString(i));

            dbc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Posters */
        try
        {
            // An optional list of poster ids.
            JSONArray deleted_posters = update.getJSONArray("deleted_posters");
            PostersDataSource dbps = new PostersDataSource(mContext);
            dbps.open();

            // One delete call per listed poster id.
            for(int i = 0; i < deleted_posters.length(); i++)
                dbps.deletePoster(deleted_posters.getString(i));

            dbps.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        /** Polls */
        try
        {
            // An optional list of poll ids.
            JSONArray deleted_polls = update.getJSONArray("deleted_polls");
            PollsDataSource dbp = new PollsDataSource(mContext);
            dbp.open();

            // One delete call per listed poll id.
            for(int i = 0; i < deleted_polls.length(); i++)
                dbp.deletePoll(deleted_polls.getString(i));

            dbp.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        /** Infos */
        try
        {
            // An optional list of info ids. They are read as strings, while info inserts take an
            // int id.
            JSONArray deleted_infos = update.getJSONArray("deleted_infos");
            InfosDataSource dbi = new InfosDataSource(mContext);
            dbi.open();

            // One delete call per listed info id.
            for(int i = 0; i < deleted_infos.length(); i++)
                dbi.deleteInfo(deleted_infos.getString(i));

            dbi.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the shared event store. It must run before any read or write on dataSource.
     */
    private void openDb()
    {
        dataSource.open();
    }

    /**
     * Closes the shared event store. getEvent calls it even when the store was already closed
     * during parsing.
     */
    private void closeDb()
    {
        dataSource.close();
    }
}
