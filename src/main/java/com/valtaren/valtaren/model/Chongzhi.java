/*
 * Serializable holder for one record with a pay order number, Ptid, money and health coin amounts,
 * trade number, creation date and status. Every field except the int Ptid is a string, so no
 * amount parsing or date handling happens here.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class Chongzhi implements Serializable {
    String PayOrderNo;

    public String getPayOrderNo() {
        return PayOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        PayOrderNo = payOrderNo;
    }

    public int getPtid() {
        return Ptid;
    }

    public void setPtid(int ptid) {
        Ptid = ptid;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getHealthCoin() {
        return HealthCoin;
    }

    /**
     * The parameter is named healthMoney, but it sets HealthCoin.
     */
    public void setHealthCoin(String healthMoney) {
        HealthCoin = healthMoney;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String creatData) {
        CreateDate = creatData;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * With no explicit serialVersionUID, Java derives one from the class shape, so changing these
     * fields makes earlier serialized copies unreadable.
     */
    int Ptid;
    String  Money;
    String  HealthCoin;
    String  TradeNo;
    String CreateDate;
    String  Status;


}
