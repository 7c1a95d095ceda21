/*
 * Shows one destination on a Baidu map, read from the launching intent, and plans routes to it
 * from the device's live position. A LocationClient reports a fix every 5000 ms into mCurrentPoi,
 * and that field stays null until the first fix arrives. Route modes stay disabled until then.
 * Choosing a mode starts an asynchronous transit, driving or biking search, and its result arrives
 * in one of the onGet*RouteResult callbacks, which redraw the map. Transit results are kept with a
 * selected index so that the step list and the alternative picker share them. Driving mode adds a
 * nearby parking search whose picked POI can replace mDestPoi, a choice of route policies, and a
 * handoff to an external navigation app.
 */
package com.valtaren.valtaren.baidumap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Location;
import com.valtaren.valtaren.model.NewAppInfo;
import com.valtaren.valtaren.util.NetworkUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 百度地图
 *
 */
public class ActivityBaiduMap extends BaseActivity implements OnGetRoutePlanResultListener,OnGetPoiSearchResultListener{

	/**
	 * Default coordinates and city, which onCreate always overwrites with the intent extras; a
	 * missing extra becomes 0 or null, not these values.
	 */
	private double latitude =30.195653 ;//纬度
	private double longitude=120.170772 ;//经度
	private String city = "杭州";
	private String hospitalName = "";
	/**
	 * 路径规划对象
	 */
	private RoutePlanSearch mRouteSearch;
	/**
	 * POI检索
	 */
	private PoiSearch mPoiSearch;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	/**
	 * Created with the activity so it can be registered with the LocationClient in onCreate.
	 */
	private MyLocationListener mLocationListener = new MyLocationListener();
	/**
	 * 当前位置
	 */
	private LatLng mCurrentPoi;
	/**
	 * 导航终点
	 */
	private LatLng mDestPoi;
	/**
	 * Latest transit search result; showRoute, showDetailInfo and getMoreRoutes all read it, so
	 * none of them may run before a successful transit callback.
	 */
	private TransitRouteResult result;
	/**
	 * Scratch reference to the transit line most recently walked by showDetailInfo or
	 * getMoreRoutes.
	 */
	private RouteLine route;
	private RadioGroup radioGroup;
	private RadioButton rbBus, rbDrive, rbRide;
	private TextView popupText;// 泡泡view
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Position of the transit alternative being shown; each new transit result starts again at
	 * its first.
	 */
	private int index = 0;
	private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
	private String mSDCardPath = null;
	/**
	 * Every instance is appended in onCreate; the list is static, so it is shared across
	 * instances.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
	public static final String RESET_END_NODE = "resetEndNode";
	public static final String VOID_MODE = "voidMode";
	private LinearLayout lilTitle,lilOperations;
	private TextView tvTitleDir;
	private ArrayAdapter adapter;
	private ListView listView;
	/**
	 * Backing list of the step adapter; it is cleared and refilled in place, so the adapter keeps
	 * seeing the same list object.
	 */
	private List<String> data = new ArrayList<String>();
	private Button btnMore;
	private TextView tvRouteInfo,tvWalkDis;
	private FrameLayout layoutPark,layoutMyPosition,layoutChangeRuote,layoutStartNavi;
	private TextView tvPark,tvMyPosition,tvChangeRoute,tvStartNavi;
	private BaiduMapNavigation baiduMapNavigation;
	String authinfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before setContentView, because the layout inflates a MapView.
		activityList.add(this);
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.baidu_map_layout);
		
		Intent intent = getIntent();
		// Missing extras give 0.0, which places the destination at (0,0).
		latitude = intent.getDoubleExtra("latitude",0);
		longitude = intent.getDoubleExtra("longitude",0);

		// The original destination is kept in latitude/longitude, so a parking spot chosen later
		// can be replaced by it again.
		mDestPoi = new LatLng(latitude,longitude);	
		
		city = intent.getStringExtra("city");
		hospitalName = intent.getStringExtra("hospitalName");
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		rbBus = (RadioButton) findViewById(R.id.rb_bus);
		rbDrive = (RadioButton) findViewById(R.id.rb_drive);
		rbRide = (RadioButton) findViewById(R.id.rb_ride);

		// The handler reads lilTitle and listView, which initUI assigns further down; this works
		// because the callback only fires on a later user check.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// No fix yet: all three buttons are unchecked, so the user has to pick again once
				// mCurrentPoi is set.
				if(mCurrentPoi==null){
					showToast("正在定位您的当前位置，请稍后...");
					rbBus.setChecked(false);
					rbDrive.setChecked(false);
					rbRide.setChecked(false);
				}else{
					lilTitle.setVisibility(View.GONE);
					// Each mode change restores the intent destination, which discards any parking
					// POI chosen as the destination earlier.
					mDestPoi = new LatLng(latitude,longitude);
					switch (checkedId) {
					case R.id.rb_bus:
						lilTitle.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						lilOperations.setVisibility(View.GONE);
						showDialog();
						getRoute(0);
						rbBus.setTextColor(Color.WHITE);
						rbDrive.setTextColor(Color.parseColor("#0b7ca9"));
						rbRide.setTextColor(Color.parseColor("#0b7ca9"));
						break;
					case R.id.rb_drive:
						lilTitle.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						// Only driving shows the operations bar (parking, my position, change
						// route, navigate).
						lilOperations.setVisibility(View.VISIBLE);
						showDialog();
						getRoute(1);
						rbBus.setTextColor(Color.parseColor("#0b7ca9"));
						rbDrive.setTextColor(Color.WHITE);
						rbRide.setTextColor(Color.parseColor("#0b7ca9"));
						break;
					case R.id.rb_ride:
						lilTitle.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						lilOperations.setVisibility(View.GONE);
						showDialog();
						getRoute(2);
						rbBus.setTextColor(Color.parseColor("#0b7ca9"));
						rbDrive.setTextColor(Color.parseColor("#0b7ca9"));
						rbRide.setTextColor(Color.WHITE);
						break;
					default:
						break;
					}
				}
			}

		});

		setTitle();
		tvTitle.setText(hospitalName);
		btnRight.setVisibility(View.GONE);

		initUI();
		// 初始化路径规划对象
		mRouteSearch = RoutePlanSearch.newInstance();
		// Every search result from this object is delivered to this activity's onGet*RouteResult
		// methods.
		mRouteSearch.setOnGetRoutePlanResultListener(this);
		// 初始化POI检索
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 地图初始
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll matches the coordinate type of the map and of PlanNode, so fixes can be used
		// directly as route start points.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms; each one refreshes mCurrentPoi through MyLocationListener.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		// 目的地位置
		LatLng point = new LatLng(latitude,longitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions markerOption = new MarkerOptions().position(point).icon(bitmap);
		// Route and POI results call mBaiduMap.clear(), which removes this marker.
		mBaiduMap.addOverlay(markerOption);

		// Centres on the destination at zoom level 18 before any location fix is known.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18).build()));
	
		baiduMapNavigation = new BaiduMapNavigation();// 导航的client
	}

	/**
	 * Looks up the route panel, step list and operation buttons, and attaches click handling;
	 * btnMore and the four operation layouts route to onClick.
	 */
	private void initUI(){
		btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		tvTitleDir = (TextView) findViewById(R.id.tv_title_dir);
		tvRouteInfo = (TextView) findViewById(R.id.tv_route_info);
		tvWalkDis = (TextView) findViewById(R.id.tv_walk_dis);
		lilTitle = (LinearLayout) findViewById(R.id.lil_title);
		listView = (ListView) findViewById(R.id.list_view);
		// The adapter is bound to the shared data list, so showDetailInfo only has to refill data
		// and notify.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, data);
		listView.setAdapter(adapter);
		lilTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title toggles the step list; the arrow shows ▼ while it is open and
				// ▲ while it is closed.
				if(listView.isShown()){
					listView.setVisibility(View.GONE);
					tvTitleDir.setText("▲");
				}else{
					listView.setVisibility(View.VISIBLE);
					tvTitleDir.setText("▼");
				}
			}
		});
		
		lilOperations = (LinearLayout) findViewById(R.id.lil_operations);
		layoutPark = (FrameLayout) findViewById(R.id.layout_park);
		layoutMyPosition = (FrameLayout) findViewById(R.id.layout_my_position);
		layoutChangeRuote = (FrameLayout) findViewById(R.id.layout_change_route);
		layoutStartNavi = (FrameLayout) findViewById(R.id.layout_start_navi);
		layoutPark.setOnClickListener(this);
		layoutMyPosition.setOnClickListener(this);
		layoutChangeRuote.setOnClickListener(this);
		layoutStartNavi.setOnClickListener(this);
		tvPark = (TextView) findViewById(R.id.tv_park);
		tvMyPosition = (TextView) findViewById(R.id.tv_my_position);
		tvChangeRoute = (TextView) findViewById(R.id.tv_change_route);
		tvStartNavi = (TextView) findViewById(R.id.tv_start_navi);
	}

	/**
	 * flag picks the search: 0 is transit, which also needs city, 1 is driving, and 2 is biking;
	 * any other value sends nothing. Start is mCurrentPoi and end is mDestPoi, so callers must
	 * have a location fix first.
	 */
	private void getRoute( int flag){
		if(!NetworkUitls.getInstance().isNetworkConnected(this)){
			showToast("网络错误，请检查网络是否正常");
			// Without a network the method returns before any search is sent, so no route callback
			// will follow.
			return;
		}
		PlanNode stNode = PlanNode.withLocation(mCurrentPoi);
		PlanNode enNode = PlanNode.withLocation(mDestPoi);
		// 实际使用中请对起点终点城市进行正确的设定
		if(flag == 0){
			mRouteSearch.transitSearch((new TransitRoutePlanOption()).city(city).from(stNode).to(enNode));
		}else if(flag == 1){
			mRouteSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		}else if(flag == 2){
			mRouteSearch.bikingSearch(new BikingRoutePlanOption().from(stNode).to(enNode));
		}
	}
	
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocationClient.stop();
		// 释放检索
		mPoiSearch.destroy();
		mRouteSearch.destroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The MapView is driven by the activity lifecycle through onResume, onPause and onDestroy.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		// The progress dialog opened before the search is closed first, whatever the outcome.
		dismissDialog();
		// A null result or any error code ends here with a toast; only NO_ERROR goes on to
		// drawing.
		if (bikingRouteResult == null
				|| bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ActivityBaiduMap.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
			return;
		}
		if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// Clears earlier overlays, then draws only the first returned line with custom start
			// and end icons, and zooms to fit it.
			mBaiduMap.clear();
			BikingRouteOverlay bikingRouteOverlay = new MyBikingRouteOverlay(mBaiduMap);
			// The overlay becomes the marker click handler, so taps on its markers are handled by
			// it.
			mBaiduMap.setOnMarkerClickListener(bikingRouteOverlay);
			bikingRouteOverlay.setData(bikingRouteResult.getRouteLines().get(0));
			bikingRouteOverlay.addToMap();
			bikingRouteOverlay.zoomToSpan();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Same flow as biking; it also receives the policy searches from showRouteOptions and the
		// parking-destination search.
		dismissDialog();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ActivityBaiduMap.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			// Only the first returned driving line is shown; no alternative picker exists for
			// driving.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		dismissDialog();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Stores the result and restarts at alternative 0, because an index from an earlier
			// result may be out of range for this one.
			this.result = result;
			index = 0;
			showRoute();
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}
	
	/**
	 * Redraws the map for alternative index of result: clears overlays and the step list, draws
	 * the line, fills the summary and steps, and then shows the title panel.
	 */
	private void showRoute(){
		mBaiduMap.clear();
		data.clear();
		TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
		mBaiduMap.setOnMarkerClickListener(overlay);
		overlay.setData(result.getRouteLines().get(index));
		overlay.addToMap();
		overlay.zoomToSpan();
		showDetailInfo();
		lilTitle.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 显示路线详情
	 */
	private void showDetailInfo(){
		// Walks the steps of the selected alternative. Bus and subway steps add their vehicle
		// title, walking steps add "步行" and their distance, and every step's instruction text goes
		// into the list. Example: walk 300 m, bus K1, walk 200 m gives "步行->K1->步行" and
		// "总共需步行500米".
		route = result.getRouteLines().get(index);
		List<TransitRouteLine.TransitStep> list = route.getAllStep();
		int len = list.size();
		StringBuilder tolInfo = new StringBuilder();
		int sumDis = 0;
		for(int i = 0;i<len;i++){
			TransitRouteLine.TransitStep step = list.get(i);
			if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE){
				VehicleInfo vehicleInfo = step.getVehicleInfo();
				if(i==0){
					tolInfo.append(vehicleInfo.getTitle());
				}else{
					tolInfo.append("->"+vehicleInfo.getTitle());
				}
			}else if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY){
				VehicleInfo vehicleInfo = step.getVehicleInfo();
				if(i==0){
					tolInfo.append(vehicleInfo.getTitle());
				}else{
					tolInfo.append("->"+vehicleInfo.getTitle());
				}
			}else if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING){
				if(i==0){
					tolInfo.append("步行");
				}else{
					tolInfo.append("->步行");
				}
				// Only walking steps count towards the walking total; ride distances are left out.
				sumDis = sumDis+step.getDistance();
			}
			data.add(step.getInstructions());
		}
		tvRouteInfo.setText(tolInfo.toString());
		tvWalkDis.setText("总共需步行"+sumDis+"米");
		// The adapter is told only after the whole list is rebuilt.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取全部路线
	 */
	private void getMoreRoutes(){
		// Builds one label per transit alternative, using the same joining rules as showDetailInfo
		// and prefixed "路线1: ", "路线2: " and so on, so that a picked row number equals its index in
		// getRouteLines.
		int len = result.getRouteLines().size();
		String[] item = new String[len];
		for(int i = 0;i<len;i++){
			route = result.getRouteLines().get(i);
			List<TransitRouteLine.TransitStep> list = route.getAllStep();
			int stepCount = list.size();
			StringBuilder tolInfo = new StringBuilder();
			int sumDis = 0;
			tolInfo.append("路线"+(i+1)+": ");
			for(int j = 0;j<stepCount;j++){
				TransitRouteLine.TransitStep step = list.get(j);
				if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE){
					VehicleInfo vehicleInfo = step.getVehicleInfo();
					if(j==0){
						tolInfo.append(vehicleInfo.getTitle());
					}else{
						tolInfo.append("->"+vehicleInfo.getTitle());
					}
				}else if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY){
					VehicleInfo vehicleInfo = step.getVehicleInfo();
					if(j==0){
						tolInfo.append(vehicleInfo.getTitle());
					}else{
						tolInfo.append("->"+vehicleInfo.getTitle());
					}
				}else if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING){
					if(j==0){
						tolInfo.append("步行");
					}else{
						tolInfo.append("->步行");
					}
					sumDis = sumDis+step.getDistance();
				}
			}
			item[i] = tolInfo.toString();
		}
		new AlertDialog.Builder(this).setTitle("选择路线")
        .setItems(item, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
        		// Collapses the step list before the redraw, so the new route starts with its list
        		// closed.
        		if(listView.isShown()){
					listView.setVisibility(View.GONE);
					tvTitleDir.setText("▲");
				}
        		index = which;
        		showRoute();
            }
        })
        .show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.layout_park:
			setTextView(0);
			showDialog();
			// Looks for the keyword within 2000 m of the current position; the results arrive in
			// onGetPoiResult and are drawn as tappable POIs.
			mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword("停车场").location(mCurrentPoi).radius(2000));
			break;
		case R.id.layout_my_position:
			setTextView(1);
			// Only recentres when a fix exists; the zoom level is kept.
			if(mCurrentPoi==null){
				Toast.makeText(this, "正在获取当前位置,请稍后重试...", Toast.LENGTH_SHORT).show();
			}else{
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCurrentPoi));
			}
			break;
		case R.id.layout_change_route:
			setTextView(2);
			showRouteOptions();
			break;
		case R.id.layout_start_navi:
			setTextView(3);
			startNavi();
			break;
		case R.id.btn_more:
			getMoreRoutes();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the tapped operation icon after resetting both icons; positions 2 and 3 only
	 * reset, because they have no selected-state icon here.
	 */
	private void setTextView(int position){//position -- 0：停车场，1：当前位置，2：换路线，3：开始导航
		recoverIconStatus();
		switch (position) {
		case 0:
			Drawable drawablePark = getResources().getDrawable(R.drawable.ic_park_selected);
			// setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first
			// or the icon is not drawn at its size.
			drawablePark.setBounds(0, 0, drawablePark.getMinimumWidth(), drawablePark.getMinimumHeight());
			tvPark.setCompoundDrawables(null, drawablePark, null, null);
			break;
		case 1:
			Drawable drawablePosition = getResources().getDrawable(R.drawable.ic_myloc_selected);
			drawablePosition.setBounds(0, 0, drawablePosition.getMinimumWidth(), drawablePosition.getMinimumHeight());
			tvMyPosition.setCompoundDrawables(null, drawablePosition, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Restores the unselected icons and black text for the parking and position buttons.
	 */
	private void recoverIconStatus(){
		Drawable drawablePark = getResources().getDrawable(R.drawable.ic_park_unselected);
		drawablePark.setBounds(0, 0, drawablePark.getMinimumWidth(), drawablePark.getMinimumHeight());
		tvPark.setCompoundDrawables(null, drawablePark, null, null);
		tvPark.setTextColor(Color.BLACK);

		Drawable drawablePosition = getResources().getDrawable(R.drawable.ic_myloc_unselected);
		drawablePosition.setBounds(0, 0, drawablePosition.getMinimumWidth(), drawablePosition.getMinimumHeight());
		tvMyPosition.setCompoundDrawables(null, drawablePosition, null, null);
		tvMyPosition.setTextColor(Color.BLACK);
	}

	/**
	 * 启动导航
	 */
	private void startNavi() {
		// 应用选择
		String[] pkgs = new String[]{"com.baidu.BaiduMap","com.autonavi.minimap"};	// 包名
		// Navigation handoff order: the app with the first package name if it is installed,
		// otherwise the second, otherwise startNative_Common. The target is mDestPoi, so a parking
		// spot chosen as destination is used.
		NewAppInfo info = getAppInfoByPak(getApplicationContext(),pkgs[0]);
		Location loc = new Location();
		loc.setLat(mDestPoi.latitude);
		loc.setLng(mDestPoi.longitude);
		if(info != null){
			startNative_Baidu(this,loc);
		} else {
			if(getAppInfoByPak(getApplicationContext(),pkgs[1]) != null){
				startNative_Gaode(this,loc);
			}else {
				startNative_Common();
			}
		}
	}

	/**
	 * 启动百度地图
	 */
	public static void startNative_Baidu(Context ctx, Location loc) {
		// An empty or missing address becomes "目的地"; the URI below is built only from
		// getStringLatLng, not from the address.
		if(loc.getAddress() == null || "".equals(loc.getAddress())){
			loc.setAddress("目的地");
		}
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("baidumap://map/navi?location="+loc.getStringLatLng()));
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "地址解析错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动高德地图
	 */
	public void startNative_Gaode(Context ctx, Location loc) {
		if(loc == null){
			return;
		}
		
		if(loc.getAddress() == null || "".equals(loc.getAddress())){
			loc.setAddress("目的地");
		}
		try {
			// The destination is converted with bdDecrypt before being sent; the returned Location
			// carries only lat and lng.
			loc = bdDecrypt(loc);
			Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication="+"慧疗"+"&lat="+loc.getLat()+"&lon="+loc.getLng()+"&dev="+0+"&style="+2));
			// Setting the package restricts the intent to the app just found by startNavi.
			intent.setPackage("com.autonavi.minimap");
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "地址解析错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Converts a point by shifting it by 0.0065 in longitude and 0.0060 in latitude, turning it
	 * into polar form with tiny corrections (under 0.00002 in radius, 0.000003 rad in angle), and
	 * back. For lat 30.195653, lng 120.170772 the result stays within about 0.0004 of (30.189653,
	 * 120.164272).
	 */
	private Location bdDecrypt(Location bdLoc){// 百度坐标系 解密
		double x_pi = 52.35987755982988;
		double x = bdLoc.getLng() - 0.0065, y = bdLoc.getLat() - 0.0060;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);

		Location location = new Location();
		location.setLng(z * Math.cos(theta));
		location.setLat(z * Math.sin(theta));
		return location;
	}

	/**
	 * 启动百度导航界面（默认定位为自己真实定位点）
	 */
	private void startNative_Common(){
		// 构造起点和终点节点对象(默认BD09经纬度坐标系)
		BNRoutePlanNode sNode = new BNRoutePlanNode(mCurrentPoi.longitude, mCurrentPoi.latitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
		// Both the start and end points are read directly, so mCurrentPoi must be non-null here.
		BNRoutePlanNode eNode = new BNRoutePlanNode(mDestPoi.longitude, mDestPoi.latitude, "", null, BNRoutePlanNode.CoordinateType.BD09LL);
		if (sNode != null && eNode != null) {
			NaviParaOption naviParaOption = new NaviParaOption();
			naviParaOption.startPoint(mCurrentPoi);
			naviParaOption.endPoint(mDestPoi);
			// The navigation is opened with plain LatLng points through NaviParaOption.
			BaiduMapNavigation.openBaiduMapNavi(naviParaOption, this);
		}
	}

	/**
	 * 获取上装某一应用程式的信息---通过包名获取程式安装的相关信息
	 * 
	 * @param packName
	 *            应用程式得包名
	 * @return 返回包括包名-版本号-图标的AppInfo实体类
	 */
	public static NewAppInfo getAppInfoByPak(Context c, String packName) {
		// 程式包的管理者
		PackageManager pm = c.getPackageManager();
		// 设置标记---进行包信息的检索
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		// Linear scan over all installed packages; the first exact name match is wrapped with its
		// label, version and icon, and null means the package is not installed.
		for (PackageInfo pi : apps) {
			if (!packName.equals(pi.packageName))
				continue;
			// 用程式信息类，封装信息
			NewAppInfo tmpInfo = new NewAppInfo();
			// 名称
			tmpInfo.setAppName(pi.applicationInfo.loadLabel(pm).toString());
			tmpInfo.setPackageName(pi.packageName);
			// 版本号
			tmpInfo.setVersionName(pi.versionName);
			tmpInfo.setVersionCode(pi.versionCode);
			// 图标
			tmpInfo.setAppIcon(pi.applicationInfo.loadIcon(pm));
			return tmpInfo;
		}
		return null;
	}
	
	private void showRouteOptions(){
		// Start and end are captured when the dialog opens, so fixes that arrive while it is open
		// are not used.
		final PlanNode startNode = PlanNode.withLocation(mCurrentPoi);
		final PlanNode endNode = PlanNode.withLocation(mDestPoi);
		String[] optionsStr = new String[]{"躲避拥堵","最短距离","较少费用","最短时间"};
		new AlertDialog.Builder(this).setTitle("选择路线")
        .setItems(optionsStr, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
        		showDialog();
        		// Row positions map in order to avoid-jam, shortest-distance, lower-fee and
        		// shortest-time policies; each result comes back through onGetDrivingRouteResult.
        		switch(which){
        			case 0:
            			mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM));
            			break;
        			case 1:
        				mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST));
        				break;
        			case 2:
        				mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST));
        				break;
        			case 3:
        				mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST));
        				break;
        			default:
        				break;
        		}
            }
        })
        .show();
	}

	//定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mBaiduMap == null)
				return;
			
			// Each fix replaces mCurrentPoi, which unlocks the route modes and the parking and
			// position buttons.
			mCurrentPoi = new LatLng(location.getLatitude(),location.getLongitude());
			
			// Accuracy comes from the fix radius; direction is fixed at 100, so the heading shown
			// does not follow the device.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
	}

	/**
	 * 启动导航
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * Start node handed over to the guide screen when the navigator is ready.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(ActivityBaiduMap.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// The guide activity receives the node under the ROUTE_PLAN_NODE key.
			bundle.putSerializable(ROUTE_PLAN_NODE,mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(ActivityBaiduMap.this, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiDetailResult(final PoiDetailResult poiDetailResult) {
		// Reached after a parking POI is tapped in MyPoiOverlay; a failed lookup shows a toast and
		// no popup.
		dismissDialog();
		if (poiDetailResult == null || poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ActivityBaiduMap.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		popupText = new TextView(this);
		popupText.setBackgroundResource(R.drawable.popup);
		popupText.setTextColor(Color.BLACK);
		popupText.setText(poiDetailResult.getAddress());
		// Tapping the address popup asks whether to make this parking spot the destination.
		popupText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityBaiduMap.this);
				dialog.setTitle("设置");
				dialog.setMessage("是否将该停车场设为目的地？");
				dialog.setPositiveButton("是",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes replaces mDestPoi and reruns a driving search; choosing a radio mode
						// later restores the intent destination.
						mDestPoi = poiDetailResult.getLocation();
						showDialog();
						getRoute(1);
					}
				});
				dialog.setNegativeButton("否", null);
				dialog.show();
			}
		});
		// The popup is anchored at the POI and shifted by -80 on the y axis so that it sits above
		// the marker.
		mBaiduMap.showInfoWindow(new InfoWindow(popupText,
				poiDetailResult.getLocation(), -80));
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		dismissDialog();
		// Only RESULT_NOT_FOUND or null gives the "not found" toast; other error codes apart from
		// the two handled below show nothing.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ActivityBaiduMap.this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// Lists the cities that have matches, each followed by a comma; for example two cities
			// give "在杭州,上海,找到结果".
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(ActivityBaiduMap.this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * index is the tapped POI's position in the current result; its uid starts a detail search
		 * whose answer arrives in onGetPoiDetailResult. Returning true marks the tap as handled.
		 */
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			showDialog();
			mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
			return true;
		}
	}

	/**
	 * Biking and driving overlays replace only the start and end icons; the transit overlay keeps
	 * the defaults.
	 */
	private class MyBikingRouteOverlay extends BikingRouteOverlay {
		public MyBikingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}
		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {
		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
	}

	/**
	 * Builds a two-node list from the current position to the destination in the given coordinate
	 * type and launches the navigator; when it is ready, DemoRoutePlanListener opens the guide
	 * screen with the start node.
	 */
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		BNRoutePlanNode sNode = new BNRoutePlanNode(mCurrentPoi.longitude, mCurrentPoi.latitude, "", null, coType);
		BNRoutePlanNode eNode = new BNRoutePlanNode(mDestPoi.longitude, mDestPoi.latitude, "", null, coType);
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * Sets mSDCardPath and makes the app folder under it; it returns false when external storage
	 * is not mounted or mkdir throws.
	 */
	private boolean initDirs() {
		boolean mIsSuccess = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return mIsSuccess;
				}
			}
			mIsSuccess = true;
		}
		return mIsSuccess;
	}
	
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * mSDCardPath comes from initDirs, so initDirs must run before this. A successful init applies
	 * initSetting, and the auth result is kept in authinfo, with status 0 meaning success.
	 */
	private void initNavi() {
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				if (0 == status) {
					authinfo = "key校验成功!";
				} else {
					authinfo = "key校验失败, " + msg;
				}
				ActivityBaiduMap.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			@Override
			public void initSuccess() {
				initSetting();
			}
			@Override
			public void initStart() {
			}
			@Override
			public void initFailed() {}
		}, null, ttsHandler, null);
	}

	/**
	 * Handler passed to the navigator init; every message falls to the default case and is
	 * ignored.
	 */
	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
				default:
					break;
			}
		}
	};

	/**
	 * Applies fixed navigator preferences once init succeeds.
	 */
	private void initSetting(){
		// 日夜间模式
		BNaviSettingManager.setDayNightMode(2);
		// 顶部状态栏显示样式
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		// 导航状态下发声方案
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from background callbacks.
	 */
	public void showToastMsg(final String msg) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ActivityBaiduMap.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {}
}
