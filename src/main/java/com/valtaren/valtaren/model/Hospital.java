/*
 * Serializable hospital bean that fastjson can fill or write out. Two fields are bound to JSON
 * keys that differ from their names, and the rest go by their property names. Every accessor only
 * stores or returns its field with no checks, so any property may be null.
 */
package com.valtaren.valtaren.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Hospital implements Serializable{

    /**
     * fastjson fills name from the JSON key HospitalName and writes it back under that same key.
     */
    @JSONField(name = "HospitalName")
    private String name;
    /**
     * Bound to the JSON key KeShiName rather than to doctorDepartment.
     */
    @JSONField(name = "KeShiName")
    private String doctorDepartment;
    private String job;
    private String jobCaste;
    private String specialty;

    public String getKeShiId() {
        return KeShiId;
    }

    public void setKeShiId(String keShiId) {
        KeShiId = keShiId;
    }

    /**
     * KeShiId, HospitalId and picUrl have package access, not private, so classes in this package
     * can set them without the setters.
     */
    String KeShiId;

    public String getHospitalId() {
        return HospitalId;
    }

    public void setHospitalId(String hospitalId) {
        HospitalId = hospitalId;
    }

    String HospitalId;
    String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoctorDepartment() {
        return doctorDepartment;
    }

    public void setDoctorDepartment(String doctorDepartment) {
        this.doctorDepartment = doctorDepartment;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJobCaste() {
        return jobCaste;
    }

    public void setJobCaste(String jobCaste) {
        this.jobCaste = jobCaste;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }
}
