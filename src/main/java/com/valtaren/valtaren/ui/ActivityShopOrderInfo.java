/*
 * Order-confirmation screen for a shop order passed in through the intent extras. It loads the
 * patient's latest shipping address, computes postage from that address, and shows the item list
 * with its prices. When the submit button is tapped, it fetches a list of unsupported doctors to
 * decide which payment choices to offer. Every payment path first sends the chosen address and a
 * postage delta to the server to update the order, then either confirms it as cash on delivery,
 * opens a WXPAY flow through JPay, or hands off to another pay screen. The fields
 * isAddressPerfect, reciverInfo and postPrice are shared by all of these steps and gate whether an
 * order can be submitted.
 */
package com.valtaren.valtaren.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.utils.HttpUtil;
import com.javen205.jpay.JPay;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AreaInfo;
import com.valtaren.valtaren.model.ReciverInfo;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.model.ShopOrderItemInfo;
import com.valtaren.valtaren.ui.adapter.OrderItemAdapter;
import com.valtaren.valtaren.ui.patient.ActivityMyAddress;
import com.valtaren.valtaren.ui.patient.ActivityMyOrderList;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ActivityShopOrderInfo extends BaseActivity {

	/**
	 * View references are bound in findViewById(), which runs only when the order needs no
	 * redirect, so they stay null on the redirect path.
	 */
	private Button btnSubmit;
	private LinearLayout llAddress;
	private LinearLayout llAddressNo;
	private TextView tvReceiverName;
	private TextView tvPhoneNum;
	private TextView tvAddress;
	private TextView tvTotalPrice;
	private TextView tvPostPrice;
	private ListView lvOrderItems;
	private OrderItemAdapter adapter;
	/**
	 * Order received from the intent; updateOrder and updateAndWXPay replace it with the server's
	 * updated copy before moving on.
	 */
	private ShopOrderInfo shopOrderInfo;
	/**
	 * Created in findViewById() and reused by getPostPrice; amounts are kept in cents, so 12345 is
	 * shown as 123.45.
	 */
	private DecimalFormat df;
	/**
	 * True only once a receiver with a non-empty id has been loaded, or the address list returned
	 * isPerfect; every payment path refuses to proceed while it is false.
	 */
	private boolean isAddressPerfect = false;
	/**
	 * Current receiver; stays null until an address arrives from the server or the address list,
	 * and is only read after isAddressPerfect is true.
	 */
	private ReciverInfo reciverInfo;
	/**
	 * Postage in cents for the current address: 0 for free shipping or before any lookup, -1 while
	 * unknown or failed, which blocks the update-order calls.
	 */
	private int postPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order_info_layout);
		// Reads the extra without a null check, so the launching screen must always put a
		// serializable "shopOrderInfo".
		shopOrderInfo = (ShopOrderInfo) getIntent().getExtras().get(
				"shopOrderInfo");
		// Must run before any view is touched, because it may finish this screen instead of
		// building it.
		getIsSign();
	}

	/**
	 * 订单中有isSignSnap为1的商品时跳转到ActivityShopOrderInfoRx，否则正常进行
	 */
	private void getIsSign() {
		List<ShopOrderItemInfo> items = shopOrderInfo.getOrderItemInfos();
		for (ShopOrderItemInfo info : items) {
			int isSign = info.getIsSignSnap();
			// The first flagged item is enough: the whole order is forwarded to the Rx screen and
			// this one closes without binding views or loading an address.
			if (isSign == 1) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopOrderInfo", shopOrderInfo);
				goActivity(ActivityShopOrderInfoRx.class, bundle);
				finish();
				return;
			}
		}
		// Views must exist before getLatestAddress, since its callback writes into the address
		// text views.
		findViewById();
		getLatestAddress();
	}

	private void findViewById() {
		setTitle();
		tvTitle.setText("确认订单");
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);

		llAddress = (LinearLayout) findViewById(R.id.llAddress);
		llAddressNo = (LinearLayout) findViewById(R.id.llAddressNo);
		llAddress.setOnClickListener(this);
		llAddressNo.setOnClickListener(this);

		tvReceiverName = (TextView) findViewById(R.id.tvReceiverName);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		// Reached from onCreate before any address has loaded, so isAddressPerfect is still false
		// and the empty-address panel is what shows first.
		if (isAddressPerfect) {
			llAddress.setVisibility(View.VISIBLE);
			llAddressNo.setVisibility(View.GONE);
		} else {
			llAddress.setVisibility(View.GONE);
			llAddressNo.setVisibility(View.VISIBLE);
		}

		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		df = new DecimalFormat("#0.00");
		tvPostPrice = (TextView) findViewById(R.id.tvPostPrice);

		// Both amounts come in cents and are divided by 100.0 for display, e.g. 9800 becomes
		// "￥98.00"; the total shown here already includes the order's original postage.
		tvTotalPrice.setText("￥"
				+ df.format(shopOrderInfo.getTotalPrice() / 100.0));
		tvPostPrice.setText("￥"
				+ df.format(shopOrderInfo.getPostPrice() / 100.0));

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		lvOrderItems = (ListView) findViewById(R.id.lvOrderList);
		List<ShopOrderItemInfo> infos = shopOrderInfo.getOrderItemInfos();
		adapter = new OrderItemAdapter(ActivityShopOrderInfo.this, infos);
		lvOrderItems.setAdapter(adapter);
		// Must follow setAdapter, because setListView reads the adapter back from the list.
		setListView();
	}

	/**
	 * Asks the server for the patient's most recent receiver and, on success, shows it and
	 * recalculates postage. With no network nothing is sent and no message is shown.
	 */
	private void getLatestAddress() {
		if (NetworkUitls.getInstance().isNetworkConnected(this)) {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());

			RequestParams params = new RequestParams();
			params.put("data", jsonObject.toJSONString());

			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout is in milliseconds, so this waits six seconds.
			client.setTimeout(6000);
			showDialog();
			String url = "http://203.0.113.1:8080/query-last-reciver-info.htm";
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					dismissDialog();
					if (!TextUtils.isEmpty(content)) {

						reciverInfo = JSON.parseObject(content,
								ReciverInfo.class);
						// A parsed object without an id counts as no address; the flag is cleared
						// but the panels are left as they were.
						if (reciverInfo == null
								|| TextUtils.isEmpty(reciverInfo.getId())) {
							isAddressPerfect = false;
						} else {
							isAddressPerfect = true;
							tvReceiverName.setText(reciverInfo.getReciverName());
							tvPhoneNum.setText(reciverInfo.getPhone());
							tvAddress.setText(reciverInfo.getShipTo());
							llAddress.setVisibility(View.VISIBLE);
							llAddressNo.setVisibility(View.GONE);
							// Postage depends on the area ids of the receiver just loaded, so it
							// is recomputed each time an address arrives.
							calculatePostPrice();
						}
					} else {
						isAddressPerfect = false;
					}
				};

				public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				};
			});

		}
	}

	/**
	 * 根据所有子项的高度设置listView的高度
	 */
	private void setListView() {
		// Expands the list to the combined height of all its rows so it shows every item without
		// scrolling itself, then makes rows open the item detail.
		OrderItemAdapter listAdapter = (OrderItemAdapter) lvOrderItems
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int allItemHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, lvOrderItems);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height independent of
			// the list's width.
			listItem.measure(0, 0); // 计算子项View的宽高
			allItemHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lvOrderItems
				.getLayoutParams();
		// Adds one divider between each pair of rows, e.g. three rows of 100 px with 2 px dividers
		// give 300 + 2 × 2 = 304.
		layoutParams.height = allItemHeight
				+ (lvOrderItems.getDividerHeight() * (listAdapter.getCount() - 1));
		lvOrderItems.setLayoutParams(layoutParams);

		lvOrderItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position indexes the same item list the adapter was built from, so it
				// maps straight to the clicked item.
				ShopOrderItemInfo info = shopOrderInfo.getOrderItemInfos().get(
						position);
				Bundle bundle = new Bundle();
				bundle.putInt("shopItemId", info.getItemId());
				goActivity(ActivityItemDetail.class, bundle);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llAddress:
		case R.id.llAddressNo:
			// Without a usable address the user is sent to create one (request 2); otherwise to
			// pick from the address list (request 1). onActivityResult handles each code
			// differently.
			if (!isAddressPerfect) {
				Intent intent = new Intent(this, ActivityAddAddressInfo.class);
				startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(this, ActivityMyAddress.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btnSubmit:
			// 根据医生是否受支持选择可用的支付方式
			getUnsupportDoctors();
			break;
		case R.id.btn_left:
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * 获取不支持的医生
	 */
	private void getUnsupportDoctors() {
		// Downloads the doctor ids that do not support every payment choice and picks the dialog
		// from whether the patient's favourite doctor is among them.
		httpUtil.get("http://203.0.113.1:8080/images/unsupport_doctors.jsp", new HttpUtil.OnResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only a 200 with a body is checked against the list; any other status or an empty
				// body offers the full set of payment choices.
				if (statusCode == 200) {
					if (!TextUtils.isEmpty(content)) {

						boolean isContain = false;
						try {
							JSONObject jsonObject = JSON.parseObject(content);
							JSONArray jArray = jsonObject
									.getJSONArray("doctors");
							List<String> ids = JSON.parseArray(
									jArray.toJSONString(), String.class);
							String doctorId = SPUtil
									.getUserCache(ActivityShopOrderInfo.this)
									.getFavoriteDoctorId();
							// E.g. if the list holds "12" and "40" and the favourite doctor id is
							// "40", isContain becomes true and cash on delivery is not offered.
							isContain = ids.contains(doctorId);
						} catch (Exception e) {
							// json解析异常时按支持处理
							e.printStackTrace();
						} finally {
							// Runs after a parse error as well; isContain is then still false, so
							// the full set of choices is shown.
							if (isContain) {
								showPopupWindowUnsupport();
							} else {
								showPopupWindowSupport();
							}
						}

					} else {
						showPopupWindowSupport();
					}
				} else {
					showPopupWindowSupport();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				error.printStackTrace();
				// When the request itself fails, only the reduced three-choice dialog is shown.
				showPopupWindowUnsupport();
			}
		});
	}

	private void supportDialog() {
		String[] payWays = { "货到付款", "支付宝支付", "微信支付", "银行卡支付" };
		new AlertDialog.Builder(ActivityShopOrderInfo.this)
				.setTitle("请选择支付方式：").setItems(payWays, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ActivityShopOrderInfo.this);
							builder.setTitle("提示");
							builder.setMessage("您选择了货到付款，我们将安排送货上门服务，送达时再支付所需费用");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateOrder();
										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();
							break;
						case 1:
							updateAndAliPay();
							break;
						case 2:
							updateAndWXPay();
							break;
						case 3:
							updateAndBankPay();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * 当医生支持的时候显示支付方式
	 */
	public void showPopupWindowSupport() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_choose_layout, null);

		LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);
		((TextView) view.findViewById(R.id.tv_title)).setText("请选择支付方式");

		String[] payWays = { "微信支付", "支付宝支付", "货到付款", "银行卡支付" };
		for (int i = 0; i < payWays.length; i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.dialog_choose_item_layout, null);
			((TextView) item.findViewById(R.id.tv_name)).setText(payWays[i]);
			// The view id is set to the array index and is what the click switch reads, so the
			// order of payWays and the case numbers must change together: 0 is WeChat, 1 Alipay, 2
			// cash on delivery, 3 bank card.
			item.setId(i);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						updateAndWXPay();
						break;
					case 1:
						updateAndAliPay();
						break;
					case 2:
						// Cash on delivery asks for confirmation first; only the positive button
						// goes on to update and confirm the order.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ActivityShopOrderInfo.this);
						builder.setTitle("提示");
						builder.setMessage("您选择了货到付款，我们将安排送货上门服务，送达时再支付所需费用");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										updateOrder();
									}
								});
						builder.setNegativeButton("取消", null);
						builder.show();
						break;
					case 3:
						updateAndBankPay();
						break;
					default:
						break;
					}
				}
			});
			llItems.addView(item);
		}

		// Uses the framework AlertDialog, unlike the support-library one used elsewhere in this
		// class, to host the custom inflated layout.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setView(view);

		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void unsupportDialog() {
		String[] payWays = { "微信支付", "支付宝支付", "银行卡支付" };
		new AlertDialog.Builder(ActivityShopOrderInfo.this)
				.setTitle("请选择支付方式：").setItems(payWays, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							updateAndWXPay();
							break;
						case 1:
							updateAndAliPay();
							break;
						case 2:
							updateAndBankPay();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * 当医生不受支持的时候只显示三个支付方式
	 */
	public void showPopupWindowUnsupport() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_choose_layout, null);

		LinearLayout llItems = (LinearLayout) view.findViewById(R.id.ll_items);
		((TextView) view.findViewById(R.id.tv_title)).setText("请选择支付方式");

		String[] payWays = { "支付宝支付", "微信支付", "银行卡支付" };
		for (int i = 0; i < payWays.length; i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.dialog_choose_item_layout, null);
			((TextView) item.findViewById(R.id.tv_name)).setText(payWays[i]);
			// Same id scheme as the full dialog, but with its own order: 0 is Alipay, 1 WeChat, 2
			// bank card, and no cash on delivery.
			item.setId(i);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						updateAndAliPay();
						break;
					case 1:
						updateAndWXPay();
						break;
					case 2:
						updateAndBankPay();
						break;
					default:
						break;
					}
				}
			});
			llItems.addView(item);
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setView(view);

		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * @param requestCode
	 *            1：地址列表页面选择地址；2：新增地址页面，成功返回后获取最新地址显示在页面上
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with RESULT_CANCELED are ignored for both request codes, leaving the current
		// address and postage untouched.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The address list returns the receiver and its own perfect flag; the text views
				// are filled even when the flag is false, but they stay hidden in that case.
				reciverInfo = (ReciverInfo) bundle.get("reciverInfo");
				isAddressPerfect = bundle.getBoolean("isPerfect");

				tvReceiverName.setText(reciverInfo.getReciverName());
				tvPhoneNum.setText(reciverInfo.getPhone());
				tvAddress.setText(reciverInfo.getShipTo());
				if (isAddressPerfect) {
					llAddress.setVisibility(View.VISIBLE);
					llAddressNo.setVisibility(View.GONE);
					calculatePostPrice();// 重新计算邮费
				} else {
					llAddress.setVisibility(View.GONE);
					llAddressNo.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A newly added address is not returned directly; it is fetched again as the
				// server's latest receiver.
				getLatestAddress();
			}
		}
	}

	/**
	 * 货到付款：更新订单
	 */
	private void updateOrder() {
		// Cash on delivery: updates the order's address and postage, then confirms it with
		// payMethod 3. With no network it does nothing and shows nothing.
		if (NetworkUitls.getInstance().isNetworkConnected(this)) {
			if (!isAddressPerfect) {
				showToast("请先填写收货信息");
				return;
			}
			// -1 means the postage lookup is pending, found no matching area or failed, so the
			// order would carry an unknown charge.
			if (postPrice < 0) {
				showToast("邮费计算失败，请重新选择地址");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderId", shopOrderInfo.getId());
			jsonObject.put("isNewReciverInfo", false);
			jsonObject.put("reciverName", reciverInfo.getReciverName());
			// The phone number is taken from the displayed text view, not from reciverInfo, so it
			// must have been filled from the same receiver.
			jsonObject.put("phone", tvPhoneNum.getText());
			jsonObject.put("shipTo", reciverInfo.getShipTo());
			// Area ids and names are sent as pairs and left out when the id is empty, so the
			// server keeps whatever it already had for that level.
			if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
				jsonObject.put("provinceId", reciverInfo.getProvinceId());
				jsonObject.put("provinceName", reciverInfo.getProvinceName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
				jsonObject.put("cityId", reciverInfo.getCityId());
				jsonObject.put("cityName", reciverInfo.getCityName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
				jsonObject.put("districtId", reciverInfo.getDistrictId());
				jsonObject.put("districtName", reciverInfo.getDistrictName());
			}
			// Sends the change in postage rather than the amount, e.g. a new postage of 800
			// against an original 1000 sends -200.
			jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

			RequestParams params = new RequestParams();
			params.add("data", jsonObject.toJSONString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(6000);
			showDialog();

			String url = "http://203.0.113.1:8080/operate-update-shop-order.htm";
			client.get(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					dismissDialog();
					if (!TextUtils.isEmpty(content)) {
						// Also replaces the screen's order with the updated one, so later reads of
						// shopOrderInfo see the server's version.
						ShopOrderInfo orderInfo = shopOrderInfo = JSON.parseObject(content,
								ShopOrderInfo.class);
						confirmOrder(orderInfo);
					}
				};

				public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				};
			});
		}
	}

	/**
	 * 确认订单，payMethod=3为货到付款
	 */
	private void confirmOrder(ShopOrderInfo orderInfo) {
		// Uses the ids from the updated order, not the order this screen was opened with.
		JSONObject obj = new JSONObject();
		obj.put("patientId", orderInfo.getPatientId());
		obj.put("orderId", orderInfo.getId());
		obj.put("payMethod", 3);

		RequestParams params = new RequestParams();
		params.put("data", obj.toJSONString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		String url = "http://203.0.113.1:8080/operate-confirm-shop-order.htm";
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Any non-empty reply is treated as success: the order list opens and this screen
				// closes.
				if (!TextUtils.isEmpty(content)) {
					goActivity(ActivityMyOrderList.class);
					finish();
				}
			};

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				error.printStackTrace();
				showToast("获取订单失败，请重试");
			};
		});
	}

	/***************** 更新订单 ***************/
	/********* 支付宝支付 **********/
	private void updateAndAliPay() {
		// Same address update as updateOrder, but the updated order is handed to ActivityShopPay
		// and this screen is closed; shopOrderInfo itself is not replaced here.
		if (NetworkUitls.getInstance().isNetworkConnected(this)) {
			if (!isAddressPerfect) {
				showToast("请先填写收货信息");
				return;
			}
			if (postPrice < 0) {
				showToast("邮费计算失败，请重新选择地址");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderId", shopOrderInfo.getId());
			jsonObject.put("isNewReciverInfo", false);
			jsonObject.put("reciverName", reciverInfo.getReciverName());
			jsonObject.put("phone", tvPhoneNum.getText());
			jsonObject.put("shipTo", reciverInfo.getShipTo());
			if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
				jsonObject.put("provinceId", reciverInfo.getProvinceId());
				jsonObject.put("provinceName", reciverInfo.getProvinceName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
				jsonObject.put("cityId", reciverInfo.getCityId());
				jsonObject.put("cityName", reciverInfo.getCityName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
				jsonObject.put("districtId", reciverInfo.getDistrictId());
				jsonObject.put("districtName", reciverInfo.getDistrictName());
			}
			jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

			RequestParams params = new RequestParams();
			params.add("data", jsonObject.toJSONString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(6000);
			showDialog();

			String url = "http://203.0.113.1:8080/operate-update-shop-order.htm";
			client.get(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					dismissDialog();
					if (!TextUtils.isEmpty(content)) {
						ShopOrderInfo orderInfo = JSON.parseObject(content,
								ShopOrderInfo.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shopOrderInfo", orderInfo);
						goActivity(ActivityShopPay.class, bundle);
						finish();
					}
				};

				public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				};
			});
		}
	}

	/********* 银行卡支付 **********/
	private void updateAndBankPay() {
		// Only the address is checked; no network check, no postage check and no order update
		// happen before ActivityBankPay opens, and it receives no order data.
		if (!isAddressPerfect) {
			showToast("请先填写收货信息");
		} else {
			goActivity(ActivityBankPay.class);
		}

	}

	/********* 微信支付 **********/
	private void updateAndWXPay() {
		// Same address and postage update as updateOrder; the returned order replaces
		// shopOrderInfo and is then passed to goWXPay.
		if (NetworkUitls.getInstance().isNetworkConnected(this)) {
			if (!isAddressPerfect) {
				showToast("请先填写收货信息");
				return;
			}
			if (postPrice < 0) {
				showToast("邮费计算失败，请重新选择地址");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderId", shopOrderInfo.getId());
			jsonObject.put("isNewReciverInfo", false);
			jsonObject.put("reciverName", reciverInfo.getReciverName());
			jsonObject.put("phone", tvPhoneNum.getText());
			jsonObject.put("shipTo", reciverInfo.getShipTo());
			if (!TextUtils.isEmpty(reciverInfo.getProvinceId())) {
				jsonObject.put("provinceId", reciverInfo.getProvinceId());
				jsonObject.put("provinceName", reciverInfo.getProvinceName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
				jsonObject.put("cityId", reciverInfo.getCityId());
				jsonObject.put("cityName", reciverInfo.getCityName());
			}
			if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
				jsonObject.put("districtId", reciverInfo.getDistrictId());
				jsonObject.put("districtName", reciverInfo.getDistrictName());
			}
			jsonObject.put("postPrice", postPrice - shopOrderInfo.getPostPrice());

			RequestParams params = new RequestParams();
			params.add("data", jsonObject.toJSONString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(6000);
			showDialog();

			String url = "http://203.0.113.1:8080/operate-update-shop-order.htm";
			client.get(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					dismissDialog();
					if (!TextUtils.isEmpty(content)) {
						ShopOrderInfo orderInfo = shopOrderInfo = JSON.parseObject(content,
								ShopOrderInfo.class);
						goWXPay(orderInfo);
					}
				};

				public void onFailure(Throwable error, String content) {
					dismissDialog();
					showToast("网络异常");
					error.printStackTrace();
				};
			});
		}
	}

	/**
	 * 发起微信支付，payMethod=2为微信支付，weChatTradeType固定为APP
	 */
	private void goWXPay(ShopOrderInfo orderInfo) {
		// Confirms the order with payMethod 2 and tradeType APP; the reply body is used directly
		// as the prepay id for the client-side payment call.
		JSONObject obj = new JSONObject();
		obj.put("patientId", orderInfo.getPatientId());
		obj.put("orderId", orderInfo.getId());
		obj.put("payMethod", 2);
		obj.put("weChatTradeType", "APP");

		RequestParams params = new RequestParams();
		params.put("data", obj.toJSONString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(6000);
		String url = "http://203.0.113.1:8080/operate-confirm-shop-order.htm";
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appId", "YOUR_WX_APP_ID");
					jsonObject.put("partnerId", "YOUR_WX_PARTNER_ID");
					jsonObject.put("prepayId", content);// prepay_id
					// A fresh 32-character nonce and a Unix timestamp in seconds are made for each
					// payment and must be exactly the values that go into the signature.
					String nonceStr = StringUtil.getRandomString(32);
					jsonObject.put("nonceStr", nonceStr);

					String timeStamp = (System.currentTimeMillis() / 1000) + "";
					jsonObject.put("timeStamp", timeStamp);

					// The signature covers the same app id, partner id, nonce, prepay id and
					// timestamp placed in the JSON, with the fixed package value "Sign=WXPay";
					// changing any of them in only one place makes the signature mismatch.
					String sign = getSign("YOUR_WX_APP_ID", nonceStr,
							"Sign=WXPay", "YOUR_WX_PARTNER_ID", content, timeStamp);
					jsonObject.put("sign", sign);
					String payParameters = jsonObject.toJSONString();
					JPay.getIntance(ActivityShopOrderInfo.this).toPay(
							JPay.PayMode.WXPAY, payParameters,
							new JPay.JPayListener() {

								@Override
								public void onPayError(int error_code,
										String message) {
									Toast.makeText(
											ActivityShopOrderInfo.this,
											"支付失败: " + error_code + " " + message,
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onPaySuccess() {
									// Success opens the order list and closes this screen; errors
									// and cancellation only show a toast and leave the user here
									// to try again.
									goActivity(ActivityMyOrderList.class);
									Toast.makeText(ActivityShopOrderInfo.this,
											"支付成功", Toast.LENGTH_SHORT).show();
									finish();
								}

								@Override
								public void onPayCancel() {
									Toast.makeText(ActivityShopOrderInfo.this,
											"您取消了支付", Toast.LENGTH_SHORT).show();
								}
							});
				}
			};

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				error.printStackTrace();
				showToast("获取订单失败，请重试");
			};
		});
	}

	/********** 计算邮费 *************/

	private void calculatePostPrice() {
		// Orders at or above 13500 cents ship free and skip the lookup. Otherwise postage is the
		// price of the deepest known area: the district among the city's children, or else the
		// city among the province's children. With neither id set, postPrice keeps its previous
		// value.
		if (shopOrderInfo != null) {
			if (shopOrderInfo.getTotalPrice() >= 13500) {
				postPrice = 0;
			} else {
				if (!TextUtils.isEmpty(reciverInfo.getDistrictId())) {
					getPostPrice(reciverInfo.getCityId(),
							reciverInfo.getDistrictId());
				} else if (!TextUtils.isEmpty(reciverInfo.getCityId())) {
					getPostPrice(reciverInfo.getProvinceId(),
							reciverInfo.getCityId());
				}
			}
		}
	}

	/**
	 * Fetches the children of parentId and takes postPrice from the child whose id equals sonId;
	 * if none matches it stays -1.
	 */
	private void getPostPrice(String parentId, final String sonId) {
		// Set before the request so any payment attempt made while the reply is pending is
		// refused.
		postPrice = -1;//邮费未知，查到前不能下单
		if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
			showToast("网络连接异常，请检查网络");
		} else {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("parentId", parentId);

			RequestParams params = new RequestParams();
			params.put("data", jsonObject.toJSONString());

			AsyncHttpClient client = new AsyncHttpClient();
			// This lookup waits sixty seconds, ten times longer than the other requests in this
			// class.
			client.setTimeout(60000);
			String url = "http://203.0.113.1:8080/query-area-infos.htm";
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if (!TextUtils.isEmpty(content)) {
						List<AreaInfo> areas = JSON.parseArray(content,
								AreaInfo.class);
						if (areas != null && areas.size() > 0) {
							for (AreaInfo info : areas) {
								// Assumes every area in the reply has a non-null id.
								if (info.getId().equals(sonId)) {
									postPrice = info.getPostPrice();
									break;
								}
							}
						} else {
							postPrice = -1;
						}
						if (postPrice >= 0) {
							tvPostPrice.setText("￥"
									+ df.format(postPrice / 100.0));
							// Swaps the order's original postage for the new one, e.g. total 10000
							// with postage 1000 and new postage 800 shows 10000 - 1000 + 800 =
							// 9800, i.e. "￥98.00".
							tvTotalPrice
									.setText("￥"
											+ df.format((shopOrderInfo
													.getTotalPrice()
													- shopOrderInfo
															.getPostPrice() + postPrice) / 100.0));
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// A failed lookup leaves postage unknown, so no order can be placed until
					// another address is chosen.
					postPrice = -1;
					error.printStackTrace();
					showToast("网络异常");
				}
			});
		}
	}

	/**
	 * 微信签名
	 * 
	 * @param appId
	 * @param nonceStr
	 * @param packageValue
	 * @param partnerId
	 * @param prepayid
	 * @param timestamp
	 * @return
	 */
	private String getSign(String appId, String nonceStr, String packageValue,
			String partnerId, String prepayid, String timestamp) {
		// Keys are joined in ascending alphabetical order, followed by the key parameter; the MD5
		// hex digest is upper-cased, and this order and case must match what the payment library
		// checks.
		String stringA = "appid=" + appId + "&noncestr=" + nonceStr
				+ "&package=" + packageValue + "&partnerid=" + partnerId
				+ "&prepayid=" + prepayid + "&timestamp=" + timestamp
				+ "&key=YOUR_WX_API_KEY";
		String md5 = new StringUtil().Md5(stringA);
		return md5.toUpperCase();
	}

}
