package api.bridge;

import android.content.Context;

import app.account2.StoreApiClient;
import app.api.CallbackSource;
import app.api.RecordStore;
import app.model.PayResult;
import model.ActivityWinner;
import model.AddressInfo;
import model.DirectoryAddress;
import model.DrawProduct;
import model.Order;
import model.Product;
import model.Ticket;

import java.util.List;
import java.util.Map;

/**
 * Facade over the store web API (RecordStore) for the mall, order, address and lucky-draw screens.
 * Every call gets a fresh client with the caller's listener and returns its result unchanged.
 */
public class DataGateway {

    public static DataGateway instance = null;

    public static DataGateway getInstance(Context context) {
        if (instance == null) {
            instance = new DataGateway(context);
        }
        return instance;
    }

    /**
     * The Context is accepted but not stored.
     */
    public DataGateway(Context context) {
    }

    private static RecordStore store(CallbackSource.ResultListener listener) {
        StoreApiClient client = new StoreApiClient();
        client.setListener(listener);
        return client;
    }

    public List<Order> listEntriesFiltered(CallbackSource.ResultListener listener, String token, String selranoId, String status, int nowPage, int countPage, String carryMethod, String timePoint) {
        return store(listener).queryOrders(token, selranoId, status, nowPage, countPage, carryMethod, timePoint);
    }

    public Order createOrder(CallbackSource.ResultListener listener, String selranoId, String productId, int productQty, String addressId) {
        return store(listener).createOrder(selranoId, productId, productQty, addressId);
    }

    public Order fetchRecord(CallbackSource.ResultListener listener, String selranoId, String productId, int productQty, String addressId) {
        return store(listener).createOrder(selranoId, productId, productQty, addressId);
    }

    public Order queryOrder(CallbackSource.ResultListener listener, String orderId) {
        return store(listener).getOrder(orderId);
    }

    public List<AddressInfo> listEntries(CallbackSource.ResultListener listener, String token, int addressType) {
        return store(listener).queryAddresses(token, addressType);
    }

    public List<AddressInfo> getAddressList(CallbackSource.ResultListener listener, String token, int addressType) {
        return store(listener).queryAddresses(token, addressType);
    }

    public boolean validateRecord(CallbackSource.ResultListener listener, String token, String receiver, String phone, String fixedLine, String postCode, String province, String city, String county, String street, String addressType, int provinceTag, int cityTag, int countyTag) {
        return store(listener).createAddress(token, receiver, phone, fixedLine, postCode, province, city, county, street, addressType, provinceTag, cityTag, countyTag);
    }

    public boolean updateRecord(CallbackSource.ResultListener listener, String addressId, String receiver, String telephone, String phone, String postCode, String provinceName, String cityName, String distinctName, String streetName, String addressType, int provincePosition, int cityPosition, int distinctPosition) {
        return store(listener).updateAddress(addressId, receiver, telephone, phone, postCode, provinceName, cityName, distinctName, streetName, addressType, provincePosition, cityPosition, distinctPosition);
    }

    public boolean deleteAddress(CallbackSource.ResultListener listener, String addressId) {
        return store(listener).deleteAddress(addressId);
    }

    public boolean setDefaultAddress(CallbackSource.ResultListener listener, String addressId) {
        return store(listener).setDefaultAddress(addressId);
    }

    public List<Product> listItemsInRange(CallbackSource.ResultListener listener, int queryCat, int productType, int queryMethod, int currentPage, int perPageNum, String newestDate, String lastUpdateDate, String selranoNo) {
        return store(listener).queryProductList(queryCat, productType, queryMethod, currentPage, perPageNum, newestDate, lastUpdateDate, selranoNo);
    }

    public Product loadItemAt(CallbackSource.ResultListener listener, int id) {
        return store(listener).getGoodsDetail(id);
    }

    public Product getProductDetail(CallbackSource.ResultListener listener, int id) {
        return store(listener).getProductDetail(id);
    }

    public Product loadItemByKey(CallbackSource.ResultListener listener, String key) {
        return store(listener).getMainImage(key);
    }

    public Product loadProductDetail(CallbackSource.ResultListener listener, String key) {
        return store(listener).getMainImage(key);
    }

    public PayResult loadDetail(CallbackSource.ResultListener listener, String selranoId, int payPoint, String orderId) {
        return store(listener).payRealProduct(selranoId, payPoint, orderId);
    }

    public PayResult payOrder(CallbackSource.ResultListener listener, String selranoId, int payPoint, String orderId) {
        return store(listener).payRealProduct(selranoId, payPoint, orderId);
    }

    public Map<String, String> getSettings(CallbackSource.ResultListener listener, String selranoId) {
        return store(listener).getUserInfo(selranoId);
    }

    public int countRecords(CallbackSource.ResultListener listener, String selranoId, String productId, String status) {
        return store(listener).getProductOrderCount(selranoId, productId, status);
    }

    public int getPurchaseCount(CallbackSource.ResultListener listener, String selranoId, String productId, String status) {
        return store(listener).getProductOrderCount(selranoId, productId, status);
    }

    public int countMatches(CallbackSource.ResultListener listener, String selranoId, int queryMethod, String queryDate) {
        return store(listener).getPointLog(selranoId, queryMethod, queryDate);
    }

    public int queryPoints(CallbackSource.ResultListener listener, String selranoId, int queryMethod, String queryDate) {
        return store(listener).getPointLog(selranoId, queryMethod, queryDate);
    }

    public int getSurplusPoint(CallbackSource.ResultListener listener, String selranoId, int queryMethod, String queryDate) {
        return store(listener).getPointLog(selranoId, queryMethod, queryDate);
    }

    public Ticket drawRaffleTicket(CallbackSource.ResultListener listener, String activityId, String selranoId, String itemId) {
        return store(listener).handleDraw(activityId, selranoId, itemId);
    }

    public List<DrawProduct> getDrawProducts(CallbackSource.ResultListener listener, String selranoId, int numPerPage, String searchStyle, String timePoint, String hasStart) {
        return store(listener).getDrawProducts(selranoId, numPerPage, searchStyle, timePoint, hasStart);
    }

    public List<Ticket> listSummaries(CallbackSource.ResultListener listener, String product, String selranoId, String status, int type, int numPerPage, String searchStyle, String timePoint) {
        return store(listener).queryUserLogs(product, selranoId, status, type, numPerPage, searchStyle, timePoint);
    }

    public Ticket loadSummary(CallbackSource.ResultListener listener, String ticketId) {
        return store(listener).getTicketDetail(ticketId);
    }

    public List<ActivityWinner> listCategories(CallbackSource.ResultListener listener, String ticketId) {
        return store(listener).getActivityWinners(ticketId);
    }

    public List<DirectoryAddress> listItems(CallbackSource.ResultListener listener, String parentCode, int level, int factory) {
        return store(listener).getDirectoryAddresses(parentCode, level, factory);
    }

    public List<Product> queryProducts(CallbackSource.ResultListener listener, int queryCat, int productType, int queryMethod, int currentPage, int perPageNum, String newestDate, String lastUpdateDate, String selranoNo) {

        return listItemsInRange(listener, queryCat, productType, queryMethod, currentPage, perPageNum, newestDate, lastUpdateDate, selranoNo);

    }
}
