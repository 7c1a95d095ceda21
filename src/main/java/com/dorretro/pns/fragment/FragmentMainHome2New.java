/*
 * Shows the patient's home screen for one doctor: it loads that doctor from the server, fills a
 * header card with photo, name, title and specialty, and offers tiles for following, chat, orders,
 * records, hospital navigation, notices, articles and cases. getData is the entry point, and its
 * success callback fills the shared doctor field that updateView, onClick and the follow and map
 * flows all read, so almost every action does nothing until it has run. A timer pulls new chat
 * messages in the background and, through the handler, refreshes the chat preview on the thread
 * that created the fragment. Following goes through attention, accessUrl and afterUserAttention,
 * and picking a hospital fetches its location before the map screen opens.
 */
package com.dorretro.pns.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.dorretro.pns.activity.ActivityChatRoom;
import com.dorretro.pns.activity.ArticleActivity;
import com.dorretro.pns.event.ChatMessageReceivedEvent;
import com.dorretro.pns.exceptions.ServerException;
import com.dorretro.pns.manager.ChatManager;
import com.dorretro.pns.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.bmob.Notification;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.event.ItemRefreshEvent;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityCases;
import com.valtaren.valtaren.ui.ActivityDoctorOrderList;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorBrief;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorNotifications;
import com.valtaren.valtaren.ui.patient.ActivityDoctorAlienDetail;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class FragmentMainHome2New extends BaseFragment {

    private ImageView ivHead;
    private ImageView ivAttentionState;
    private TextView tvDoctorName;
    private TextView tvDoctorTitle;
    private TextView tvGoodAt;
    private TextView tvAttentionState;
    private TextView tvContent;
    private TextView tvName;
    private TextView tvMsgTime;

    private LinearLayout llNavi;
    private LinearLayout llOrderInfo;
    private LinearLayout llUploadEmr;
    private LinearLayout llSystemMsg;
    private LinearLayout llAttention;
    private LinearLayout llArticles;
    private LinearLayout llCases;
    private LinearLayout llConsult;
    private RelativeLayout rlDoctorInfo;
    private Button btnBack;

    private Doctor doctor;
    private User user;
    /**
     * Set from outside through setDoctorId; when it is empty or "0", getData falls back to the
     * cached user's favourite doctor and writes that id back here.
     */
    private String doctorId;
    /**
     * False only when the host activity is ActivityDoctorAlienDetail; it decides whether the timer
     * starts in onCreate and whether the back button shows.
     */
    private boolean isMainPage = true;
    private int width;
    private int height;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled by getHospitalInfo and read later by goToBaiduMap, possibly after a permission round
     * trip, so it always holds the last hospital that loaded.
     */
    private HospitalLocationInfo info;
    /**
     * Null until startTimer runs and again after onDestroyView cancels it, which is what lets
     * onResume start a fresh timer.
     */
    private Timer timer;

    /**
     * Timer tasks run on a background thread and must not touch views, so they send message 0 here
     * and updateConsult runs on the thread that built this Handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    updateConsult();
                    break;

                default:break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy; without it onEvent would never receive chat
        // events.
        EventBus.getDefault().register(this);
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The cached user is read again before most requests, because following a doctor changes
        // the cached favourite doctor id.
        user = SPUtil.getUserCache(getActivity());

        if(getActivity() instanceof ActivityDoctorAlienDetail){
            isMainPage = false;
        }

        if(isMainPage){
            startTimer();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_home2_new_1, null, false);

        findViewById(root);
        return root;
    }

    /**
     * The Object parameter makes this subscriber receive every posted event type; only
     * chat-message events are acted on, and only once a doctor has loaded, since updateConsult
     * would otherwise start a fresh load.
     */
    public void onEvent(Object event) {
        if(event == null) {
            return;
        }

        if(event instanceof ChatMessageReceivedEvent) {
            if(doctor == null){
                return;
            }
            updateConsult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the doctor; later resumes only refresh the chat preview, which
        // may have changed while another screen was open.
        if(doctor == null) {
            getData();
        }else {
            updateConsult();
        }

        // The timer is cancelled in onDestroyView, so a view rebuilt from the back stack needs it
        // started again here.
        if(timer == null){
            startTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views and routes every tile's click to onClick, which tells them apart by view id.
     */
    private void findViewById(View root) {
        rlDoctorInfo = (RelativeLayout) root.findViewById(R.id.rl_doctor_info);
        rlDoctorInfo.setOnClickListener(this);
        ivHead = (ImageView) root.findViewById(R.id.iv_doctor_head);
        tvDoctorName = (TextView) root.findViewById(R.id.tv_doctor_name);
        tvDoctorTitle = (TextView) root.findViewById(R.id.tv_doctor_title);
        tvGoodAt = (TextView) root.findViewById(R.id.tv_good_at);

        llAttention = (LinearLayout) root.findViewById(R.id.ll_attention);
        llAttention.setOnClickListener(this);
        tvAttentionState = (TextView) root.findViewById(R.id.tv_attention_state);
        ivAttentionState = (ImageView) root.findViewById(R.id.iv_attention_state);

        llConsult = (LinearLayout) root.findViewById(R.id.ll_consult);
        llConsult.setOnClickListener(this);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvContent = (TextView) root.findViewById(R.id.tv_content);
        tvMsgTime = (TextView) root.findViewById(R.id.tv_msg_time);

        llOrderInfo = (LinearLayout) root.findViewById(R.id.ll_order_info);
        llOrderInfo.setOnClickListener(this);

        llUploadEmr = (LinearLayout) root.findViewById(R.id.ll_upload_emr);
        llUploadEmr.setOnClickListener(this);

        llNavi = (LinearLayout) root.findViewById(R.id.ll_navi);
        llNavi.setOnClickListener(this);
        llSystemMsg = (LinearLayout) root.findViewById(R.id.ll_system_msg);
        llSystemMsg.setOnClickListener(this);
        llArticles = (LinearLayout) root.findViewById(R.id.ll_system_upgrade);
        llArticles.setOnClickListener(this);
        llCases = (LinearLayout) root.findViewById(R.id.ll_cases);
        llCases.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        btnBack = (Button) root.findViewById(R.id.btn_left);
        if(isMainPage){
            btnBack.setVisibility(View.GONE);
        }else{
            btnBack.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(this);
    }

    /**
     * Called only from getData's success path; after the header it runs each tile's update step,
     * most of which are empty hooks.
     */
    private void updateView() {
        if(doctor == null) {
            showToast("无法获取医生信息，请刷新重试");
            return;
        }

        String urlString = doctor.getHeadPicUrl();
        // A relative picture path is made absolute: a leading "/" is dropped and the site root put
        // in front, so "/img/a.jpg" becomes root plus "img/a.jpg"; full URLs pass through
        // unchanged.
        if (!TextUtils.isEmpty(urlString) && urlString.startsWith("/")) {
            urlString = urlString.substring(1);
            urlString = "http://www.medportal.example/" + urlString;
        }

        Glide.with(this).load(urlString).into(ivHead);
        tvDoctorName.setText(!TextUtils.isEmpty(doctor.getName()) ? doctor.getName() : "");
        tvDoctorTitle.setText(!TextUtils.isEmpty(doctor.getJobCaste()) ? doctor.getJobCaste() : "");
        tvGoodAt.setText(!TextUtils.isEmpty(doctor.getSpecialty()) ? "擅长:" +doctor.getSpecialty() : "");

        updateAttention();
        updateConsult();
        updateOrderInfo();
        updateUploadEmr();
        updateNavi();
        updateSystemMsg();
        updateArticles();
        updateCases();
    }

    private void updateAttention() {
        // Only the followed state (1) changes the UI here; for any other value the tile keeps its
        // layout defaults and has no tag, which attention treats as not followed.
        if(doctor.getIsAttention() == 1) {
            tvAttentionState.setText("已关注");
            // The tag is the follow state that attention reads to choose between the follow and
            // unfollow endpoints.
            llAttention.setTag(1);
            llAttention.setVisibility(View.GONE);
            ivAttentionState.setImageResource(R.drawable.doctor_attention);
        }
    }

    /**
     * With no doctor loaded this starts a load instead of drawing a preview.
     */
    private void updateConsult() {
        if(doctor == null) {
            getData();
        }else{
            user = SPUtil.getUserCache(getActivity());
            // The chat id joins both sides, so doctor "12" and user "34" give
            // "doctor-12-patient-34".
            String chatId = "doctor-" + doctor.getDoctorId() + "-patient-" + user.getUserId();
            // Reads the newest stored peer message of that chat whose sender and receiver differ
            // and whose type is text, voice or image, ordered by createTime descending so
            // findFirst returns the latest.
            com.dorretro.pns.model.Message message = DataSupport.where("chatId = ? and chatType = ? and userId <> toUserId and messageType in ('text', 'voice', 'image')"
                    ,chatId, "peer").order("createTime desc").findFirst(com.dorretro.pns.model.Message.class);
            // With no such message, a default greeting is shown and the time is cleared.
            if(message == null){
                tvName .setText("咨询医生");
                tvMsgTime.setText("");
                tvContent.setText("欢迎来到我的医生工作室！");
            }else {
                tvName .setText("咨询医生");
                // Only text messages show their content; voice and image show a bracketed label
                // instead.
                if("text".equals(message.getMessageType())){
                    tvContent.setText(message.getContent());
                }else if("voice".equals(message.getMessageType())){
                    tvContent.setText("[语音]");
                }else if("image".equals(message.getMessageType())){
                    tvContent.setText("[图片]");
                }else {
                    tvContent.setText("[其他消息]");
                }
            }
        }
    }

    /*就诊信息*/
    private void updateOrderInfo() {

    }

    /*上传病历*/
    private void updateUploadEmr() {

    }

    /*医院导航*/
    private void updateNavi() {

    }

    /*系统消息*/
    private void updateSystemMsg() {
    }

    /*专业文章*/
    private void updateArticles() {
    }

    /*就诊案例*/
    private void updateCases() {
    }

    @Override
    public void onClick(View v) {
        // Every tile needs the loaded doctor, so clicks are ignored until getData has succeeded.
        if(doctor == null){
            return;
        }
        Bundle bundle = null;
        Intent intent = null;
        switch (v.getId()){
            case R.id.ll_attention:
                attention();
                break;
            case R.id.ll_consult:
                bundle = new Bundle();
                bundle.putSerializable("doctor",doctor);
                intent = new Intent(getActivity(), ActivityChatRoom.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_order_info:
                bundle = new Bundle();
                bundle.putSerializable("doctor", doctor);
                goActivity(ActivityDoctorOrderList.class, bundle);
                break;
            case R.id.ll_upload_emr:
                goActivity(ActivityEmrListNew.class);
                break;
            case R.id.ll_navi:
                goToMapActivity();
                break;
            case R.id.ll_system_msg:
                intent = new Intent(getActivity(), ActivityDoctorNotifications.class);
                intent.putExtra("doctorId", doctor.getDoctorId());
                startActivity(intent);
                break;
            case R.id.ll_cases:
                intent = new Intent(getActivity(), ActivityCases.class);
                intent.putExtra("doctorId",doctor.getDoctorId());
                startActivity(intent);
                break;
            case R.id.ll_system_upgrade:
                goActivity(ArticleActivity.class);
                break;
            case R.id.rl_doctor_info:
                bundle = new Bundle();
                bundle.putSerializable("doctor",doctor);
                goActivity(ActivityDoctorBrief.class, bundle);
                break;
            case R.id.btn_left:
                getActivity().finish();
                break;
            default:break;
        }
    }
    /**
     * Builds the request with the follow type and leaves the choice of endpoint to the tile's tag;
     * accessUrl adds the user and doctor fields and sends it.
     */
    void attention() {
        RequestParams params = new RequestParams();
        params.add("Type", "" + Favorite.attention.value());

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // afterUserAttention runs only when the response parses and its result is "1"; any
                // parse error is swallowed and the UI stays as it was.
                onSuccessed(content);

                try {
                    Result result = JSON.parseObject(content, Result.class);
                    if (result.getResult().equals("1")) {
                        afterUserAttention();
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailured(content);
                showToast(R.string.serverError);
            }
        };

        Object object = llAttention.getTag();
        // The tag is set as Integer 1 or 0, so comparing its toString with "1" means currently
        // followed and sends an unfollow.
        if (object != null && object.toString().equals("1")) {
            accessUrl("http://api.medportal.example/Favorite/UnFavorite", params, handler);
        } else {
            accessUrl("http://api.medportal.example/V2/Favorite/Favorite", params, handler);
        }
    }

    /**
     * Checks login and network before adding the shared parameters; on either early return the
     * handler is never called, so no result or error callback runs.
     */
    void accessUrl(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        user = SPUtil.getUserCache(getActivity());

        // An empty user id or "0" counts as not logged in.
        if(TextUtils.isEmpty(user.getUserId()) || "0".equals(user.getUserId())){
            showToast("请先登录");
            return;
        }

        if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            showToast("请连接网络");
            return;
        }
        params.add("UserId", user.getUserId());
        params.add("ObjectId", doctor.getDoctorId());
        params.add("ModuleType", "" + ModuleType.doctor.value());
        params.add("UserType", "" + user.getUserType());
        params.add("Password", user.getPassword());

        AsyncHttpClient httpclient = new AsyncHttpClient();
        // The timeout is 60000 ms, that is 60 seconds.
        httpclient.setTimeout(60000);
        httpclient.get(url, params, handler);
    }

    /**
     * Flips the tag, the label, the visibility and the icon to the opposite state, then stores the
     * new favourite doctor id in the cached user so getData and other screens see it.
     */
    void afterUserAttention() {
        Object object = llAttention.getTag();
        user = SPUtil.getUserCache(getActivity());
        if (object != null && object.toString().equals("1")) {//取消关注
            llAttention.setTag(0);
            tvAttentionState.setText("关注");
            llAttention.setVisibility(View.VISIBLE);
            ivAttentionState.setImageResource(R.drawable.doctor_main_home_attention);
            EventBus.getDefault().post(new CollectArticle(doctor.getDoctorId()));
            showToast("取消关注");
            // Unfollowing clears the favourite id, so a later getData with no doctorId set asks
            // for an empty doctor id.
            user.setFavoriteDoctorId("");
            SPUtil.saveUserInfo(getActivity(), user);
            EventBus.getDefault().post(new EventUpdateHome(""));
        } else {
            llAttention.setTag(1);
            tvAttentionState.setText("已关注");
            llAttention.setVisibility(View.GONE);
            ivAttentionState.setImageResource(R.drawable.doctor_attention);
            showToast("关注成功");
            user.setFavoriteDoctorId(doctor.getDoctorId());
            SPUtil.saveUserInfo(getActivity(), user);
            EventBus.getDefault().post(new ItemRefreshEvent(user.getFavoriteDoctorId()));
            EventBus.getDefault().post(new EventUpdateHome(doctor.getDoctorId()));
            // A follow from a detail screen opened from the doctor list closes that screen.
            if(getActivity() instanceof ActivityDoctorAlienDetail && ((ActivityDoctorAlienDetail)getActivity()).isFromActivityListDoctor()){
                getActivity().finish();
            }
        }

        // These events are posted after the cached user is saved, so AttentionEvent carries the
        // new favourite id, which is empty after an unfollow.
        EventBus.getDefault().post(new AttentionUpdateEvent());
        EventBus.getDefault().post(new AttentionEvent(user.getFavoriteDoctorId(),0));
    }

    /**
     * Shows every notice for this doctor that is newer than the last one seen, then records the
     * highest number so each notice is shown once.
     */
    private void getNotifications(){
        final int lastNumber = new SPUtil(getActivity(), "userobject01").getSPInt("notificationNumber");
        BmobQuery<Notification> query = new BmobQuery<>();
        query.addWhereEqualTo("doctorId",doctor.getDoctorId());
        // Only numbers above the stored one are fetched; with stored 7 and server numbers 8, 9 and
        // 10, all three come back.
        query.addWhereGreaterThan("number", lastNumber);
        query.setLimit(100);
        // Descending order puts the largest number first, which the save at the end depends on.
        query.order("-number");
        query.findObjects(new FindListener<Notification>() {
            @Override
            public void done(List<Notification> list, BmobException e) {
                String[] data;
                if(e == null){
                    int len = list.size();
                    for(int i = 0;i < len;i++){
                        Notification n = list.get(i);
                        // A "short" notice shows its message as text, a "long" one shows it split
                        // on ";" as list items, and other styles are skipped.
                        if(n.getStyle().equals("short")){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(n.getTitle())
                                    .setMessage(n.getMessage())
                                    .setPositiveButton("知道了",null)
                                    .show();
                        }else if(n.getStyle().equals("long")){
                            data = n.getMessage().split(";");
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(n.getTitle())
                                    .setItems(data,null)
                                    .setPositiveButton("知道了",null)
                                    .show();
                        }
                    }

                    /*处理之后记录下来最大的序号*/
                    if(!list.isEmpty()){
                        // With the earlier example this stores 10, so the next query asks for
                        // numbers above 10; an empty result keeps the old value.
                        new SPUtil(getActivity(),"userobject01").setSPInt("notificationNumber",list.get(0).getNumber());
                    }
                }
            }
        });
    }


    /**
     * Loads the doctor and, on success, refreshes the shared hospital list, shows new notices and
     * redraws the whole view.
     */
    private void getData() {
        user = SPUtil.getUserCache(getActivity());
        RequestParams params = new RequestParams();
        // An explicit doctor id other than "0" wins; otherwise the cached favourite doctor id is
        // used and remembered in the field.
        if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("0")) {
            params.add("DoctorId", doctorId);
        } else {
            doctorId = user.getFavoriteDoctorId();
            params.add("DoctorId", doctorId);
        }

        params.add("UserId", user.getUserId());
        params.add("UserType", "" + user.getUserType());
        // With no network the request is skipped and the loading dialog and refresh spinner are
        // stopped so neither stays on screen.
        if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            dismissDialog();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.setTimeout(60000);
        httpclient.get("http://api.medportal.example/Doctor/Get", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                onSuccessed(content);
                try {
                    Result result = JSON.parseObject(content, Result.class);
                    // A result other than "1", in any letter case, keeps the previous doctor and
                    // shows a server error.
                    if (!result.getResult().equalsIgnoreCase("1")) {
                        showToast(R.string.serverError);
                        return;
                    }
                    doctor = JSON.parseObject(result.getData(), Doctor.class);
                    TempData.doctorName = doctor.getName();
                    getNotifications();
                    // Replaced only when the response has a hospital list, so a null list leaves
                    // the previous shared entries in place.
                    if(doctor.getHospitals() != null){
                        TempData.hospitals.clear();
                        TempData.hospitals.addAll(doctor.getHospitals());
                    }
                    updateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onFailured(content);
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                LogUtil.getInstance().d("结束", "" + System.currentTimeMillis());
            }
        });
    }



    /**
     * Keeps only hospitals whose name has no "_" part and offers them in a chooser.
     */
    private void goToMapActivity(){
        if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            showToast("网络错误，请检查网络是否正常");
            return;
        }

        List<Hospital> hospitals = new ArrayList<>();
        // A null hospital list is treated as empty, which yields a chooser with no items.
        for(Hospital hospital : doctor.getHospitals() == null ? new ArrayList<Hospital>() : doctor.getHospitals()){
            // split drops trailing empty parts, so "A_B" gives two parts and is skipped, while "A"
            // and "A_" give one part and are kept.
            if(hospital.getName().split("_").length <= 1){
                hospitals.add(hospital);
            }
        }
        String[] hosStr = new String[hospitals.size()];
        for(int i = 0;i < hosStr.length;i++){
            hosStr[i] = hospitals.get(i).getName();
        }
        showPopupWindow(hospitals);

    }

    /**
     * Each row's click loads that hospital's location; the dialog itself is not dismissed by the
     * row click.
     */
    public void showPopupWindow(List<Hospital> hospitals){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_layout,null);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择就诊医院");
        int len = hospitals.size();
        for(int i = 0;i < len;i++){
            final Hospital hospital = hospitals.get(i);
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_item_layout,null);
            TextView tvName = (TextView) item.findViewById(R.id.tv_name);
            tvName.setText(hospital.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHospitalInfo(hospital);
                }
            });
            llItems.addView(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fetches one hospital's location, keeps it in info, and then either opens the map or first
     * asks for location permission.
     */
    private void getHospitalInfo(final Hospital hospital){
        showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("gettype","single");
        params.put("hpid",hospital.getHospitalId());
        httpUtil.get("http://cms.medportal.example/api/gethospital.ashx", params, new HttpUtil.OnResponseListener() {
            @Override
            public void onSuccess(int statusCode, String text) {
                dismissDialog();
                if(statusCode == 200){
                    if(!TextUtils.isEmpty(text)){
                        try {
                            info = JSON.parseObject(text,HospitalLocationInfo.class);
                            if(info != null){
                                // The map opens straight away only when both fine and coarse
                                // location are granted; otherwise both are requested with code 5,
                                // which onRequestPermissionsResult handles.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
                                }else {
                                    goToBaiduMap();
                                }

                            }
                        }catch (Exception e) {
                            LogUtil.getInstance().e("FragmentMainHome2New", e.getMessage());
                            showToast("暂无该医院导航信息");
                        }
                    }
                }else {
                    // A status other than 200 is only reported to the crash service, with no
                    // message to the user.
                    CrashReport.postCatchedException(new ServerException("FindFragment-getHospitalInfo()：" + statusCode));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                dismissDialog();
                showToast("获取医院数据失败，请检查网络是否正常");
                CrashReport.postCatchedException(new ServerException("FindFragment-getHospitalInfo()：" + error.getMessage()));
            }
        });
    }

    /**
     * Reads info, so it must run after getHospitalInfo has stored a location.
     */
    public void goToBaiduMap(){
        Intent intent = new Intent(getActivity(), ActivityBaiduMap.class);
        intent.putExtra("latitude",info.getLatitude());
        intent.putExtra("longitude",info.getLongitude());
        intent.putExtra("city",info.getCity());
        intent.putExtra("hospitalName",info.getName());
        getActivity().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 5:
                // Code 5 is the location request from getHospitalInfo; the map opens if either the
                // first or the second requested permission was granted.
                if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                    goToBaiduMap();
                }else {
                    Toast.makeText(getActivity(), "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    /**
     * The first run comes after 5000 ms and then every 10000 ms, always on the timer's own thread.
     */
    private void startTimer(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Nothing is pulled while offline or logged out, and the preview is not refreshed
                // either.
                if(NetworkUitls.getInstance().isNetworkConnected(getActivity()) && AutoLogin.isLogin(getActivity())){
                    ChatManager chatManager = ChatManager.getInstance(getActivity());
                    // Skipping while a pull is already in progress avoids overlapping pulls of the
                    // same messages.
                    if(!chatManager.isPulling()){
                        user = SPUtil.getUserCache(getActivity());
                        com.dorretro.pns.model.Message message = DataSupport.select("createTime").where("toUserId = ?", "patient-" + user.getUserId()).order("createTime desc").findFirst(com.dorretro.pns.model.Message.class);
                        long startTime = 0;
                        if(message == null){
                            startTime = 0;
                        }else {
                            // Starting one millisecond after the newest stored message avoids
                            // fetching it again; a newest createTime of 1000 pulls from 1001, and
                            // an empty store pulls from 0.
                            startTime = message.getCreateTime() + 1;
                        }
                        chatManager.simplyPullChatMessages("patient-" + user.getUserId(),startTime);
                    }
                    // The preview refresh is sent even when the pull was skipped, so messages
                    // stored by another pull still show.
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timer.schedule(task, 5000, 10000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the background task from touching a view that no longer exists;
        // nulling the field lets onResume start a new timer.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
