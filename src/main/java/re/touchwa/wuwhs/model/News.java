/*
 * Carries one news item between the database and the screens as plain strings with paired
 * accessors and no logic. The publication time stays as text counting seconds. To turn it into a
 * Date, parse it with Long.parseLong and multiply by 1000: "3600" becomes 3600000 ms.
 */
package re.touchwa.wuwhs.model;

/**
 * One row of the PressRelease table. data_pubblicazione holds seconds since the epoch as text.
 */
public class News {

    private String newsID;
    private String title;
    private String content;
    /**
     * Written by TWRNewsRequest from the reply's data_pubblicazione number through String.valueOf,
     * so it holds digits only.
     */
    private String data_pubblicazione;
    private String featured;
    private String photosmall;
    private String photobig;
    private String photosquare;

    public String getNewsID() { return newsID; }
    public void setNewsID(String newsID) { this.newsID = newsID; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getData_pubblicazione() { return data_pubblicazione; }
    public void setData_pubblicazione(String data_pubblicazione) { this.data_pubblicazione = data_pubblicazione; }

    public void setFeatured(String featured) { this.featured = featured; }

    public String getPhotosmall() { return photosmall; }
    public void setPhotosmall(String photosmall) { this.photosmall = photosmall; }

    public String getPhotobig() { return photobig; }
    public void setPhotobig(String photobig) { this.photobig = photobig; }

    public void setPhotosquare(String photosquare) { this.photosquare = photosquare; }
}
