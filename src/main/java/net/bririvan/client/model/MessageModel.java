/*
 * Holds one message list entry as a serializable bean with an id, a time string, a title and a
 * read status, each with a getter and a setter.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

/**
 * 消息 Model
 */
public class MessageModel extends BaseModel implements Serializable {

    private int messageId;
    private String time;
    private String title;
    /**
     * readStatus is a boxed Integer, so it can be null when no status was set; unboxing it into an
     * int would then throw.
     */
    private Integer readStatus;

    @Override
    public String toString() {
        return "MessageModel{" +
                "messageId=" + messageId + ", time='" + time + '\'' + ", title='" + title + '\'' +
                ", readStatus=" + readStatus +
                '}';
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }
}
