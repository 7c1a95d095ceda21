/*
 * Serializable order record with a natural ordering, so a list of them can be sorted with
 * Collections.sort or List.sort. It has the same order fields as Order, with zz_url in place of
 * isStop. compareTo reads only Status, VisitDate and OrderNo, so all three must be filled before
 * sorting. ScheduleType is reachable under two property names, ScheduleType and OrderType, and
 * both share one field.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;

public class OrderInfo implements Serializable ,Comparable<OrderInfo>{
    String OrderId;
    String UserId;
    String HospitalId;
    private String Hospital;
    String Title;
    private String OrderDate;
    String Stage;
    String OrderNo;
    String DoctorId;
    String DoctorName;
    int SenderId;
    String SenderName;
    String UserName;
    /**
     * An int, so an OrderInfo whose Status was never set holds 0 and compareTo places it after
     * every order with a nonzero status.
     */
    int Status;
    String TicketPicture;
    String KeShi;
    String KeShiId;
    /**
     * Boxed Double: null until set, and unboxing it then throws a NullPointerException.
     */
    Double HealthMoney;
    String VisitDate;
    int IsLend;
    String WeekNo;
    int ScheduleType;
    String OrderScheduleId;
    private int RemainCount;
    /**
     * Same name and type as Referral's zz_url field. Here it is only stored and returned.
     */
    String zz_url;

    public String getZz_url() {
        return zz_url;
    }

    public void setZz_url(String zz_url) {
        this.zz_url = zz_url;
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

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        this.OrderNo = orderNo;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        this.VisitDate = visitDate;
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
        this.SenderName = senderName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public String getTicketPicture() {
        return TicketPicture;
    }

    public void setTicketPicture(String ticketPicture) {
        this.TicketPicture = ticketPicture;
    }

    public String getKeShi() {
        return KeShi;
    }

    public void setKeShi(String keShi) {
        this.KeShi = keShi;
    }

    public String getKeShiId() {
        return KeShiId;
    }

    public void setKeShiId(String keShiId) {
        this.KeShiId = keShiId;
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

    public void setUserName(String username) {
        this.UserName = username;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        this.Stage = stage;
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

    public String getOrderScheduleId() {
        return OrderScheduleId;
    }

    public void setOrderScheduleId(String orderScheduleId) {
        OrderScheduleId = orderScheduleId;
    }

    public int getScheduleType() {
        return ScheduleType;
    }

    public void setScheduleType(int scheduleType) {
        ScheduleType = scheduleType;
    }

    public String getWeekNo() {
        return WeekNo;
    }

    public void setWeekNo(String weekNo) {
        WeekNo = weekNo;
    }

    public String getHospitalId() {
        return HospitalId;
    }

    public void setHospitalId(String hospitalId) {
        HospitalId = hospitalId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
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
     * Alias of getScheduleType that reads the same field, so a value set through setOrderType
     * shows up in getScheduleType and the reverse.
     */
    public int getOrderType() {
        return ScheduleType;
    }

    public void setOrderType(int orderType) {
        this.ScheduleType = orderType;
    }

    public int getRemainCount() {
        return RemainCount;
    }

    /**
     * Only the parameter name differs; the value goes straight into RemainCount.
     */
    public void setRemainCount(int canOrderNumber) {
        this.RemainCount = canOrderNumber;
    }

    /**
     * Sorts by Status ascending with Status 0 last, then by VisitDate as text, then by the first
     * character of OrderNo. VisitDate must be non-null and OrderNo non-empty on both objects, or this throws.
     * Dates compare lexically, so they must share one zero-padded format: "9" sorts after "10".
     */
    @Override
    public int compareTo(OrderInfo another) {
        // An order of Status 0 compares as greater than one of any other Status.
        if (getStatus()==0 && another.getStatus()!=0){
            return  1;
        }
        // Mirror of the test above, so swapping the two orders flips the sign: Status 0 against 5
        // returns 1, and 5 against 0 returns -1.
        if (another.getStatus()==0 && getStatus()!=0){
            return  -1;
        }
        // Reached when both statuses are zero or both are nonzero. For 1 against 3 the difference
        // is -2, so Status 1 sorts first. Two Status 0 orders fall through to the date.
        if (getStatus() != another.getStatus())          //先按照 Status 排序
            return getStatus() - another.getStatus();
        else {
            // With equal statuses the date strings decide. The equals check sends only exact
            // matches on to the order number, so the same day written two different ways counts as
            // two dates.
            if (!getVisitDate().equals(another.getVisitDate()))//再按照 就诊日期 排序
                return getVisitDate().compareTo(another.getVisitDate());
            else {
                // Only the first character counts. "A12" against "B03" gives 'A' - 'B' = -1, while
                // "A12" against "A03" reaches 0 even though the rest differs.
                if (getOrderNo().charAt(0) != another.getOrderNo().charAt(0))//再按照 号码首字母 排序
                    return getOrderNo().charAt(0) - another.getOrderNo().charAt(0);
            }
        }
        // Orders that compare as 0 keep their input order under the stable List.sort, but a
        // TreeSet or TreeMap treats them as duplicates and keeps just one.
        return 0;
    }
}
