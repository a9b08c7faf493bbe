package model;

import java.io.Serializable;

/**
 * A lucky-draw activity item: the activity and item ids a draw is made with, the product, the
 * price of one draw, the target number of winners, the activity's times (with the server's current
 * time) and whether the user already takes part.
 */
public class DrawProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	public String activityId;
	public String activityItemId;
	public String activityName;
	public String productId;
	public String productName;
	public String productImageUrl;
	public String drawPrice;
	public String priceUnit;
	public String winnersTargetNum;
	public String currentTime;
	public String onlineTime;
	public String startTime;
	public String endTime;
	public String isInvolve;

	public String getId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getRaffleCode() {
		return activityItemId;
	}

	public void setActivityItemId(String activityItemId) {
		this.activityItemId = activityItemId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getPrice() {
		return drawPrice;
	}

	public void setDrawPrice(String drawPrice) {
		this.drawPrice = drawPrice;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getWinners() {
		return winnersTargetNum;
	}

	public void setWinnersTargetNum(String winnersTargetNum) {
		this.winnersTargetNum = winnersTargetNum;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getServerTime() {
		return currentTime;
	}

	public void setServerTime(String serverTime) {
		this.currentTime = serverTime;
	}

	public String getTime() {
		return onlineTime;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRaffleStatus() {
		return isInvolve;
	}

	public void setIsInvolve(String isInvolve) {
		this.isInvolve = isInvolve;
	}
}
