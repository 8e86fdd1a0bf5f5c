/*
 * Holds one company's quote for an order as a serializable bean: the order and company ids, the
 * company name, and the offer amount as text. OrderModel carries a list of these.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

/**
 * 报价 Model
 */
public class OfferModel extends BaseModel implements Serializable {

    private int orderId;
    private int companyId;
    private String companyName;
    /**
     * The offer is kept as a string, so it is shown as received and is not treated as a number
     * here.
     */
    private String offer;

    @Override
    public String toString() {
        return "OfferModel{" +
                "orderId=" + orderId + ", companyId=" + companyId +
                ", companyName='" + companyName + '\'' + ", offer='" + offer + '\'' +
                '}';
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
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

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}
