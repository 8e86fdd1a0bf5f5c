package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 分享链接 Model，只存一条
 */
@Table(name = "share")
public class ShareModel extends BaseModel implements Serializable {

    /**
     * The id is generated by the database on insert and is not exposed except through toString.
     */
    @Column(name = "shareId", autoGen = true, isId = true)
    private int shareId;
    @Column(name = "url")
    private String url;

    @Override
    public String toString() {
        return "ShareModel{" +
                "shareId=" + shareId + ", url='" + url + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
