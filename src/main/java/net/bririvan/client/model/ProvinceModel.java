/*
 * Holds a named node with a list of child nodes of the same type, so one class represents both a
 * province and its cities.
 */
package net.bririvan.client.model;

import java.io.Serializable;
import java.util.List;

import net.bririvan.client.base.BaseModel;

/**
 * 省 Model，带下属的市
 */
public class ProvinceModel extends BaseModel implements Serializable {

    private String name;
    /**
     * The children use the same class, so a city is a ProvinceModel whose own cityList can stay
     * null. toString recurses through every level of the tree.
     */
    private List<ProvinceModel> cityList;

    @Override
    public String toString() {
        return "ProvinceModel{" +
                "name='" + name + '\'' + ", cityList=" + cityList +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProvinceModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<ProvinceModel> cityList) {
        this.cityList = cityList;
    }
}
