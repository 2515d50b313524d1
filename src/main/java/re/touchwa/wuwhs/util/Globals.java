/*
 * Process-wide holder for the current event and search state: event id, name and address, start
 * and end dates, session date, coordinates and speaker search text. getInstance creates the single
 * instance on first use and is synchronized, but the getters and setters are not. Every field
 * starts as null or 0 until something sets it.
 */
package re.touchwa.wuwhs.util;

import java.util.Date;

public class Globals
{

    private Date DataInizio;
    private Date DataFine;
    private Date SessionDate;
    /**
     * Coordinates are floats and read as 0.0 until set.
     */
    private float longitude;
    private float latitude;
    private CharSequence speakerSearch;

    // Global variable
    private String EventID;
    private String Name;
    private String Address;


    // Restrict the constructor from being instantiated
    private Globals(){}

    public void setEventID(String eventID) {
        this.EventID = eventID;
    }
    public String getEventID() {
        return this.EventID;
    }

    /**
     * Returns the same EventID field as getEventID.
     */
    public String getData() {
        return this.EventID;
    }


    public String getName() {
        return this.Name;
    }
    public void setName(String name) {
        this.Name = name;
    }


    public String getAddress() {
        return this.Address;
    }
    public void setAddress(String address) {
        this.Address = address;
    }


    public void setDataInizio(Date data_inizio) {
        this.DataInizio = data_inizio;
    }
    public Date getDataInizio() {
        return this.DataInizio;
    }


    public void setDataFine(Date data_fine) {
        this.DataFine = data_fine;
    }
    public Date getDataFine() {
        return this.DataFine;
    }


    public void setSessionDate(Date sessionDate) {
        this.SessionDate = sessionDate;
    }
    public Date getSessionDate() {
        return this.SessionDate;
    }


    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }


    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setSpeakerSearch(CharSequence speakerSearch) { this.speakerSearch = speakerSearch; }

    public CharSequence getSpeakerSearch() { return this.speakerSearch; }



    /**
     * Shared by all callers; a private constructor means this is the only way to obtain an
     * instance.
     */
    private static Globals instance;

    // Return the instance
    public static synchronized Globals getInstance(){
        if(instance==null){
            instance=new Globals();
        }
        return instance;
    }



}
