/*
 * Mutable data holder for a chat channel: numeric id, name, owning user, a public flag, a session
 * id and a section flag. Setters take values as given, with no checks.
 */
package re.touchwa.wuwhs.chat.model;

public class TWRChatChannel {
    int channel_id;
    String name;
    /**
     * Starts false; only setSection changes it.
     */
    boolean section = false;
    TWRChatUser channel_owner;
    /**
     * Starts false; the getter is named isPublic and the setter setPublic, matching the field.
     */
    boolean isPublic = false;
    /**
     * Stays null until setSessionId is called, so callers must handle a channel without a session.
     */
    String sessionId = null;


    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TWRChatUser getChannel_owner() {
        return channel_owner;
    }

    public void setChannel_owner(TWRChatUser channel_owner) {
        this.channel_owner = channel_owner;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
