/*
 * Hosts the app's four-tab main screen: a TabItemController swaps fragments under the tags
 * "first", "second", "third" and "forth", and a row of four bottom buttons, indexed by the
 * TOOLBAR_* constants, mirrors which tab is selected. On creation it builds the tabs, picking the
 * home fragment from the cached user's favorite doctor id, then runs login, the storage permission
 * step, the notification check and push registration. EventBus events and a broadcast later
 * re-route the screen: a new favorite doctor rebuilds the home tab and shows or hides the shop
 * button. Every tab switch must pass both the tag to selectTab and the matching index to
 * updateBottomViewStatus, so the highlighted button matches the fragment on screen.
 */
package com.valtaren.valtaren.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretro.pns.fragment.FindFragment;
import com.dorretro.pns.fragment.FragmentMainMy;
import com.dorretro.pns.fragment.FragmentYunShop;
import com.dorretro.pns.manager.NotificationUtil;
import com.dorretro.pns.manager.PNSManager;
import com.dorretro.pns.service.PullChatMessageService;
import com.dorretro.pns.service.PullNotificationService;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.view.TabItem;
import com.valtaren.valtaren.ui.view.TabItemController;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.UpdateUtil;
import com.ypy.eventbus.EventBus;

public class MainActivity extends BaseActivity {
    private TabItemController mFragmentTab;

    private UpdateUtil updateUtil;
    /**
     * These three arrays are parallel, indexed by TOOLBAR_HOME through TOOLBAR_MY, and are filled
     * only in initUI; their slots stay null until then, so nothing that touches them may run
     * before initUI.
     */
    private TextView[] toolbarTitles = new TextView[4];
    private ImageView[] toolbarIcons = new ImageView[4];
    private RelativeLayout[] relativeLayouts = new RelativeLayout[4];
    private final int TOOLBAR_HOME = 0, TOOLBAR_YUN_SHOP = 1, TOOLBAR_FIND = 2, TOOLBAR_MY = 3;

    /**
     * Index of the highlighted bottom button. It starts at 0 to match the home tab that initUI
     * selects, and it is the only record updateBottomViewStatus has of which button to clear.
     */
    private int currentIndex = 0;
    /**
     * Request code for the app-details settings screen; onActivityResult matches on it to recheck
     * notifications when the user comes back.
     */
    private static final int SETTING_PAGE=1;

    /**
     * A broadcast whose action is ActivityUserOrder's simple class name jumps to the "my" tab and
     * moves the highlight there. Passing null as the view is fine because updateBottomViewStatus
     * only uses the index.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ActivityUserOrder.class.getSimpleName())) {
                mFragmentTab.selectTab("forth");
                updateBottomViewStatus(null, TOOLBAR_MY);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The receiver and the EventBus subscription are both undone in onDestroy, so each
        // registration here must stay paired with that teardown.
        registerBoradcastReceiver();
        EventBus.getDefault().register(this);

        Bundle homeArgs = new Bundle();
        // Arguments handed to whichever fragment becomes the home tab.
        homeArgs.putString("text", "1");

        mFragmentTab = new TabItemController(getSupportFragmentManager());

            // A favorite doctor id that is empty or "0" means no doctor is followed, and the home
            // tab then shows FragmentMainDoctor; any other id shows the other home fragment. For
            // example, "0" gives FragmentMainDoctor and "57" gives the other one. The same test is
            // repeated in initUI and both onEvent methods, so any change to the rule must be made
            // in all of them.
            User user=SPUtil.getUserCache(this);
            String FavoriteDoctorId = user.getFavoriteDoctorId();
            if (!TextUtils.isEmpty(FavoriteDoctorId) && !FavoriteDoctorId.equals("0")) {
                mFragmentTab.addTabItem(new TabItem(this, "first", com.dorretro.pns.fragment.FragmentMainHome2New.class.getName()
                        ,homeArgs));
            }else {
                mFragmentTab.addTabItem(new TabItem(this, "first", FragmentMainDoctor.class.getName(), homeArgs));
            }
        mFragmentTab.addTabItem(new TabItem(this, "second", FragmentYunShop.class.getName()));
        mFragmentTab.addTabItem(new TabItem(this, "third", FindFragment.class.getName()));
        mFragmentTab.addTabItem(new TabItem(this, "forth", FragmentMainMy.class.getName()));

        // initUI calls selectTab("first"), so all four tabs must be added before it runs.
        initUI();

        // registerPNS reads isLogin again further down, so whether it registers a user or only the
        // device depends on the login state at that moment.
        AutoLogin.setAlias(context);
        if (!AutoLogin.isLogin(getApplicationContext())) {
            AutoLogin.login(getApplicationContext());
        }

        checkUserPermission();

        if(!NotificationUtil.isNotificationEnabled(this)){
            showNotificationDialog();
        }

        registerPNS();

        // Only launches whose intent carries isFromNotification=true reach dealMessage; a missing
        // extra counts as false.
        boolean isFromNotification=getIntent().getBooleanExtra("isFromNotification",false);
        if(isFromNotification){
            dealMessage();
        }

    }

    private void dealMessage() {
    }


    /**
     * When write-storage permission is missing, it is requested with code 4, and the update check
     * and pull services wait for onRequestPermissionsResult. When it is already granted, they
     * start right away, so they start once per creation in both cases.
     */
    private void checkUserPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((BaseActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            updateUtil = new UpdateUtil(this);
            updateUtil.checkUpdate();
            startPullService();
        }
    }

