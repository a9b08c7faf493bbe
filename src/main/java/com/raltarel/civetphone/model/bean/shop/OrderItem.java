package com.raltarel.civetphone.model.bean.shop;

import java.io.Serializable;

import model.Product;

/** One product line of an order: the product, its price, the quantity and the product's type code. */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String productId;
	public String productName;
	public String price;
	public int quantity;
	public String productType;

	public OrderItem() {
	}

	public OrderItem(Product product) {
		this.productId = product.getProductId();
		this.productName = product.getProductName();
		this.price = product.getPrice();
		this.quantity = product.getQuantity();
		this.productType = String.valueOf(product.getProductType());
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getProductType() {
		return productType;
	}
}
