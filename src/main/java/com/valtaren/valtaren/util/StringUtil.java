/*
 * Gathers string and device helpers reached through one lazily created shared instance; only
 * getRandomString is static. Blank checks count null, "null", "undefined" and placeholder prompts
 * as empty. Other helpers build Spanned text with Html.fromHtml, wrap objects as UTF-8 JSON
 * request bodies, read app and device data, hash with MD5, and handle [em]...[/em] emoji markers
 * by stripping them, padding them with a space, or counting each as one character. Most methods
 * catch their own exceptions and return a fallback such as "", 0 or null.
 */
package com.valtaren.valtaren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valtaren.valtaren.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class StringUtil {

    private static StringUtil stringUtil;

    /**
     * Prompt text that notEmpty and empty both treat as blank.
     */
    final String PLEASE_SELECT     = "请选择...";

    /**
     * Created on the first call and reused afterwards; the instance holds no state but
     * PLEASE_SELECT.
     */
    public static StringUtil getInstance(){
        if (stringUtil == null) {
            stringUtil = new StringUtil();
        }

        return stringUtil;
    }

    public String doEmpty(String str) {
        return doEmpty(str, "");
    }

    /**
     * Any exception is logged and the initial "" is returned.
     */
    public String getIMEI(Context mContext){
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            LogUtil.getInstance().e("error", e.toString());
        }
        return imei;
    }

    /**
     * 带空字符的数据处理
     *
     * @param str
     * @param defaultValue 如果 str 为空，默认值为
     * @return
     */
    public String doEmpty(String str,String defaultValue){
        String str_temp	= "";

        // null, "null" in any case, blank text and the "－请选择－" prompt all yield defaultValue
        // trimmed. Otherwise one leading "null" is cut off, so "null x " becomes " x " and then
        // "x".
        if((str == null) || (str.equalsIgnoreCase("null")) || (str.trim().equals("")) || (str.trim().equals("－请选择－")) ) {
            str_temp = defaultValue;
        } else {
            str_temp = str;
            if(str_temp.startsWith("null")) {
                str_temp = str_temp.substring(4,str_temp.length());
            }
        }

        return str_temp.trim();
    }

    public boolean notEmpty(Object obj) {
        boolean bool = true;

        if ((obj == null) || "".equals(obj.toString().trim())
                || "null".equalsIgnoreCase(obj.toString().trim())
                || "undefined".equalsIgnoreCase(obj.toString().trim())
                || PLEASE_SELECT.equals(obj.toString().trim())) {

            bool = false;
        }

        return bool;
    }

    /**
     * Same test as notEmpty with the result inverted; a change to the list of blank values must be
     * made in both.
     */
    public boolean empty(Object obj) {
        boolean bool = false;

        if ((obj == null) || "".equals(obj.toString().trim())
                || "null".equalsIgnoreCase(obj.toString().trim())
                || "undefined".equalsIgnoreCase(obj.toString().trim())
                || PLEASE_SELECT.equals(obj.toString().trim())) {

            bool = true;
        }

        return bool;
    }

    /**
     * True only for a trimmed integer above zero: "3" gives true, while "0", "2.5" and "abc" give
     * false, the last two after printing a stack trace. A null obj is not caught.
     */
    public boolean num(Object obj) {
        int n = 0;
        try {
            n = Integer.parseInt(obj.toString().trim());
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return (n > 0);
    }

    /**
     * Same as num but parses a double, so "2.5" is true and "-1" is false.
     */
    public boolean decimal(Object obj) {
        double n = 0;
        try {
            n = Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return (n > 0);
    }

    public String getUserNameByJid(String Jid) {
        if (empty(Jid)) {
            Jid		= null;
        } else {
            if (Jid.contains("@")) {
                Jid		= Jid.split("@")[0];
            }
        }

        return Jid;
    }

    //删除年和秒和年月时分秒
    public String getMonthTomTime(String allDate){
        // Keeps characters 5 to 18; input shorter than 19 characters throws
        // StringIndexOutOfBoundsException.
        return allDate.substring(5,19);
    }

    /**
     * Keeps characters 5 to 15, three fewer at the end than getMonthTomTime.
     */
    public String getMonthTime(String allDate){
        return allDate.substring(5, 16);
    }


    /**
     * The red asterisk is added as HTML markup; str itself is also parsed as HTML, and empty input
     * goes to fromHtml unchanged.
     */
    public Spanned getStrWithStar(String str){
        if(!TextUtils.isEmpty(str)){
            StringBuffer buffer = new StringBuffer(str);
            buffer.append("<font color='red'>*</font>");
            str = buffer.toString();
        }
        return  Html.fromHtml(str);
    }

    /**
     * backGround is the font colour of front, and last follows uncoloured; when front is empty,
     * last is dropped too and the result is empty.
     */
    public Spanned getStrWithColor(String backGround,String front,String last){
        StringBuffer buffer = new StringBuffer();
        if(!TextUtils.isEmpty(front)){
            String newFront = "<font color='"+backGround+"'>"+front+"</font>";
            buffer.append(newFront).append(last);
        }
        return  Html.fromHtml(buffer.toString());
    }

    /**
     * Serializes the object once for the log and again for the UTF-8 body; any exception is
     * swallowed and null is returned.
     */
    public HttpEntity getEntity(Object object){
        HttpEntity entity = null;
        try {
            LogUtil.getInstance().i("request",  JSON.toJSONString(object));
            entity = new StringEntity(JSON.toJSONString(object), "utf-8");
        } catch (Exception e) {
        }
        return entity;
    }

    public String getNumberString(int number){
        return "" + number;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public  String getVersion(Context context) {
        // Falls back to "" when the package lookup fails.
        String versionName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "";
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public  int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Builds a 32-character lowercase hex string from the bytes of the platform default charset. A
     * negative byte is shifted by 256, so -1 becomes 255 and then "ff", and values under 16 get a
     * leading zero, so 10 becomes "0a".
     */
    public String Md5(String plainText) {
        String str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(plainText.getBytes());
            byte b[] = messageDigest.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return str;
    }

    //判断文档是否可用。
    public boolean isCorrectFormat(String result){
        String newResult  = result.replace("\r", "").replace("\t", "").replace("\n", "");
        boolean correct =false;

        // After removing CR, tab and LF, non-empty text passes if it starts with {"success", has
        // 11 or fewer characters, or has {"success" at indices 1 to 10 behind one leading
        // character, as in "[{\"success\"...". Any short text such as "abc" also passes.
        if(!TextUtils.isEmpty(newResult) && ((newResult.startsWith("{\"success\"") || newResult.length()<=11 || newResult.substring(1, 11).equals("{\"success\"")))){
            correct = true;
        }
        return correct;
    }

    public String getShareContent(Context context, String content){
        String returnContent ;
        if(TextUtils.isEmpty(content)){
            returnContent =  context.getString(R.string.app_name);
        }else{
            // Removes every [em]...[/em] marker whose body has no brackets, then converts the rest
            // from HTML to plain text; empty input or an empty remainder gives the app name.
            final String patter = "\\[em\\]{1}([^\\[\\]])*\\[/em\\]";
            String InputText =content.replaceAll(patter, "");

            if(TextUtils.isEmpty(InputText)){
                returnContent =  context.getString(R.string.app_name);
            }else{
                returnContent = Html.fromHtml(InputText).toString();

            }
        }
        return returnContent;
    }

    public String getEmojiString(String inputText){
        StringBuffer buffer = new StringBuffer(inputText);
        final String patter="\\[em\\]{1}([^\\[\\]])*\\[/em\\]";
        Pattern patten=Pattern.compile(patter,Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(inputText);
        int count = 0;
        // count shifts each insert to allow for the spaces already added: markers ending at 10 and
        // 25 get spaces at 10 and 26.
        while(matcher.find()){
            int index = matcher.end()+count;
            buffer.insert(index, " ");
            count++;
        }
        return buffer.toString();
    }

    /*获取字符串长度*/
    public int getContentLength(String ss){
        final String patter="\\[em\\]{1}([^\\[\\]])*\\[/em\\]";
        Pattern patten=Pattern.compile(patter,Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(ss);
        int count = 0;
        int countLen = 0;
        while(matcher.find()){
            count++;
            countLen+=(matcher.end()-matcher.start());
        }
        // Each marker counts as one character: "ab[em]x[/em]" has 12 characters, its 10-character
        // marker is removed and 1 is added back, giving 3.
        return ss.length()-countLen+count;
    }

    public int getTextAlphabetCharChangeLenght(String strName)
    {
        char[] strs = strName.toCharArray();//将str特本成单个字符构成的数组
        int chinaLen = 0,letterLen = 0;
        for (int i = 0; i < strs.length; i++)//循环判断字符是否为汉字
        {
            // Characters from 0x0391 to 0xFFE5 count as one. Characters up to 0x00FF count as half
            // by integer division, so 3 letters count as 1. Characters from 0x0100 to 0x0390 and
            // above 0xFFE5 count as nothing.
            if(strs[i] >= 0x0391 && strs[i] <= 0xFFE5)
                chinaLen++;//中文字符
            else if(strs[i] >= 0x0000 && strs[i] <= 0x00FF)
                letterLen++;//字母
        }
        return chinaLen + Math.round(letterLen/2);//中文长度+英文长度/2
    }


    public String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Decodes percent escapes and '+' as UTF-8, so "a%20b+c" gives "a b c"; if decoding fails, the
     * input is logged and returned unchanged.
     */
    public  String decodeStr(String str) {
        if (null == str || str.equals("")) {
            return "";
        }

        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            LogUtil.getInstance().i("decode", str);
        }
        return str;
    }

        /**
         * Draws each character from 36 lowercase letters and digits using a new Random per call; a
         * length of zero or less gives "".
         */
        public static String getRandomString(int length){
         String base = "abcdefghijklmnopqrstuvwxyz0123456789";
         Random random = new Random();
          StringBuffer sb = new StringBuffer();
          for(int i=0;i<length;i++){
              int number = random.nextInt(base.length());
              sb.append(base.charAt(number));
           }
          return sb.toString();
         }

}
