/*
 * Shows one shop item's detail page. onCreate reads the item id and the signing flag from the
 * launching intent and builds the views. It then posts a query whose JSON reply fills
 * shopItemInfo, which updateView renders. The title bar fades in as the page scrolls past the
 * header image, using the image height measured after the first layout. Add-to-cart and buy-now
 * open a bottom quantity popup that shares selectedCount and the window field with the request
 * methods it triggers. A separate nearby-shop popup loads the doctor's hospitals, lists those
 * whose names carry an underscore-separated suffix, and on a tap fetches that hospital's location
 * and opens the map once location permission is granted.
 */
package com.valtaren.valtaren.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.adapter.GoodsPagerAdapter;
import com.dorretro.pns.fragment.FragmentGoodsDetail;
import com.dorretro.pns.fragment.FragmentQualifications;
import com.dorretro.pns.view.CustomViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.baidumap.HospitalLocationInfo;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Hospital;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.ShopItemInfo;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.ShopAdapter;
import com.valtaren.valtaren.ui.patient.ActivityMyShopCar;
import com.valtaren.valtaren.ui.view.GradationScrollView;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Views registered with setOnClickListener(this) all arrive in onClick below, so the
 * click-listener type comes through BaseActivity; this class adds only the scroll listener.
 */
public class ActivityItemDetail extends BaseActivity implements GradationScrollView.ScrollViewListener {
	private GradationScrollView scrollView;
	private RelativeLayout rlTitle, rlAddToShopCar;
	private ImageView imgKefu, imgShopCar, imgRefresh, imgBack;
	private ImageView imgGoodsItem;
	private TextView tvGoodTitle, tvGoodName, tvGoodOriginPrice, tvGoodSettlePrice, tvBuyNow;
	private LinearLayout llOffset, llItemOperation, llAddressInfo, llNearbyShop;//底部操作布局
	private RelativeLayout rlBuyNow, rlKefu;
	/**
	 * Stays 0 until the first global layout callback measures the header image; the scroll
	 * listener is attached in that same callback, so fades are computed against a measured height.
	 */
	private int height;///商品图片高度，滑动用
	private User user;
	private ShopItemInfo shopItemInfo;//商品信息
	/**
	 * Holds whichever popup was shown last, either the quantity popup or the nearby-shop popup;
	 * addToShopCar and getDoctorInfo dismiss through this shared field.
	 */
	private PopupWindow window;
	/**
	 * Reset to 1 each time the quantity popup is built, changed by the plus/minus buttons and the
	 * text watcher, and sent as itemCount by both addToShopCar and generateOrder.
	 */
	private int selectedCount = 1;//所选商品数量
	/**
	 * The first entry is the header picture, followed by every img src found in the intro HTML;
	 * the whole list is handed to the big-picture viewer.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private int shopItemId;//商品Id
	/**
	 * The cached user's favorite doctor, or "0" when that is empty; it is sent with the item query
	 * and with both order requests.
	 */
	private String doctorId;
	private int windowHeight;
	private int windowWidth;
	private TextView tvTip;
	/**
	 * Index-paired with fragments: tab i shows fragments[i], and updateView relies on fragments[0]
	 * being the FragmentGoodsDetail.
	 */
	private String[] tabTitles = {"商品详情", "资质认证"};
	private Fragment[] fragments = new Fragment[2];
	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	/**
	 * Chosen by the caller; it decides which bottom sections are visible, the buy button text, and
	 * which order screen generateOrder opens.
	 */
	private boolean isSign = false;//是否签约

