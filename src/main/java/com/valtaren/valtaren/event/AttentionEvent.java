/*
 * Immutable event carrying the doctor now followed and whether the change was a follow or an
 * unfollow. Both values are fixed at construction.
 */
package com.valtaren.valtaren.event;

/**
 * 关注的医生变化事件：doctorId 为当前关注的医生（""或"0"表示未关注），
 * type 0 表示关注，1 表示取消关注（主界面回到首页）
 */
public class AttentionEvent extends BaseEvent {
    String doctorId;
    int type;

    public AttentionEvent(String doctorId, int type) {
        this.doctorId = doctorId;
        this.type = type;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public int getType() {
        return type;
    }
}
