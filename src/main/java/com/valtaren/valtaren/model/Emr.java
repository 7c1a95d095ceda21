/*
 * Holder for one medical record entry: record date and title, stage and type as ints, the doctor
 * name, a photo path, creation time, and the owner's id and name plus an mrid. It does not
 * implement Serializable, so it cannot travel as a Serializable extra. TempData.emrs keeps a
 * shared list of these entries.
 */
package com.valtaren.valtaren.model;

public class Emr {
    /**
     * Dates are kept as the given strings; nothing here parses or compares them.
     */
    String RecordDate;
    /**
     * Stage and RecordType are ints, so missing values read as 0.
     */
    int Stage;
    String RecordTitle;
    int RecordType;
    String DoctorName;
    String PhotoPath;
    String CreatedOn;
    private String UserId;

    private String mrid;
    private String UserName;

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }

    public String getMrid() {
        return mrid;
    }

    public void setMrid(String mrid) {
        this.mrid = mrid;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getStage() {
        return Stage;
    }

    public void setStage(int stage) {
        Stage = stage;
    }

    public String getRecordTitle() {
        return RecordTitle;
    }

    public void setRecordTitle(String recordTitle) {
        RecordTitle = recordTitle;
    }

    public int getRecordType() {
        return RecordType;
    }

    public void setRecordType(int recordType) {
        RecordType = recordType;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getPhotoPath() {
        return PhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        PhotoPath = photoPath;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }
}
