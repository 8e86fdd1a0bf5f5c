/*
 * Serializable base for models that adds creation and update timestamps, mapped by xUtils DB to
 * the create_date and update_date columns; nothing here fills them in.
 */
package net.bririvan.client.base;

import org.xutils.db.annotation.Column;

import java.io.Serializable;
import java.util.Date;

/**
 * Description :  所有model的父类，保存创建和修改时间
 */
public abstract class BaseModel implements Serializable {

    @Column(name = "create_date")
    private Date createDate;
    @Column(name = "update_date")
    private Date updateDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
