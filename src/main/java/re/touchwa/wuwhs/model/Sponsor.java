package re.touchwa.wuwhs.model;

/**
 * One sponsor of the event (Sponsors table). level groups the sponsors, label names the level,
 * photosmall is the logo.
 */
public class Sponsor {

    private String name;
    private int level;
    private String label;
    private String website;
    private String photosmall;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhotosmall() {
        return photosmall;
    }

    public void setPhotosmall(String photosmall) {
        this.photosmall = photosmall;
    }
}
