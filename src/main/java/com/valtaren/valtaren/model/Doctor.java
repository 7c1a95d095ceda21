/*
 * Serializable model of a doctor profile filled from JSON by fastjson. It holds identity, hospital
 * and department, introduction, counts and flags for likes, follows and gifts, a health money
 * balance, and nested hospital and order lists. Several fields take a different JSON key through
 * @JSONField, and headPic holds a decoded Bitmap beside its URL. Accessors store and return values
 * as given, with no checks or copies.
 */
package com.valtaren.valtaren.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class Doctor implements Serializable {
    String DoctorId;
    String  KeShiName;
    String  Url;
    /**
     * IsFavour and IsAttention are ints, so an absent flag reads as 0.
     */
    int IsFavour;       // 点赞标识
    String  Introduction;
    int IsAttention;    //关注
    String Proud;
    String Birthday;
    /**
     * fastjson maps the JSON key Work to book. The same pattern below maps PictrueUrl, Position,
     * Title, GoodAt, Attentions, Favours and Gifts onto differently named fields.
     */
    @JSONField(name = "Work")
    String book;
    String Email;
    /**
     * Boxed, so it stays null when absent, and unboxing that null throws NullPointerException.
     */
    Double HealthMoney;
    private String IsShare;

    String HospitalName; // 医生所在医院

    /**
     * The getters return these lists themselves, so changes made through them show in this Doctor.
     */
    List<Hospital> Hospitals;
    List<Order> Orders;
    @JSONField(name = "PictrueUrl")
    String headPicUrl; //头像地址

    /**
     * Starts as the empty string rather than null, so getIsStop returns "" until a value is set.
     */
    String isStop = ""; // 判断是否在线

    private String Name; //医生的名字
    /**
     * Has no JSON rename and is separate from KeShiName; neither setter updates the other.
     */
    private String department;//医生所在科室
    @JSONField(name = "Position")
    private String job; //职务  嵌套在JSONString里
    @JSONField(name = "Title")
    private String jobCaste; //职称   嵌套在JSONString里
    @JSONField(name = "GoodAt")
    private String specialty; //医生的特长
    /**
     * These counts are ints, so missing Attentions, Favours or Gifts keys give 0.
     */
    @JSONField(name = "Attentions")
    private int attentionNum; //关注人数
    @JSONField(name = "Favours")
    private int praiseNumber; //点赞人数
    @JSONField(name = "Gifts")
    private int receivedGiftNum; //收到的礼物数

    /**
     * Bitmap is not Serializable, so this must be null whenever a Doctor is serialized, or writing
     * it throws NotSerializableException.
     */
    private Bitmap headPic;


    public String getIsShare() {
        return IsShare;
    }

    public void setIsShare(String isShare) {
        IsShare = isShare;
    }

    public String getIsStop() {
        return isStop;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Double getHealthMoney() {
        return HealthMoney;
    }

    public void setHealthMoney(Double healthMoney) {
        HealthMoney = healthMoney;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }

    public String getKeShiName() {
        return KeShiName;
    }

    public void setKeShiName(String keShiName) {
        KeShiName = keShiName;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    //构造函数
    public Doctor() {

    }

    public int getIsFavour() {
        return IsFavour;
    }

    public void setIsFavour(int isFavour) {
        IsFavour = isFavour;
    }

    public int getIsAttention() {
        return IsAttention;
    }

    public void setIsAttention(int isAttention) {
        IsAttention = isAttention;
    }


    public List<Order> getOrders() {
        return Orders;
    }

    public void setOrders(List<Order> orders) {
        Orders = orders;
    }

    public List<Hospital> getHospitals() {
        return Hospitals;
    }

    public void setHospitals(List<Hospital> hospitals) {
        Hospitals = hospitals;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    /**
     * Returns the field filled from the JSON key Work.
     */
    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getProud() {
        return Proud;
    }

    public void setProud(String proud) {
        Proud = proud;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public Bitmap getHeadPic() {
        return this.headPic;
    }

    public void setHeadPic(Bitmap headPic) {
        this.headPic = headPic;
    }

    public String getName() {
        return Name;
    }

    /**
     * The parameter is named doctorName, but it sets Name.
     */
    public void setName(String doctorName) {
        this.Name = doctorName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public int getReceivedGiftNum() {
        return receivedGiftNum;
    }

    public void setReceivedGiftNum(int receivedGiftNum) {
        this.receivedGiftNum = receivedGiftNum;
    }
}
