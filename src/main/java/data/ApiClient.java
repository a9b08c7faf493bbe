package data;

import android.content.Context;

import java.util.List;

import app.account2.StoreApiClient;
import app.api.CallbackSource;
import app.model2.SortableEntry;
import app.store.MessageDao;
import model.DrawProduct;
import model.Order;
import model.Product;

/** The mall requests of the mall pages (see StoreApiClient): products, raffle products and orders. */
public class ApiClient {

    public static ApiClient instance;
    public Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public StoreApiClient client(CallbackSource.ResultListener listener) {
        StoreApiClient client = new StoreApiClient();
        client.setListener(listener);
        return client;
    }

    /** Orders a quantity of a product for the user (to an address, null: none); the order or null. */
    public Order fetchRecord(CallbackSource.ResultListener listener, String userId, String productId, int quantity, String addressId) {
        return client(listener).createOrder(userId, productId, quantity, addressId);
    }

    /** A page of products (see StoreApiClient.queryProductList for the parameters). */
    public List<Product> listItemsInRange(CallbackSource.ResultListener listener, int queryCat, int sign, int applyId, int number,
                                          int pageSize, String email, String lastId, String userId) {
        return client(listener).queryProductList(queryCat, sign, applyId, number, pageSize, email, lastId, userId);
    }

    /** A page of raffle products for the user: pageSize items, mode "1" first page / "2" after lastTime. */
    public List<DrawProduct> getDrawProducts(CallbackSource.ResultListener listener, String userId, int pageSize, String mode,
                                             String lastTime, String sortType) {
        return client(listener).getDrawProducts(userId, pageSize, mode, lastTime, sortType);
    }

    /** Makes the local chat store ready (the public account chats are read from it). */
    public void initialize() {
        MessageDao.getInstance(context);
    }

    /** The public account chats, newest first. */
    public List<SortableEntry> getPublicChatList() {
        return MessageDao.getInstance(context).getPublicChats();
    }

    /** Deletes a public account chat's messages. */
    public int deleteChat(String chatId) {
        return MessageDao.getInstance(context).deleteChatMessages(chatId);
    }
}
