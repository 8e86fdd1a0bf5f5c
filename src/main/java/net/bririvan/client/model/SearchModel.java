package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索记录 Model
 */
@Table(name = "search")
public class SearchModel extends BaseModel implements Serializable {

    /**
     * xUtils fills this id on insert because autoGen is true. No getter is exposed, so the id
     * appears only in toString.
     */
    @Column(name = "searchId", autoGen = true, isId = true)
    private int searchId;
    @Column(name = "name")
    private String name;

    @Override
    public String toString() {
        return "SearchModel{" +
                "searchId=" + searchId + ", name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
