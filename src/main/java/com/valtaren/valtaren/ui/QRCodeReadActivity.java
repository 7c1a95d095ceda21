/*
 * Reads QR codes from a camera view. For a code whose query has type=1 and a userid, it makes the
 * logged-in user follow that doctor through an HTTP request. On success it stores the doctor id as
 * the cached user's favorite, posts the events MainActivity uses to rebuild its home tab and shop
 * button, and closes. The mHasCheck flag lets only one scan be handled at a time: it is set when a
 * code is read and cleared again unless a follow request is still pending or has succeeded. Beep
 * and vibration feedback are set up in onResume and played on each accepted read.
 */
package com.valtaren.valtaren.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.client.android.camera.open.CameraManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.event.ItemRefreshEvent;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeReadActivity extends Activity implements
        QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener {

    private static final String TAG = "QRCodeReadActivity";

    private QRCodeReaderView mQRCoderReadView;

    private Button btnLeft;
    private TextView tv_title;
    private Button btn_right;
    private ImageView image_right;


    private ProgressDialog   progressDialog;
    /**
     * Beep volume, applied to both stereo channels.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Rewinds the beep after each play so the same prepared player can start again on the next
     * scan.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrcode_reader);
        mQRCoderReadView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mQRCoderReadView.setOnQRCodeReadListener(this);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.qrRead);
        image_right = (ImageView) findViewById(R.id.image_right);
        image_right.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btnLeft.setOnClickListener(this);


    }

    public CameraManager getCameraManager() {
        return mQRCoderReadView.getCameraManager();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The reader keeps calling this while a code is in view, and the flag drops those repeated
        // reads.
        if(!mHasCheck) {
            mHasCheck = true;
            playBeepSoundAndVibrate();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "扫码失败!", Toast.LENGTH_SHORT).show();
            } else {
                // URLRequest lower-cases the whole URL, so the keys are matched in lower case and
                // the doctor id is lower-cased too. For example, "...?Type=1&UserId=AB12" gives
                // type "1" and userid "ab12".
                Map<String, String> map = URLRequest(text);
                String Type = map.get("type");
                final String UserId = map.get("userid");

                if (Type != null && UserId != null) {
                    if (Type.equals("1") && UserId.length() > 0) {
                       final Doctor doctor = new Doctor();
                        doctor.setDoctorId(UserId.trim());
                        Util.changeViewInAnim(this);

                        final User  user=SPUtil.getUserCache(this);

                        RequestParams pams = new RequestParams();
                        pams.add("Type", (Favorite.attention.value()+""));
                        showProgressDialog();
                        // The callbacks run after onQRCodeRead has returned. Only a parsed Result
                        // of "1" counts as success; any other result, or an exception while
                        // parsing, leaves the cached user unchanged and keeps the screen open.
                        AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
                            @Override
                            public void onSuccess(String content) {
                                closeProgressDialog();
                                try {
                                    Result r = JSON.parseObject(content, Result.class);
                                    if ((r.getResult()).equals("1")) {
                                        EventBus.getDefault().post(new CollectArticle(doctor.getDoctorId()));
                                        User  user=SPUtil.getUserCache(QRCodeReadActivity.this);

                                        // The favorite is saved through SPUtil before the events
                                        // go out, so listeners that read the cache already see the
                                        // new doctor.
                                        user.setFavoriteDoctorId(doctor.getDoctorId());

                                        SPUtil.saveUserInfo(QRCodeReadActivity.this, user);
                                        EventBus.getDefault().post(new ItemRefreshEvent(user.getFavoriteDoctorId()));
                                        EventBus.getDefault().post(new EventUpdateHome(user.getFavoriteDoctorId()));
                                        // Type 0 tells MainActivity to update only the shop
                                        // button, without switching tabs.
                                        EventBus.getDefault().post(new AttentionEvent(user.getFavoriteDoctorId(),0));

                                        finish();
                                    }
                                } catch (Exception ex) {

                                }
                                mHasCheck = isFinishing(); // 关注没成功时可以再扫
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                closeProgressDialog();
                                // A failed request re-arms scanning.
                                mHasCheck = false;
                            }
                        };

                        // An empty or "0" user id counts as not logged in. In that case no request
                        // is sent and the progress dialog opened above is closed again.
                        if (!TextUtils.isEmpty(user.getUserId()) && !"0".equals(user.getUserId())) {
                            pams.add("UserId",  user.getUserId());
                            pams.add("ObjectId", doctor.getDoctorId());
                            pams.add("ModuleType",(ModuleType.doctor.value()+""));
                            pams.add("UserType", (user.getUserType()+""));
                            pams.add("Password", user.getPassword());

                            AsyncHttpClient httpclient = new AsyncHttpClient();
                            // Timeout of 60000 ms, that is 60 seconds, for the follow request.
                            httpclient.setTimeout(60000);
                            String url = "http://api.clinic-app.example/V2/Favorite/Favorite";
                            httpclient.get(url, pams, handler);
                        } else {
                            closeProgressDialog();
                            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // 没有关注请求在途时（空码、非医生码、未登录），下一次扫码照常读取
            mHasCheck = progressDialog != null && progressDialog.isShowing();
        }
    }
    /**
     * True while a scan is being handled; onQRCodeRead and the request callbacks read and reset
     * it.
     */
    private boolean mHasCheck = false;
    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts here and stops in onPause, so the camera is used only while the
        // screen is in front.
        mQRCoderReadView.getCameraManager().startPreview();

        // The beep is turned off unless the ringer mode is normal, while vibration is always on;
        // both are decided again on every resume.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mQRCoderReadView.getCameraManager().stopPreview();
    }

    /**
     * Creates the player only once, and later resumes reuse it. If preparing the raw beep throws,
     * the player is dropped and scans run silent; since mediaPlayer is then null, the next resume
     * tries again.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }


    /**
     * The beep needs both playBeep and a prepared player; vibration depends only on its own flag.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                Util.changeViewOutAnim(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Util.changeViewOutAnim(this);
    }

    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String s = strURL.trim().toLowerCase();
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }
    // Splits the lower-cased query string of a URL into key/value pairs.
    public static Map<String, String> URLRequest(String URL)
    {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null)
        {
            return mapRequest;
        }
        // Each '&' piece becomes one entry: "k=v" keeps v, a piece with no '=' maps to an empty
        // value, and "a=1=2" keeps only "1". Example: "type=1&userid=7&x" gives type=1, userid=7
        // and x="". A later duplicate key overwrites an earlier one.
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit)
        {
            String[] arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1)
            {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }
            else
            {
                if (arrSplitEqual[0] != "")
                {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }


    /**
     * The dialog is built once and reused. It cannot be cancelled, so it stays up until a request
     * callback or the not-logged-in branch closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在关注医生");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
