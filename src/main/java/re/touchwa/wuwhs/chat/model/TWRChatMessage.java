/*
 * Holds one chat message: its text, time, sender and channel, plus a type flag that tells the
 * user's own messages from others'.
 */
package re.touchwa.wuwhs.chat.model;

import java.util.Date;

/**
 * One chat message. messageType is 0 for the current user's own messages and 1 for the others'.
 */
public class TWRChatMessage {
    String body;
    Date date;
    TWRChatUser user;
    TWRChatChannel channel;
    int messageType;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public TWRChatUser getUser() {
        return user;
    }

    public void setUser(TWRChatUser user) {
        this.user = user;
    }

    /**
     * The channel and the message type can be set but have no getters here, so code outside this
     * package can write them but not read them.
     */
    public void setChannel(TWRChatChannel channel) {
        this.channel = channel;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
