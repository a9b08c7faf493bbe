package model;

import java.io.Serializable;

/**
 * A lucky-draw ticket: its id (ticket sku), status, the product drawn for, the ticket price and
 * unit, and for a won ticket the draw time, expiry and the exchange address and phone.
 */
public class Ticket implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ticketId;
	public String ticketSku;
	public String createDate;
	public String ticketStatus;
	public String productId;
	public String productName;
	public String productImageUrl;
	public String price;
	public String priceUnit;
	public String produceWinnerTime;
	public String expireTime;
	public String exchangeAddress;
	public String phoneNumber;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTicketNo() {
		return ticketId;
	}

	public String getSortKey() {
		return ticketId;
	}

	public void setTicketSku(String ticketSku) {
		this.ticketSku = ticketSku;
	}

	public String getTicketSku() {
		return ticketSku;
	}

	public String getTicketDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStatus() {
		return ticketStatus;
	}

	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public String getRaffleState() {
		return ticketStatus;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getGoodsTitle() {
		return productName;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getGoodsPic() {
		return productImageUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal() {
		return price;
	}

	public String getFreightAmount() {
		return price;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getTotalUnit() {
		return priceUnit;
	}

	public String getFreightUnit() {
		return priceUnit;
	}

	public String getDrawDate() {
		return produceWinnerTime;
	}

	public void setProduceWinnerTime(String produceWinnerTime) {
		this.produceWinnerTime = produceWinnerTime;
	}

	public String getExpireDate() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getReceiveAddress() {
		return exchangeAddress;
	}

	public void setExchangeAddress(String exchangeAddress) {
		this.exchangeAddress = exchangeAddress;
	}

	public String getReceivePhone() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
