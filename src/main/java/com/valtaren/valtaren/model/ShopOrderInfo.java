/*
 * Serializable data holder for one mall order, which lets it be put into an Intent extra or a
 * Bundle. It carries the order's status code, its prices in fen and the line items snapshotted at
 * purchase.
 */
package com.valtaren.valtaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商城订单，价格单位为分（totalPrice 含邮费）。orderStatus：
 * 0 交易取消，1 交易关闭，2 已退货，10 等待付款，11 货到付款待发货，20 等待发货，21 待退款，
 * 30 配送中，31 已送达，32 退换货申请中，33 等待寄回，34 已换货配送中，39 已送达已付款，
 * 40 已确认收货，50 交易完成
 */
public class ShopOrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String patientId;
	private String orderName;
	/**
	 * orderStatus takes one of the codes listed above. The codes group by tens: 0–2 ended, 10s
	 * awaiting payment or cash on delivery, 20s awaiting shipment or refund, 30s delivery and
	 * after-sales, 40 and 50 completion. A range such as 30–39 therefore selects one phase.
	 */
	private int orderStatus;
	/**
	 * totalPrice already includes postPrice, so the goods subtotal is totalPrice - postPrice; for
	 * example, 3500 with postPrice 500 gives 3000 fen of goods.
	 */
	private int totalPrice;
	private int postPrice;
	/**
	 * Each element must also be Serializable for the order to serialize, and ShopOrderItemInfo is.
	 */
	private List<ShopOrderItemInfo> orderItemInfos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getPostPrice() {
		return postPrice;
	}

	public void setPostPrice(int postPrice) {
		this.postPrice = postPrice;
	}

	public List<ShopOrderItemInfo> getOrderItemInfos() {
		return orderItemInfos;
	}

	public void setOrderItemInfos(List<ShopOrderItemInfo> orderItemInfos) {
		this.orderItemInfos = orderItemInfos;
	}
}
