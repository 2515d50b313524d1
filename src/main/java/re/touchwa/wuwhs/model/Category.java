package re.touchwa.wuwhs.model;

/**
 * A row of the Category table. color is the decimal colour text TWREventRequest stores, selected
 * "S" or "N".
 */
public class Category {

    private String categoryID;
    private String name;
    private String color;
    private String selected;

    public String getCategoryID() { return categoryID; }
    public void setCategoryID(String categoryID) { this.categoryID = categoryID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getSelected() { return selected; }
    public void setSelected(String selected) { this.selected = selected; }
}
