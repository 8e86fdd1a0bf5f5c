/*
 * Holds one row of the fahuomessageinfo table, mapped by xUtils annotations so DbUtils can save,
 * update, find or drop it as a BaseModel subtype. Each private field maps to the column named in
 * its annotation. The getters and setters read and write those fields with no checking or
 * conversion. Apart from the integer key, every column is a String, so any parsing or validation
 * is left to callers. The create and update dates come from BaseModel and are set by DbUtils.save
 * and DbUtils.update, not here.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * DbUtils.deleteAll(Class) drops this whole table rather than deleting its rows, so every saved
 * record of this type goes at once.
 */
@Table(name = "fahuomessageinfo")
public class FaHuoMessageModel extends BaseModel implements Serializable {


    /**
     * Because autoGen is set, the database fills this key on insert. DbUtils.findById, update and
     * delete locate the row by it.
     */
    @Column(autoGen = true, isId = true, name = "fahuoId")
    private int fahuoId;
    @Column(name = "fahuoTime")
    private String fahuoTime;
    @Column(name = "fahuoDi")
    private String fahuoDi;
    @Column(name = "chuhuoDi")
    private String chuhuoDi;
    @Column(name = "mudiDi")
    private String mudiDi;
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
     * These four province and city columns are independent strings; nothing in this class keeps
     * them consistent with fahuoDi or mudiDi.
     */
    @Column(name = "fahuodi_proviceName")
    private String fahuodi_proviceName;
    @Column(name = "fahuodi_cityName")
    private String fahuodi_cityName;
    @Column(name = "mudidi_proviceName")
    private String mudidi_proviceName;
    @Column(name = "mudidi_cityName")
    private String mudidi_cityName;
    /**
     * Like every column here it may be null, and a null is stored and read back as null.
     */
    @Column(name = "special")
    private String special;//特殊备注
    @Column(name = "inform")
    private String inform;//提示信息


    /**
     * Lists every field, quoting the string values in single quotes. A null field prints as null
     * inside the quotes, so it looks the same as the text null.
     */
    @Override
    public String toString() {
        return "FaHuoMessageModel{" +
                "fahuoId=" + fahuoId +
                ", fahuoTime='" + fahuoTime + '\'' +
                ", fahuoDi='" + fahuoDi + '\'' +
                ", chuhuoDi='" + chuhuoDi + '\'' +
                ", mudiDi='" + mudiDi + '\'' +
                ", daohuoDi='" + daohuoDi + '\'' +
                ", leixing='" + leixing + '\'' +
                ", zhongliang='" + zhongliang + '\'' +
                ", tiji='" + tiji + '\'' +
                ", phone='" + phone + '\'' +
                ", beizhu='" + beizhu + '\'' +
                ", fahuodi_proviceName='" + fahuodi_proviceName + '\'' +
                ", fahuodi_cityName='" + fahuodi_cityName + '\'' +
                ", mudidi_proviceName='" + mudidi_proviceName + '\'' +
                ", mudidi_cityName='" + mudidi_cityName + '\'' +
                ", special='" + special + '\'' +
                ", inform='" + inform + '\'' +
                '}';
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getInform() {
        return inform;
    }

    public void setInform(String inform) {
        this.inform = inform;
    }

    public String getFahuodi_proviceName() {
        return fahuodi_proviceName;
    }

    public void setFahuodi_proviceName(String fahuodi_proviceName) {
        this.fahuodi_proviceName = fahuodi_proviceName;
    }

    public String getFahuodi_cityName() {
        return fahuodi_cityName;
    }

    public void setFahuodi_cityName(String fahuodi_cityName) {
        this.fahuodi_cityName = fahuodi_cityName;
    }

    public String getMudidi_proviceName() {
        return mudidi_proviceName;
    }

    public void setMudidi_proviceName(String mudidi_proviceName) {
        this.mudidi_proviceName = mudidi_proviceName;
    }

    public String getMudidi_cityName() {
        return mudidi_cityName;
    }

    public void setMudidi_cityName(String mudidi_cityName) {
        this.mudidi_cityName = mudidi_cityName;
    }

    /**
     * The id should come from a loaded row, because DbUtils.update and delete use it to find which
     * row to change.
     */
    public int getFahuoId() {
        return fahuoId;
    }

    /**
     * Setting a different id on a loaded object makes a later DbUtils.update or delete act on the
     * row with the new id instead.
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

    public String getFahuoDi() {
        return fahuoDi;
    }

    public void setFahuoDi(String fahuoDi) {
        this.fahuoDi = fahuoDi;
    }

    public String getChuhuoDi() {
        return chuhuoDi;
    }

    public void setChuhuoDi(String chuhuoDi) {
        this.chuhuoDi = chuhuoDi;
    }

    public String getMudiDi() {
        return mudiDi;
    }

    public void setMudiDi(String mudiDi) {
        this.mudiDi = mudiDi;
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
