/*
 * Sets up process-wide services when the app starts and hands out shared objects afterwards. The
 * platform calls attachBaseContext first, which installs MultiDex. It then calls onCreate, which
 * records the instance, configures Universal Image Loader, starts crash reporting, installs a
 * push-click handler that shows the message in an overlay dialog, initializes Bmob, stores a
 * device UUID if none exists, and starts the X5 web core plus the Mob and Tiny SDKs. getSPUtil
 * lazily builds a single SPUtil, and the static getInstance lets code without a Context reach this
 * object.
 */
package com.valtaren.valtaren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.bmob.v3.Bmob;

import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.valtaren.valtaren.util.SPUtil;
import com.zxy.tiny.Tiny;

import java.util.HashMap;
import java.util.UUID;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    /**
     * Null until onCreate assigns it, so getInstance returns null before the application object is
     * created.
     */
    private static MyApplication mInstance = null;
    private static final String BMOB_APPLICATION_ID = "YOUR_BMOB_APPLICATION_ID";

    /**
     * Lives as long as the application object, so entries put here outlast any single activity;
     * HashMap itself is not synchronized.
     */
    public HashMap<String, Object> map = new HashMap<>();
    private SPUtil mSpUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK setup below, so code reached from those initializers can already
        // call getInstance.
        mInstance = this;
        initImageLoader(getApplicationContext());

        // Bugly 崩溃上报初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        // 点击推送通知时弹出消息对话框
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // Without the overlay permission no dialog can be shown here: the SDK opens the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    super.launchApp(context, uMessage);
                    return;
                }
                // The push text becomes the dialog body; the close button has a null listener, so
                // tapping it just dismisses the dialog.
                String conString = uMessage.text;
                Dialog dialog;
                // Built on the application context, not an activity, which is why the overlay
                // permission checked above is needed before it can be shown.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getApplicationContext(), android.R.style.Theme_Holo_Light_Dialog);
                builder.setTitle("慧疗消息提醒");
                builder.setMessage(conString);
                //关闭对话框
                builder.setNegativeButton("关闭", null);
                dialog = builder.create();
                //在非Activity上下文中弹出dialog需要如下两行内容
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        };
        // super.launchApp is called only without the overlay permission; otherwise showing this
        // dialog is the whole reaction to a click defined here.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Notification taps reach launchApp above only after this call.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);


        // Bmob 初始化
        Bmob.initialize(this, BMOB_APPLICATION_ID);

        generateUUID();


        // 腾讯浏览器X5Core内核初始化
        QbSdk.initX5Environment(this,  new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5内核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("MyApplication", "加载内核是否成功:" + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });

        MobSDK.init(this);
        //Tiny图片格式处理服务
        Tiny.getInstance().init(this);
    }

    /**
     * The settings use three worker threads at priority 3 and a weak-reference memory cache
     * holding one size per image. Disk files get MD5 names and are capped at 100 * 1024 * 1024 =
     * 104,857,600 bytes, and LIFO order makes the newest request load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()) // 可以通过自己的内存缓存实现
                .threadPoolSize(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 磁盘缓存的最大数据
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config); // 全局初始化此配置
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one SPUtil backed by the "VALTAREN"
     * preferences.
     */
    public synchronized SPUtil getSPUtil() {
        if (mSpUtil == null) {
            mSpUtil = new SPUtil(MyApplication.this, "VALTAREN");
        }
        return mSpUtil;
    }

    /**
     * Runs before onCreate, so secondary dex files are loaded before the initializers there need
     * their classes.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // dex突破65535的限制
        MultiDex.install(this);
    }

    /**
     * 生成设备唯一识别码UUID
     */

    private void generateUUID(){
        // A new UUID is made only when the stored one is empty, so later launches reuse it as long
        // as SPUtil keeps returning it; the stored form is 36 uppercase characters in 8-4-4-4-12
        // groups.
        String uuid = SPUtil.getUUID(this);
        if (TextUtils.isEmpty(uuid)){
            UUID uUid = UUID.randomUUID();
            SPUtil.setUUID(this,uUid.toString().toUpperCase());
        }
    }

}
