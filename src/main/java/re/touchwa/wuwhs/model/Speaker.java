/*
 * Holds one speaker's profile as strings with accessors and no logic. Serializing the object
 * writes every field, and String is Serializable, so the whole object can be saved. Any field
 * added later must also be Serializable, or writing the object throws NotSerializableException.
 */
package re.touchwa.wuwhs.model;

import java.io.Serializable;

/**
 * One row of the Speaker table. Serializable because LinkedInProfileDialog keeps it in its saved
 * state.
 */
public class Speaker implements Serializable {

    /**
     * No serialVersionUID is declared, so Java works one out from the class's shape. Adding or
     * removing fields changes it, and saved state written before the change then fails to restore
     * with InvalidClassException.
     */
    private String speakerID;
    private String bio;
    private String contacts;
    private String linkedin;
    private String twitter;
    private String name;
    private String surname;
    private String title;
    private String photosmall;
    private String photobig;
    private String photosquare;
    private String bannerbig;
    private String banneriphone;

    public void setSpeakerID(String speakerID) { this.speakerID = speakerID; }

    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }

    public String getContacts() { return contacts; }
    public void setContacts(String contacts) { this.contacts = contacts; }

    public String getLinkedin() { return linkedin; }
    public void setLinkedin(String linkedin) { this.linkedin = linkedin; }

    public String getTwitter() { return twitter; }
    public void setTwitter(String twitter) { this.twitter = twitter; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setPhotosmall(String photosmall) { this.photosmall = photosmall; }

    public String getPhotobig() { return photobig; }
    public void setPhotobig(String photobig) { this.photobig = photobig; }

    public String getPhotosquare() { return photosquare; }
    public void setPhotosquare(String photosquare) { this.photosquare = photosquare; }

    public void setBannerbig(String bannerbig) { this.bannerbig = bannerbig; }

    public void setBanneriphone(String banneriphone) { this.banneriphone = banneriphone; }
}
