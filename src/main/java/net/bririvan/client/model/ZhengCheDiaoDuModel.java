/*
 * Holds one whole-vehicle dispatch listing as a serializable bean: company id, image, name, plate
 * number, remark, address, phone, and a list of route strings. Every field has a getter and a
 * setter, and toString prints the route list inline.
 */
package net.bririvan.client.model;

import java.io.Serializable;
import java.util.List;

import net.bririvan.client.base.BaseModel;

/**
 * 整车调度 Model
 */
public class ZhengCheDiaoDuModel extends BaseModel implements Serializable {

    /**
     * companyId is a String here, unlike the int companyId in the other models, so comparing or
     * joining against them needs a conversion.
     */
    private String companyId;
    private String img;
    private String name;
    private String platenum;
    private String remark;
    private String address;
    private String phone;
    /**
     * Routes are plain strings kept by reference; the list can be null if never set.
     */
    private List<String> pathList;

    @Override
    public String toString() {
        return "ZhengCheDiaoDuModel{" +
                "companyId='" + companyId + '\'' + ", img='" + img + '\'' +
                ", name='" + name + '\'' + ", platenum='" + platenum + '\'' +
                ", remark='" + remark + '\'' + ", address='" + address + '\'' +
                ", phone='" + phone + '\'' + ", pathList=" + pathList +
                '}';
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatenum() {
        return platenum;
    }

    public void setPlatenum(String platenum) {
        this.platenum = platenum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }
}
