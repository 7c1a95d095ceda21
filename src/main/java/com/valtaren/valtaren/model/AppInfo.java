/*
 * Constants shared across the app: type and push flags, order and reply states, list page size,
 * interaction kinds, read states, verification purposes and sale states, plus a picture save
 * directory. Codes repeat between groups; for example waitOrder, IsRead and register are all 1, so
 * a value only means something within its own group.
 */
package com.valtaren.valtaren.model;

import android.os.Environment;

public class AppInfo {
    public static final Integer AppType = 1;           // 标识APP应用类型
    public static final Boolean IsUmeng = true;        // 是否友盟推送
    public static final Integer waitOrder = 1;         // 待处理订单
    public static final Integer alreadyOrder = 3;      // 已处理订单
    public static final Integer cancleOrder = 4;       // 已取消订单
    public static final Integer appealOrder = 2;       // 申诉中订单
    public static final Integer alreadycancle = 5;     // 已取消订单
    public static final Integer appealOrderFail = 0;   // 申诉失败订单
    public static final Integer noReply = 0;           // 未回复文章
    public static final Integer alreadyReply = 1;      // 已回复文章
    public static final Integer all = 2;               // 全部
    public static final Integer pageSize = 20;         // 信息列表加载数量
    /**
     * attention, praise and collect hold 1, 2 and 3, the same numbers the Favorite enum returns
     * from value().
     */
    public static final Integer attention = 1;          // 收藏，点赞，关注等
    public static final Integer praise = 2;
    public static final Integer collect= 3;

    // 保存文件路径
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase
            (Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Example: "/storage/emulated/0/valtaren/savePic".
     */
    public static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/valtaren/" +
            "savePic";

    public static final Integer IsUnRead = 0; // 信息未读
    public static final Integer IsRead = 1;   // 信息已读
    public static final String userReferral = "userReferral"; //用户推荐
    public static final Integer register = 1;   // 注册
    public static final Integer findPwd = 2;   // 忘记密码
    public static final Integer stopSale = 0;   //  商品未上架
    public static final Integer onSale = 1;   //  商品在售
    public static final Integer saleOut = 2;   //  商品已下架
}
