/*
 * Holds one vehicle's record as a serializable bean: integer ids plus name, series, licence,
 * weights and an image reference kept as strings. Every field except companyId has a getter and a
 * setter. companyId has only a setter, so outside code can write it but reads it back only through
 * toString.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

/**
 * 车辆 Model
 */
public class CarModel extends BaseModel implements Serializable {

    private int carId;
    private int companyId;
    private String name;
    private String series;
    private String licence;
    /**
     * Both weights are stored as text, so any unit or number parsing belongs to the code that
     * reads them.
     */
    private String carWeight;
    private String loadWeight;
    private String carImg;

    @Override
    public String toString() {
        return "CarModel{" +
                "carId=" + carId + ", companyId=" + companyId + ", name='" + name + '\'' +
                ", series='" + series + '\'' + ", licence='" + licence + '\'' +
                ", carWeight='" + carWeight + '\'' + ", loadWeight='" + loadWeight + '\'' +
                ", carImg='" + carImg + '\'' +
                '}';
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    /**
     * No getter exists for companyId; the value set here shows up only in toString.
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getCarWeight() {
        return carWeight;
    }

    public void setCarWeight(String carWeight) {
        this.carWeight = carWeight;
    }

    public String getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(String loadWeight) {
        this.loadWeight = loadWeight;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }
}
