package re.touchwa.wuwhs.pojo;

/**
 * One row of the event home list: its title and icon, the screen it opens (segue) and an optional
 * payload for that screen (an Info for the info rows).
 */
public class EventUpListObject {

    private String sectionTitle;
    private int imageResource;
    private Class segue;
    private Object item;

    public EventUpListObject(String sectionTitle, int imageResource, Class segue, Object item) {
        this.sectionTitle = sectionTitle;
        this.imageResource = imageResource;
        this.segue = segue;
        this.item = item;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public int getImageResource() {
        return imageResource;
    }

    public Class getSegue() {
        return segue;
    }

    public Object getItem() {
        return item;
    }
}
