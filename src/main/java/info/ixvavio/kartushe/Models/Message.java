package info.ixvavio.kartushe.Models;

import java.io.Serializable;

/**
 * A chat message that arrived by push: the bid's chat room, the sender's name, the text and its time.
 */
public class Message implements Serializable {

    String chatroomid, fullname, message, createdAt;

    public Message(String chatroomid, String fullname, String message, String createdAt) {
        this.chatroomid = chatroomid;
        this.fullname = fullname;
        this.message = message;
        this.createdAt = createdAt;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
