package model;

import java.io.Serializable;
import java.util.List;

/**
 * A store order: id, time, localized status, total price and unit, the ordered products and the
 * delivery receiver. onShelf is "false" when the product went off shelf before the order was made.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	public String orderId;
	public String orderTime;
	public String status;
	public String totalPrice;
	public String priceUnit;
	public List<Product> productList;
	public String receiver;
	public String mobile;
	public String address;
	public String onShelf;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderId;
	}

	public String getTradeNo() {
		return orderId;
	}

	public String getPageKey() {
		return orderId;
	}

	public String getOrderDate() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderState() {
		return status;
	}

	public String getPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getAmount() {
		return totalPrice;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getUnit() {
		return priceUnit;
	}

	public List<Product> getProducts() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOnShelf() {
		return onShelf;
	}

	public void setOnShelf(String onShelf) {
		this.onShelf = onShelf;
	}

	public String getPaidFlag() {
		return onShelf;
	}

	public String getPayUrl() {
		return orderId;
	}
}
