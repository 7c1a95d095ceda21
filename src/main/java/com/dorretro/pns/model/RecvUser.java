/*
 * One recipient of a chat message, identified only by a prefixed user id string.
 */
package com.dorretro.pns.model;

/**
 * 聊天消息的接收者，userId 如 "doctor-<医生id>"
 */
public class RecvUser {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
