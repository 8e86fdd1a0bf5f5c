/*
 * Holds one company record in fields: an int id, int counts, strings for names, contact details,
 * image references, status flags, the token and the arrive_ values, plus a list of PathModel. It
 * has no logic beyond getters, setters and toString. Nothing is checked or defaulted, so unset
 * strings stay null, ints stay 0 and pathList stays null until a caller sets it. It extends
 * BaseModel and is Serializable, so serializing it also serializes pathList and each PathModel in
 * it.
 */
package net.bririvan.client.model;

import java.io.Serializable;
import java.util.List;

import net.bririvan.client.base.BaseModel;

/**
 * 公司 Model
 */
public class CompanyModel extends BaseModel implements Serializable {


    /**
     * Prints all 25 fields by name; strings are quoted, and a null string prints as 'null'.
     * pathList is printed through the list's own toString, which calls toString on each PathModel.
     */
    @Override
    public String toString() {
        return "CompanyModel{" +
                "companyId=" + companyId +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", brief='" + brief + '\'' +
                ", pathNum=" + pathNum +
                ", carNum=" + carNum +
                ", commentNum=" + commentNum +
                ", taxRegistrationImg='" + taxRegistrationImg + '\'' +
                ", roadPermitImg='" + roadPermitImg + '\'' +
                ", companyImg='" + companyImg + '\'' +
                ", logistics_status='" + logistics_status + '\'' +
                ", token='" + token + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", arrive_one='" + arrive_one + '\'' +
                ", arrive_two='" + arrive_two + '\'' +
                ", arrive_three='" + arrive_three + '\'' +
                ", arrive_four='" + arrive_four + '\'' +
                ", arrive_five='" + arrive_five + '\'' +
                ", arrive_six='" + arrive_six + '\'' +
                ", pathList=" + pathList +
                ", corpImg='" + corpImg + '\'' +
                ", businessLicenseImg='" + businessLicenseImg + '\'' +
                ", corpName='" + corpName + '\'' +
                '}';
    }

    /**
     * Stays 0 until set; nothing in this class tells an unset id apart from a real 0.
     */
    private int companyId;
    private String name;
    private String img;
    private String address;
    private String phone;
    private String brief;
    /**
     * These three counts are plain ints that callers set; this class does not compute them from
     * pathList or anything else.
     */
    private int pathNum;
    private int carNum;
    private int commentNum;
    private String taxRegistrationImg;
    private String roadPermitImg;
    private String companyImg;
    /**
     * logistics_status and is_recommend are kept as strings, so callers must compare them as text,
     * not as numbers or booleans.
     */
    private String logistics_status;
    /**
     * Stored and printed like any other field; this class does not use it.
     */
    private String token;
    private String is_recommend;
    /**
     * The six arrive_ fields are separate strings, each with its own getter and setter. Their
     * declaration order differs from the order used in toString.
     */
    private String arrive_one;
    private String arrive_three;
    private String arrive_two;
    private String arrive_four;
    private String arrive_five;
    private String arrive_six;
    /**
     * Under Java serialization this list and each PathModel in it are written with the company, so
     * PathModel must be serializable for that to work.
     */
    private List<PathModel> pathList;
    private String corpImg;
    private String businessLicenseImg;
    private String corpName;

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCorpImg() {
        return corpImg;
    }

    public void setCorpImg(String corpImg) {
        this.corpImg = corpImg;
    }

    public String getBusinessLicenseImg() {
        return businessLicenseImg;
    }

    public void setBusinessLicenseImg(String businessLicenseImg) {
        this.businessLicenseImg = businessLicenseImg;
    }

    public String getTaxRegistrationImg() {
        return taxRegistrationImg;
    }

    public void setTaxRegistrationImg(String taxRegistrationImg) {
        this.taxRegistrationImg = taxRegistrationImg;
    }

    public String getRoadPermitImg() {
        return roadPermitImg;
    }

    public void setRoadPermitImg(String roadPermitImg) {
        this.roadPermitImg = roadPermitImg;
    }

    public String getCompanyImg() {
        return companyImg;
    }

    public void setCompanyImg(String companyImg) {
        this.companyImg = companyImg;
    }

    public String getLogistics_status() {
        return logistics_status;
    }

    public void setLogistics_status(String logistics_status) {
        this.logistics_status = logistics_status;
    }

    /**
     * Returns the stored string as it was set, or null if it was never set.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getArrive_one() {
        return arrive_one;
    }

    public void setArrive_one(String arrive_one) {
        this.arrive_one = arrive_one;
    }

    public String getArrive_three() {
        return arrive_three;
    }

    public String getArrive_two() {
        return arrive_two;
    }

    public void setArrive_two(String arrive_two) {
        this.arrive_two = arrive_two;
    }

    public String getArrive_four() {
        return arrive_four;
    }

    public void setArrive_four(String arrive_four) {
        this.arrive_four = arrive_four;
    }

    public String getArrive_five() {
        return arrive_five;
    }

    public void setArrive_five(String arrive_five) {
        this.arrive_five = arrive_five;
    }

    public String getArrive_six() {
        return arrive_six;
    }

    public void setArrive_six(String arrive_six) {
        this.arrive_six = arrive_six;
    }

    /**
     * This setter sits apart from getArrive_three but sets the same field.
     */
    public void setArrive_three(String arrive_three) {
        this.arrive_three = arrive_three;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getPathNum() {
        return pathNum;
    }

    public void setPathNum(int pathNum) {
        this.pathNum = pathNum;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that change it change this model.
     */
    public List<PathModel> getPathList() {
        return pathList;
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to that list show up here.
     */
    public void setPathList(List<PathModel> pathList) {
        this.pathList = pathList;
    }

}
