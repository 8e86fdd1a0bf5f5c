/*
 * Holds one comment entry as a serializable bean: the company and user images, the order number,
 * the user name, the time, and the comment text. All of these are plain strings with a getter and
 * a setter each. toString quotes every field for logging.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

/**
 * 评论 Model
 */
public class CommentModel extends BaseModel implements Serializable {

    private String companyImg;
    private String orderNo;
    private String userImg;
    private String userName;
    /**
     * The time is kept as a string, so it is displayed as received and is never parsed here.
     */
    private String time;
    private String content;

    @Override
    public String toString() {
        return "CommentModel{" +
                "companyImg='" + companyImg + '\'' + ", orderNo='" + orderNo + '\'' +
                ", userImg='" + userImg + '\'' + ", userName='" + userName + '\'' +
                ", time='" + time + '\'' + ", content='" + content + '\'' +
                '}';
    }

    public String getCompanyImg() {
        return companyImg;
    }

    public void setCompanyImg(String companyImg) {
        this.companyImg = companyImg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
