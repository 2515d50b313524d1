/*
 * Holds one session's text fields, each with its own getter and setter. Start and end times are
 * stored as text counting seconds. getTimeStart and getTimeEnd return that text unchanged.
 * getTime_start and getTime_end send it through hours to get clock text.
 */
package re.touchwa.wuwhs.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A session (Course row) with its location's name and photos and its category's name and colour,
 * as CoursesDataSource reads them. Times are seconds; getTime_start/getTime_end give "HH:MM" in UTC.
 */
public class Course {

    private String courseID;
    private String name;
    private String description;
    private String course_date;
    /**
     * Seconds as text, for example "34200", which getTime_start shows as 09:30.
     */
    private String timeStart;
    private String timeEnd;
    private String favorites;
    private String pdf_url;
    private String locationname;
    private String photobig;
    private String photosmall;
    private String categoryname;
    private String color;

    public String getCourseID() { return courseID; }
    public void setCourseID(String courseID) { this.courseID = courseID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCourse_date() { return course_date; }
    public void setCourse_date(String course_date) { this.course_date = course_date; }
    public String getTimeStart() { return timeStart; }
    public void setTimeStart(String timeStart) { this.timeStart = timeStart; }
    public String getTimeEnd() { return timeEnd; }
    public void setTimeEnd(String timeEnd) { this.timeEnd = timeEnd; }
    public String getTime_start() { return hours(timeStart); }
    public String getTime_end() { return hours(timeEnd); }
    public String getFavorites() { return favorites; }
    public void setFavorites(String favorites) { this.favorites = favorites; }
    public String getPdf_url() { return pdf_url; }
    public void setPdf_url(String pdf_url) { this.pdf_url = pdf_url; }
    public String getLocationname() { return locationname; }
    public void setLocationname(String locationname) { this.locationname = locationname; }
    public String getPhotobig() { return photobig; }
    public void setPhotobig(String photobig) { this.photobig = photobig; }
    public String getPhotosmall() { return photosmall; }
    public void setPhotosmall(String photosmall) { this.photosmall = photosmall; }
    public String getCategoryname() { return categoryname; }
    public void setCategoryname(String categoryname) { this.categoryname = categoryname; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    /**
     * Multiplies by 1000 because Date takes milliseconds, then formats in UTC so the device's
     * offset is not added. For example, "52200" becomes 52200000 ms and prints as 14:30. Only the
     * time of day is printed, so "90000" gives 01:00. Null or non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    private static String hours(String seconds) {
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared. Locale.ENGLISH keeps the digits the same whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
