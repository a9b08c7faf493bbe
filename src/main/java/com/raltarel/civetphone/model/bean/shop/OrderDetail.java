package com.raltarel.civetphone.model.bean.shop;

import java.util.ArrayList;
import java.util.List;

import model.Order;
import model.Product;

/** An order with its product lines, as the order screen shows it. */
public class OrderDetail extends Order {

	private static final long serialVersionUID = 1L;

	public static OrderDetail of(Order order) {
		OrderDetail detail = new OrderDetail();
		detail.orderId = order.orderId;
		detail.orderTime = order.orderTime;
		detail.status = order.status;
		detail.totalPrice = order.totalPrice;
		detail.priceUnit = order.priceUnit;
		detail.productList = order.productList;
		detail.receiver = order.receiver;
		detail.mobile = order.mobile;
		detail.address = order.address;
		detail.onShelf = order.onShelf;
		return detail;
	}

	public List<OrderItem> getItems() {
		List<OrderItem> items = new ArrayList<OrderItem>();
		if (productList != null) {
			for (Product product : productList) {
				items.add(new OrderItem(product));
			}
		}
		return items;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getUserName() {
		return receiver;
	}

	public String getPhone() {
		return mobile;
	}
}
