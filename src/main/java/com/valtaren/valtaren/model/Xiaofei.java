/*
 * Serializable record of two int ids and four strings, type, HealthMoney, Beizhu and CreatedOn,
 * each stored and returned unchanged by its accessors.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class Xiaofei implements Serializable {

    /**
     * ptcid and ptid are primitive ints, so they read 0 until set, while the string fields start
     * as null.
     */
    int ptcid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    String type;

    public int getPtcid() {
        return ptcid;
    }

    public void setPtcid(int ptcid) {
        this.ptcid = ptcid;
    }

    public int getPtid() {
        return ptid;
    }

    public void setPtid(int ptid) {
        this.ptid = ptid;
    }

    public String getHealthMoney() {
        return HealthMoney;
    }

    public void setHealthMoney(String healthMoney) {
        HealthMoney = healthMoney;
    }

    public String getBeizhu() {
        return Beizhu;
    }

    public void setBeizhu(String beizhu) {
        Beizhu = beizhu;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    int ptid;
    /**
     * Text here, as in Referral, while Order, OrderInfo and User hold HealthMoney as a Double.
     */
    String HealthMoney;
    String Beizhu;
    String CreatedOn;




}
