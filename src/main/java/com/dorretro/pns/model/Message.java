/*
 * LitePal entity for one chat message; DataSupport supplies save() and the where/order/find
 * queries the chat screen uses. isRead is the string "0" or "1", so it is compared with equals,
 * while sendStatus is an int.
 */
package com.dorretro.pns.model;

import org.litepal.crud.DataSupport;

/**
 * 聊天消息（服务器拉取/发送，并存入 LitePal 表）。
 * chatId 为 "doctor-<医生id>-patient-<用户id>"，chatType 为 "peer"；
 * userId 为发送者，toUserId 为接收者（为空表示本机发出）；
 * messageType 为 text / voice / image；createTime 为毫秒时间戳；
 * isRead "0" 表示未读；sendStatus 0 发送中，1 成功，2 失败（本地）
 */
public class Message extends DataSupport {
    /**
     * The chat screen loads a conversation by filtering on this value.
     */
    private String chatId;
    private String chatType;
    private String userId;
    /**
     * The chat screen's incremental pull searches on this value for the newest received message.
     */
    private String toUserId;
    private String messageType;
    private String content;
    /**
     * For an image, a local path until uploaded, then whatever URL is saved; for a voice message,
     * empty until the upload returns a URL.
     */
    private String mediaUrl;
    /**
     * Orders the list and also serves as the key linking a voice message to its VoiceInfo row.
     */
    private long createTime;
    private String userImage;
    private String isRead;
    /**
     * Reset to 0 on resend; the chat screen sets 2 when a voice upload fails.
     */
    private int sendStatus;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
}
