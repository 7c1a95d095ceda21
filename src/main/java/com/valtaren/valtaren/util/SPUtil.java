/*
 * Wraps SharedPreferences access in two ways: an instance bound to one named file for typed get
 * and set by key, and static helpers that each open a fixed file by name. The profile helpers
 * share the file named by userobject. saveUserInfo writes a User field by field and getUserCache
 * rebuilds one from the same keys, so a key renamed in one must be renamed in the other. Separate
 * files hold the last version number and the device id. Every write ends with commit, which writes
 * synchronously before returning.
 */
package com.valtaren.valtaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.User;

/**
 * Description:SharedPreferences的操作封装
 */
public class SPUtil {
   public static final String PREFERENCE_NAME = "VALTAREN";
    /**
     * Name of the file shared by modifyFirstOrderTip, saveUserInfo and getUserCache; changing it
     * leaves data saved under the old name unread.
     */
    public static final String userobject = "userobject01";
    private Context context;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Opens spName in private mode and keeps one editor for the object's life, so each setter puts
     * a single value and commits it at once.
     */
    public SPUtil(Context context, String spName){
        this.context = context;
        sp = context.getSharedPreferences(spName,context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * The getters return false, "" and 0 when a key is absent, so a missing key cannot be told
     * apart from a stored default.
     */
    public boolean getSPBoolean(String key){
        return sp.getBoolean(key,false);
    }

    public void setSPBoolean(String key,boolean value){
        editor.putBoolean(key,value);
        editor.commit();
    }

    public String getSPString(String key){
        return sp.getString(key,"");
    }

    public void setSPString(String key,String value){
        editor.putString(key,value);
        editor.commit();
    }

    public int getSPInt(String key){
        return sp.getInt(key,0);
    }

    public void setSPInt(String key,int value){
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * Writes into the profile file so getUserCache reads it back; a null isDisplayOrderTip fails
     * when putBoolean unboxes it.
     */
    public static void modifyFirstOrderTip(Context context,Boolean isDisplayOrderTip){
        SharedPreferences sp = context.getSharedPreferences(SPUtil.userobject, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDisplayOrderTip",isDisplayOrderTip);
        editor.commit();
    }

    /**
     * userType is taken from AppInfo.AppType rather than from userInfo, so the cached type is the
     * running app's type.
     */
    public static void saveUserInfo(Context context, User userInfo){
        SharedPreferences sp = context.getSharedPreferences(SPUtil.userobject, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserId", userInfo.getUserId());
        editor.putString("Name", userInfo.getName());
        editor.putString("headPicUrl", userInfo.getHeadPicUrl());///头像
        editor.putInt("IsReply", userInfo.getIsReply());
        editor.putInt("userType", AppInfo.AppType);
        editor.putString("mobile", userInfo.getMobile()); //登录名
        editor.putString("password", userInfo.getPassword());
        editor.putInt("IsPerfect", userInfo.getIsPerfect());
        editor.putString("IdNum", userInfo.getIdNum());
        editor.putInt("Stage", userInfo.getStage());
        editor.putString("Url", userInfo.getUrl());
        editor.putInt("Sex", userInfo.getSex());
        editor.putString("Jobcast", userInfo.getJobcast());
        editor.putString("Birthday", userInfo.getBirthday());
        editor.putString("Province",userInfo.getProvince());
        editor.putString("ProvinceId",userInfo.getProvinceId());
        editor.putString("City", userInfo.getCity());
        editor.putString("CityId", userInfo.getCityId());
        editor.putString("PingGuUrl", userInfo.getPingGuUrl());
        editor.putString("Email", userInfo.getEmail());
        editor.putString("FavoriteDoctorId", userInfo.getFavoriteDoctorId());

        // A null balance is stored as 0.0, and any value goes in as Double.toString text, so 12.5
        // is kept as "12.5".
        Double HealthMoney = 0D;

        if (userInfo.getHealthMoney() != null) {
            HealthMoney = userInfo.getHealthMoney();
        }

        editor.putString("HealthMoney", HealthMoney.toString());


        //判断是否进入引导界面
        editor.putBoolean("IsGuide", true);

        // All the puts above reach the file in this one commit.
        editor.commit();
    }

    /**
     * Reads back the keys saveUserInfo writes. Missing string keys give "" and missing Sex or
     * userType give 0, while UserId, IsReply, IsPerfect and Stage fall back to whatever a new User
     * already holds.
     */
    public static User getUserCache(Context context){
        SharedPreferences sp = context.getSharedPreferences(SPUtil.userobject, Context.MODE_PRIVATE);
        User u = new User();

        u.setUserId(sp.getString("UserId", u.getUserId()));
        u.setHeadPicUrl(sp.getString("headPicUrl",""));
        u.setName(sp.getString("Name",""));
        u.setMobile(sp.getString("mobile", ""));
        u.setUserType(sp.getInt("userType", 0));
        u.setPassword(sp.getString("password",""));
        u.setIsReply(sp.getInt("IsReply", u.getIsReply()));
        u.setIsPerfect(sp.getInt("IsPerfect", u.getIsPerfect()));
        u.setIdNum(sp.getString("IdNum",""));
        u.setStage(sp.getInt("Stage", u.getStage()));
        u.setUrl(sp.getString("Url",""));
        u.setJobcast(sp.getString("Jobcast",""));
        u.setBirthday(sp.getString("Birthday",""));
        u.setProvince(sp.getString("Province", ""));
        u.setProvinceId(sp.getString("ProvinceId", ""));
        u.setCity(sp.getString("City", ""));
        u.setCityId(sp.getString("CityId",""));
        u.setSex(sp.getInt("Sex", 0));

        // With nothing saved, "0" parses to 0.0; saved text came from Double.toString, so
        // parseDouble reads it back exactly.
        String HealthMoney = sp.getString("HealthMoney", "0");
        u.setHealthMoney(Double.parseDouble(HealthMoney));

        u.setPingGuUrl(sp.getString("PingGuUrl", ""));
        u.setEmail(sp.getString("Email", ""));
        // Stays true until modifyFirstOrderTip stores false.
        u.setIsDisplayOrderTip(sp.getBoolean("isDisplayOrderTip",true));
        u.setFavoriteDoctorId(sp.getString("FavoriteDoctorId", ""));

        return u;
    }


    /**
     * 获得上次的版本号
     * @param context
     * @return
     */
    public static int getLastversion(android.content.Context context){
        // Returns -1 when nothing was saved, which lets a caller tell a first run from any saved
        // number other than -1.
        return context.getSharedPreferences("LastVersion", Context.MODE_PRIVATE).getInt("lastversion", -1);
    }

    /**
     * 保存上次的版本号
     * @param context
     */
    public static void saveLastversion(Context context,int vernumber){
        SharedPreferences sp = context.getSharedPreferences("LastVersion", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lastversion",vernumber);
        editor.commit();
    }
    /*
    *获取手机ID
    */
    public static String getUUID(Context context) {
        // Returns null, not "", when no id has been saved yet.
        return context.getSharedPreferences("UUID", Context.MODE_PRIVATE).getString("UUID", null);
    }


    /*
        *保存手机ID
        */
    public static void setUUID(Context context,String uuid) {

        SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString("UUID", uuid);
        editor.commit();
    }
}
