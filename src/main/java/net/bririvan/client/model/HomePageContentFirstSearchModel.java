package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "firstsearch")
public class HomePageContentFirstSearchModel extends BaseModel implements Serializable {

    /**
     * Filled by the database on insert because autoGen is set. DbUtils.findById and delete rely on
     * it.
     */
    @Column(autoGen = true, isId = true, name = "searchId")
    private int searchId;

    @Column(name = "start")
    private String start;

    @Column(name = "end")
    private String end;

    @Override
    public String toString() {
        return "HomePageContentFirstSearchModel{" +
                "searchId=" + searchId +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
