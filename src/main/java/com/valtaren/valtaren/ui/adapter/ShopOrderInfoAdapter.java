/*
 * Binds a list of shop orders to ListView rows. Each row shows the order name, a nested list of
 * its items, the item count, postage, total, a status label and a set of action buttons chosen by
 * the numeric order status. Row views are reused through a ViewHolder kept in the view's tag.
 * Every bind rebuilds the nested adapter, stretches the nested list to its full content height and
 * reattaches click listeners tied to that row's order. Most buttons open another activity with the
 * order or its id in a Bundle. Cancel and confirm-receipt instead ask for confirmation and call
 * updateOrder, which posts the new status and, on success, writes it into the same ShopOrderInfo
 * and redraws the list.
 */
package com.valtaren.valtaren.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.ui.ActivityCustomerService;
import com.valtaren.valtaren.ui.ActivityItemDetail;
import com.valtaren.valtaren.ui.ActivityShopOrderInfo;
import com.valtaren.valtaren.ui.patient.ActivityReturnApply;
import com.valtaren.valtaren.ui.patient.ActivityReturnApplyInfo;
import com.valtaren.valtaren.ui.patient.ShopOrderDetailActivity;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ShopOrderInfoAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start activities, build dialogs and toasts, and read the cached user
	 * in updateOrder.
	 */
	private Context context;
	/**
	 * Held by reference rather than copied; updateOrder changes order status on these very
	 * elements, so the caller's list sees the new status.
	 */
	private List<ShopOrderInfo> shopOrderInfos;
	
	
	public ShopOrderInfoAdapter(Context context, List<ShopOrderInfo> shopOrderInfos) {
		super();
		this.context = context;
		this.shopOrderInfos = shopOrderInfos;
	}

	@Override
	public Object getItem(int position) {

		return shopOrderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids follow list order and change when the list is
		// reordered.
		return position;
	}

	@Override
	public int getCount() {

		return shopOrderInfos.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Looked up on every bind and captured by the listeners below, so each listener acts on
		// the order shown in this row at bind time.
		final ShopOrderInfo info = shopOrderInfos.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Passing parent with false lets the row get layout params from the parent without
			// attaching it; the ListView attaches the returned view itself.
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.shop_order_info_item_layout, parent,
							false);
			viewHolder = new ViewHolder();
			viewHolder.tvOrderTitle = (TextView) convertView
					.findViewById(R.id.tvOrderTitle);
			viewHolder.tvStatusInfo = (TextView) convertView
					.findViewById(R.id.tvStatusInfo);
			viewHolder.lvOrderItems = (ListView) convertView
					.findViewById(R.id.lvOrderItems);
			viewHolder.tvItemNum =(TextView) convertView.findViewById(R.id.tvItemNum);
			viewHolder.tvPostPrice =(TextView) convertView.findViewById(R.id.tvPostPrice);
			viewHolder.tvTotalPrice =(TextView) convertView.findViewById(R.id.tvTotalPrice);
			viewHolder.btnQueryReturnInfo =(Button) convertView.findViewById(R.id.btnQueryReturnInfo);
			viewHolder.btnGoToPay =(Button) convertView.findViewById(R.id.btnGoToPay);
			viewHolder.btnCancelOrder =(Button) convertView.findViewById(R.id.btnCancelOrder);
			viewHolder.btnConfirmOrder =(Button) convertView.findViewById(R.id.btnConfirmOrder);
			viewHolder.btnReturnApply =(Button) convertView.findViewById(R.id.btnReturnApply);
			viewHolder.btnCustomerService =(Button) convertView.findViewById(R.id.btnCustomerService);
			viewHolder.btnQueryExpress=(Button) convertView.findViewById(R.id.btnQueryExpress);
			viewHolder.rlOperation =(LinearLayout) convertView.findViewById(R.id.rlOperation);
			viewHolder.llMoreInfo =(LinearLayout) convertView.findViewById(R.id.llMoreInfo);
			// Only freshly inflated rows get a holder; recycled rows reuse it via getTag below and
			// skip every findViewById.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvOrderTitle.setText(info.getOrderName());
		// A new item adapter is built on each bind because a recycled row may have shown a
		// different order's items.
		OrderItemAdapter adapter = new OrderItemAdapter(context, info
				.getOrderItemInfos());
		viewHolder.lvOrderItems.setAdapter(adapter);
		viewHolder.lvOrderItems
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View convertView, int position, long id) {
						// The position here is the nested list's own row index, which shadows the
						// outer one, and it indexes the same list handed to OrderItemAdapter.
						int shopItemId = info.getOrderItemInfos().get(position)
								.getItemId();
						Bundle bundle = new Bundle();
						bundle.putInt("shopItemId", shopItemId);
						Intent intent = new Intent(context,
								ActivityItemDetail.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		// Must run after setAdapter, since setListViewHeight reads the adapter back from the list
		// to measure it.
		setListViewHeight(viewHolder.lvOrderItems);
		viewHolder.tvItemNum.setText("共"+info.getOrderItemInfos().size()+"件商品");
		// Prices are divided by 100.0, so they are stored in hundredths; a total of 12345 shows as
		// 123.45, and 5 shows as 0.05 because the pattern keeps one integer digit and two
		// decimals.
		DecimalFormat df = new DecimalFormat("#0.00");
		viewHolder.tvTotalPrice.setText("合计：￥"+df.format(info.getTotalPrice()/100.0));
		viewHolder.tvPostPrice.setText("邮费:￥"+df.format(info.getPostPrice()/100.0));
		// Statuses 0, 1 and 2 only hide the whole operation bar; every other listed status shows
		// the bar and sets each of the seven buttons explicitly, so the state left by a recycled
		// row is overwritten.
		switch (info.getOrderStatus()) {
		case 0:
			viewHolder.tvStatusInfo.setText("交易取消");
			viewHolder.rlOperation.setVisibility(View.GONE);
			break;
		case 1:
			viewHolder.tvStatusInfo.setText("交易关闭");
			viewHolder.rlOperation.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.tvStatusInfo.setText("已退货");
			viewHolder.rlOperation.setVisibility(View.GONE);
			break;
		// Pending payment is the only status that shows the pay button; cancel appears only here
		// and in status 11.
		case 10:
			viewHolder.tvStatusInfo.setText("等待付款");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.VISIBLE);
			viewHolder.btnCancelOrder.setVisibility(View.VISIBLE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.GONE);
			break;
		case 11:
			viewHolder.tvStatusInfo.setText("货到付款,待发货中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.VISIBLE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.GONE);
			break;
		case 20:
			viewHolder.tvStatusInfo.setText("等待发货中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.GONE);
			break;
		case 21:
			viewHolder.tvStatusInfo.setText("待退款");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.GONE);
			break;
		case 30:
			viewHolder.tvStatusInfo.setText("配送中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		// Delivered: return/exchange and confirm-receipt are offered; status 39 below shows the
		// same buttons.
		case 31:
			viewHolder.tvStatusInfo.setText("已送达");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.VISIBLE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.VISIBLE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		// Statuses 32 to 34 are the return flows, the ones that show the return-info button; 32
		// also hides customer service.
		case 32:
			viewHolder.tvStatusInfo.setText("退换货申请中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.VISIBLE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.GONE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		case 33:
			viewHolder.tvStatusInfo.setText("等待寄回中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.VISIBLE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.GONE);
			break;
		case 34:
			viewHolder.tvStatusInfo.setText("已换货，配送中");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.VISIBLE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		case 39:
			viewHolder.tvStatusInfo.setText("已送达，已付款");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.VISIBLE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.VISIBLE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		// Status 40 is also the target status sent by the confirm-receipt button, so a successful
		// confirm redraws the row through this case.
		case 40:
			viewHolder.tvStatusInfo.setText("已确认收货");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		case 50:
			viewHolder.tvStatusInfo.setText("交易完成");
			viewHolder.rlOperation.setVisibility(View.VISIBLE);
			viewHolder.btnGoToPay.setVisibility(View.GONE);
			viewHolder.btnCancelOrder.setVisibility(View.GONE);
			viewHolder.btnReturnApply.setVisibility(View.GONE);
			viewHolder.btnQueryReturnInfo.setVisibility(View.GONE);
			viewHolder.btnConfirmOrder.setVisibility(View.GONE);
			viewHolder.btnCustomerService.setVisibility(View.VISIBLE);
			viewHolder.btnQueryExpress.setVisibility(View.VISIBLE);
			break;
		}
		
		// One builder per bind is shared by the cancel and confirm listeners; each click resets
		// the message and positive button before show, so the dialog always carries the text and
		// action of the button just pressed.
		final AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		/*
		 * 查询退货信息
		 */
		viewHolder.btnQueryReturnInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The return-info screen gets only the order id as a String, while pay and detail
				// screens get the whole order object.
				bundle.putString("shopOrderId", info.getId());
				Intent intent = new Intent(context,
						ActivityReturnApplyInfo.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		/*
		 * 立即付款按钮
		 */
		viewHolder.btnGoToPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ActivityShopOrderInfo.class);
				Bundle bundle = new Bundle();
				// putSerializable requires ShopOrderInfo to implement Serializable; the receiving
				// activity gets a serialized copy, not this list element.
				bundle.putSerializable("shopOrderInfo", info);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		/*
		 * 取消订单按钮
		 */
		viewHolder.btnCancelOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.setMessage("确定要取消订单吗？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Status 0 is the cancel target; the row's status changes only after the
						// server reports success in updateOrder.
						updateOrder(info,0);
						
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
				
			}
		});
		/*
		 * 确认收货
		 */
		viewHolder.btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setMessage("您确定已收到货了吗？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm receipt moves the order to status 40.
						updateOrder(info,40);
						
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
				
			}
		});
		/*
		 * 退货申请
		 * */
		viewHolder.btnReturnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Final so the nested dialog listeners can add isReturn to it; each choice writes
				// its flag just before launching, so only one value is ever sent.
				final Bundle bundle = new Bundle();
				bundle.putSerializable("shopOrderInfo", info);
				// A local builder that shadows the row's shared one, so the return flow never
				// disturbs the cancel/confirm dialog's buttons.
				AlertDialog.Builder dialog=new AlertDialog.Builder(context);
				dialog.setTitle("退/换货说明");
				dialog.setMessage("购买商品后的7天内可退换货，邮费由用户自行承担；"
						+ "需要退/换的商品需保存完整，若存在破损或缺失等情况将不予退换。");
				dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A second dialog opens only after the explanation is accepted; return
						// sends isReturn 1 and exchange sends isReturn 0, both to the same
						// activity.
						AlertDialog.Builder dialog1=new AlertDialog.Builder(context);
						dialog1.setTitle("提示");
						dialog1.setMessage("请选择退/换货");
						dialog1.setPositiveButton("退货", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bundle.putInt("isReturn", 1);
								Intent intent = new Intent(context,
										ActivityReturnApply.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
						// The negative slot holds exchange, so this second dialog has no cancel
						// button of its own.
						dialog1.setNegativeButton("换货", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bundle.putInt("isReturn", 0);
								Intent intent = new Intent(context,
										ActivityReturnApply.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
								
							}
						});
						dialog1.show();
						
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
				
			}
		});
		/*
		 * 客服
		 */
		viewHolder.btnCustomerService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Customer service is opened with scene type 1 paired with this order's id.
				bundle.putInt("scenceType", 1);
				bundle.putString("scenceId", info.getId());
				Intent intent = new Intent(context,ActivityCustomerService.class);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		// Tapping the info area and the express button both open the same detail activity with the
		// whole order.
		viewHolder.llMoreInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopOrderInfo", info);
				Intent intent = new Intent(context,ShopOrderDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		/*
		 * 查询物流信息
		 */
		viewHolder.btnQueryExpress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopOrderInfo", info);
				Intent intent = new Intent(context,ShopOrderDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views once per inflated row so binding needs no repeated lookups.
	 */
	class ViewHolder{
		TextView tvOrderTitle;
		TextView tvStatusInfo; 
		TextView tvItemNum;
		TextView tvPostPrice;
		TextView tvTotalPrice;
		LinearLayout rlOperation;
		LinearLayout llMoreInfo;
		Button btnGoToPay;
		Button btnCancelOrder;
		Button btnConfirmOrder;
		Button btnReturnApply;
		Button btnQueryReturnInfo;
		Button btnCustomerService;
		Button btnQueryExpress;
		ListView lvOrderItems;
	}
	
	/**
	 * 按全部子项的高度设置内嵌列表的高度
	 */
	private void setListViewHeight(ListView listView) {
		// The cast works because getView always installs an OrderItemAdapter before calling here;
		// the null check covers a list with no adapter.
		OrderItemAdapter listAdapter = (OrderItemAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Passing null forces a fresh item view for measuring, and measure(0,0) uses
			// unspecified size in both directions, so each item reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// The cast requires the nested ListView's parent in the row layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		// Sums item heights plus one divider between each pair; three items of 80 px with a 2 px
		// divider give 240 + 2 × 2 = 244 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * 执行更改订单状态，参数为订单信息
	 *	状态码：0：订单取消；40：确认收货
	 * @param info
	 * @param status
	 */
	private void updateOrder(final ShopOrderInfo info,final int status) {
		// Without a connection the method returns silently: no request, no toast, and the order
		// status is left as it was.
		if(!NetworkUitls.getInstance().isNetworkConnected(context)){
			return;
		}
		JSONObject jsonObject=new JSONObject();
		// The user id, order id and target status go into one JSON object, sent as a string in the
		// single form field "data".
		jsonObject.put("patientId", SPUtil.getUserCache(context).getUserId());
		jsonObject.put("orderId", info.getId());
		jsonObject.put("targetStatus", status);
		RequestParams params = new RequestParams();
		params.add("data", jsonObject.toJSONString());
		AsyncHttpClient client=new AsyncHttpClient();
		// Timeout in milliseconds, so six seconds.
		client.setTimeout(6*1000);
		client.post("http://203.0.113.10:8080/operate-change-shop-order-status.htm", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// An empty response body is ignored with no message and no status change.
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject = JSON.parseObject(content);
					boolean result = jsonObject.getBoolean("result");
					if (result) {
						// The status is written into the shared list element before
						// notifyDataSetChanged, so the rebind picks the switch case for the new
						// status and shows its buttons.
						info.setOrderStatus(status);
						if(status==0){
							Toast.makeText(context, "已取消订单", Toast.LENGTH_SHORT).show();
						}else if(status==40){
							Toast.makeText(context, "已确认收货", Toast.LENGTH_SHORT).show();
						}
						notifyDataSetChanged();
					}else{
						// Shown when the server answers but reports a false result; the order
						// status is not changed.
						Toast.makeText(context, "服务端异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			

			@Override
			public void onFailure(Throwable error, String content) {
				// On a request failure the trace is printed and a network-error toast shown; the
				// order status is left unchanged.
				error.printStackTrace();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
