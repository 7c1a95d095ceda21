/*
 * Holds a user's data, filled by fastjson or copied from a Doctor, and turns numeric codes into
 * Chinese labels. Instance getters return fields as stored, except getStageString and getSexstr,
 * which format Stage and Sex. The static getStageStr, getReportTypeStr and getOrderState map codes
 * to labels and return an empty string for any code they do not list.
 */
package com.valtaren.valtaren.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

public class User {
	/**
	 * Defaults to the text "0" rather than null; the Doctor constructor overwrites it with the
	 * doctor's id.
	 */
	String UserId = "0";
	private String password;
	String mobile;
	/**
	 * fastjson maps the JSON key UserName onto name, and Pictrue onto headPicUrl.
	 */
	@JSONField(name = "UserName")
	String name;
	Bitmap headPic;
	@JSONField(name = "Pictrue")
	String headPicUrl;
	String Birthday;
	int Sex;
	String Jobcast;
	String Url;
	String PingGuUrl;
	int Stage=0;

	/**
	 * Boxed Boolean that starts as true, so the getter returns true until a setter changes it.
	 */
	Boolean isDisplayOrderTip=true;


	String FavoriteDoctorId="";

	public String getFavoriteDoctorId() {
		return FavoriteDoctorId;
	}

	public void setFavoriteDoctorId(String favoriteDoctorId) {
		FavoriteDoctorId = favoriteDoctorId;
	}

	public Boolean getIsDisplayOrderTip() {
		return isDisplayOrderTip;
	}

	public void setIsDisplayOrderTip(Boolean isDisplayOrderTip) {
		this.isDisplayOrderTip = isDisplayOrderTip;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	String Email;

	/**
	 * Copies id, name, birthday, job caste, head picture URL, health money and email through the
	 * Doctor's getters and sets userType to UserType.doctor, code 2. Every other field keeps its
	 * default.
	 */
	public User(Doctor doctor){
		this.UserId=doctor.getDoctorId();
		this.name=doctor.getName();
		this.Birthday=doctor.getBirthday();
		userType=UserType.doctor.value();
		this.Jobcast=doctor.getJobCaste();
		this.headPicUrl=doctor.getHeadPicUrl();
		this.HealthMoney=doctor.getHealthMoney();
		this.Email=doctor.getEmail();

	}

	public User() {

	}

	public String getPingGuUrl() {
		return PingGuUrl;
	}


	public void setPingGuUrl(String pingGuUrl) {
		PingGuUrl = pingGuUrl;
	}

	public String getProvinceId() {
		return ProvinceId;
	}

	public void setProvinceId(String provinceId) {
		ProvinceId = provinceId;
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	String ProvinceId;
	String CityId;

	public String getJobcast() {
		return Jobcast;
	}

	public void setJobcast(String jobcast) {
		this.Jobcast = jobcast;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	/**
	 * Stage: 1、备孕期，2、怀孕期，3、保胎期，4、分娩中，5、产后
	 */
	public int getStage() {
		return Stage;
	}

	/**
	 * Formats Stage through getStageStr, so stage 0 or an unknown stage yields an empty string.
	 */
	public String getStageString() {
		return getStageStr(Stage);
	}

	public void setStage(int Stage) {
		this.Stage = Stage;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String Birthday) {
		this.Birthday = Birthday;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		this.Sex = sex;
	}
	/**
	 * Only 0 gives 男, and any other value gives 女. Because Sex is an int that starts at 0, an
	 * unset Sex reads as 男.
	 */
	public String getSexstr(){
		return Sex==SexType.male?"男":"女";
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		this.Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public String getDistrict() {
		return District;
	}

	public void setDistrict(String district) {
		this.District = district;
	}

	String Province;
	String City;
	String District;

	public Double getHealthMoney() {
		return HealthMoney;
	}

	public void setHealthMoney(Double healthMoney) {
		HealthMoney = healthMoney;
	}

	Double HealthMoney;

	public String getIdNum() {
		return IdNum;
	}

	public void setIdNum(String idNum) {
		IdNum = idNum;
	}

	String IdNum;

	int IsPerfect = 0;
	/**
	 * IsPerfect starts at 0 and IsReply at 2; in this class only their setters change them.
	 */
	int IsReply = 2;

	public int getIsPerfect() {
		return IsPerfect;
	}

	public void setIsPerfect(int isPerfect) {
		IsPerfect = isPerfect;
	}

	public int getIsReply() {
		return IsReply;
	}

	public void setIsReply(int isReply) {
		IsReply = isReply;
	}

	/**
	 * Starts at 0, which matches neither UserType code (patient 1, doctor 2), until setUserType or
	 * the Doctor constructor sets it.
	 */
	int userType = 0;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public Bitmap getHeadPic() {
		return headPic;
	}

	public void setHeadPic(Bitmap headPic) {
		this.headPic = headPic;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Case 0 and the default both leave the result empty, so only 1 to 5 produce a label; for
	 * example, 2 gives 怀孕期.
	 */
	public static String getStageStr(int num) {
		String result = "";
		switch (num) {
		case 0:
			break;
		case 1:
			result = "备孕期";
			break;
		case 2:
			result = "怀孕期";
			break;
		case 3:
			result = "保胎期";
			break;
		case 4:
			result = "分娩中";
			break;
		case 5:
			result = "产后";
			break;
		default:
			break;
		}
		return result;
	}

	/*
	 * 1,病历，2，B超，3，处方单，4，体温，5，化验，
	 */
	public static String getReportTypeStr(int num) {
		// Codes outside 1 to 5, 0 included, return the empty string; 2 yields B超单.
		String result = "";
		switch (num) {
		case 1:
			result = "病历";
			break;
		case 2:
			result = "B超单";
			break;
		case 3:
			result = "处方单";
			break;
		case 4:
			result = "体温";
			break;
		case 5:
			result = "化验";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Status订单状态 0、爽约 1、待就诊 2凭证待审 3、已就诊 4取消中 5、已取消 6转诊中 7.转诊患者拒绝 8转诊医生拒绝 9.转诊已拒绝 10.已过期
	 *
	 */
	public static String getOrderState(int num) {
		// Any code outside 0 to 10, such as 11, returns the empty string; for 6 the result is 转诊中.
		String result = "";
		switch (num) {
		case 0:
			result = "爽约";
			break;
		case 1:
			result = "待就诊";
			break;
		case 2:
			result = "凭证待审";
			break;
		case 3:
			result = "已就诊";
			break;
		case 4:
			result = "取消中";
			break;
		case 5:
			result = "已取消";
			break;
		case 6:
			result = "转诊中";
			break;
		case 7:
			result = "患者拒绝";
			break;
		case 8:
			result = "医生拒绝";
			break;
		case 9:
			result = "已拒绝";
			break;
		case 10:
			result = "已过期";
			break;
		default:
			break;
		}
		return result;
	}
}
