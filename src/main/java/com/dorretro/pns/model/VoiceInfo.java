/*
 * LitePal row kept for each recorded voice message so the local file and its duration can be found
 * again by the message's createTime when an upload must be retried.
 */
package com.dorretro.pns.model;

import org.litepal.crud.DataSupport;

/**
 * 语音消息的本地记录（LitePal 表）：createTime 与对应 Message 的 createTime 相同，
 * filePath 为本地 AMR 文件，seconds 为时长（秒）
 */
public class VoiceInfo extends DataSupport {
    /**
     * Same value as the Message's createTime; that match is the only link between the two rows.
     */
    private long createTime;
    private String fileId;
    private String mediaUrl;
    /**
     * The path is also the key the chat screen uses to match upload results to messages.
     */
    private String filePath;
    private float seconds;

    public VoiceInfo(long createTime, String fileId, String mediaUrl, String filePath, float seconds) {
        this.createTime = createTime;
        this.fileId = fileId;
        this.mediaUrl = mediaUrl;
        this.filePath = filePath;
        this.seconds = seconds;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getSeconds() {
        return seconds;
    }
}
