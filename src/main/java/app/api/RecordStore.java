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
	public Order getOrder(String openId);
	public List<AddressInfo> queryAddresses(String token, int sign);
	public boolean createAddress(String token, String userName, String phone, String number, String email, String province, String city, String county, String area, String street, int provinceTag, int cityTag, int countyTag);
	public List<Product> queryProductList(int queryCat, int sign, int applyId, int number, int wantStrenList, String email, String county, String area);
	public Product getGoodsDetail(int mId);
	public Product getProductDetail(int raw);
	public Product getMainImage(String schar);
	public boolean deleteAddress(String openId);
	public boolean updateAddress(String addressId, String receiver, String telephone, String phone, String provinceName, String cityName, String distinctName, String streetName, String addressType, String arg9, int provincePosition, int cityPosition, int distinctPosition);
	public PayResult payRealProduct(String selranoId, int payPoint, String orderId);
	public Map<String, String> getUserInfo(String selranoId);
	public boolean setDefaultAddress(String postcode);
	public int getProductOrderCount(String i_product, String i_date, String address);
	public Ticket handleDraw(String account, String joinData, String message);
	public List<DrawProduct> getDrawProducts(String i_product, int i_date, String i_token, String address, String message);
	public List<Ticket> queryUserLogs(String i_product, String i_date, String i_token, int meTy, int numPerPage, String address, String message);
	public Ticket getTicketDetail(String i_product);
	public List<ActivityWinner> getActivityWinners(String i_product);
	public int getPointLog(String arg, int amount, String addressId);
	public List<DirectoryAddress> getDirectoryAddresses(String county, int factory, int i_product);
}