	/**
	 * The order matters here: the screen metrics are read before findViewById because the header
	 * image is sized from windowHeight, and doctorId is settled before getShopItemInfo because the
	 * request sends it.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail_layout);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no item id to query, so the activity closes before any view
		// lookup or request.
		if(bundle == null) {
			finish();
			return;
		}
		shopItemId = bundle.getInt("shopItemId");
		isSign = bundle.getBoolean("isSign");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowHeight = dm.heightPixels;
		windowWidth = dm.widthPixels;
		user = SPUtil.getUserCache(this);
		doctorId = user.getFavoriteDoctorId();
		// An empty favorite doctor becomes "0"; getDoctorInfo later treats "0" the same as empty
		// and rereads the cache.
		if(TextUtils.isEmpty(doctorId)) doctorId = "0";
		findViewById();
		getShopItemInfo(shopItemId);
	}

	/**
	 * Looks up and wires the page views, adjusts the header offset and image size, and sets up the
	 * two detail tabs.
	 */
	private void findViewById() {
		rlTitle = (RelativeLayout) findViewById(R.id.rlGoodDetail);
		scrollView = (GradationScrollView) findViewById(R.id.scrollview);
		llOffset = (LinearLayout) findViewById(R.id.llOffset);
		imgGoodsItem = (ImageView) findViewById(R.id.imgGoodDetaiImg);
		imgGoodsItem.setOnClickListener(this);
		tvGoodName = (TextView) findViewById(R.id.tvGoodName);
		tvGoodOriginPrice = (TextView) findViewById(R.id.tvGoodOriginPrice);
		tvGoodSettlePrice = (TextView) findViewById(R.id.tvGoodSettlePrice);
		llItemOperation = (LinearLayout) findViewById(R.id.llItemOperation);
		llAddressInfo = (LinearLayout) findViewById(R.id.llAddressInfo);
		tvTip = (TextView) findViewById(R.id.tvTip);
		tvBuyNow = (TextView) findViewById(R.id.tv_buy_now);
		// The status bar is made translucent over the header. llOffset is then pulled up by a
		// quarter of the status bar height through a negative top margin, e.g. a 96 px bar gives a
		// -24 px margin.
		StatusBarUtil.setTranslucentForImageView(this, llOffset);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) llOffset.getLayoutParams();
		params1.setMargins(0, -StatusBarUtil.getStatusBarHeight(this)/4, 0, 0);
		llOffset.setLayoutParams(params1);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgGoodsItem.getLayoutParams();
		// Integer arithmetic multiplies first, then divides: a 1920 px screen gives 1920*2/3 =
		// 1280 px for the header image.
		params.height = windowHeight * 2/3;
		imgGoodsItem.setLayoutParams(params);