    /**
     * A logged-in user is registered for push under the cached user id and name; otherwise only
     * the device is registered.
     */
    private void registerPNS() {
        PNSManager pnsManager = new PNSManager(this);
        if (AutoLogin.isLogin(this)) {
            User user = SPUtil.getUserCache(this);
            pnsManager.registerUser(user.getUserId(), user.getName());
        } else {
            pnsManager.registerDevice();
        }
    }

    /**
     * Starts the two background pull services, one for chat messages and one for notifications;
     * this runs only after the storage permission step.
     */
    private void startPullService(){
        Intent intentMessage=new Intent(this, PullChatMessageService.class);
        startService(intentMessage);
        Intent intentNotify=new Intent(this, PullNotificationService.class);
        startService(intentNotify);
    }

    /**
     * Replaces the home tab when the followed doctor changes, using the same empty-or-"0" rule as
     * onCreate but with no arguments. The tab is reselected only when "first" is the selected tag,
     * so the new fragment appears at once there; otherwise the current selection is left alone.
     */
    public void onEvent(EventUpdateHome event){


        String FavoriteDoctorId=event.getId();
        if (!TextUtils.isEmpty(FavoriteDoctorId)&&!FavoriteDoctorId.equals("0")) {
            mFragmentTab.addTabItem(new TabItem(this, "first", com.dorretro.pns.fragment.FragmentMainHome2New.class.getName(),null));
        }else {
            mFragmentTab.addTabItem(new TabItem(this, "first", FragmentMainDoctor.class.getName(), null));
        }
        if("first".equalsIgnoreCase(mFragmentTab.getSelectedTag())){
            mFragmentTab.selectTab("first");
        }
    }

    /**
     * Shows the shop button only while a doctor is followed. A type of 1 also forces the home tab
     * and its highlight; the scanner posts type 0, so after a scan only the button's visibility
     * changes.
     */
    public void onEvent(AttentionEvent event){
        String doctorId=event.getDoctorId();
        if (!TextUtils.isEmpty(doctorId)&&!doctorId.equals("0")) {
            relativeLayouts[TOOLBAR_YUN_SHOP].setVisibility(View.VISIBLE);
        }else {
            relativeLayouts[TOOLBAR_YUN_SHOP].setVisibility(View.GONE);
        }

        int type=event.getType();
        if(type==1){
            mFragmentTab.selectTab("first");
            updateBottomViewStatus(null,TOOLBAR_HOME);
        }
    }



