/*
 * Lets the user choose a province and city, then a hospital, from a nested province, city,
 * hospital and department tree, and returns the chosen province and city ids. The tree comes from
 * TempData.provinces or a network request; setData flattens it into name-keyed maps and
 * setWheelData fills the wheels, preselecting the cached user's province and city. Two panels
 * share the confirm and cancel buttons, and flag records which one is open so confirm knows what
 * to write. btn_right turns the current names back into ids through the name-to-id maps and
 * returns them as the activity result.
 */
package com.valtaren.valtaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import area.wheel.widget.OnWheelChangedListener;
import area.wheel.widget.WheelView;
import area.wheel.widget.adapters.ArrayWheelAdapter;

import com.alibaba.fastjson.JSON;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.Province;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySelcetDepartment extends BaseActivity implements OnWheelChangedListener {


    private Button btnConfirm, btnCancel;
    private WheelView wlProvince, wlCity, wlHospital, wlDepartment;
    private TextView tvAddress, tvDepartment;
    private LinearLayout llAddress, llDepartment, llTip;
    private TextView tvTip;

    /**
     * Province name to city names, city name to hospital names, hospital name to department names.
     * Keys are names, so equal names in different branches share one entry and the one setData
     * writes last wins.
     */
    private Map<String, String[]> citisMap = new HashMap<>();
    private Map<String, String[]> hospitalMap = new HashMap<>();
    private Map<String, String[]> departmentMap = new HashMap<>();

    /**
     * Updated by updateCities, confirm and onChanged; btn_right reads the province and city names
     * to look up ids.
     */
    private String currentProviceName = "";
    private String currentCityName = "";
    private String currentHospitalName = "";

    /**
     * provinces[j] is the label on province wheel row j; citys is a scratch array replaced for
     * each province inside setData.
     */
    private String[] provinces, citys;
    /**
     * 1 while the address panel is open, 2 while the department panel is open.
     */
    private int flag = 1;
    /**
     * Province and city joined by a comma, for example "A" and "B" give "A,B", shown as "AB".
     */
    private String address = "";

    /**
     * Name-to-id maps filled by setData and read only when returning the result.
     */
    HashMap<String, String> provincemap = new HashMap<String, String>();
    HashMap<String, String> citymap = new HashMap<String, String>();
    HashMap<String, String> hospitalmap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_city);
        initUI();
        // The tree is cached in TempData, so only the first opening with an empty cache issues the
        // request; initUI runs first because setData and setWheelData need the wheels bound.
        if (TempData.provinces == null || TempData.provinces.size() == 0) {
            getData();
        } else {
            setData(TempData.provinces);
            setWheelData();
        }
    }


    private void initUI() {
        setTitle();

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llDepartment = (LinearLayout) findViewById(R.id.ll_department);
        wlProvince = (WheelView) findViewById(R.id.wl_province);
        wlCity = (WheelView) findViewById(R.id.wl_city);
        wlHospital = (WheelView) findViewById(R.id.wl_hospital);
        wlDepartment = (WheelView) findViewById(R.id.wl_department);

        wlProvince.setVisibleItems(6);
        wlCity.setVisibleItems(6);
        wlHospital.setVisibleItems(6);
        wlDepartment.setVisibleItems(6);
        tvAddress.setOnClickListener(this);
        tvDepartment.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Listeners are added only after every wheel field is bound, since onChanged identifies
        // wheels by comparing against these fields.
        setUpListener();
    }

    @Override
    public void setTitle() {
        super.setTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Cancel hides all panels without touching the wheels or the texts already set.
            case R.id.btn_cancel:
                llTip.setVisibility(View.GONE);
                llAddress.setVisibility(View.GONE);
                llDepartment.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:

                // Before the tree arrives provinces is null, so confirm is ignored.
                if (provinces == null || provinces.length == 0) {
                    return;
                }

                int pCurrent = wlProvince.getCurrentItem();
                currentProviceName = provinces[pCurrent];
                int cCurrent = wlCity.getCurrentItem();
                // The city is read from the list of the province now on the wheel; a province
                // without cities maps to {""}, so row 0 gives an empty name.
                currentCityName = citisMap.get(currentProviceName)[cCurrent];

                if (flag == 1) {
                    address = currentProviceName + "," + currentCityName;
                    tvAddress.setText(address.replace(",", ""));
                    // Department text is cleared because a hospital chosen earlier may not belong
                    // to the new city.
                    tvDepartment.setText("");
                } else {

                    // Blocks only a hospital whose department list came back empty; hospitals with
                    // no list were stored as {""}, which has length 1 and passes.
                    if (departmentMap != null && departmentMap.get(currentHospitalName) != null && departmentMap.get(currentHospitalName).length == 0) {
                        showToast(R.string.select_department_tip);
                        return;
                    } else {
                        // The department text receives the hospital name, not a department name.
                        tvDepartment.setText(currentHospitalName);
                    }
                }

                llTip.setVisibility(View.GONE);
                llAddress.setVisibility(View.GONE);
                llDepartment.setVisibility(View.GONE);
                break;
            case R.id.btn_right:
                Intent intent = new Intent();
                // Names never confirmed stay "", and any name without a map entry yields a null id
                // in the result.
                String ProvinceId = provincemap.get(currentProviceName);
                String CityId = citymap.get(currentCityName);
                Bundle bundle = new Bundle();
                bundle.putString("ProvinceId", ProvinceId);
                bundle.putString("CityId", CityId);
                // Title is province and city separated by a space, for example "A B".
                bundle.putString("title", currentProviceName + " " + currentCityName);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_address:
                flag = 1;
                llTip.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.VISIBLE);
                llDepartment.setVisibility(View.GONE);
                tvTip.setText(R.string.select_address);
                break;
            case R.id.tv_department:

                // A hospital can only be chosen after an address is confirmed.
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    showToast(R.string.select_address_tip);
                    break;
                }

                // Cities stored without hospitals map to {""}, length 1, so they pass this check
                // and show a single blank row.
                if (hospitalMap == null || hospitalMap.get(currentCityName) == null || hospitalMap.get(currentCityName).length == 0) {
                    showToast(R.string.no_department_tip);
                    break;
                }

                flag = 2;
                // The hospital wheel shows the confirmed city's hospitals; onChanged fills the
                // department wheel with the current hospital's departments.
                wlHospital.setViewAdapter(new ArrayWheelAdapter<String>(this, hospitalMap.get(currentCityName)));
                wlHospital.setCurrentItem(0);
                // Called directly so currentHospitalName and the department wheel follow row 0
                // now, regardless of whether setCurrentItem notifies listeners.
                onChanged(wlHospital, 0, 0);
                llTip.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.GONE);
                llDepartment.setVisibility(View.VISIBLE);
                tvTip.setText(R.string.select_department);
                break;
            default:
                break;
        }
    }

    private void setUpListener() {
        // 添加change事件
        wlProvince.addChangingListener(this);
        // 添加change事件
        wlCity.addChangingListener(this);
        // City and department wheel changes reach onChanged but match no branch there.
        wlHospital.addChangingListener(this);
        wlDepartment.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // 省份
        if (wheel == wlProvince) {
            // The province wheel refreshes the cities, the hospital wheel the departments. City
            // changes are read later by confirm.
            updateCities();
        } else if (wheel == wlHospital) {
            // Uses the confirmed city's hospital list, indexed by the hospital wheel row.
            currentHospitalName = hospitalMap.get(currentCityName)[wlHospital.getCurrentItem()];
            String[] departments = departmentMap.get(currentHospitalName);
            // A hospital with no stored department array shows one blank row instead of a null
            // adapter array.
            wlDepartment.setViewAdapter(new ArrayWheelAdapter<String>(this, departments == null ? new String[]{""} : departments));
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = wlProvince.getCurrentItem();
        // Also records the province name, which btn_right later uses for the id lookup.
        currentProviceName = provinces[pCurrent];
        String[] cities = citisMap.get(currentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Guards a province whose city list came back with zero entries, where there is no row 0
        // to select.
        if (cities.length > 0) {
            wlCity.setCurrentItem(0);
        }
    }

    private void getData() {
        String url = "http://api.health.example/Common/GetProvinceList";
        // The response comes back through onSuccessed.
        postAPI(url, "", true);
    }

    @Override
    public void onSuccessed(String data) {
        super.onSuccessed(data);
        // Nothing is touched if the activity is already closing.
        if (isFinishing()) {
            return;
        }
        dismissDialog();
        if (!TextUtils.isEmpty(data)) {
            try {
                Result result = JSON.parseObject(data, Result.class);
                // The tree is stored in TempData before filling the wheels; a parse exception ends
                // the method, leaving the wheels empty.
                if (!TextUtils.isEmpty(result.getData())) {
                    TempData.provinces = JSON.parseArray(result.getData(), Province.class);
                    setData(TempData.provinces);
                    setWheelData();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Walks the tree once; each level with a null child list gets {""} so every wheel adapter
     * later receives an array.
     */
    private void setData(List<Province> mlist) {
        if (mlist == null) {
            return;
        }

        // Row j of the province wheel corresponds to mlist entry j.
        provinces = new String[mlist.size()];
        for (int j = 0; j < mlist.size(); j++) {
            String ProvinceName = mlist.get(j).getProvinceName();
            String ProvinceId = mlist.get(j).getProvinceId();
            provincemap.put(ProvinceName, ProvinceId);
            provinces[j] = ProvinceName;
            if (mlist.get(j).getCitys() != null) {//判断市是否为空
                // A fresh array per province, stored into citisMap only after its inner loop
                // completes.
                citys = new String[mlist.get(j).getCitys().size()];
                for (int i = 0; i < mlist.get(j).getCitys().size(); i++) {
                    String CityName = mlist.get(j).getCitys().get(i).getCityName();
                    String CityId = mlist.get(j).getCitys().get(i).getCityId();
                    citymap.put(CityName, CityId);
                    citys[i] = CityName;
                    if (mlist.get(j).getCitys().get(i).getHospitals() != null) {//判断医院是否为空
                        String[] hospitals = new String[mlist.get(j).getCitys().get(i).getHospitals().size()];
                        String HospitalName;
                        for (int k = 0; k < mlist.get(j).getCitys().get(i).getHospitals().size(); k++) {
                            HospitalName = mlist.get(j).getCitys().get(i).getHospitals().get(k).getHospitalName();
                            String HospitalId = mlist.get(j).getCitys().get(i).getHospitals().get(k).getHospitalId();
                            hospitalmap.put(HospitalName, HospitalId);
                            hospitals[k] = HospitalName;
                            if (mlist.get(j).getCitys().get(i).getHospitals().get(k).getKeShis() != null) {//判断科室是否为空
                                String[] departments = new String[mlist.get(j).getCitys().get(i).getHospitals().get(k).getKeShis().size()];
                                String departmentName;
                                for (int l = 0; l < mlist.get(j).getCitys().get(i).getHospitals().get(k).getKeShis().size(); l++) {
                                    departmentName = mlist.get(j).getCitys().get(i).getHospitals().get(k).getKeShis().get(l).getKeShiName();
                                    departments[l] = departmentName;
                                }
                                // Departments are keyed by hospital name, matching the lookup in
                                // onChanged.
                                departmentMap.put(mlist.get(j).getCitys().get(i).getHospitals().get(k).getHospitalName(), departments);
                            } else {
                                departmentMap.put(mlist.get(j).getCitys().get(i).getHospitals().get(k).getHospitalName(), new String[]{""});
                            }
                        }
                        hospitalMap.put(mlist.get(j).getCitys().get(i).getCityName(), hospitals);
                    } else {
                        hospitalMap.put(mlist.get(j).getCitys().get(i).getCityName(), new String[]{""});
                    }
                }
                citisMap.put(mlist.get(j).getProvinceName(), citys);
            } else {
                citisMap.put(mlist.get(j).getProvinceName(), new String[]{""});
            }
        }
    }

    private void setWheelData() {
        // Requires at least one province, because provinces[0] supplies the initial city list.
        wlProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
        wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, citisMap.get(provinces[0])));
        User user  = SPUtil.getUserCache(context);
        String p = user.getProvince();
        String c = user.getCity();
        int size = provinces.length;
        for(int i  = 0; i < size; i++){
              String temp =  provinces[i];
              // A null cached province equals no name, leaving both wheels on row 0.
              if(!temp.equals(p)){
                  continue;
              }
              wlProvince.setCurrentItem(i);
              // 使用所选省份的城市列表
              String[] provinceCitys = citisMap.get(temp);
              if(provinceCitys == null){
                  return;
              }
              for(int j = 0; j < provinceCitys.length; j++){
                  // The city is matched by name; with no match the city wheel keeps its current
                  // row.
                  if(provinceCitys[j].equals(c)){
                      wlCity.setCurrentItem(j);
                      break;
                  }
              }
              // Stops after the first province whose name matches.
              break;
        }
    }
}
