/*
 * Lists gifts the user can give to one doctor, with a give button on each row. A click first
 * checks the network and the profile flag, then asks to confirm the price. On confirm, it posts
 * user, password, doctor id and gift id to the server. When the server answers "1", the price is
 * taken off the cached health money and saved, and the "gift" count in the caller's shared map
 * goes up by one. The caller can read that map to learn how many gifts were sent.
 */
package com.valtaren.valtaren.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Gift;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：赠送礼物列表adapter
 */
public class GiftAdapter extends BaseAdapter {
	private List<Gift> gifts;
	private Context context;
	/**
	 * Supplies the id and password for the request, and the profile check. The balance update
	 * instead reads a fresh User from the cache.
	 */
	User user;
	Doctor doctor;
	/**
	 * Shared with the caller. Only its "gift" entry is read and written, and each success clears
	 * the map and leaves that single entry.
	 */
	HashMap<String,Integer> map;

	public GiftAdapter(Context context, List<Gift> gifts,User user,Doctor doctor,HashMap<String,Integer> map) {
		this.context = context;
		this.gifts = gifts;
		this.user = user;
		this.doctor = doctor;
		this.map=map;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Gift.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<Gift> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_gift_list_item, parent, false);

			viewHolder.btnGift = (Button) convertView.findViewById(R.id.btn_gift);
			viewHolder.imgGift = (ImageView) convertView.findViewById(R.id.img_gift);
			viewHolder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Gift gift = gifts.get(position);
		BaseActivity.loadImage(context, false, gift.getPictrueUlr(), viewHolder.imgGift);
		viewHolder.tvGiftName.setText(gift.getName());
		viewHolder.tvMoney.setText(gift.getMoney());
		viewHolder.btnGift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the no-tip check, so with no network a click does nothing at all.
				boolean isNetConnected = NetworkUitls.getInstance().isNetworkConnectedNoTip(context);
				if(!isNetConnected){

				}else {
					// A value of 0 stops the gift before any dialog or request.
					if(user.getIsPerfect()==0){
						Toast.makeText(context,"请先完善您的资料",Toast.LENGTH_SHORT).show();
						return;
					}

					new android.app.AlertDialog.Builder(context,android.app.AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("提示")
							.setMessage("是否支付" + gift.getMoney() + "健康币")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									AsyncHttpClient httpclient = new AsyncHttpClient();
									// 1000 * 60 = 60000 ms.
									httpclient.setTimeout(1000 * 60);
									RequestParams params = new RequestParams();
									params.add("UserId", user.getUserId());
									params.add("Password", user.getPassword());
									params.add("DoctorId", doctor.getDoctorId());
									params.add("GiftId", gift.getGiftId());
									httpclient.post(context, "http://api.health-app.example/Gift/AddGift", params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(String content) {
													try{
														Result r = JSON.parseObject(content,Result.class);
														// Only the string "1" means success. Otherwise the
														// server's data text is shown, or a default message
														// when it is empty.
														if(r.getResult().equals("1")){
															new android.app.AlertDialog.Builder(context,android.app.AlertDialog.THEME_HOLO_LIGHT)
																	.setTitle("提示")
																	.setMessage("赠送成功")
																	.setPositiveButton("关闭", null)
																	.show();
															// Reloads the user from the cache and shadows the
															// field, so the saved balance comes from the cached
															// value. For example, 100 cached minus a gift money
															// of "20" saves 80.
															User user = SPUtil.getUserCache(context);
															double money = user.getHealthMoney();
															// Gift money is a String, so it is parsed here. The
															// same string is shown as the price in the row and
															// in the confirm dialog.
															double gifitmoney = Double.parseDouble(gift.getMoney());
															user.setHealthMoney(money-gifitmoney);
															SPUtil.saveUserInfo(context, user);
															// For example, a stored count of 2 becomes 3. A map
															// with no "gift" entry makes unboxing throw, and the
															// empty catch below swallows it.
															Integer num = map.get("gift");
															num = num + 1;
															map.clear();
															map.put("gift",num);

														}else{
															String tipString = r.getData();
															String s = TextUtils.isEmpty(tipString) ? "赠送失败" : tipString;
															new android.app.AlertDialog.Builder(context,android.app.AlertDialog.THEME_HOLO_LIGHT)
																	.setTitle("提示")
																	.setMessage(s)
																	.setPositiveButton("关闭", null)
																	.show();
														}
													}catch (Exception ex){

													}

												}

												@Override
												public void onFailure(Throwable error, String content) {
													// On failure, only the response body is logged when
													// present, and nothing is shown to the user.
													if(!TextUtils.isEmpty(content)){
														LogUtil.getInstance().e("response", content);
													}
												}
											});
								}
							}).setNegativeButton("取消",null)
							.show();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgGift;
		Button btnGift;
		TextView tvGiftName;
		TextView tvMoney;
	}
}
