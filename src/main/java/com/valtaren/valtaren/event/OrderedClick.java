/*
 * Event carrying an order schedule id and a visit date, both kept as the strings passed to the
 * constructor. Setters can replace either one afterwards, and no date parsing happens here.
 */
package com.valtaren.valtaren.event;

public class OrderedClick extends BaseEvent {
    String OrderScheduleId;
    String VisitDate;

    public OrderedClick(String orderScheduleId, String visitDate) {
        OrderScheduleId = orderScheduleId;
        VisitDate = visitDate;
    }

    public String getOrderScheduleId() {
        return OrderScheduleId;
    }

    public void setOrderScheduleId(String orderScheduleId) {
        OrderScheduleId = orderScheduleId;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        VisitDate = visitDate;
    }
}
