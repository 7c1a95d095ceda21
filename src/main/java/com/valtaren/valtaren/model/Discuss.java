/*
 * Serializable model of one discussion entry: who posted it and to which doctor, its title and
 * content, the poster's picture, and the reply with its date and reply flag. fastjson maps the
 * MotherPictrue key onto userPictrue. DiscussUserComparator reads getUserId to sort the current
 * user's entries first.
 */
package com.valtaren.valtaren.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Discuss implements Serializable {

    String ptsId;
    /**
     * An int, so a missing value reads as 0; DiscussUserComparator turns it into a string to match
     * the cached user's id, for example 42 becomes "42".
     */
    int UserId;
    String DoctorId;
    String DoctorName;
    String Stage;
    String UserName;
    String MotherStage;
    /**
     * Annotated so the JSON key MotherPictrue fills this field and is used again when writing
     * JSON.
     */
    @JSONField(name = "MotherPictrue")
    String  userPictrue;
    String Title;
    String Content;
    String  CreatedOn;
    String Reply;
    String Replydate;
    /**
     * Plain int, 0 until set.
     */
    int IsReply;

    public String getPtsId() {
        return ptsId;
    }

    public void setPtsId(String ptsId) {
        this.ptsId = ptsId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMotherStage() {
        return MotherStage;
    }

    public void setMotherStage(String motherStage) {
        MotherStage = motherStage;
    }

    public String getUserPictrue() {
        return userPictrue;
    }

    /**
     * The parameter name differs, but the value lands in userPictrue, which is MotherPictrue in
     * JSON.
     */
    public void setUserPictrue(String userPic) {
        userPictrue = userPic;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getReply() {
        return Reply;
    }

    public void setReply(String reply) {
        Reply = reply;
    }

    public String getReplydate() {
        return Replydate;
    }

    public void setReplydate(String replydate) {
        Replydate = replydate;
    }

    public int getIsReply() {
        return IsReply;
    }

    public void setIsReply(int isReply) {
        IsReply = isReply;
    }
}