    /**
     * Each bottom button's click listener is this activity, which dispatches by view id in
     * onClick. Shop-button visibility starts from the cached favorite doctor, using the same rule
     * as the events.
     */
    private void initUI() {
        toolbarIcons[TOOLBAR_HOME] = (ImageView) findViewById(R.id.img_message);
        toolbarIcons[TOOLBAR_YUN_SHOP] = (ImageView) findViewById(R.id.img_yun_shop);
        toolbarIcons[TOOLBAR_FIND] = (ImageView) findViewById(R.id.img_find);
        toolbarIcons[TOOLBAR_MY] = (ImageView) findViewById(R.id.img_my);

        toolbarTitles[TOOLBAR_HOME] = (TextView) findViewById(R.id.title_message_page_page);
        toolbarTitles[TOOLBAR_YUN_SHOP] = (TextView) findViewById(R.id.title_yun_shop_page);
        toolbarTitles[TOOLBAR_FIND] = (TextView) findViewById(R.id.title_find_page);
        toolbarTitles[TOOLBAR_MY] = (TextView) findViewById(R.id.title_my_page);

        relativeLayouts[TOOLBAR_HOME] = (RelativeLayout) findViewById(R.id.button_message_page_layout);
        relativeLayouts[TOOLBAR_YUN_SHOP] = (RelativeLayout) findViewById(R.id.button_yun_shop_page_layout);
        relativeLayouts[TOOLBAR_FIND] = (RelativeLayout) findViewById(R.id.button_find_page_layout);
        relativeLayouts[TOOLBAR_MY] = (RelativeLayout) findViewById(R.id.button_my_page_layout);

        User user=SPUtil.getUserCache(this);
        String doctorId = user.getFavoriteDoctorId();
        if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("0")) {
            relativeLayouts[TOOLBAR_YUN_SHOP].setVisibility(View.VISIBLE);
        }else {
            relativeLayouts[TOOLBAR_YUN_SHOP].setVisibility(View.GONE);
        }


