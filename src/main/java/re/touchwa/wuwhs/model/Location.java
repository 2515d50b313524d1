package re.touchwa.wuwhs.model;

/**
 * A row of the Locations table, as LocationsDataSource reads it (ID and name).
 */
public class Location {

    private String locationID;
    private String name;

    public void setLocationID(String locationID) { this.locationID = locationID; }
    public void setName(String name) { this.name = name; }
}
