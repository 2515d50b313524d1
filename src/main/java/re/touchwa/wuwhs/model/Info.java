package re.touchwa.wuwhs.model;

import java.io.Serializable;

/**
 * One info page of the event (infos table). content holds either text or, for infos sent with a
 * "url", that URL. Serializable because it travels in a Bundle to InfoDetailActivity.
 */
public class Info implements Serializable {

    private int id;
    private String title;
    private int info_type;
    private int order;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInfo_type(int info_type) {
        this.info_type = info_type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
