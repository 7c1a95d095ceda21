/*
 * Extends Gift with three string properties, dgid, PatientName and CreatedOnStr, each stored and
 * returned unchanged by its accessor pair; nothing here parses or checks them.
 */
package com.valtaren.valtaren.model;

public class Gift2 extends Gift {

    String dgid;

    String PatientName;

    String CreatedOnStr;


    public String getCreatedOnStr() {
        return CreatedOnStr;
    }

    public void setCreatedOnStr(String createdOnStr) {
        CreatedOnStr = createdOnStr;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getDgid() {
        return dgid;
    }

    public void setDgid(String dgid) {
        this.dgid = dgid;
    }
}
