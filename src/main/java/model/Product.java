package model;

import java.io.Serializable;
import java.util.List;

/**
 * A store product (emoji package, virtual goods or physical goods) as the store API sends it and
 * the mall tables keep it. The store API's names (main image, description, quantity, catalog,
 * on-shelf, virtual type) and the screens' names fill and read the same fields.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	public int rowId;
	public String productId;
	public String productName;
	public String productDescription;
	public String detailDesc;
	public String price;
	public String priceUnit;
	public String mainImage;
	public List<String> imageUrls;
	public List<String> indexImages = new java.util.ArrayList<>();
	public String categoryId;
	public int quantity;
	public int sellAmount;
	public String onShelf;
	public String source;
	public int productType;
	public String newestDate;
	public String lastUpdateDate;
	public String createdDate;
	public String status;
	public String isBuy = "false";
	public String isDynamic;
	public String faceImageUrlZip;
	public String specification;
	public String productAddress;
	public String freight = "";

	public void setId(int rowId) {
		this.rowId = rowId;
	}

	public String getId() {
		return productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUuid() {
		return productId;
	}

	public String getSyncId() {
		return productId;
	}

	public String getPageCursor() {
		return productId;
	}

	public String getPageKey() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getName() {
		return productName;
	}

	public String getTitle() {
		return productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setDescription(String description) {
		this.productDescription = description;
	}

	public String getIntroduce() {
		return productDescription;
	}

	public String getIntroduction() {
		return productDescription;
	}

	public String getShortDescription() {
		return productDescription;
	}

	public String getDetailDesc() {
		return detailDesc;
	}

	public void setDetailDesc(String detailDesc) {
		this.detailDesc = detailDesc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductPrice() {
		return price;
	}

	public void setProductPrice(String price) {
		this.price = price;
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

	public String getCurrency() {
		return priceUnit;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public String getMainImageUrl() {
		return mainImage;
	}

	public String getProductImageUrl() {
		return mainImage;
	}

	public void setProductImageUrl(String url) {
		this.mainImage = url;
	}

	public String getImageUrl() {
		return mainImage;
	}

	public String getPicUrl() {
		return mainImage;
	}

	public String getImagePath() {
		return mainImage;
	}

	public String getProPath() {
		return mainImage;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<String> getPictures() {
		return imageUrls;
	}

	public void setPictures(List<String> pictures) {
		this.imageUrls = pictures;
	}

	public List<String> getPictureUrls() {
		return imageUrls;
	}

	public List<String> getIndexImageUrls() {
		return indexImages;
	}

	public void setIndexImages(List<String> indexImages) {
		this.indexImages = indexImages;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCatalogId(String catalogId) {
		this.categoryId = catalogId;
	}

	public int getProductQty() {
		return quantity;
	}

	public void setProductQty(int quantity) {
		this.quantity = quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getStockQty() {
		return quantity;
	}

	public int getStock() {
		return quantity;
	}

	public int getSellAmount() {
		return sellAmount;
	}

	public void setSellAmount(int sellAmount) {
		this.sellAmount = sellAmount;
	}

	public int getSellQty() {
		return sellAmount;
	}

	public String getOnShelf() {
		return onShelf;
	}

	public void setOnShelf(String onShelf) {
		this.onShelf = onShelf;
	}

	public String getShelfStatus() {
		return onShelf;
	}

	public String getOnSale() {
		return onShelf;
	}

	public String getShowFlag() {
		return onShelf;
	}

	public String getVisible() {
		return onShelf;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setVirtualType(int virtualType) {
		this.productType = virtualType;
	}

	public int getType() {
		return productType;
	}

	public String getNewestDate() {
		return newestDate;
	}

	public void setNewestDate(String newestDate) {
		this.newestDate = newestDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getIsPurchased() {
		return isBuy;
	}

	public void setIsDynamic(String isDynamic) {
		this.isDynamic = isDynamic;
	}

	public String getShowGif() {
		return isDynamic;
	}

	public void setFaceImageUrlZip(String faceImageUrlZip) {
		this.faceImageUrlZip = faceImageUrlZip;
	}

	public String getFileUrl() {
		return faceImageUrlZip;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getSizeDescription() {
		return specification;
	}

	public int getSpecCount() {
		return specification == null || specification.isEmpty() ? 0 : specification.split(",").length;
	}

	public void setProductAddress(String productAddress) {
		this.productAddress = productAddress;
	}

	public String getAddress() {
		return productAddress;
	}

	public String getDefaultAddress() {
		return productAddress;
	}

	public String getFreight() {
		return freight;
	}

	public void setId(String productId) {
		this.productId = productId;
	}
}
