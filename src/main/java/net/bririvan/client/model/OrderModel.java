/*
 * Holds one order as a serializable bean. It records ids, the user and company details, type and
 * status codes, the origin and destination with their details and cities, a time, cargo
 * attributes, an offer, and a nested list of OfferModel quotes. Most fields have a getter and a
 * setter. userId, userPhone, pathId, companyId and status have only setters, so they can be
 * written but are read back only through toString. Because toString appends offerReservation, it
 * also prints each nested OfferModel through that class's own toString.
 */
package net.bririvan.client.model;

import java.io.Serializable;
import java.util.List;

import net.bririvan.client.base.BaseModel;

/**
 * 订单 Model
 */
public class OrderModel extends BaseModel implements Serializable {

    private int orderId;
    private String orderNo;
    /**
     * userId, userPhone and pathId have setters but no getters anywhere in the class.
     */
    private int userId;
    private String userPhone;
    private int pathId;
    /**
     * companyId can be set but not read, while companyName, companyImg and companyPhone each have
     * both accessors.
     */
    private int companyId;
    private String companyName;
    private String companyImg;
    private String companyPhone;
    private int type;
    /**
     * status has only a setter; type, on the line above, has both a getter and a setter.
     */
    private int status;
    private String from;
    private String to;
    private String fromDetails;
    private String toDetails;
    /**
     * These two fields keep underscores in their names, and their accessors repeat them exactly,
     * as in getOrder_depart_city.
     */
    private String order_depart_city;
    private String order_des_city;
    private String time;
    /**
     * showCode and showNum are plain ints, so they read as 0 when never set.
     */
    private int showCode;
    private int showNum;
    /**
     * Cargo weight, type and bulk are all strings, so no unit conversion or numeric check happens
     * in this class.
     */
    private String cargoWeight;
    private String cargoType;
    private String cargoBulk;
    private String offer;
    /**
     * This list may be null when never set; toString then prints "null", and callers of
     * getOfferReservation must check for null before iterating.
     */
    private List<OfferModel> offerReservation;

    @Override
    public String toString() {
        return "OrderModel{" +
                "orderId=" + orderId + ", orderNo='" + orderNo + '\'' + ", userId=" + userId +
                ", userPhone='" + userPhone + '\'' + ", pathId=" + pathId +
                ", companyId=" + companyId + ", companyName='" + companyName + '\'' +
                ", companyImg='" + companyImg + '\'' + ", companyPhone='" + companyPhone + '\'' +
                ", type=" + type + ", status=" + status + ", from='" + from + '\'' +
                ", to='" + to + '\'' + ", fromDetails='" + fromDetails + '\'' +
                ", toDetails='" + toDetails + '\'' +
                ", order_depart_city='" + order_depart_city + '\'' +
                ", order_des_city='" + order_des_city + '\'' + ", time='" + time + '\'' +
                ", showCode=" + showCode + ", showNum=" + showNum +
                ", cargoWeight='" + cargoWeight + '\'' + ", cargoType='" + cargoType + '\'' +
                ", cargoBulk='" + cargoBulk + '\'' + ", offer='" + offer + '\'' +
                ", offerReservation=" + offerReservation +
                '}';
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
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

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getFromDetails() {
        return fromDetails;
    }

    public void setFromDetails(String fromDetails) {
        this.fromDetails = fromDetails;
    }

    public String getToDetails() {
        return toDetails;
    }

    public void setToDetails(String toDetails) {
        this.toDetails = toDetails;
    }

    public String getOrder_depart_city() {
        return order_depart_city;
    }

    public void setOrder_depart_city(String order_depart_city) {
        this.order_depart_city = order_depart_city;
    }

    public String getOrder_des_city() {
        return order_des_city;
    }

    public void setOrder_des_city(String order_des_city) {
        this.order_des_city = order_des_city;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getShowCode() {
        return showCode;
    }

    public void setShowCode(int showCode) {
        this.showCode = showCode;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public String getCargoWeight() {
        return cargoWeight;
    }

    public void setCargoWeight(String cargoWeight) {
        this.cargoWeight = cargoWeight;
    }

    public String getCargoType() {
        return cargoType;
    }

    public void setCargoType(String cargoType) {
        this.cargoType = cargoType;
    }

    public String getCargoBulk() {
        return cargoBulk;
    }

    public void setCargoBulk(String cargoBulk) {
        this.cargoBulk = cargoBulk;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public List<OfferModel> getOfferReservation() {
        return offerReservation;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list are visible through
     * this order.
     */
    public void setOfferReservation(List<OfferModel> offerReservation) {
        this.offerReservation = offerReservation;
    }
}
