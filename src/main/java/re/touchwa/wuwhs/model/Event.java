/*
 * Holds the single event record as fields read and written through paired accessors, with no
 * checks or conversions. Most values are text. Only latitude and longitude are floats, and they
 * read 0 until set. The start, end and update times stay as text counting seconds, so any code
 * that needs a Date must parse the text and multiply by 1000 itself.
 */
package re.touchwa.wuwhs.model;

/**
 * The event row (Event table). data_inizio, data_fine and updated_at hold seconds since the epoch
 * as text; credits come from the cached event JSON. A blank Event (null id) means none is stored.
 */
public class Event {

    private String eventID;
    private String name;
    private String content;
    private String introduction;
    private String location;
    /**
     * A float keeps about seven significant digits. Near 45 degrees, a coordinate is held only to
     * about five decimals, so 45.464211 is stored slightly off.
     */
    private float latitude;
    private float longitude;
    /**
     * Seconds as text. For example, "3600" is one hour after the epoch, and a Date for it needs
     * 3600000 ms.
     */
    private String data_inizio;
    private String data_fine;
    private String managers;
    private String organisation;
    private String scientific;
    private String credits;
    private String photosmall;
    private String photobig;
    private String photoSquare;
    /**
     * Uses the same seconds-as-text form as data_inizio.
     */
    private String updated_at;
    private String twitter_hash;

    public String getEventID() { return eventID; }
    public void setEventID(String eventID) { this.eventID = eventID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    /**
     * An event that was never given coordinates reads 0.0 here, which is also a real position, so
     * 0 alone cannot tell unset from set.
     */
    public float getLatitude() { return latitude; }
    public void setLatitude(float latitude) { this.latitude = latitude; }
    public float getLongitude() { return longitude; }
    public void setLongitude(float longitude) { this.longitude = longitude; }
    public String getData_inizio() { return data_inizio; }
    public void setData_inizio(String data_inizio) { this.data_inizio = data_inizio; }
    public String getData_fine() { return data_fine; }
    public void setData_fine(String data_fine) { this.data_fine = data_fine; }
    public String getManagers() { return managers; }
    public void setManagers(String managers) { this.managers = managers; }
    public String getOrganisation() { return organisation; }
    public void setOrganisation(String organisation) { this.organisation = organisation; }
    public String getScientific() { return scientific; }
    public void setScientific(String scientific) { this.scientific = scientific; }
    public String getCredits() { return credits; }
    public void setCredits(String credits) { this.credits = credits; }
    public String getPhotosmall() { return photosmall; }
    public void setPhotosmall(String photosmall) { this.photosmall = photosmall; }
    public String getPhotobig() { return photobig; }
    public void setPhotobig(String photobig) { this.photobig = photobig; }
    public void setPhotoSquare(String photoSquare) { this.photoSquare = photoSquare; }
    public String getUpdated_at() { return updated_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
    public String getTwitter_hash() { return twitter_hash; }
    public void setTwitter_hash(String twitter_hash) { this.twitter_hash = twitter_hash; }
}
