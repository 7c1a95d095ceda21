/*
 * Lets the user narrow a doctor search by picking a province, a city and a hospital from cascading
 * wheel pickers and typing an illness and a doctor, then opens ActivityListDoctor with the chosen
 * ids. The nested province list comes from TempData.provinces when cached, otherwise from a posted
 * request whose reply onSuccessed parses and caches. setData flattens that tree into name-to-id
 * maps and parent-name-to-child-names arrays, which setWheelData and the update methods feed to
 * the wheels. Wheel changes cascade downward through updateCities, updateHospitals and
 * updateDepartments, and the current name fields they leave are what confirm copies into the text
 * views, guided by flag.
 */
package com.valtaren.valtaren.ui;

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
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.Province;
import com.valtaren.valtaren.model.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelcetDepartmentActivity extends BaseActivity implements OnWheelChangedListener {
    private TextView tvAddress, tvDepartment, tvTip, tv_city;
    private Button btnConfirm, btnCancel;
    private LinearLayout llTip, llAddress, llDepartment;
    private WheelView wlProvince,wlCity,wlHospital,wlDepartment;

    /**
     * Keyed by province name, holding that province's city names in list order; a province with no
     * city list maps to a single blank entry so the city wheel still has one row.
     */
    private Map<String, String[]> citisMap = new HashMap<>();
    /**
     * Keyed by city name, holding its hospital names; a missing hospital list becomes a single
     * blank entry, which still has length one and so passes the tv_department check.
     */
    private Map<String, String[]> hospitalMap=new HashMap<>();
    /**
     * Keyed by hospital name, holding its department names; only a hospital whose department list
     * exists but is empty maps to a zero-length array, the one case the confirm step refuses.
     */
    private Map<String, String[]> departmentMap = new HashMap<>();

    /**
     * Province names in server order; the position of wlProvince indexes straight into this array.
     */
    private String[] provinces;
    /**
     * These names are refreshed from wheel positions by the update and setcurrent methods, not
     * from the text views, so they can differ from the shown text until confirm copies them over.
     */
    private String currentProviceName ="";
    private String currentCityName = "";
    private String currentHospitalName="";
    private String currentDepartmentName = "";

    private String departmentId="";

    /**
     * Set by the tv_address, tv_city and tv_department clicks and read by btn_confirm to pick
     * which text view receives the wheel choice; any value other than 1 or 2 takes the hospital
     * branch.
     */
    private int flag = 1;//1、省2、市3、科室

    EditText edtIllness,edtDoctor;

    /**
     * Name-to-id lookups for the search; since they are keyed by display name, two entries with
     * the same name keep only the id put last.
     */
    HashMap<String, String> provincemap = new HashMap<>();
    HashMap<String, String> citymap = new HashMap<>();
    HashMap<String, String> hospitalmap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department);

        initUI();
        // Only an opening with no cached tree, including one after an empty reply, sends the
        // request; otherwise the wheels are filled at once.
        if (TempData.provinces == null || TempData.provinces.size() == 0) {
            getData();
        } else {
            setData(TempData.provinces);
            setWheelData();
        }
    }

    private void initUI(){
        setTitle();
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tvDepartment = (TextView)findViewById(R.id.tv_department);
        tvTip = (TextView)findViewById(R.id.tv_tip);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnCancel = (Button)findViewById(R.id.btn_cancel);
        llTip = (LinearLayout)findViewById(R.id.ll_tip);
        llAddress = (LinearLayout)findViewById(R.id.ll_address);
        llDepartment = (LinearLayout)findViewById(R.id.ll_department);
        edtIllness=(EditText)findViewById(R.id.edt_illness);
        edtDoctor=(EditText)findViewById(R.id.edt_doctor);

        wlProvince = (WheelView)findViewById(R.id.wl_province);
        wlCity = (WheelView)findViewById(R.id.wl_city);
        wlHospital= (WheelView) findViewById(R.id.wl_hospital);
        wlDepartment = (WheelView)findViewById(R.id.wl_department);

        wlProvince.setVisibleItems(6);
        wlCity.setVisibleItems(6);
        wlHospital.setVisibleItems(6);
        wlDepartment.setVisibleItems(6);

        tvAddress.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tvDepartment.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The cascade in onChanged depends on these listeners, which are attached before any
        // adapter is set.
        setUpListener();
    }

    @Override
    public void setTitle() {
        super.setTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // The text views hold display names, so ids are found by name; a blank or unknown
                // name gives null, which the checks below turn into 0. For example, with no
                // province chosen the lookup of the empty text returns null and ProvinceId becomes
                // 0.
                String ProvinceId = provincemap.get(tvAddress.getText());
                String CityId = citymap.get(tv_city.getText());
                // tvDepartment shows the hospital name chosen in the third picker, so its text is
                // the key into hospitalmap.
                String HospitalId = hospitalmap.get(tvDepartment.getText());

                // An empty hospital text forces 0, while a non-empty name absent from hospitalmap
                // stays null in the bundle.
                if (TextUtils.isEmpty(tvDepartment.getText())){
                    HospitalId="0";
                }

                if (TextUtils.isEmpty(ProvinceId)) {
                    ProvinceId = "0";
                }
                if (TextUtils.isEmpty(CityId)) {
                    CityId = "0";
                }
                Bundle bundle = new Bundle();
                bundle.putString("ProvinceId",ProvinceId);
                bundle.putString("CityId",CityId);
                bundle.putString("HospitalId",HospitalId);
                bundle.putString("KeyWord",edtIllness.getEditableText().toString().trim());
                bundle.putString("Doctor",edtDoctor.getEditableText().toString().trim());

                goActivity(ActivityListDoctor.class,bundle);

                // Finishing after starting the list takes this screen off the back stack.
                finish();
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_confirm:
                // Both names are re-read from the wheel positions so confirm uses what the wheels
                // show right now.
                setcurrentProviceName();
                setcurrentCity();

                if (flag==1){
                    // A different province clears the city, and every province confirm clears the
                    // hospital, so lower levels never keep a choice from another province.
                    if (!tvAddress.getText().equals(currentProviceName)){
                        tv_city.setText("");
                    }
                    tvAddress.setText(currentProviceName);
                    tvDepartment.setText("");

                    departmentId="";
                }else if (flag==2) {
                    // Likewise a different city clears the hospital chosen under the old one.
                    if (!tv_city.getText().equals(currentCityName)){
                        tvDepartment.setText("");
                    }
                    tv_city.setText(currentCityName);
                } else {
                    // The break skips the panel hiding below, so the picker stays open after the
                    // toast. A hospital with no department list maps to one blank entry and is
                    // accepted.
                    if (departmentMap!=null && departmentMap.get(currentHospitalName)!=null && departmentMap.get(currentHospitalName).length == 0) {
                        showToast(R.string.select_department_tip);
                        break;
                    }
                    // currentHospitalName is set by updateDepartments, which runs after a
                    // province, city or hospital wheel change.
                    tvDepartment.setText(currentHospitalName);
                }
                // Every accepted confirm and every cancel hides all three panels.
                llTip.setVisibility(View.GONE);
                llAddress.setVisibility(View.GONE);
                llDepartment.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                llTip.setVisibility(View.GONE);
                llAddress.setVisibility(View.GONE);
                llDepartment.setVisibility(View.GONE);
                break;
            case R.id.tv_address:
                // Flags 1 and 2 share the address panel and show only one of its two wheels.
                flag = 1;
                llTip.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.VISIBLE);

                wlProvince.setVisibility(View.VISIBLE);
                wlCity.setVisibility(View.GONE);

                llDepartment.setVisibility(View.GONE);
                tvTip.setText(R.string.select_address);
                break;
            case R.id.tv_city:
                flag = 2;
                llTip.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.VISIBLE);

                wlProvince.setVisibility(View.GONE);
                wlCity.setVisibility(View.VISIBLE);

                llDepartment.setVisibility(View.GONE);
                tvTip.setText(R.string.select_address);
                break;
            case R.id.tv_department:
                // The hospital picker opens only when province and city texts are filled and the
                // city now on the wheel, read from currentCityName rather than tv_city, has at
                // least one hospital entry.
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    showToast(R.string.select_address_tip);
                }else if (TextUtils.isEmpty(tv_city.getText().toString())){
                    showToast(R.string.select_address_tip);
                }else  if (hospitalMap==null||hospitalMap.get(currentCityName)==null || hospitalMap.get(currentCityName).length == 0) {
                    showToast(R.string.no_department_tip);
                }else {
                    flag = 3;
                    llTip.setVisibility(View.VISIBLE);
                    llAddress.setVisibility(View.GONE);

                    llDepartment.setVisibility(View.VISIBLE);
                    tvTip.setText(R.string.select_department);
                }
                break;
            default:
                break;
        }
    }

    private void setUpListener() {
        wlProvince.addChangingListener(this);
        wlCity.addChangingListener(this);
        wlHospital.addChangingListener(this);
        wlDepartment.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each wheel refills the wheels after it; the department is read at confirm time.
        if (wheel == wlProvince) {
            updateCities();
        } else if (wheel == wlCity) {
            updateHospitals();
        } else if (wheel == wlHospital) {
            updateDepartments();
        }
    }

    /**
     * Rebuilds the city wheel for the province under wlProvince and continues the cascade. For
     * example, with provinces A and B and the wheel at 1, currentProviceName becomes B and the
     * wheel gets B's cities; a province missing from citisMap gets one blank row.
     */
    private void updateCities() {
        setcurrentProviceName();
        String[] cities = citisMap.get(currentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting to row 0 keeps the city index in range for the new list before updateHospitals
        // reads it.
        wlCity.setCurrentItem(0);
        updateHospitals();
    }

    /**
     * Leaves the previous name in place when no provinces are loaded.
     */
    void setcurrentProviceName(){
        int pCurrent =wlProvince.getCurrentItem();
        if (provinces != null && provinces.length > 0 ) {
            currentProviceName = provinces[pCurrent];
        }
    }

    void setcurrentCity(){
        int pCurrent = wlCity.getCurrentItem();
        try {
            // The catch covers both a province missing from citisMap, a null array, and a wheel
            // index past its end, giving an empty name.
            currentCityName = citisMap.get(currentProviceName)[pCurrent];
        } catch (Exception e) {
            currentCityName = "";
        }
    }

    /**
     * Takes the city from the wheel, shows its hospitals from the first row, then lets
     * updateDepartments pick up that hospital.
     */
    private void updateHospitals(){
        setcurrentCity();
        String[] hospital = hospitalMap.get(currentCityName);
        if (hospital == null) {
            hospital = new String[]{""};
        }
        wlHospital.setViewAdapter(new ArrayWheelAdapter<String>(this, hospital));
        wlHospital.setCurrentItem(0);
        updateDepartments();
    }

    private void updateDepartments() {
        int pCurrent=wlHospital.getCurrentItem();
        // The length check keeps the hospital index in range; when it fails or the city has no
        // entry, the department wheel gets one blank row and currentHospitalName keeps its earlier
        // value.
        if (hospitalMap.get(currentCityName) != null && hospitalMap.get(currentCityName).length >pCurrent) {
            currentHospitalName=hospitalMap.get(currentCityName)[pCurrent];
            String[] departments = departmentMap.get(currentHospitalName);
            if (departments == null) {
                departments = new String[]{""};
            }
            wlDepartment.setViewAdapter(new ArrayWheelAdapter<String>(this, departments));
            wlDepartment.setCurrentItem(0);
            // The first department is taken as current because the wheel was just reset to row 0;
            // a zero-length list gives an empty name.
            currentDepartmentName = departments.length > 0 ? departments[0] : "";
        } else {
            wlDepartment.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
        }
    }

    private void getData() {
        // Requests the whole province tree in one call; the reply text reaches onSuccessed.
        postAPI("http://api.example/Common/GetProvinceList", "", true);
    }

    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        if (TextUtils.isEmpty(text))
            return;
        // The tree sits as a JSON array inside the Result's data string and is parsed in a second
        // step; an empty text or empty data leaves the wheels unfilled.
        Result result = JSON.parseObject(text, Result.class);
        if (TextUtils.isEmpty(result.getData()))
            return;
        // Caching here lets later openings skip the request.
        TempData.provinces = JSON.parseArray(result.getData(), Province.class);
        setData(TempData.provinces);
        setWheelData();
    }

    /**
     * Walks the province, city, hospital and department levels once, recording each name's id and
     * each parent's child names in list order. For example, a city X with hospitals H1 and H2
     * gives hospitalMap X to [H1, H2], and H1 with no department list gives departmentMap H1 to
     * one blank. A null list leaves provinces and every map unchanged.
     */
    private void setData(List<Province> list) {
        if (list != null) {
            provinces = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String ProvinceName = list.get(i).getProvinceName();
                String ProvinceId = list.get(i).getProvinceId();
                provincemap.put(ProvinceName, ProvinceId);
                provinces[i] = ProvinceName;
                if (list.get(i).getCitys() != null) {
                    String[] citys = new String[list.get(i).getCitys().size()];
                    for (int j = 0; j < list.get(i).getCitys().size(); j++) {
                        String CityName = list.get(i).getCitys().get(j).getCityName();
                        String CityId = list.get(i).getCitys().get(j).getCityId();
                        citymap.put(CityName, CityId);
                        citys[j] = CityName;
                        if (list.get(i).getCitys().get(j).getHospitals() !=null){
                            String[] hospitals = new String[list.get(i).getCitys().get(j).getHospitals().size()];
                            for (int k = 0; k < list.get(i).getCitys().get(j).getHospitals().size(); k++) {
                                String HospitalName=list.get(i).getCitys().get(j).getHospitals().get(k).getHospitalName();
                                String HospitalId=list.get(i).getCitys().get(j).getHospitals().get(k).getHospitalId();
                                hospitalmap.put(HospitalName,HospitalId);
                                hospitals[k]=HospitalName;
                                if (list.get(i).getCitys().get(j).getHospitals().get(k).getKeShis() !=null){
                                    String[] departments = new String[list.get(i).getCitys().get(j).getHospitals().get(k).getKeShis().size()];
                                    for (int l = 0; l < list.get(i).getCitys().get(j).getHospitals().get(k).getKeShis().size(); l++) {
                                        departments[l] = list.get(i).getCitys().get(j).getHospitals().get(k).getKeShis().get(l).getKeShiName();
                                    }
                                    departmentMap.put(list.get(i).getCitys().get(j).getHospitals().get(k).getHospitalName(), departments);
                                }else {
                                    departmentMap.put(list.get(i).getCitys().get(j).getHospitals().get(k).getHospitalName(), new String[]{""});
                                }
                            }
                            hospitalMap.put(list.get(i).getCitys().get(j).getCityName(),hospitals);
                        }else {
                            hospitalMap.put(list.get(i).getCitys().get(j).getCityName(), new String[]{""});
                        }
                    }
                    citisMap.put(list.get(i).getProvinceName(), citys);
                } else {
                    citisMap.put(list.get(i).getProvinceName(), new String[]{""});
                }
            }
        }
    }

    /**
     * Expects at least one province. Fills the city, hospital and department wheels for the
     * current province.
     */
    private void setWheelData() {
        wlProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
        // updateCities starts the cascade so the city, hospital and department wheels match the
        // province the wheel is on.
        updateCities();
    }
}
