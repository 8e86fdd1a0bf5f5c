/*
 * Maps the logged-in user's profile to the xUtils "userinfo" table: a generated row id, the server
 * user id, image, name, sex, age, phone and token, each in a column of the same name. userId has
 * only a setter, while the other data fields have a getter and a setter each.
 */
package net.bririvan.client.model;

import java.io.Serializable;

import net.bririvan.client.base.BaseModel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户 Model，只存一条
 */
@Table(name = "userinfo")
public class UserInfoModel extends BaseModel implements Serializable {

    /**
     * autoGen makes the database assign this id on insert; the class offers no accessor for it.
     */
    @Column(name = "userInfoId", autoGen = true, isId = true)
    private int userInfoId;
    /**
     * userId can be written but not read back except through toString.
     */
    @Column(name = "userId")
    private int userId;
    @Column(name = "img")
    private String img;
    @Column(name = "name")
    private String name;
    /**
     * sex and age are ints, so an unset value is stored as 0.
     */
    @Column(name = "sex")
    private int sex;
    @Column(name = "age")
    private int age;
    @Column(name = "phone")
    private String phone;
    /**
     * The token is kept in plain form in this column, and toString prints it along with every
     * other field.
     */
    @Column(name = "token")
    private String token;

    @Override
    public String toString() {
        return "UserInfoModel{" +
                "userInfoId=" + userInfoId + ", userId=" + userId + ", img='" + img + '\'' +
                ", name='" + name + '\'' + ", sex=" + sex + ", age=" + age +
                ", phone='" + phone + '\'' + ", token='" + token + '\'' +
                '}';
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
