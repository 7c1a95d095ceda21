/*
 * Lets a patient request a return or exchange for one shop order. onCreate reads the order and the
 * isReturn flag from the intent extras before the views are bound, so both must be supplied. The
 * reason typed by the user is sent with the cached patient id as a single JSON string, and only a
 * true result closes the screen.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

/**
 * 申请退/换货的界面.
 */
public class ActivityReturnApply extends BaseActivity{

    private TextView tvOrderId;
    private TextView tvOrderTitle;
    EditText etReturnReason;
    private ShopOrderInfo shopOrderInfo;
    /**
     * Sent as true when nonzero and false when zero.
     */
    private int isReturn;
    Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // The extras bundle must be present, and findViewById reads the order's id and name, so
        // the order must be present as well.
        isReturn = bundle.getInt("isReturn");
        shopOrderInfo = (ShopOrderInfo) bundle.getSerializable("shopOrderInfo");
        setContentView(R.layout.activity_return_apply_layout);
        findViewById();
    }

    private void findViewById(){
        setTitle();
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        tvTitle.setText("申请退/换货");
        tvOrderId = (TextView) findViewById(R.id.tvOrderId);
        tvOrderTitle = (TextView) findViewById(R.id.tvOrderTitle);
        etReturnReason = (EditText) findViewById(R.id.etReturnReason);
        btnApply = (Button) findViewById(R.id.btnApply);
        tvOrderId.setText(shopOrderInfo.getId());
        tvOrderTitle.setText(shopOrderInfo.getOrderName());
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnApply:
                returnApply();
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    //申请退/换货按钮
    private void returnApply(){
        String reason = etReturnReason.getText().toString().trim();
        // An empty reason stops before any network work.
        if(TextUtils.isEmpty(reason)){
            showToast("请填写退/换货理由");
            return;
        }

        // Without a network connection nothing happens, and no message is shown.
        if(NetworkUitls.getInstance().isNetworkConnected(this)){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            jsonObject.put("orderId",shopOrderInfo.getId());
            jsonObject.put("isReturn",isReturn != 0);
            jsonObject.put("returnReason",reason);

            RequestParams params = new RequestParams();
            // The whole payload travels as one JSON string in the data parameter.
            params.add("data",jsonObject.toJSONString());

            showDialog();

            AsyncHttpClient client = new AsyncHttpClient();
            // A 6-second timeout, much shorter than the 60 s used during registration.
            client.setTimeout(6000);
            client.get("http://203.0.113.10:8080/operate-add-return-apply.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    dismissDialog();
                    // An empty reply only closes the wait dialog; a false result keeps the screen
                    // open so the user can retry.
                    if(!TextUtils.isEmpty(content)){
                        boolean result = JSON.parseObject(content).getBoolean("result");
                        if(result){
                            showToast("申请成功，请等待客服处理");
                            finish();
                        }else{
                            showToast("服务端异常，请稍后重试");
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    // Failure closes the wait dialog before the toast, so it never stays up.
                    error.printStackTrace();
                    dismissDialog();
                    showToast("网络异常");
                }
            });
        }
    }
}
