package app.api;

import java.util.List;
import java.util.Map;

import app.model.PayResult;
import model.ActivityWinner;
import model.AddressInfo;
import model.DirectoryAddress;
import model.DrawProduct;
import model.Order;
import model.Product;
import model.Ticket;

/**
 * The store web API: orders, delivery addresses, products, lucky draws and points.
 */
public interface RecordStore extends SelranoApi {
	public List<Order> queryOrders(String token, String selranoId, String status, int nowPage, int countPage, String carryMethod, String timePoint);
	public Order createOrder(String selranoId, String productId, int productQty, String addressId);
	public Order getOrder(String orderId);
	public List<AddressInfo> queryAddresses(String token, int addressType);
	public boolean createAddress(String token, String receiver, String phone, String fixedLine, String postCode, String province, String city, String county, String street, String addressType, int provinceTag, int cityTag, int countyTag);
	public List<Product> queryProductList(int queryCat, int productType, int queryMethod, int currentPage, int perPageNum, String newestDate, String lastUpdateDate, String selranoNo);
	public Product getGoodsDetail(int productId);
	public Product getProductDetail(int productId);
	public Product getMainImage(String pkgName);
	public boolean deleteAddress(String addressId);
	public boolean updateAddress(String addressId, String receiver, String telephone, String phone, String postCode, String provinceName, String cityName, String distinctName, String streetName, String addressType, int provincePosition, int cityPosition, int distinctPosition);
	public PayResult payRealProduct(String selranoId, int payPoint, String orderId);
	public Map<String, String> getUserInfo(String selranoId);
	public boolean setDefaultAddress(String addressId);
	public int getProductOrderCount(String selranoId, String productId, String status);
	public Ticket handleDraw(String activityId, String selranoId, String itemId);
	public List<DrawProduct> getDrawProducts(String selranoId, int numPerPage, String searchStyle, String timePoint, String hasStart);
	public List<Ticket> queryUserLogs(String product, String selranoId, String status, int type, int numPerPage, String searchStyle, String timePoint);
	public Ticket getTicketDetail(String ticketId);
	public List<ActivityWinner> getActivityWinners(String ticketId);
	public int getPointLog(String selranoId, int queryMethod, String queryDate);
	public List<DirectoryAddress> getDirectoryAddresses(String parentCode, int level, int factory);
}
