/*
 * Stores one row of the local xUtils database table fahuomessageinfo. Each annotated field maps to
 * a column of the same name. fahuoId is the primary key, and the database generates its value. All
 * other fields are strings that are stored as set, with no parsing or checking. Apart from
 * toString, the class has only getters and setters.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 定向发货Model
 */
@Table(name = "fahuomessageinfo")
public class DingXiangFaHuoModel extends BaseModel implements Serializable {


    /**
     * Prints the id and eight string fields; strings are quoted, and a null field prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "DingXiangFaHuoModel{" +
                "fahuoId=" + fahuoId +
                ", fahuoTime='" + fahuoTime + '\'' +
                ", chuhuoDi='" + chuhuoDi + '\'' +
                ", daohuoDi='" + daohuoDi + '\'' +
                ", leixing='" + leixing + '\'' +
                ", zhongliang='" + zhongliang + '\'' +
                ", tiji='" + tiji + '\'' +
                ", phone='" + phone + '\'' +
                ", beizhu='" + beizhu + '\'' +
                '}';
    }

    /**
     * autoGen makes the database choose the key when a row is inserted; before that the field
     * holds Java's default 0.
     */
    @Column(name = "fahuoId",autoGen = true,isId = true)
    private int fahuoId;
    /**
     * Each column below is a String, so any number or date in these fields is kept exactly as the
     * text a caller set.
     */
    @Column(name = "fahuoTime")
    private String fahuoTime;
    @Column(name = "chuhuoDi")
    private String chuhuoDi;
    @Column(name = "daohuoDi")
    private String daohuoDi;
    @Column(name = "leixing")
    private String leixing;
    @Column(name = "zhongliang")
    private String zhongliang;
    @Column(name = "tiji")
    private String tiji;
    @Column(name = "phone")
    private String phone;
    @Column(name = "beizhu")
    private String beizhu;
    /**
     * These two columns are mapped like the others but have no getter or setter in this class.
     */
    @Column(name = "fahuoDi")
    private String fahuoDi;
    @Column(name = "mudiDi")
    private String mudiDi;

    public int getFahuoId() {
        return fahuoId;
    }

    /**
     * Usually left alone for new rows, since the database assigns the key itself.
     */
    public void setFahuoId(int fahuoId) {
        this.fahuoId = fahuoId;
    }

    public String getFahuoTime() {
        return fahuoTime;
    }

    public void setFahuoTime(String fahuoTime) {
        this.fahuoTime = fahuoTime;
    }

    public String getChuhuoDi() {
        return chuhuoDi;
    }

    public void setChuhuoDi(String chuhuoDi) {
        this.chuhuoDi = chuhuoDi;
    }

    public String getDaohuoDi() {
        return daohuoDi;
    }

    public void setDaohuoDi(String daohuoDi) {
        this.daohuoDi = daohuoDi;
    }

    public String getLeixing() {
        return leixing;
    }

    public void setLeixing(String leixing) {
        this.leixing = leixing;
    }

    public String getZhongliang() {
        return zhongliang;
    }

    public void setZhongliang(String zhongliang) {
        this.zhongliang = zhongliang;
    }

    public String getTiji() {
        return tiji;
    }

    public void setTiji(String tiji) {
        this.tiji = tiji;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }
}
