/*
 * Holds one exhibitor's text fields with paired accessors. getValueByField turns a field label
 * into the matching value, so one search can look across name, stand, sector or country by label.
 * The labels are read from the app's string resources, so they are in the device language and the
 * same call works in any language the resources cover.
 */
package re.touchwa.wuwhs.model;

import android.content.Context;

import re.touchwa.wuwhs.R;

/**
 * One row of the Exhibitor table.
 */
public class Exhibitor {

    private String exhibitorID;
    private String email;
    private String name;
    private String phone;
    private String description;
    private String photosmall;
    private String photobig;
    private String photosquare;
    private String mapsmall;
    private String mapbig;
    private String mapsquare;
    private String stand;
    private String page_url;
    private String sector;
    private String country;

    /**
     * field is one of the search field labels (EXHIBITOR_name, _stand, _sector, _country); any
     * other name gives "".
     */
    public String getValueByField(String field, Context context) {
        // Starts as "", so a label that matches none of the four gives "" rather than null. A
        // matched field that was never set still gives null.
        String value = "";
        // Each call compares field with the text from context's resources, so field must be that
        // text itself, not a resource id. A null field throws NullPointerException on equals. If
        // two labels had the same text, the earlier branch would win.
        if (field.equals(context.getString(R.string.EXHIBITOR_name))) {
            value = name;
        } else if (field.equals(context.getString(R.string.EXHIBITOR_stand))) {
            value = stand;
        } else if (field.equals(context.getString(R.string.EXHIBITOR_sector))) {
            value = sector;
        } else if (field.equals(context.getString(R.string.EXHIBITOR_country))) {
            value = country;
        }
        return value;
    }

    public String getExhibitorID() { return exhibitorID; }
    public void setExhibitorID(String exhibitorID) { this.exhibitorID = exhibitorID; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setPhotosmall(String photosmall) { this.photosmall = photosmall; }

    public void setPhotobig(String photobig) { this.photobig = photobig; }

    public String getPhotosquare() { return photosquare; }
    public void setPhotosquare(String photosquare) { this.photosquare = photosquare; }

    public void setMapsmall(String mapsmall) { this.mapsmall = mapsmall; }

    public String getMapbig() { return mapbig; }
    public void setMapbig(String mapbig) { this.mapbig = mapbig; }

    public void setMapsquare(String mapsquare) { this.mapsquare = mapsquare; }

    public String getStand() { return stand; }
    public void setStand(String stand) { this.stand = stand; }

    public String getPage_url() { return page_url; }
    public void setPage_url(String page_url) { this.page_url = page_url; }

    public String getSector() { return sector; }
    public void setSector(String sector) { this.sector = sector; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
