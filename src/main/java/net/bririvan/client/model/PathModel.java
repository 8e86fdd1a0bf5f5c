/*
 * Holds one route as a serializable bean. It records an id, the endpoints, two text fields named
 * gently and weighty, a nested list of CompanyModel, company id, name and image, and num, time and
 * price as strings. Every field has a getter and a setter. toString nests the company list, so
 * printing a route also prints each company in it.
 */
package net.bririvan.client.model;

import java.io.Serializable;
import java.util.List;

import net.bririvan.client.base.BaseModel;

/**
 * 路线 Model
 */
public class PathModel extends BaseModel implements Serializable {

    private int pathId;
    private String from;
    private String to;
    /**
     * gently and weighty are stored as strings and are returned unchanged.
     */
    private String gently;
    private String weighty;
    /**
     * The company list is kept by reference and can be null if never set; readers must check
     * before iterating.
     */
    private List<CompanyModel> companyList;
    private int companyId;
    private String companyName;
    private String companyImg;
    /**
     * num, time and price are all text, so they are displayed as stored and are not parsed or
     * validated here.
     */
    private String num;
    private String time;
    private String price;

    @Override
    public String toString() {
        return "PathModel{" +
                "pathId=" + pathId + ", from='" + from + '\'' + ", to='" + to + '\'' +
                ", gently='" + gently + '\'' + ", weighty='" + weighty + '\'' +
                ", companyList=" + companyList + ", companyId=" + companyId +
                ", companyName='" + companyName + '\'' + ", companyImg='" + companyImg + '\'' +
                ", num='" + num + '\'' + ", time='" + time + '\'' + ", price='" + price + '\'' +
                '}';
    }

    public int getPathId() {
        return pathId;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGently() {
        return gently;
    }

    public void setGently(String gently) {
        this.gently = gently;
    }

    public String getWeighty() {
        return weighty;
    }

    public void setWeighty(String weighty) {
        this.weighty = weighty;
    }

    public List<CompanyModel> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<CompanyModel> companyList) {
        // The list is stored by reference, not copied, so the caller's later changes show through
        // getCompanyList.
        this.companyList = companyList;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyImg() {
        return companyImg;
    }

    public void setCompanyImg(String companyImg) {
        this.companyImg = companyImg;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
