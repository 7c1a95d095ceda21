/*
 * Serializable bag of string properties, each stored and returned unchanged by its getter and
 * setter. No method checks, converts or links them. Unlike OrderInfo, Status and HealthMoney are
 * strings here, and the two agreement fields are strings rather than booleans, so callers must
 * parse them. Every field has package access, so code in this package can read or write them
 * without the accessors.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class Referral implements Serializable{
    /**
     * Paired with FromOrderNo. Both are plain strings, and nothing here checks that they differ.
     */
    String ToOrderNo;

    public String getZz_url() {
        return zz_url;
    }

    public void setZz_url(String zz_url) {
        this.zz_url = zz_url;
    }

    /**
     * Same name and type as the zz_url field in OrderInfo.
     */
    String zz_url;

    /**
     * Returns the text as stored. OrderInfo keeps Status as an int, so moving a value across needs
     * Integer.parseInt, which throws on null or non-numeric text.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    String Status;
    public String getFromOrderNo() {
        return FromOrderNo;
    }

    public void setFromOrderNo(String fromOrderNo) {
        FromOrderNo = fromOrderNo;
    }

    public String getToOrderNo() {
        return ToOrderNo;
    }

    public void setToOrderNo(String toOrderNo) {
        ToOrderNo = toOrderNo;
    }

    String FromOrderNo;
    /**
     * IsPatientAgree and IsDoctorAgree are free text; this class enforces no set of allowed
     * values.
     */
    String IsPatientAgree;
    String PtprId;
    String OrderSendId;
    String Reason;
    String FirstId;
    String Refuse;
    String IsDoctorAgree;
    String ToDoctorId;
    String PtId;

    public String getOrderSendId() {
        return OrderSendId;
    }

    public void setOrderSendId(String orderSendId) {
        OrderSendId = orderSendId;
    }

    public String getPtprId() {
        return PtprId;
    }

    public void setPtprId(String ptprId) {
        PtprId = ptprId;
    }

    public String getIsPatientAgree() {
        return IsPatientAgree;
    }

    public void setIsPatientAgree(String isPatientAgree) {
        IsPatientAgree = isPatientAgree;
    }

    public String getIsDoctorAgree() {
        return IsDoctorAgree;
    }

    public void setIsDoctorAgree(String isDoctorAgree) {
        IsDoctorAgree = isDoctorAgree;
    }

    public String getToDoctorId() {
        return ToDoctorId;
    }

    public void setToDoctorId(String toDoctorId) {
        ToDoctorId = toDoctorId;
    }

    /**
     * Kept as the raw string it was set with; nothing here parses it as a date.
     */
    String CreatedOn;
    String sdid;

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getSdid() {
        return sdid;
    }

    public void setSdid(String sdid) {
        this.sdid = sdid;
    }

    public String getFirstId() {
        return FirstId;
    }

    public void setFirstId(String firstId) {
        FirstId = firstId;
    }

    public String getPtId() {
        return PtId;
    }

    public void setPtId(String ptId) {
        PtId = ptId;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    String PatientName;

    public String getFromDoctor() {
        return FromDoctor;
    }

    public void setFromDoctor(String fromDoctor) {
        FromDoctor = fromDoctor;
    }

    public String getToDoctorName() {
        return ToDoctorName;
    }

    public void setToDoctorName(String toDoctorName) {
        ToDoctorName = toDoctorName;
    }

    String FromDoctor;
    String ToDoctorName;

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        VisitDate = visitDate;
    }

    String VisitDate;

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String hospital) {
        Hospital = hospital;
    }

    public String getKeShi() {
        return KeShi;
    }

    public void setKeShi(String keShi) {
        KeShi = keShi;
    }

    /**
     * A string here, unlike the Double in Order, OrderInfo and User. Numeric use needs
     * Double.parseDouble, which throws NullPointerException on null and NumberFormatException on
     * malformed text.
     */
    public String getHealthMoney() {
        return HealthMoney;
    }

    public void setHealthMoney(String healthMoney) {
        HealthMoney = healthMoney;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getRefuse() {
        return Refuse;
    }

    public void setRefuse(String refuse) {
        Refuse = refuse;
    }

    String Hospital;
    String KeShi;
    String HealthMoney;
}
