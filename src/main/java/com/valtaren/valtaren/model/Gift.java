/*
 * Serializable holder for one gift: id, name, picture address, description and price. All are
 * strings, stored and returned unchanged by the accessors.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class Gift implements Serializable {

    private String GiftId;
    private String Name;
    /**
     * The field and its accessors keep the spelling PictrueUlr, so a name-based mapper needs that
     * exact key.
     */
    private String PictrueUlr;
    private String Content;
    /**
     * The price is a string, so any arithmetic needs parsing by the caller.
     */
    private String Money;


    public String getGiftId() {
        return GiftId;
    }

    public void setGiftId(String giftId) {
        GiftId = giftId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPictrueUlr() {
        return PictrueUlr;
    }

    public void setPictrueUlr(String pictrueUlr) {
        this.PictrueUlr = pictrueUlr;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        this.Money = money;
    }
}
