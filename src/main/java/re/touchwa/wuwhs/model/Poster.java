/*
 * Holds one poster's text fields, each set and read through a plain getter and setter with no
 * conversion or checks, so any field stays null until it is set. number is text, so comparing
 * numbers as strings puts "10" before "9".
 */
package re.touchwa.wuwhs.model;

/**
 * A row of the Posters table.
 */
public class Poster {

    private String posterID;
    private String number;
    private String title;
    private String speakers;
    private String authors;
    private String city;
    private String document;

    public String getPosterID() { return posterID; }
    public void setPosterID(String posterID) { this.posterID = posterID; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSpeakers() { return speakers; }
    public void setSpeakers(String speakers) { this.speakers = speakers; }
    public String getAuthors() { return authors; }
    public void setAuthors(String authors) { this.authors = authors; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDocument() { return document; }
    public void setDocument(String document) { this.document = document; }
}
