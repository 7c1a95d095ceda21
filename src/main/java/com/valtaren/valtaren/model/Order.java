/*
 * Serializable holder for one order as a flat set of strings, ints and a Double, with a getter and
 * setter per field that store and return values unchanged. Its fields match OrderInfo's, except
 * that it has isStop where OrderInfo has zz_url, and it has no ordering. Nothing validates or
 * links the fields. The ids, dates and week number are all plain strings, so any format or parsing
 * is up to the caller.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class Order implements Serializable {

    private String Title;
    private String VisitDate;
    private String Stage;
    private String OrderNo;
    private String DoctorId;
    private String DoctorName;
    private String Hospital;
    private String KeShi;
    private String KeShiId;
    private String HospitalId;
    private String UserId;
    private String UserName;
    private String SenderName;
    private String OrderDate;
    /**
     * ScheduleType, RemainCount, SenderId and Status are primitive ints, so each starts at 0 and
     * an unset value reads the same as a real 0.
     */
    private int ScheduleType;
    private int RemainCount;
    private String WeekNo;
    private int SenderId;
    /**
     * Holds the codes that User.getOrderState turns into labels, 0 to 10. For example, 3 maps to
     * 已就诊, and any number outside that range maps to an empty string.
     */
    private int Status;
    private String TicketPicture;
    /**
     * A boxed Double, so it stays null until set, and unboxing getHealthMoney's result into a
     * double then throws a NullPointerException.
     */
    private Double HealthMoney;
    /*
    *
    * 订单id
    * */

    private String OrderId;
    private String OrderScheduleId;
    /**
     * 是否有停诊消息
     */
    private String isStop = "";
    /**
     * Primitive int, so it reads 0 until setIsLend is called.
     */
    private int IsLend ;

    /**
     * Returns an empty string rather than null until setIsStop stores another value.
     */
    public String getIsStop() {
        return isStop;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getHospitalId() {
        return HospitalId;
    }

    public void setHospitalId(String hospitalId) {
        HospitalId = hospitalId;
    }

    public String getOrderScheduleId() {
        return OrderScheduleId;
    }

    public void setOrderScheduleId(String orderScheduleId) {
        OrderScheduleId = orderScheduleId;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        VisitDate = visitDate;
    }

    public int getIsLend() {
        return IsLend;
    }

    public void setIsLend(int isLend) {
        IsLend = isLend;
    }

    public int getSenderId() {
        return SenderId;
    }

    public void setSenderId(int senderId) {
        SenderId = senderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getTicketPicture() {
        return TicketPicture;
    }

    public void setTicketPicture(String ticketPicture) {
        TicketPicture = ticketPicture;
    }

    public String getKeShi() {
        return KeShi;
    }

    public void setKeShi(String keShi) {
        KeShi = keShi;
    }

    public String getKeShiId() {
        return KeShiId;
    }

    public void setKeShiId(String keShiId) {
        KeShiId = keShiId;
    }

    public Double getHealthMoney() {
        return HealthMoney;
    }

    public void setHealthMoney(Double healthMoney) {
        HealthMoney = healthMoney;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String hospital) {
        Hospital = hospital;
    }

    /**
     * OrderInfo exposes this same value under two names, getScheduleType and getOrderType.
     */
    public int getScheduleType() {
        return ScheduleType;
    }

    public void setScheduleType(int scheduleType) {
        ScheduleType = scheduleType;
    }

    /**
     * Starts at 0, and only setRemainCount changes it. No method in this class counts it up or
     * down.
     */
    public int getRemainCount() {
        return RemainCount;
    }

    public void setRemainCount(int remainCount) {
        RemainCount = remainCount;
    }

    public String getWeekNo() {
        return WeekNo;
    }

    public void setWeekNo(String weekNo) {
        WeekNo = weekNo;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }
}
