/*
 * Screen where the user enters a recipient name, phone, region and street detail. It checks them
 * and sends them to the server as one JSON string in a GET request. The region text shown in
 * tvAddress comes from one of two places: ActivitySelectArea, which returns province, city and
 * district objects through onActivityResult, or the province/city wheel picker, confirmed in
 * onClick. The wheels take their province data from the shared TempData.provinces cache when it is
 * filled. Otherwise the data is fetched through postAPI and handed to onSuccessed, which caches it
 * and then runs setData and setWheelData. When the screen is opened with the item-display flag, a
 * successful save also posts a chat message with the contact details and the shop item id.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import area.wheel.widget.OnWheelChangedListener;
import area.wheel.widget.WheelView;
import area.wheel.widget.adapters.ArrayWheelAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.AreaInfo;
import com.valtaren.valtaren.model.Province;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wheel scrolls report to onChanged, and taps on the title buttons, the region row and the picker
 * buttons all go through the single onClick switch.
 */
public class ActivityAddAddressInfo extends BaseActivity implements
        OnWheelChangedListener {

    private TextView tvName, tvAddress;

    /**
     * Holds "province,city" with a comma once the wheel picker is confirmed, while the screen
     * shows the same text with the comma removed.
     */
    private String address = "";

    private EditText etReciverName, etPhoneNum, etDetail;

    /**
     * Set only from the ActivitySelectArea result, and any of them may be null; addAddress adds an
     * id/name pair to the request only for those that are not null.
     */
    private AreaInfo province, city, district;

    private WheelView wlProvince;

    private WheelView wlCity;

    private Button btnConfirm, btnCancle;

    /**
     * Province names in the order of the loaded list, so a wheel index maps straight to an entry
     * here and to its key in citisMap.
     */
    private String[] provinces;

    /**
     * Scratch array rebuilt for each province inside setData; citisMap keeps the per-province
     * arrays.
     */
    private String[] citys;

    private LinearLayout llWlAddress, llAddress;

    /**
     * Maps a province name to its city names; setData gives every loaded province an entry, using
     * a single blank name when the province has no city list.
     */
    private Map<String, String[]> citisMap = new HashMap<String, String[]>();

    private TextView tvTip;

    private LinearLayout llTip;

    private String currentProviceName = "";

    private String currentCityName = "";

    /**
     * Name-to-id lookups filled by setData; since names are the keys, a later province or city
     * with the same name replaces the earlier id.
     */
    HashMap<String, String> provincemap = new HashMap<String, String>();

    HashMap<String, String> citymap = new HashMap<String, String>();

    private User user;

    /**
     * Only assigned here, so the confirm branch always writes the address.
     */
    private int flag = 1;

    /**
     * Read from the launching extras; it switches the labels to contact wording and makes a
     * successful save also call sendMessage.
     */
    private boolean isFromActivityItemDisplay;

    /**
     * Defaults to 0 when the extra is missing; sendMessage sends it as the scene id.
     */
    private int shopItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before findViewById() so that the flag can pick the contact-form
        // labels.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromActivityItemDisplay = bundle.getBoolean(
                    "isFromAcitvityItemDisplay", false);
            shopItemId = bundle.getInt("shopItemId");
        }
        setContentView(R.layout.activity_set_address_info_layout);
        user = SPUtil.getUserCache(this);
        // Must run before setData and setWheelData below, because those set adapters on the wheels
        // that initUI looks up.
        initUI();
        findViewById();
        // 判断内存中是否已有省市信息，如果有就直接读取，如果没有则向服务器端请求
        if (TempData.provinces != null && TempData.provinces.size() != 0) {
            setData(TempData.provinces);
            setWheelData();
        } else {
            // Asynchronous; the wheels stay empty until onSuccessed fills them.
            getData();
        }
    }

    private void initUI() {
        llWlAddress = (LinearLayout) findViewById(R.id.ll_address);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancle = (Button) findViewById(R.id.btn_cancel);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        wlProvince = (WheelView) findViewById(R.id.wl_province);
        wlCity = (WheelView) findViewById(R.id.wl_city);
        wlProvince.setVisibleItems(6);
        wlCity.setVisibleItems(6);
        btnConfirm.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        setUpListener();
    }

    private void setUpListener() {
        // 添加change事件
        wlProvince.addChangingListener(this);
        // 添加change事件
        wlCity.addChangingListener(this);
    }

    /**
     * No-argument overload that binds the form fields and title bar, and relabels the name field
     * for the item-display case.
     */
    private void findViewById() {
        setTitle();
        tvTitle.setText("设置收货地址");
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnRight.setText("保存");
        etReciverName = (EditText) findViewById(R.id.etReciverName);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etDetail = (EditText) findViewById(R.id.etDetail);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llAddress.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tvName);
        if (isFromActivityItemDisplay) {
            tvTitle.setText("填写联系方式");
            tvName.setText("姓名");
            etReciverName.setHint("请填写联系人姓名");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_right:
            addAddress();
            break;
        case R.id.llAddress:
            Intent intent = new Intent(this, ActivitySelectArea.class);
            startActivityForResult(intent, 1);
            break;
        case R.id.btn_cancel:
            llTip.setVisibility(View.GONE);
            llWlAddress.setVisibility(View.GONE);
            break;
        case R.id.btn_confirm:
            // Ignores the confirm tap until province data has loaded.
            if (provinces == null || provinces.length == 0)
                return;
            int pCurrent = wlProvince.getCurrentItem();
            currentProviceName = provinces[pCurrent];
            int pCurrent2 = wlCity.getCurrentItem();
            // The city index is read from the current province's list, the same list updateCities
            // puts into the city wheel, so the index matches that array.
            currentCityName = citisMap.get(currentProviceName)[pCurrent2];
            if (flag == 1) {
                // Example: province "P" and city "C" store "P,C" in address and show "PC".
                address = currentProviceName + "," + currentCityName;
                tvAddress.setText(address.replace(",", ""));
            }
            llTip.setVisibility(View.GONE);
            llWlAddress.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first one that fails; only
     * when every check passes and a network is connected does it send the request.
     */
    private void addAddress() {
        final String reciverName = etReciverName.getText().toString().trim();
        final String phone = etPhoneNum.getText().toString().trim();
        // This local shadows the address field and takes the region text as shown on screen.
        final String address = tvAddress.getText().toString().trim();
        final String detail = etDetail.getText().toString().trim();
        if (TextUtils.isEmpty(reciverName)) {
            showToast("请输入联系人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("请输入联系电话");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请选择地区");
        } else if (TextUtils.isEmpty(detail)) {
            showToast("请填写详细地址");
        } else if (!(phone.matches("^1[0-9][0-9]\\d{4,8}$"))) {
            if (phone.length() > 0)
                showToast(R.string.loginHint2);
            else
                showToast(R.string.loginHint);
        } else if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            jsonObject.put("reciverName", reciverName);
            jsonObject.put("phone", phone);
            // Joins the region text and the detail with no separator, e.g. "PC" and "Street 5"
            // give "PCStreet 5".
            jsonObject.put("shipTo", address + detail);
            // Filled only after ActivitySelectArea has returned; a region picked on the wheels
            // reaches the server only as text inside shipTo.
            if (province != null) {
                jsonObject.put("provinceId", province.getId());
                jsonObject.put("provinceName", province.getName());
            }
            if (city != null) {
                jsonObject.put("cityId", city.getId());
                jsonObject.put("cityName", city.getName());
            }
            if (district != null) {
                jsonObject.put("districtId", district.getId());
                jsonObject.put("districtName", district.getName());
            }
            RequestParams params = new RequestParams();
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 6000 ms; the dialog shown next is dismissed in both callbacks.
            client.setTimeout(6000);
            showDialog();
            client.get("http://203.0.113.10:8080/operate-add-reciver-info.htm", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            dismissDialog();
                            if (!TextUtils.isEmpty(content)) {
                                // Success depends on the response object having a non-empty
                                // reciverInfoId.
                                String reciverInfoId = JSON
                                        .parseObject(content).getString(
                                                "reciverInfoId");
                                if (!TextUtils.isEmpty(reciverInfoId)) {
                                    if (isFromActivityItemDisplay) {// 从活动中返回的信息要推送到消息中心
                                        ActivityAddAddressInfo.this.sendMessage(reciverName, phone, address
                                                + detail);
                                    }
                                    setResult(RESULT_OK);
                                    showToast("设置地址成功");
                                } else {
                                    showToast("添加地址失败,请稍后重试");
                                }
                                // Closes the screen whether the save worked or not, but an empty
                                // response body only dismisses the dialog and leaves the screen
                                // open.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            dismissDialog();
                            showToast("网络异常");
                            error.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Only a province change triggers a refresh; the city is read when the picker is confirmed.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wlProvince) {
            updateCities();
        }
    }

    /**
     * Rebuilds the city wheel from citisMap for the selected province and moves it to the first
     * row, so an old city index cannot point past a shorter list.
     */
    private void updateCities() {
        int pCurrent = wlProvince.getCurrentItem();
        currentProviceName = provinces[pCurrent];
        String[] cities = citisMap.get(currentProviceName);
        // If a name has no entry, a one-item blank list keeps the city wheel from being empty.
        if (cities == null) {
            cities = new String[] { "" };
        }
        wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        if (cities.length > 0)
            wlCity.setCurrentItem(0);
    }

    /**
     * 获取地址信息
     */
    private void getData() {
        postAPI("http://api.shop.example/Common/GetProvinceList", "", true);
    }

    /**
     * Callback for the postAPI request in getData; the body is a Result whose data field holds a
     * JSON array of Province objects.
     */
    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        // A response that arrives after the screen has started finishing is dropped before any
        // view is touched.
        if (isFinishing())
            return;
        dismissDialog();
        if (!TextUtils.isEmpty(text)) {
            try {
                Result result = JSON.parseObject(text, Result.class);
                if (!TextUtils.isEmpty(result.getData())) {
                    // Stored in TempData so the next time this screen opens it can skip the
                    // request.
                    TempData.provinces = JSON.parseArray(result.getData(),
                            Province.class);
                    setData(TempData.provinces);
                    setWheelData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private void setData(List<Province> list) {
        if (list == null)
            return;
        // The array length equals the list size, which keeps wheel indexes in line with list
        // positions.
        provinces = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String ProvinceName = list.get(i).getProvinceName();
            String ProvinceId = list.get(i).getProvinceId();
            provincemap.put(ProvinceName, ProvinceId);
            provinces[i] = ProvinceName;
            if (list.get(i).getCitys() != null) {
                citys = new String[list.get(i).getCitys().size()];
                for (int j = 0; j < list.get(i).getCitys().size(); j++) {
                    String CityName = list.get(i).getCitys().get(j)
                            .getCityName();
                    String CityId = list.get(i).getCitys().get(j).getCityId();
                    citymap.put(CityName, CityId);
                    citys[j] = CityName;
                    if (list.get(i).getCitys().get(j).getHospitals() != null) {
                        String[] hospitals = new String[list.get(i).getCitys()
                                .get(j).getHospitals().size()];
                        for (int k = 0; k < list.get(i).getCitys().get(j)
                                .getHospitals().size(); k++) {
                            String HospitalName = list.get(i).getCitys().get(j)
                                    .getHospitals().get(k).getHospitalName();

                            hospitals[k] = HospitalName;
                            if (list.get(i).getCitys().get(j).getHospitals()
                                    .get(k).getKeShis() != null) {
                                String[] departments = new String[list.get(i)
                                        .getCitys().get(j).getHospitals()
                                        .get(k).getKeShis().size()];
                                for (int l = 0; l < list.get(i).getCitys()
                                        .get(j).getHospitals().get(k)
                                        .getKeShis().size(); l++) {
                                    departments[l] = list.get(i).getCitys()
                                            .get(j).getHospitals().get(k)
                                            .getKeShis().get(l).getKeShiName();
                                }
                            }
                        }
                    }
                }
                // Stored under the province name, so if two provinces share a name only the later
                // city list is kept.
                citisMap.put(list.get(i).getProvinceName(), citys);
            } else {
                citisMap.put(list.get(i).getProvinceName(),
                        new String[] { "" });
            }
        }
    }

    /**
     * Sets the wheel adapters, then selects the province and city saved on the cached user when
     * their names match exactly; if nothing matches, no wheel position is changed here.
     */
    private void setWheelData() {
        if (provinces == null || provinces.length == 0) {
            showToast("获取省市信息失败");
            return;
        }
        // The city wheel starts with the first province's cities so it matches the province
        // wheel's first row.
        wlProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                provinces));
        wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, citisMap
                .get(provinces[0])));
        User user = SPUtil.getUserCache(context);
        String p = user.getProvince();
        String c = user.getCity();
        for (int i = 0; i < provinces.length; i++) {
            String temp = provinces[i];
            if (temp.equals(p)) {
                wlProvince.setCurrentItem(i);
                // 使用所选省份自己的城市列表
                String[] provinceCitys = citisMap.get(temp);
                if (provinceCitys != null) {
                    for (int j = 0; j < provinceCitys.length; j++) {
                        if (provinceCitys[j].equals(c)) {
                            wlCity.setCurrentItem(j);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 1 is the ActivitySelectArea launch started by tapping llAddress.
        case 1:
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                province = (AreaInfo) bundle.getSerializable("selectedProvince");
                city = (AreaInfo) bundle.getSerializable("selectedCity");
                district = (AreaInfo) bundle
                        .getSerializable("selectedDistrict");
                // Names are joined with no separator and null levels are skipped; for example
                // province "P", no city and district "D" give "PD".
                String addressStr = "";
                if (province != null) {
                    addressStr = addressStr + province.getName();
                }
                if (city != null) {
                    addressStr = addressStr + city.getName();
                }
                if (district != null) {
                    addressStr = addressStr + district.getName();
                }
                tvAddress.setText(addressStr);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Posts the contact details as a chat line tied to shopItemId; it is called only from the save
     * success path and shows no progress dialog.
     */
    private void sendMessage(String receiver, String phone, String address) {
        // Puts the cached user's mobile in front of the receiver, phone and address, which are
        // joined by commas.
        String content = "用户" + user.getMobile() + "留下了联系方式：" + receiver + ","
                + phone + "," + address;
        if (TextUtils.isEmpty(content)) {
            showToast("发送消息不能为空");
        } else if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            jsonObject.put("scenceType", 2);
            jsonObject.put("scenceId", String.valueOf(shopItemId));
            jsonObject.put("word", content);
            RequestParams params = new RequestParams();
            params.add("data", jsonObject.toJSONString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(6000);
            client.get("http://203.0.113.10:8080/operate-add-sale-agent-chat-word.htm", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            if (!TextUtils.isEmpty(content)) {
                                // A false "result" in the response shows an error toast, and a
                                // true one shows nothing.
                                boolean result = JSON.parseObject(content)
                                        .getBoolean("result");
                                if (!result) {
                                    showToast("服务端异常");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            error.printStackTrace();
                            showToast("网络异常");
                        }
                    });
        }
    }

}
