/*
 * Serializable holder for a favorited doctor entry. It holds an ActionType code, the ints dcid,
 * fvid, u_pid, u_did and obj_doctorid, and display name, picture URL, title, position, GoodAt and
 * HopInformation text. It also has counters for favours, attentions, gifts and views, and a
 * hospital list. Getters and setters store values unchanged.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;
import java.util.List;

public class FavDoctor implements Serializable {
    /**
     * Int fields default to 0 when not set, so 0 cannot be told apart from an absent value.
     */
    int ActionType;
    int dcid;
    int fvid;
    int u_pid;
    int u_did;
    int obj_doctorid;
    String  Name;
    String  PictrueUrl;
    String  Title;

    public int getFvid() {
        return fvid;
    }

    public void setFvid(int fvid) {
        this.fvid = fvid;
    }

    public int getU_pid() {
        return u_pid;
    }

    public void setU_pid(int u_pid) {
        this.u_pid = u_pid;
    }

    public int getU_did() {
        return u_did;
    }

    public void setU_did(int u_did) {
        this.u_did = u_did;
    }

    public int getObj_doctorid() {
        return obj_doctorid;
    }

    public void setObj_doctorid(int obj_doctorid) {
        this.obj_doctorid = obj_doctorid;
    }

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        ActionType = actionType;
    }

    public int getDcid() {
        return dcid;
    }

    public void setDcid(int dcid) {
        this.dcid = dcid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPictrueUrl() {
        return PictrueUrl;
    }

    public void setPictrueUrl(String pictrueUrl) {
        PictrueUrl = pictrueUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getGoodAt() {
        return GoodAt;
    }

    public void setGoodAt(String goodAt) {
        GoodAt = goodAt;
    }

    public String getHopInformation() {
        return HopInformation;
    }

    public void setHopInformation(String hopInformation) {
        HopInformation = hopInformation;
    }

    public int getFavours() {
        return Favours;
    }

    public void setFavours(int favours) {
        Favours = favours;
    }

    public int getAttentions() {
        return Attentions;
    }

    public void setAttentions(int attentions) {
        Attentions = attentions;
    }

    public int getGifts() {
        return Gifts;
    }

    public void setGifts(int gifts) {
        Gifts = gifts;
    }

    public int getViewCounts() {
        return ViewCounts;
    }

    public void setViewCounts(int viewCounts) {
        ViewCounts = viewCounts;
    }

    public List<Hospital> getHospitals() {
        return Hospitals;
    }

    /**
     * Stores the given list itself; getHospitals returns that same list, so later edits to it show
     * here.
     */
    public void setHospitals(List<Hospital> hospitals) {
        Hospitals = hospitals;
    }

    /**
     * Declared after the accessors; placement does not affect behaviour.
     */
    String Position;
    String  GoodAt;
    String  HopInformation;
    int Favours;
    int Attentions;
    int Gifts;
    int ViewCounts;
    /**
     * Serializing a FavDoctor also writes this list and each element in it, so the list and its
     * elements must be serializable at that point.
     */
    private List<Hospital> Hospitals;

}
