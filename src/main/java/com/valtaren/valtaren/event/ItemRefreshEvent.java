/*
 * Immutable event whose only payload is the doctor id given to the constructor.
 */
package com.valtaren.valtaren.event;

/**
 * 关注的医生变化后刷新商城商品列表，doctorId 为新关注的医生
 */
public class ItemRefreshEvent extends BaseEvent {
    String doctorId;

    public ItemRefreshEvent(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