		// Registering the layout callback here is sound because it fires after onCreate returns,
		// by which time setTitleUI has assigned tvGoodTitle and rlTitle.
		initListener();
		setTitleUI();
		// This assigns the activity layout's phone view; setNearbyShop later reassigns the same
		// field to the popup's own tvPhone.
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = "400-0000000";
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(dialIntent);
			}
		});
		llNearbyShop = (LinearLayout) findViewById(R.id.llNearbyShop);
		llNearbyShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNearbyShop();
			}
		});
		//商品详情
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		// Tabs are added in tabTitles order, so a tab's position equals the pager page index used
		// in onTabSelected.
		for(int i = 0; i < tabTitles.length; i++){
			tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
		}
		fragments[0] = new FragmentGoodsDetail();
		fragments[1] = new FragmentQualifications();

		viewPager = (CustomViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new GoodsPagerAdapter(getSupportFragmentManager(), tabTitles, fragments));
		// The page-change listener moves the tab indicator when the pager is swiped, and the tab
		// listener below moves the pager when a tab is tapped, keeping the two in step both ways.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Called from the query's success callback. A missing reply or an item id of 0 is treated as a
	 * nonexistent item: the user sees a toast and the page closes.
	 */
	private void updateView() {
		if(shopItemInfo == null || shopItemInfo.getId() == 0) {
			showToast("商品不存在");
			finish();
		} else {
			///商品图片
			String urlStr = shopItemInfo.getPicture();
			// The picture path is relative and is prefixed with the server base only when
			// non-empty; the same prefixing is repeated in setPopupWindowView.
			if(!TextUtils.isEmpty(urlStr)) urlStr = "http://203.0.113.10:8080" + urlStr;
			imageUrls.add(urlStr);
			loadImage(this, false, urlStr, imgGoodsItem);
			tvGoodName.setText(shopItemInfo.getTitle());
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			// Prices are held in hundredths and shown with two decimals, e.g. 12990 becomes
			// 129.90, and "#0.00" keeps a leading zero, so 5 becomes 0.05.
			tvGoodOriginPrice.setText("市场价：¥" + decimalFormat.format(shopItemInfo.getOriginalPrice()/100.00));
			// Strikes through the market price so it reads as the struck-out figure next to the
			// member price.
			tvGoodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvGoodSettlePrice.setText("会员价：¥" + decimalFormat.format(shopItemInfo.getSettlePrice()/100.00));
			///商品介绍
			String introStr = shopItemInfo.getIntro();
			// Jsoup parses the intro HTML so that its images can be rewritten and collected before
			// the markup is handed to the detail fragment.
			Document docDis = Jsoup.parse(introStr);
			Elements eleImgs = docDis.getElementsByTag("img");
			if(eleImgs.size() != 0) {
				for(Element eImg : eleImgs) {
					// Forces every inline image to full width in the rendered detail and collects
					// its src, so the viewer can page through them after the header picture.
					eImg.attr("style", "width:100%");
					String str = eImg.attr("src");
					if(!TextUtils.isEmpty(str))
						imageUrls.add(str); //把内容含有的图片添加到List中，用于图片浏览
				}
			}
			// Serializes the whole parsed document, including the html/head/body skeleton Jsoup
			// adds around a fragment, with the rewritten style attributes.
			introStr = docDis.toString();
			((FragmentGoodsDetail)(fragments[0])).setUrl(introStr);

			// Signed users get the nearby-shop entry and a "submit requirement" button with the
			// address block hidden; others see the address block and a "buy now" button. Both
			// cases keep the cart icon and the add-to-cart button visible.
			if(isSign) {
				imgShopCar.setVisibility(View.VISIBLE);
				llAddressInfo.setVisibility(View.GONE);
				tvTip.setVisibility(View.GONE);
				llNearbyShop.setVisibility(View.VISIBLE);
				rlAddToShopCar.setVisibility(View.VISIBLE);
				tvBuyNow.setText("提交需求");
			} else {
				imgShopCar.setVisibility(View.VISIBLE);
				llAddressInfo.setVisibility(View.VISIBLE);
				tvTip.setVisibility(View.GONE);
				llNearbyShop.setVisibility(View.GONE);
				rlAddToShopCar.setVisibility(View.VISIBLE);
				tvBuyNow.setText("立即购买");
			}
		}
	}

	/**
	 * Must run before updateView, which changes the visibility of imgShopCar and rlAddToShopCar;
	 * it does, because it is called from onCreate before the request is sent.
	 */
	private void setTitleUI(){
		tvGoodTitle = (TextView) findViewById(R.id.tv_good_detail_title_good);
		imgBack = (ImageView) findViewById(R.id.iv_good_detai_back);
		imgKefu = (ImageView) findViewById(R.id.iv_kefu);
		imgShopCar = (ImageView) findViewById(R.id.iv_good_detai_shop);
		imgRefresh = (ImageView) findViewById(R.id.iv_good_detai_refresh);
		rlKefu = (RelativeLayout) findViewById(R.id.rl_kefu);
		rlAddToShopCar = (RelativeLayout) findViewById(R.id.rl_add_to_shop_car);
		rlBuyNow = (RelativeLayout) findViewById(R.id.rl_buy_now);
		imgBack.setOnClickListener(this);
		imgKefu.setOnClickListener(this);
		imgShopCar.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		rlKefu.setOnClickListener(this);
		rlAddToShopCar.setOnClickListener(this);
		rlBuyNow.setOnClickListener(this);
	}

	/**
	 * getHeight returns 0 before the first layout, so the height is read inside the global layout
	 * callback, and the scroll listener is attached only after the height is known.
	 */
	private void initListener() {
		ViewTreeObserver vto = imgGoodsItem.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				rlTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				height = imgGoodsItem.getHeight();
				scrollView.setScrollViewListener(ActivityItemDetail.this);
			}
		});
	}

	/**
	 * Fades the title bar with the scroll offset. alpha = 255 * y / height, so with height 1280
	 * and y 640 the scale is 0.5 and the alpha is 127 after the int cast truncates 127.5.
	 */
	@Override
	public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
		// At or above the top the bar background is fully transparent, and past the image height
		// it is opaque white; only the middle range also recolors the title text.
		if(y <= 0) {
			rlTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} else if(y > 0 && y <= height) {
			float scale = (float) y / height;
			float alpha = (255 * scale);
			tvGoodTitle.setTextColor(Color.argb((int) alpha, 1, 24, 28));
			rlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
		} else {
			rlTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}
	}

	/**
	 * Every registered click lands here. The header image and cart icon open other screens,
	 * refresh re-runs the item query, and the two bottom buttons open the quantity popup in cart
	 * mode (1) or order mode (2).
	 */
	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_good_detai_back:
				finish();
				break;
			case R.id.iv_kefu:
			case R.id.rl_kefu: {
				Bundle bundle = new Bundle();
				// The FAQ screen receives scenceType 2 and the item id as a string, under the key
				// names as they stand.
				bundle.putInt("scenceType", 2);             //分类信息
				bundle.putString("scenceId", String.valueOf(shopItemId));///商品id
				goActivity(ActivityFAQInfo.class, bundle);
				break;
			}
			case R.id.iv_good_detai_shop:
				// Without a login the cart icon opens the login screen instead of the cart.
				if(!AutoLogin.isLogin(this)) {
					Intent intent = new Intent(this, ActivityLogin.class);
					startActivity(intent);
				} else {
					goActivity(ActivityMyShopCar.class);
				}
				break;
			case R.id.iv_good_detai_refresh:
				getShopItemInfo(shopItemId);
				break;
			case R.id.rl_add_to_shop_car:
				showPopupWindow(1);
				break;
			case R.id.rl_buy_now:
				showPopupWindow(2);
				break;
			case R.id.imgGoodDetaiImg:
				// Guards the viewer against an empty list when tapped before the item reply
				// arrives.
				if(imageUrls.size() == 0) {
					showToast("图片正在加载中...");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("imageUrls", imageUrls);
				bundle.putInt("position", 0);///跳转到第一个
				goActivity(ActivityShowBigPicture.class, bundle);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取商品详情
	 */
	private void getShopItemInfo(int shopItemId) {
		// Returns silently when offline, with no toast and no dialog. The body is a single form
		// field "data" holding JSON with doctorId and itemId, and the progress dialog shown before
		// the post is dismissed in both callbacks.
		if(!NetworkUitls.getInstance().isNetworkConnected(this)) return;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("doctorId", doctorId);
		jsonObject.put("itemId", shopItemId);
		RequestParams params = new RequestParams();
		params.put("data", jsonObject.toJSONString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		showDialog();
		client.post("http://203.0.113.10:8080/query-shop-item-info.htm", params, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(String content) {
				dismissDialog();
				// An empty reply keeps the previous shopItemInfo, yet updateView still runs; on
				// the first load that means the not-found toast and the page closing.
				if(!TextUtils.isEmpty(content)) {
					shopItemInfo = JSON.parseObject(content, ShopItemInfo.class);
				}
				updateView();
			}

			@Override public void onFailure(Throwable error, String content) {
				dismissDialog();
				showToast("网络异常");
				error.printStackTrace();
			}
		});
	}

	/**
	 * 添加到购物车
	 */
	public void addToShopCar() {
		// Requires a login, otherwise it opens the login screen. The patient id is read fresh from
		// the cache, and shopItemInfo is set because the popup that calls this opens only after
		// the item has loaded.
		if(!AutoLogin.isLogin(this)) {
			Intent intent = new Intent(this, ActivityLogin.class);
			startActivity(intent);
		} else {
			if(!NetworkUitls.getInstance().isNetworkConnected(this)) return;
			if(selectedCount == 0) {
				showToast("购买数量不能低于0");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
			jsonObject.put("doctorId", doctorId);
			jsonObject.put("itemId", shopItemInfo.getId());
			jsonObject.put("itemCount", selectedCount);
			RequestParams params = new RequestParams();
			params.put("data", jsonObject.toJSONString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(6000);
			showDialog();
			client.post("http://203.0.113.10:8080/operate-basket-add-item.htm", params, new AsyncHttpResponseHandler() {
				@Override public void onSuccess(String content) {
					dismissDialog();
					if(!TextUtils.isEmpty(content)) {
						boolean result = JSON.parseObject(content).getBoolean("result");
						if(result) {
							showToast("已添加到购物车");
						}else {
							showToast("添加失败");
						}
						// The popup is dismissed only when the reply is non-empty, whether the add
						// succeeded or failed; an empty reply leaves it open.
						if(window != null) window.dismiss();
					}
				}

				@Override public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 添加到购物车 或者 立即购买时，显示菜单pop
	 *
	 * @param type 1:添加到购物车，2: 立即购买
	 */
	private void showPopupWindow(int type) {
		// Before the item reply arrives the buttons do nothing, because the popup needs
		// shopItemInfo for its picture, name, price and stock.
		if(shopItemInfo == null) return;
		View view = LayoutInflater.from(this).inflate(R.layout.good_choose_popup_window_layout, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.popup_window_anim_style);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				backgroundAlpha(ActivityItemDetail.this, 1f);
			}
		});
		// A background drawable is set because PopupWindow needs one for outside touches to
		// dismiss it on older Android versions; a zero color keeps it invisible.
		ColorDrawable dw = new ColorDrawable(0x00);
		window.setBackgroundDrawable(dw);
		// Lets the quantity EditText raise the keyboard, with the window resized so the popup
		// stays visible above it.
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.showAtLocation(rlAddToShopCar, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half opacity while the popup is open; the dismiss listener above
		// restores it to 1.
		backgroundAlpha(this, 0.5f);
		setPopupWindowView(view, type);
	}

	/**
	 * Fills the quantity popup. The final type is captured by the submit button, which calls
	 * addToShopCar for 1 and generateOrder for 2.
	 */
	private void setPopupWindowView(View view, final int type) {
		ImageView imgClose = (ImageView) view.findViewById(R.id.iv_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				window.dismiss();
			}
		});
		ImageView imgGood = (ImageView) view.findViewById(R.id.iv_good_img);
		String urlStr = shopItemInfo.getPicture();
		if(!TextUtils.isEmpty(urlStr)) urlStr = "http://203.0.113.10:8080" + urlStr;
		loadImage(this ,false, urlStr, imgGood);
		TextView tvGoodName = (TextView) view.findViewById(R.id.tv_good_name);
		tvGoodName.setText(shopItemInfo.getTitle());
		TextView tvGoodPrice = (TextView) view.findViewById(R.id.tv_good_price);
		DecimalFormat df = new DecimalFormat("#0.00");
		tvGoodPrice.setText("¥" + df.format(shopItemInfo.getSettlePrice() / 100.00));
		TextView tvGoodRemain = (TextView) view.findViewById(R.id.tv_good_remain);
		tvGoodRemain.setText("库存" + shopItemInfo.getStockCount() + "盒");
		// Resetting here means a reopened popup always starts at 1 rather than the previous count.
		selectedCount = 1;
		final EditText etNum = (EditText) view.findViewById(R.id.etNum);
		etNum.setText(selectedCount + "");
		etNum.setSelection(etNum.getText().length());
		ImageView imgAdd = (ImageView) view.findViewById(R.id.ivAdd);
		ImageView imgReduce = (ImageView) view.findViewById(R.id.ivReduce);
		imgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCount++;
				// setText also fires the text watcher below, which re-parses the same number and
				// moves the cursor to the end.
				etNum.setText(selectedCount + "");
			}
		});
		imgReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCount--;
				// The minus button clamps at 1, so repeated taps from 1 keep the count at 1.
				if(selectedCount < 1) {
					selectedCount = 1;
				}
				etNum.setText(selectedCount + "");
			}
		});
		etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or non-numeric text, e.g. after deleting every digit, throws
				// NumberFormatException here; it is caught and logged, and selectedCount keeps its
				// last valid value.
				try {
					int num = Integer.valueOf(s.toString());
					// Zero or a negative number shows a toast and leaves selectedCount unchanged,
					// so the last positive value is what gets sent.
					if(num <= 0) {
						showToast("购买数量不能低于0");
					} else {
						selectedCount = num;
					}
					// Keeps the cursor after the digits so typing continues at the end.
					etNum.setSelection(etNum.getText().length());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Button btn = (Button) view.findViewById(R.id.btnSubmit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(type == 1) {
					addToShopCar();
				} else if(type == 2) {
					generateOrder();
				}
			}
		});
	}

	/**
	 * 生成订单
	 */
	private void generateOrder() {
		// Requires a login. The patient id comes from the user read in onCreate, and the request
		// has the same data shape as addToShopCar but targets the quick-order endpoint.
		if(!AutoLogin.isLogin(this)) {
			Intent intent = new Intent(this, ActivityLogin.class);
			startActivity(intent);
		} else {
			if(!NetworkUitls.getInstance().isNetworkConnected(this)) return;
			if(selectedCount == 0) {
				showToast("购买数量不能为0");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("patientId", user.getUserId());
			jsonObject.put("doctorId", doctorId);
			jsonObject.put("itemId", shopItemInfo.getId());
			jsonObject.put("itemCount", selectedCount);
			RequestParams params = new RequestParams();
			params.put("data", jsonObject.toJSONString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(6000);
			showDialog();
			client.post("http://203.0.113.10:8080/operate-create-quick-shop-order.htm", params, new AsyncHttpResponseHandler() {
				@Override public void onSuccess(String content) {
					dismissDialog();
					if(!TextUtils.isEmpty(content)) {
						JSONObject obj = JSON.parseObject(content);
						boolean result = obj.getBoolean("result");
						String reason = obj.getString("faultReason");
						// orderInfo is read before result is checked; it is converted only on
						// success, by re-serializing it and parsing it into ShopOrderInfo.
						JSONObject info = obj.getJSONObject("orderInfo");
						if(result) {
							ShopOrderInfo orderInfo = JSON.parseObject(info.toJSONString(), ShopOrderInfo.class);
							Bundle bundle = new Bundle();
							// putSerializable requires ShopOrderInfo to be Serializable for the
							// order screen to receive it.
							bundle.putSerializable("shopOrderInfo", orderInfo);
							// Signed users continue to ActivityShopOrderInfoRx and everyone else
							// to ActivityShopOrderInfo; on failure faultReason is shown through
							// showToast(reason, 1).
							if(!isSign)
								goActivity(ActivityShopOrderInfo.class, bundle);
							else
								goActivity(ActivityShopOrderInfoRx.class, bundle);
						} else {
							showToast(reason, 1);
						}
					}
				}

				@Override public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 设置页面背景透明度
	 *
	 * @param context Activity
	 * @param bgAlpha 透明度，0-1之间
	 */
	public void backgroundAlpha(Activity context, float bgAlpha) {
		// Sets the whole activity window's alpha, 0.5 while a popup is open and 1 on dismiss.
		// FLAG_DIM_BEHIND is added on each call and is not cleared here.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	//=========================以下代码用于查询附近药店=============================

	private TextView tvPhone;
	/**
	 * Filled from the shop popup's layout in setNearbyShop; item positions in it index hospitals.
	 */
	private ListView listView;
	/**
	 * Only hospitals whose names contain an underscore part, kept in the same order as shopNames,
	 * so a list position picks the matching hospital.
	 */
	private List<Hospital> hospitals;
	private ShopAdapter adapter;
	/**
	 * The adapter's backing list, cleared and refilled in place so that notifyDataSetChanged sees
	 * the new names.
	 */
	private List<String> shopNames = new ArrayList<String>();

	/**
	 * The last hospital location fetched by a list tap, read by goToBaiduMap both directly and
	 * after the permission callback.
	 */
	private HospitalLocationInfo info;

	/**
	 * Passes coordinates, city and display name to the map; the name is the part before the first
	 * underscore, e.g. "North_A" gives "North".
	 */
	public void goToBaiduMap() {
		Intent intent = new Intent(this, ActivityBaiduMap.class);
		intent.putExtra("latitude", info.getLatitude());
		intent.putExtra("longitude", info.getLongitude());
		intent.putExtra("city", info.getCity());
		intent.putExtra("hospitalName", info.getName().split("_")[0]);
		startActivity(intent);
	}

	/**
	 * 权限申请回调方法
	 *
	 * @param requestCode 请求码
	 * @param permissions 权限
	 * @param grantResults 结果
	 */
	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 3 matches the requestPermissions call in setNearbyShop, and navigation proceeds
		// when the fine or the coarse location permission was granted.
		switch(requestCode) {
			case 3:
				if(grantResults.length > 0 &&
					(grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					goToBaiduMap();
				} else {
					Toast.makeText(this, "无法获取您的位置信息，进入导航失败", Toast.LENGTH_SHORT)
						.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取附近药房
	 */
	private void getDoctorInfo() {
		// Loads the doctor's hospitals into the nearby-shop list. When doctorId is empty or "0" it
		// is reread from the cached user's favorite doctor, and that value is also stored back
		// into the field.
		User user = SPUtil.getUserCache(this);
		RequestParams params = new RequestParams();
		//查询医生所在医院的药房
		if(TextUtils.isEmpty(doctorId) || doctorId.equals("0")) {
			doctorId = user.getFavoriteDoctorId();
			params.add("DoctorId", doctorId);
		} else {
			params.add("DoctorId", doctorId);
		}
		params.add("UserId", user.getUserId());
		params.add("UserType", user.getUserType() + "");
		// Offline returns before any request, dismissing the progress dialog first.
		if(!NetworkUitls.getInstance().isNetworkConnected(this)) {
			dismissDialog();
			return;
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.setTimeout(6000);
		httpclient.get("http://api.service.example/Doctor/Get", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				onSuccessed(content);
				try {
					Result result = JSON.parseObject(content, Result.class);
					// The reply is a Result wrapper whose result must be "1"; its data string is
					// then parsed as a Doctor carrying the hospital list.
					if(!result.getResult().equalsIgnoreCase("1")) {
						showToast(R.string.serverError);
						return;
					}
					Doctor doctor = JSON.parseObject(result.getData(), Doctor.class);
					hospitals = new ArrayList<Hospital>();
					for (Hospital hospital : doctor.getHospitals()) {
						// A name is kept when splitting on "_" yields more than one part:
						// "Central_Pharmacy" gives 2 parts and is listed, while "Central" gives 1
						// and is skipped.
						if(hospital.getName().split("_").length > 1) {
							hospitals.add(hospital);
						}
					}
					// With nothing to list, a toast is shown and the shop popup is dismissed
					// through the shared window field.
					if(hospitals.size() == 0) {
						showToast("暂无附近药店");
						if(window != null) window.dismiss();
					} else {
						String[] hosStr = new String[hospitals.size()];
						shopNames.clear();
						for(int i = 0; i < hosStr.length; i++) {
							hosStr[i] = hospitals.get(i).getName().split("_")[0];
							shopNames.add(hospitals.get(i).getName().split("_")[0]);
						}
						// The list view was set up with this adapter before the request, so
						// refreshing the adapter shows the names, and the selection returns to the
						// top.
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onFailured(content);
			}
		});
	}

	/**
	 * 居中显示查询附近药店的Pop
	 */
	private void showNearbyShop() {
		// Opens a centered popup 7/8 of the screen width, e.g. 1080 px gives 945 px, with the same
		// dimming and restore as the quantity popup.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		View view = LayoutInflater.from(this).inflate(R.layout.nearby_shop_popup_window_layout, null);
		window = new PopupWindow(view, width * 7/8, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				backgroundAlpha(ActivityItemDetail.this, 1f);
			}
		});
		ColorDrawable dw = new ColorDrawable(0x00);
		window.setBackgroundDrawable(dw);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.showAtLocation(llNearbyShop, Gravity.CENTER, 0, 0);
		backgroundAlpha(this, 0.5f);
		setNearbyShop(view);
	}

	/**
	 * Fills the nearby-shop popup. The adapter is created on shopNames before getDoctorInfo runs
	 * because that request's success callback calls notifyDataSetChanged on it.
	 */
	private void setNearbyShop(View view) {
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String phoneNumber = "400-0000000";
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				startActivity(dialIntent);
			}
		});
		listView = (ListView) view.findViewById(R.id.list_nearby_shop);
		adapter = new ShopAdapter(this, shopNames);
		listView.setAdapter(adapter);
		listView.setSelection(0);
		getDoctorInfo();
		// A tap fetches that single hospital's location with an 8000 ms timeout and goes to the
		// map when both location permissions are granted. Otherwise it requests both under code 3,
		// and onRequestPermissionsResult continues from there.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog();
				RequestParams params = new RequestParams();
				params.put("gettype", "single");//获取单个医院信息
				params.put("hpid", hospitals.get(position).getHospitalId());
				final AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.setTimeout(8000);
				httpClient.get("http://cms.service.example/api/gethospital.ashx", params, new AsyncHttpResponseHandler() {
					@Override public void onSuccess(String text) {
						dismissDialog();
						if(!TextUtils.isEmpty(text)) {
							try {
								// A reply that cannot be parsed into HospitalLocationInfo lands in
								// the catch below, which reports that no navigation info exists
								// for this shop.
								info = JSON.parseObject(text, HospitalLocationInfo.class);
								if(info != null) {
									if(ContextCompat.checkSelfPermission(ActivityItemDetail.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
											PackageManager.PERMISSION_GRANTED &&
											ContextCompat.checkSelfPermission(ActivityItemDetail.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
													PackageManager.PERMISSION_GRANTED) {
										goToBaiduMap();
									} else {
										ActivityCompat.requestPermissions(ActivityItemDetail.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
											Manifest.permission.ACCESS_COARSE_LOCATION }, 3);
									}
								}
							} catch(Exception e) {
								showToast("暂无该药店导航信息");
							}
						}
					}

					@Override public void onFailure(Throwable error, String content) {
						dismissDialog();
						onFailured(content);
						showToast("获取药店数据失败，请检查网络是否正常");
					}
				});
			}
		});
	}
}