        // Home is highlighted by hand here because updateBottomViewStatus does nothing while the
        // index equals currentIndex, which is 0.
        toolbarTitles[TOOLBAR_HOME].setTextColor(getResources().getColor(R.color.topBar_bg_color));
        setChecked(relativeLayouts[TOOLBAR_HOME], true);
        mFragmentTab.selectTab("first");
        relativeLayouts[TOOLBAR_HOME].setOnClickListener(this);
        relativeLayouts[TOOLBAR_YUN_SHOP].setOnClickListener(this);
        relativeLayouts[TOOLBAR_FIND].setOnClickListener(this);
        relativeLayouts[TOOLBAR_MY].setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case pairs a tab tag with its TOOLBAR index; for example, the find button selects
        // "third" together with index 2.
        switch (view.getId()) {
            case R.id.button_message_page_layout:
                mFragmentTab.selectTab("first");
                updateBottomViewStatus(view, TOOLBAR_HOME);
                break;
            case R.id.button_yun_shop_page_layout:
                mFragmentTab.selectTab("second");
                updateBottomViewStatus(view, TOOLBAR_YUN_SHOP);
                break;
            case R.id.button_find_page_layout:
                mFragmentTab.selectTab("third");
                updateBottomViewStatus(view, TOOLBAR_FIND);
                break;
            case R.id.button_my_page_layout:
                mFragmentTab.selectTab("forth");
                updateBottomViewStatus(view, TOOLBAR_MY);
                break;
            default:
                break;
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ActivityUserOrder.class.getSimpleName());
        registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        final User user = SPUtil.getUserCache(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!TextUtils.isEmpty(user.getMobile())){
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Does nothing when position equals currentIndex. Otherwise it resets all four icons to their
     * plain drawables, clears the old button's background, greys the old title and colours the new
     * one, stores the new index, and gives only the new button its selected icon. The view
     * argument is never read. Example: going from home (0) to find (2) greys title 0, colours
     * title 2 with topBar_bg_color, sets currentIndex to 2 and shows icon_find_page_selected.
     */
    private void updateBottomViewStatus(View view, int position) {
        if (currentIndex != position) {
            recoverIconStatus();
            setChecked(relativeLayouts[currentIndex], false);
            setChecked(relativeLayouts[position], true);

            // The old index has to be read here, before currentIndex is overwritten below.
            toolbarTitles[currentIndex].setTextColor(Color.parseColor("#777777"));
            toolbarTitles[position].setTextColor(getResources().getColor(R.color.topBar_bg_color));

            currentIndex = position;

            switch (position) {
                case TOOLBAR_HOME:
                    toolbarIcons[TOOLBAR_HOME].setImageResource(R.drawable.icon_message_page_selected);
                    break;
                case TOOLBAR_YUN_SHOP:
                    toolbarIcons[TOOLBAR_YUN_SHOP].setImageResource(R.drawable.icon_yun_shop_page_selected);
                    break;

                case TOOLBAR_FIND:
                    toolbarIcons[TOOLBAR_FIND].setImageResource(R.drawable.icon_find_page_selected);
                    break;
                case TOOLBAR_MY:
                    toolbarIcons[TOOLBAR_MY].setImageResource(R.drawable.icon_my_page_selected);
                    break;
                default:
                    break;
            }

        }

    }

    private void recoverIconStatus() {
        toolbarIcons[TOOLBAR_HOME].setImageResource(R.drawable.icon_message_page);
        toolbarIcons[TOOLBAR_YUN_SHOP].setImageResource(R.drawable.icon_yun_shop_page);
        toolbarIcons[TOOLBAR_FIND].setImageResource(R.drawable.icon_find_page);
        toolbarIcons[TOOLBAR_MY].setImageResource(R.drawable.icon_my_page);
    }

    /**
     * Only the unchecked case does anything: it makes the background transparent. With
     * checked=true the view is left as it is.
     */
    private void setChecked(View v, boolean checked) {
        if (v != null && !checked) {
            v.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes: 1 is storage for the update download, 2 is the camera for the scanner, 3
        // and 5 are location for the find and home fragments, and 4 is the startup storage request
        // from checkUserPermission.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateUtil.showDownloadDialog();
                } else {
                    Toast.makeText(this, "您拒绝使用存储空间的权限，更新失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent=new Intent(this,QRCodeReadActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "您拒绝使用相机的权限，无法扫描", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Takes whatever fragment is in layout_contain and casts it to FindFragment,
                    // so code 3 must only be used while the find tab is on screen.
                    FindFragment findFragment= (FindFragment) mFragmentTab.getmFragmentManager().findFragmentById(R.id.layout_contain);
                    findFragment.goToBaiduMap();
                } else {
                    Toast.makeText(this, "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // Granted or refused, the update check and the pull services start; the update
                // asks for storage again before it downloads.
                updateUtil = new UpdateUtil(this);
                updateUtil.checkUpdate();
                startPullService();
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same lookup as code 3, but cast to the home fragment, so code 5 must only be
                    // used while that fragment is on screen.
                    com.dorretro.pns.fragment.FragmentMainHome2New fragmentMainHome2New= (com.dorretro.pns.fragment.FragmentMainHome2New) mFragmentTab
                            .getmFragmentManager().findFragmentById(R.id.layout_contain);
                    fragmentMainHome2New.goToBaiduMap();
                } else {
                    Toast.makeText(this, "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }

    }

    /**
     * Offers to open the app's system settings page; the negative button only closes the dialog.
     */
    private void showNotificationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("暂时无法接收App通知，请在设置中开启通知选项");
        dialog.setNegativeButton("不接收", null);
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToSetting();
            }
        });
        dialog.show();
    }

    private void goToSetting() {
        // The URI names the package literally, so it must match this app's package name.
        Uri packageURI = Uri.parse("package:com.valtaren.valtaren");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivityForResult(intent, SETTING_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the check runs again, and the dialog comes back for as long as
        // notifications stay off, until the user enables them or declines.
        switch (requestCode) {
            case SETTING_PAGE:
               if(!NotificationUtil.isNotificationEnabled(this)){
                   showNotificationDialog();
               }
                break;
            default:
                break;
        }
    }
}
