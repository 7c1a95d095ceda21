/*
 * Shows a splash screen and then sends the user to either the main screen or the login screen,
 * depending on AutoLogin.isLogin at the moment redirectTo runs. With no cached login, only the
 * two-second timer runs. With a cached login and a network connection, the cached mobile and
 * password are sent to the login endpoint, the timer is started, and a province list is loaded
 * into the shared TempData.provinces. The login reply overwrites the cached user with server data,
 * or with an empty User when the reply is a rejection or the request fails. The login reply and
 * the timer finish independently, so which screen opens depends on whether the reply has been
 * saved before redirectTo reads the login state.
 */
package com.valtaren.valtaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.Province;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

public class FragmentSplash extends BaseFragment{
    private static String TAG="FragmentSplash";
    /**
     * Runs for 2000 ms with 1000 ms ticks. onTick is empty, so only onFinish matters: it calls
     * redirectTo once about two seconds after start().
     */
    CountDownTimer timer=new CountDownTimer(2000,1000) {
        @Override
        public void onTick(long l) {
        }
        @Override
        public void onFinish() {
            redirectTo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_splash, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached login state picks the path. A logged-out user only waits for the timer. A
        // logged-in user has their stored credentials re-checked first.
        if(!AutoLogin.isLogin(getActivity())) {
            timer.start();
        }
        else {
            // The credentials are kept in final locals so the anonymous response handler can copy
            // them back into the refreshed User, which the server data does not carry them into.
            User user = SPUtil.getUserCache(getActivity());
            final String uname = user.getMobile();
            final String pwdString = user.getPassword();
            RequestParams pams = new RequestParams();
            pams.add("PhoneNumber", uname);
            pams.add("Password", pwdString);
            String clientId = UmengRegistrar.getRegistrationId(getActivity());
            pams.add("ClientId", clientId);
            // Without a network, neither the request nor the timer starts, so redirectTo never
            // runs. The dialog's button finishes the activity instead.
            if(!NetworkUitls.getInstance().isNetworkConnected(getActivity())){
                AlertDialog.Builder r_builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog)
                        .setTitle("提示").setMessage("网络不可用，即将退出")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                AlertDialog r_dialog = r_builder.create();
                r_dialog.setCancelable(true);
                r_dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                r_dialog.show();
            }else {
            String urlString = "http://api.app.example/User/Login";
            AsyncHttpClient httpclient = new AsyncHttpClient();
            // The 20 s timeout is far longer than the 2 s timer, so a slow reply can arrive after
            // the redirect has already happened.
            httpclient.setTimeout(20000);
            httpclient.get(urlString, pams,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String text) {
                    LogUtil.getInstance().i(TAG,"onSuccess:"+text);
                    if(!TextUtils.isEmpty(text)){
                        try {
                            Result result= JSON.parseObject(text,Result.class);
                            // Only a result of "1" keeps the account: the returned user gets the
                            // sent mobile and password and is saved. Any other result saves an
                            // empty User. Any exception, including a null result field, is only
                            // logged and leaves the cache as it was.
                            if(result.getResult().equals("1")) {
                                User user=JSON.parseObject(result.getData(),User.class);
                                user.setMobile(uname);
                                user.setPassword(pwdString);
                                SPUtil.saveUserInfo(getActivity(),user);
                            }else{
                                User u=new User();
                                SPUtil.saveUserInfo(getActivity(), u);
                            }
                        }catch (Exception e){
                            LogUtil.getInstance().e(TAG,e.getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtil.getInstance().e("response", "fail");
                    onFailured(content);
                    // Once the fragment is detached, for example after redirectTo finished the
                    // activity, getActivity is null and the failure neither clears the cache nor
                    // redirects again.
                    if(getActivity()!=null){
                        User u=new User();
                        SPUtil.saveUserInfo(getActivity(),u);
                        redirectTo();
                    }
                }
            });
            // The timer starts at the same moment as the login request, so the two-second wait is
            // not extended while waiting for the server.
            timer.start();
            getData();}
        }

    }
    /**
     * Fills TempData.provinces only when that list exists and is still empty, so the first
     * successful load stays and later loads never overwrite it. Empty replies and parse errors are
     * silently ignored. Without a network it only calls dismissDialog.
     */
    private void getData(){
        if(!NetworkUitls.getInstance().isNetworkConnected(getActivity())){
            dismissDialog();
        }else {
        AsyncHttpClient httpclient = new AsyncHttpClient();
        httpclient.setTimeout(6000);
        httpclient.get(getActivity().getApplicationContext(),"http://api.app.example/Common/GetProvinceList", null,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String text) {
                if(!TextUtils.isEmpty(text))
                try{
                    Result result=JSON.parseObject(text,Result.class);
                    if(!TextUtils.isEmpty(result.getData())){
                        if(TempData.provinces!=null&&TempData.provinces.size()==0)
                            TempData.provinces = JSON.parseArray(result.getData(), Province.class);
                    }
                }catch(Exception e){
                }
            }
        });}
    }
    /**
     * Does nothing once detached. The login check is repeated here rather than reused from
     * onActivityCreated, so a login reply saved before this call decides the target.
     */
    private void redirectTo(){
        if(getActivity()!=null){
        if(AutoLogin.isLogin(getActivity())){
            Intent intent=new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
        }
         else{
            Intent intent=new Intent();
            intent.setClass(getActivity(), ActivityLogin.class);
            startActivity(intent);
        }
        // Build.VERSION.SDK is a string and is parsed here. The fade transition is applied from
        // ECLAIR onward, and the activity is then finished so Back does not return to the splash.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
            getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        getActivity().finish();}
    }

}
