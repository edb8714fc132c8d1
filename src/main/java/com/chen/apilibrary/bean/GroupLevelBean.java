/*
 * Plain Serializable holder with a getter and setter per field, so a level can travel in an Intent
 * or Bundle extra. Values are stored as given: expireDate stays a string and is not parsed here,
 * and monthlyFee is a double. Unset numeric fields read as 0 and unset strings read as null.
 */
package com.chen.apilibrary.bean;

import java.io.Serializable;

/**
 * A group level (name, value, badge image, monthly fee, remark), and for a group's detail its
 * group id (tid) and expiry date.
 */
public class GroupLevelBean implements Serializable {
    private int id;
    private String levelName;
    private int levelValue;
    private String levelImage;
    private double monthlyFee;
    private String remark;
    /**
     * tid and expireDate belong to a group's detail; on a plain level entry they keep their
     * default null unless set.
     */
    private String tid;
    private String expireDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(int levelValue) {
        this.levelValue = levelValue;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(String levelImage) {
        this.levelImage = levelImage;
    }

    public double getMonthlyFee() {
        return monthlyFee;
    }

    public void setMonthlyFee(double monthlyFee) {
        this.monthlyFee = monthlyFee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
