/*
 * Carries the text of one broadcast message as a serializable bean with a getter, a setter and a
 * toString that prints the content.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

/**
 * 广播消息 Model
 */
public class BroadcastMessageModel extends BaseModel implements Serializable {

    private String content;

    @Override
    public String toString() {
        return "BroadcastMessageModel{" +
                "content='" + content + '\'' +
                '}';
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
