/*
 * Turns store, address, order, draw, ticket and point operations into HTTP requests through
 * RestClient, and turns each JSON reply into model objects. Each request method builds a query
 * string or a JSON body, sends it, logs the reply and passes it to a parse method in this class.
 * Nearly every reply is an outer JSON object whose ResponseMessage value is itself JSON text, so
 * it is parsed a second time before its code is checked. Code "1" means data, "0" usually means
 * null, and other codes usually give an empty object or list. setListener must run before any
 * request can fail in transport, because every IOException handler calls errorHandler directly.
 */
package app.account2;

import android.util.Log;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.SelranoApi;
import app.api.DefaultResultListener;
import app.api.RecordStore;
import app.download.RestClient;
import logging.Logger;
import model.ActivityWinner;
import model.AddressInfo;
import model.DirectoryAddress;
import model.DrawProduct;
import model.Order;
import app.model.PayResult;
import model.Product;
import model.Ticket;
import app.util.SelranoUtil;
import util.StringUtil;

/**
 * Client for the store, address, order, draw and point endpoints. Each request method adds storeId
 * from SelranoUtil.getLanguageType(), logs the raw response and passes it to a matching parse
 * method. Transport failures go to errorHandler and give a null, false or -1 result. Parse
 * failures are only printed, so callers get whatever the parser had built so far.
 */
public class StoreApiClient implements RecordStore {
	/**
	 * Every request method reports transport failures here. It is null until setListener runs, and
	 * setListener never leaves it null.
	 */
	public SelranoApi.ResultListener errorHandler;

	/**
	 * Replaces the handler used by all later requests. Passing null installs a new
	 * DefaultResultListener rather than clearing the field, so failures still have somewhere to
	 * go.
	 */
	@Override
	public void setListener(SelranoApi.ResultListener listener) {
		if (listener != null) {
			errorHandler = listener;
		} else {
			errorHandler = new DefaultResultListener();
		}
	}

	/**
	 * GETs selectorder with paging and filter values in the query string. Only IOException is
	 * caught, so a null timePoint throws NullPointerException out of this method instead of
	 * reaching errorHandler.
	 */
	@Override
	public List<Order> queryOrders(String token, String selranoId, String status, int nowPage, int countPage,
								   String carryMethod, String timePoint) {
		List<Order> result = null;
		try {
			// Arguments go out under different names: token is sent as time and selranoId as
			// civetid. None of the values except timePoint are escaped.
			String parameter = "time=" + token;
			parameter += "&civetid=" + selranoId;
			parameter += "&status=" + status;
			parameter += "&nowpage=" + Integer.toString(nowPage);
			parameter += "&countpage=" + Integer.toString(countPage);
			parameter += "&carrymethod=" + carryMethod;
			// Only spaces are replaced, so "a b:c" becomes "a%20b:c" and other reserved characters
			// pass through unchanged.
			parameter += "&timepoint=" + timePoint.replaceAll(" ", "%20");
			parameter += "&storeId=" + SelranoUtil.getLanguageType();

			String content;
			if (!"".equals(parameter)) {
				content = RestClient.getJson("shopco/extenduser/selectorder", "?" + parameter);
			} else {
				content = RestClient.getJson("shopco/extenduser/selectorder", parameter);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			// parseOrderList returns null for a null reply or inner Code "0". Otherwise it returns
			// a list, which is empty for other codes and may be partial if an entry fails to
			// parse.
			result = parseOrderList(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				// ClientProtocolException is reported as 1001, ConnectTimeoutException as 1007,
				// and any other IOException as 1002. The same mapping is repeated in every request
				// method that has an errorHandler.
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POSTs the new order as a UTF-8 JSON entity to the selrano order path, not the shopco path
	 * used for reading orders. Exceptions raised while filling the payload are only printed and do
	 * not stop the request.
	 */
	@Override
	public Order createOrder(String selranoId, String productId, int productQty, String addressId) {
		Order result = null;
		try {
			JSONObject payload = new JSONObject();
			try {
				payload.put("civetid", selranoId);
				payload.put("productid", productId);
				// The quantity is sent as JSON text, so 3 becomes "3", not the number 3.
				payload.put("productqty", Integer.toString(productQty));
				payload.put("addressid", addressId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			String content;
			if (body != null) {
				StringEntity entity = new StringEntity(body, "UTF-8");
				content = RestClient.postJsonEntity("selrano/order/createorder?storeId=" + SelranoUtil.getLanguageType(), entity);
				Logger.log(Log.DEBUG, "content : " + content);
				// The result can be an Order that carries only onShelf "false" when the product is
				// off the shelf. Callers should check that flag before reading id, status or
				// products.
				result = parseCreatedOrder(content);
				Logger.log(Log.DEBUG, "result : " + content);
			}
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches one order by the id passed in as openId, sent as order_id. parseOrderDetail fills
	 * receiver, mobile and address only when the reply has a receiver key.
	 */
	@Override
	public Order getOrder(String openId) {
		Order result = null;
		try {
			String content;
			String h = "order_id=" + openId;
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("shopco/extenduser/getorder", "?" + h);
			} else {
				content = RestClient.getJson("shopco/extenduser/getorder", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			result = parseOrderDetail(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the user's addresses of the given type, with token sent as civetid and sign as
	 * addressType.
	 */
	@Override
	public List<AddressInfo> queryAddresses(String token, int sign) {
		// When StringUtil.isDefaultServer() is true this returns null before any request is made,
		// which callers cannot tell apart from a failed call.
		if (StringUtil.isDefaultServer()) {
			return null;
		}
		List<AddressInfo> result = null;
		try {
			String content;
			String h = "civetid=" + token;
			h += "&addressType=" + Integer.toString(sign);
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("svc/address/queryaddress", "?" + h);
			} else {
				content = RestClient.getJson("svc/address/queryaddress", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			result = parseAddressList(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * JSON keys follow argument position, not parameter names: number fills fixedline, email fills
	 * postCode, area fills streetName and street fills addressType. Callers must pass values in
	 * that order. The three position tags are sent as text.
	 */
	@Override
	public boolean createAddress(String token, String userName, String phone,
								 String number, String email, String province, String city,
								 String county, String area, String street,
								 int provinceTag, int cityTag, int countyTag) {
		boolean isSuccess = false;
		try {
			JSONObject payload = new JSONObject();
			try {
				payload.put("civetid", token);
				payload.put("receiver", userName);
				payload.put("telephone", phone);
				payload.put("fixedline", number);
				payload.put("postCode", email);
				payload.put("provinceName", province);
				payload.put("cityName", city);
				payload.put("distinctName", county);
				payload.put("streetName", area);
				payload.put("addressType", street);
				payload.put("provincePosition", Integer.toString(provinceTag));
				payload.put("cityPosition", Integer.toString(cityTag));
				payload.put("distinctPosition", Integer.toString(countyTag));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String content = null;
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			if (body != null) {
				StringEntity entity = new StringEntity(body, "UTF-8");
				content = RestClient.postJsonEntity("svc/address/createaddress?storeId=" + SelranoUtil.getLanguageType(), entity);
				Logger.log(Log.DEBUG, "content : " + content);
				// The result is true only when the inner code is exactly "1". Any other code or
				// any parse error gives false.
				isSuccess = parseCreateSuccess(content);
			}
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return isSuccess;
	}


	/**
	 * 查询产品列表
	 */
	@Override
	public List<Product> queryProductList(int queryCat, int sign, int applyId, int number,
			int wantStrenList, String email, String county, String area) {
		List<Product> result = null;
		try {
			String content;
			// Arguments map to query keys by position: sign is productType, number is currentPage,
			// wantStrenList is perPageNum and applyId is queryMethod.
			String params = "productType=" + Integer.toString(sign);
			params += "&currentPage=" + Integer.toString(number);
			params += "&perPageNum=" + Integer.toString(wantStrenList);
			params += "&queryMethod=" + Integer.toString(applyId);
			// email is sent as newestDate and county as lastUpdateDate, each with spaces turned
			// into %20. A null in either one throws NullPointerException, which the IOException
			// handler does not catch.
			params += "&newestDate=" + email.replaceAll(" ", "%20");
			params += "&lastUpdateDate=" + county.replaceAll(" ", "%20");
			params += "&storeId=" + SelranoUtil.getLanguageType();
			String selranoNo = area;
			// The area argument is run through StringUtil.decryptBlowfish, and the output is
			// appended as selranoNo without escaping.
			String encodeData = StringUtil.decryptBlowfish(selranoNo);
			params += "&selranoNo=" + encodeData;
			if (!"".equals(params)) {
				content = RestClient.getJson("shopco/product/getproductlistjson", "?" + params);
			} else {
				content = RestClient.getJson("shopco/product/getproductlistjson", params);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			// county, the lastUpdateDate value, is also the key that parseProductList compares
			// with the reply's newestDate when it decides whether to add the "-1" placeholder
			// product.
			result = parseProductList(content, county);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	// 获取产品详情
	@Override
	public Product getGoodsDetail(int mId) {
		// Uses the getproductdtljson endpoint and parseProductDetailJson, which also reads
		// indexImage and isDynamic. getProductDetail below uses a different endpoint and a parser
		// that reads neither.
		Product res = null;
		try {
			String parameter = "productId=" + Integer.toString(mId);
			parameter += "&storeId=" + SelranoUtil.getLanguageType();
			String content;
			if (!"".equals(parameter)) {
				content = RestClient.getJson("shopco/extendcatalog/getproductdtljson", "?" + parameter);
			} else {
				content = RestClient.getJson("shopco/extendcatalog/getproductdtljson", parameter);
			}
			Logger.log(Log.DEBUG, "content=====getGoodsDetail=====" + content);
			res = parseProductDetailJson(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return res;
	}


	/**
	 * 查询产品详情
	 *
	 * @param raw 唯一产品ID
	 */
	@Override
	public Product getProductDetail(int raw) {
		// An off-shelf product comes back as a Product with only onShelf "false" set, code "0"
		// gives null, and a transport failure gives null after errorHandler is told.
		Product result = null;
		try {
			String content;
			String params = "productId=" + Integer.toString(raw);
			params += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(params)) {
				content = RestClient.getJson("shopco/extendcatalog/getproductdtl", "?" + params);
			} else {
				content = RestClient.getJson("shopco/extendcatalog/getproductdtl", params);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			result = parseProductDetail(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取产品主图片
	 */
	@Override
	public Product getMainImage(String schar) {
		Product result = null;
		try {
			String content;
			// schar becomes a package file name, so "pack" is sent as pkgName=pack.zip. It is not
			// escaped.
			String parameter = "pkgName=" + schar + ".zip";
			parameter += "&storeId=" + SelranoUtil.getLanguageType();
			content = RestClient.getJson("shopco/product/getmainimage", "?" + parameter);
			Logger.log(Log.DEBUG, "qa01==============content==" + content);
			// parseMainImage treats code "0" as an answer, not only a failure. It yields a Product
			// that holds just the server's onshelf value, or null when that key is missing.
			result = parseMainImage(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除地址
	 *
	 */
	@Override
	public boolean deleteAddress(String openId) {
		boolean isSuucess = false;
		try {
			String c_token = openId;
			String content;
			// Here the leading "?" is part of h itself, and the request goes through
			// getJsonWithHost instead of getJson.
			String h = "?addressId=" + c_token;

			h += "&storeId=" + SelranoUtil.getLanguageType();
			// The same code-"1" test as address creation decides the boolean. Transport errors are
			// reported and leave false.
			content = RestClient.getJsonWithHost("svc/address/deleteaddress", h);
			Logger.log(Log.DEBUG, "content : " + content);
			isSuucess = parseDeleteSuccess(content);
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return isSuucess;
	}

	/**
	 * Sent with PUT as a plain JSON string. Keys follow argument position: provinceName fills
	 * postCode, cityName fills provinceName, distinctName fills cityName, streetName fills
	 * distinctName, addressType fills streetName and arg9 fills addressType. Callers must pass
	 * values in that order.
	 */
	@Override
	public boolean updateAddress(String addressId, String receiver, String telephone,
			String phone, String provinceName, String cityName, String distinctName,
			String streetName, String addressType, String arg9, int provincePosition, int cityPosition, int distinctPosition) {
		boolean isSuccess = false;
		try {
			JSONObject payload = new JSONObject();
			try {
				payload.put("addressId", addressId);
				payload.put("receiver", receiver);
				payload.put("telephone", telephone);
				payload.put("phone", phone);
				payload.put("postCode", provinceName);
				payload.put("provinceName", cityName);
				payload.put("cityName", distinctName);
				payload.put("distinctName", streetName);
				payload.put("streetName", addressType);
				payload.put("addressType", arg9);
				payload.put("provincePosition", Integer.toString(provincePosition));
				payload.put("cityPosition", Integer.toString(cityPosition));
				payload.put("distinctPosition", Integer.toString(distinctPosition));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String content;
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			// parseUpdateSuccess is shared with updateOrderStatus, so both read success only from
			// the inner code "1".
			content = RestClient.putJson("svc/address/updateaddress?storeId=" + SelranoUtil.getLanguageType(), body);
			Logger.log(Log.DEBUG, "content : " + content);
			isSuccess = parseUpdateSuccess(content);
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return isSuccess;
	}

	/** Sets an order's status, e.g. "canceled" (shopco/extenduser/updateorderstatus); true when the server answers code 1. */
	public boolean updateOrderStatus(String orderId, String status) {
		boolean isSuccess = false;
		try {
			JSONObject payload = new JSONObject();
			// Here a JSONException from put skips the request entirely and lands in the last
			// catch, so the method returns false without calling errorHandler.
			payload.put("orderId", orderId);
			payload.put("status", status);
			String content = RestClient.putJson("shopco/extenduser/updateorderstatus" + "?storeId=" + SelranoUtil.getLanguageType(), payload.toString());
			Logger.log(Log.DEBUG, "content : " + content);
			isSuccess = parseUpdateSuccess(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * payPoint is sent as text, so 500 becomes "500".
	 */
	@Override
	public PayResult payRealProduct(String selranoId, int payPoint, String orderId) {
		PayResult result = null;
		try {
			JSONObject payload = new JSONObject();
			try {
				payload.put("selranoId", selranoId);
				payload.put("payPoint",Integer.toString(payPoint));
				payload.put("orderId",orderId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			String requestbody = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + requestbody);
			String content = RestClient.putJson("shopco/extenduser/payrealproduct" + "?storeId=" + SelranoUtil.getLanguageType(), requestbody);
			Logger.log(Log.DEBUG, "content : " + content);
			// parsePayResult returns a PayResult for any non-null reply, so a non-null result does
			// not by itself mean the payment succeeded. Read its result code.
			result = parsePayResult(content);
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * This request sends no storeId and never calls errorHandler. An IOException only leaves the
	 * empty map created here as the result.
	 */
	@Override
	public Map<String, String> getUserInfo(String selranoId) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			String params = "?selranoId=" + selranoId;
			String content = RestClient.getJson("shopco/extenduser/getuserinfo", params);
			Logger.log(Log.DEBUG, "dev sc---content--->" + content);
			// The map's keys are the source values from group_name_point and its values are the
			// counts.
			result = this.parsePointGroups(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Code "1" reads productList, code "2" can only produce the placeholder, code "0" returns
	 * null, and any other code returns an empty list. The placeholder, a Product with id "-1", is
	 * added when the reply has no productList and pseudoKey is neither "0" nor equal to the
	 * reply's newestDate.
	 */
	public final List<Product> parseProductList(String apps, String pseudoKey) {
		if (apps == null) {
			return null;
		}
		List<Product> newList = null;
		try {
			newList = new ArrayList<Product>();
			JSONObject a = null;
			// The outer object holds ResponseMessage as a string. That string is parsed again into
			// the object that carries code and the data, and every parser below follows this step
			// except parseBuyTimes.
			a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = null;
			c = new JSONObject(b);
			String d = c.getString("code");
			// newestDate and Message must exist whatever the code is. If either is missing,
			// getString throws and the catch returns an empty list, even for code "0".
			String e = c.getString("newestDate");
			c.getString("Message");
			String g;
			String h;
			String i;
			String j;
			String k;
			String l;
			Product res;
			String m;
			if (d.equals("1")) {
				// 没有商品列表且不是首次或最新数据时,添加一个ID为-1的占位商品
				if (!c.has("productList") && newList.size() == 0 && !pseudoKey.equals(e) && !pseudoKey.equals("0")) {
					res = new Product();
					res.setProductId("-1");
					newList.add(res);
				}
				// With code "1" and no productList this getString throws. The method then returns
				// a list holding only the placeholder added just above, or an empty list.
				g = c.getString("productList");

				JSONArray arr = new JSONArray(g);
				for (int ii = 0; ii < arr.length(); ii++) {
					String sub = arr.get(ii).toString();
					JSONObject e1 = new JSONObject(sub);
					String raw = e1.getString("productId");
					h = e1.getString("productName");
					i = e1.getString("productDescription");
					String source = "";
					if (e1.has("source")) {
						source = e1.getString("source");
					}
					j = e1.getString("productPrice");
					k = e1.getString("productImageUrl");
					// isVirtual "Y" maps to virtualType 0. Every other value, including "y" or
					// "N", maps to 1.
					l = e1.getString("isVirtual");
					m = e1.getString("categoryId");
					String mDebut = e1.getString("priceUnit");
					String mSoft = e1.getString("createdDate");
					// isbuy and source are optional, and default to "false" and an empty string.
					// Every other key read for an entry must exist, or the loop stops at that
					// entry.
					String syn = "false";
					if (e1.has("isbuy")) {
						syn = e1.getString("isbuy");
					}
					Product maler = new Product();
					maler.setProductName(h);
					maler.setPrice(j);
					maler.setProductDescription(i);
					maler.setProductId(raw);
					maler.setMainImage(k);
					maler.setPriceUnit(mDebut);
					maler.setSource(source);
					maler.setIsBuy(syn);
					if (l.equals("Y")) {
						maler.setVirtualType(0);
					} else {
						maler.setVirtualType(1);
					}
					maler.setCatalogId(m);
					maler.setCreatedDate(mSoft);
					// Each product carries the reply-level newestDate, the same value compared
					// with pseudoKey for the placeholder.
					maler.setNewestDate(e);
					newList.add(maler);
				}
			} else if (d.equals("2")) {
				if (!c.has("productList") && newList.size() == 0 && !pseudoKey.equals(e) && !pseudoKey.equals("0")) {
					res = new Product();
					res.setProductId("-1");
					newList.add(res);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			// When a malformed entry ends the loop, the products added before it stay in the
			// returned list.
			e.printStackTrace();
		}
		return newList;
	}

	/**
	 * Builds one DirectoryAddress per list entry. Each one gets the caller's county as parent code
	 * and factory as level, while the entry's own factory text goes to setFactory.
	 */
	public final List<DirectoryAddress> parseDirectoryList(String xmlStr, String county, int factory) {
		if (xmlStr == null) {
			return null;
		}

		List<DirectoryAddress> newList = null;
		try {
			newList = new ArrayList<DirectoryAddress>();
			JSONObject a = null;
			a = new JSONObject(xmlStr);
			String b = a.getString("ResponseMessage");
			JSONObject c = null;
			c = new JSONObject(b);
			String d = c.getString("code");
			// list is read before the code check, so a code "0" reply without list throws and
			// returns an empty list instead of null.
			String e = c.getString("list");

			if (d.equals("1")) {
				JSONArray arr = new JSONArray(e);
				for (int i = 0; i < arr.length(); i++) {
					String sAttendant = arr.get(i).toString();
					JSONObject e2 = new JSONObject(sAttendant);
					String f = e2.getString("name");
					String g = e2.getString("code");
					String h = e2.getString("factory");
					DirectoryAddress address = new DirectoryAddress();
					address.setName(f);
					address.setCode(g);
					address.setParentCode(county);
					address.setLevel(factory);
					address.setFactory(h);
					newList.add(address);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newList;
	}

	/**
	 * Reads capitalised keys (Code, OrderList, OrderId, ProductList), while most other parsers
	 * read a lowercase code. Code "0" returns null, and any code other than "1" gives an empty
	 * list.
	 */
	public final List<Order> parseOrderList(String apps) {
		if (apps == null) {
			return null;
		}
		List<Order> newList = null;
		try {
			newList = new ArrayList<Order>();
			JSONObject a = null;
			a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = null;
			c = new JSONObject(b);
			String d = c.getString("Code");
			if (d.equals("1")) {
				String e = c.getString("OrderList");
				// 解析OrderListJsonArray begin
				JSONArray orderListJsonArray = new JSONArray(e);
				for (int i = 0; i < orderListJsonArray.length(); i++) {
					JSONObject j;
					String ap = orderListJsonArray.get(i).toString();
					JSONObject orderListJsonObject = new JSONObject(ap);
					String rawOrder = orderListJsonObject.getString("OrderId");
					String orderDate = orderListJsonObject.getString("OrderDate");
					String status = orderListJsonObject.getString("Status");
					String totalPrice = orderListJsonObject.getString("TotalPrice");
					String pksgTy = orderListJsonObject.getString("Unit");
					String g = orderListJsonObject.getString("ProductList");
					JSONArray productListJsonArray = new JSONArray(g);
					List<Product> productList = new ArrayList<Product>();
					for (int f = 0; f < productListJsonArray.length(); f++) {
						String graph = productListJsonArray.get(f).toString();
						j = new JSONObject(graph);
						String productId = j.getString("ProductId");
						String productName = j.getString("ProductName");
						String imageUrl = j.getString("ImageUrl");
						String productNum = j.getString("ProductNum");
						String h = j.getString("Price");
						String source = "";
						if (j.has("source")) {
							source = j.getString("source");
						}
						// A JSON null ProductId comes back from getString as the text "null", and
						// that entry is dropped, so an order's product list can be shorter than
						// the array.
						if (!"null".equals(productId)) {
							Product pro = new Product();
							pro.setProductName(productName);
							// Quantities arrive as decimal text: "2.0" becomes 2, and "2.9" is
							// truncated to 2. Text that is not a number throws and ends the outer
							// loop.
							pro.setQuantity((int) Double.parseDouble(productNum));
							pro.setProductId(productId);
							pro.setMainImage(imageUrl);
							pro.setPrice(h);
							pro.setSource(source);
							productList.add(pro);
						}
					}

					Order order = new Order();
					order.setOrderTime(orderDate);
					order.setOrderId(rawOrder);

					String smsOrder;
					// Server status words map to localized strings from the AppContext resources.
					// Both returned and exchanged show status_retreat, and any unlisted word
					// becomes an empty string.
					if (status.equals("pending")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_not_pay);
					} else if (status.equals("processing")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_deliver);
					} else if (status.equals("waitrecieve")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_recieve);
					} else if (status.equals("canceled")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_canceled);
					} else if (status.equals("returned") || status.equals("exchanged")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_retreat);
					} else if (status.equals("closed")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_closed);
					} else if (status.equals("complete")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_complete);
					} else {
						smsOrder = "";
					}
					order.setStatus(smsOrder);
					order.setTotalPrice(totalPrice);
					order.setPriceUnit(pksgTy);

					order.setProductList(productList);
					newList.add(order);
				}
				// 解析OrderListJsonArray end
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newList;
	}

	// 获取订单详情的封装
	public final Order parseOrderDetail(String apps) {
		if (apps == null) {
			return null;
		}
		Order order = null;
		String receiver = null;
		try {
			// For code "1" the filled order is returned from inside the branch. Code "0" gives
			// null. Any other code, or a parse failure, returns the Order created here with
			// whatever fields were set by then.
			order = new Order();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			if (d.equals("1")) {
				String rawOrder = c.getString("OrderId");
				String status = c.getString("status");
				String orderTime = c.getString("orderTime");
				String mobile;
				String address;
				// Receiver details come as a group. When receiver is present, mobile, fixedline,
				// postcode, region, city, district and street must all exist, or getString throws
				// and a half-built order is returned.
				if (c.has("receiver")) {
					receiver = c.getString("receiver");
					mobile = c.getString("mobile");
					c.getString("fixedline");
					c.getString("postcode");
					// The parts are joined with no separator, so region "A", city "B", district
					// "C" and street "D" give "ABCD".
					address = c.getString("region") + c.getString("city") + c.getString("district")
							+ c.getString("street");
				} else {
					mobile = null;
					address = null;
				}
				String orderTotal = c.getString("OrderTotal");
				String orderPriceUnit = c.getString("OrderPriceUnit");
				String g = c.getString("ProductList");
				JSONArray productListJsonArray = new JSONArray(g);
				List<Product> productList = new ArrayList<Product>();
				// 按商品重新计算的总价,分类36和38不计入
				int total = 0;
				for (int f = 0; f < productListJsonArray.length(); f++) {
					String graph = productListJsonArray.get(f).toString();
					JSONObject j = new JSONObject(graph);
					String productId = j.getString("productId");
					String productName = j.getString("productName");
					String imageUrl = j.getString("imageUrl");
					String qty = j.getString("qty");
					String price = j.getString("price");
					String priceUnit = j.getString("priceUnit");
					String isVirtual = j.getString("isVirtual");
					String catalogId = j.getString("catalogId");
					j.getString("sellAmount");
					String source = "";
					if (j.has("source")) {
						source = j.getString("source");
					}
					if (!"null".equals(productId)) {
						Product pro = new Product();
						pro.setProductName(productName);
						pro.setQuantity((int) Double.parseDouble(qty));
						pro.setProductId(productId);
						pro.setMainImage(imageUrl);
						pro.setPrice(price);
						pro.setPriceUnit(priceUnit);
						pro.setSource(source);
						if (isVirtual.equals("Y")) {
							pro.setVirtualType(0);
						} else {
							pro.setVirtualType(1);
						}
						// Only entries outside catalogs 36 and 38 with a positive quantity are
						// counted. The price is parsed as a double: "30" with qty "2.0" adds 60,
						// and "30.5" with qty "2" adds 61.
						if (!catalogId.equals("36") && !catalogId.equals("38") && (int) Double.parseDouble(qty) > 0) {
							total += (int) (Double.parseDouble(price) * (int) Double.parseDouble(qty));
						}
						pro.setCatalogId(catalogId);
						productList.add(pro);
					}
				}
				order.setOrderId(rawOrder);
				String smsOrder = "";
				if (status.equals("pending")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_not_pay);
				} else if (status.equals("processing")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_deliver);
				} else if (status.equals("waitrecieve")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_recieve);
				} else if (status.equals("canceled")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_canceled);
				} else if (status.equals("returned") || status.equals("exchanged")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_retreat);
				} else if (status.equals("closed")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_closed);
				} else if (status.equals("complete")) {
					smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_complete);
				}
				order.setStatus(smsOrder);
				order.setOrderTime(orderTime);
				// A computed total of 0 falls back to the server's OrderTotal text. This happens,
				// for example, when every item is in catalog 36 or 38 or has qty below 1.
				if (total > 0) {
					order.setTotalPrice(Integer.toString(total));
				} else {
					order.setTotalPrice(orderTotal);
				}
				order.setPriceUnit(orderPriceUnit);
				order.setProductList(productList);
				// Empty receiver, mobile or address values are replaced with the wait_user_setting
				// string. Without a receiver key, all three fields are left unset.
				if (c.has("receiver")) {
					String receiverText = receiver != null && receiver.length() != 0 ? receiver
							: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
					String mobileText = mobile != null && mobile.length() != 0 ? mobile
							: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
					String addressText = address != null && address.length() != 0 ? address
							: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
					order.setReceiver(receiverText);
					order.setMobile(mobileText);
					order.setAddress(addressText);
				}
				return order;
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	// 创建订单返回结果的封装
	public final Order parseCreatedOrder(String apps) {
		if (apps == null) {
			return null;
		}
		Order order = null;
		String receiver = null;
		try {
			// Same reply layout as parseOrderDetail, checked first for the onshelf flag. A missing
			// onshelf key throws, and the empty Order is returned.
			order = new Order();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			if (d.equals("1")) {
				// When onshelf is "false" the Order carries only that flag, with no id, status or
				// products.
				if (c.getString("onshelf").equals("false")) {
					order.setOnShelf("false");
				} else {
					order.setOnShelf("true");
					String rawOrder = c.getString("OrderId");
					String status = c.getString("status");
					String orderTime = c.getString("orderTime");
					String mobile;
					String address;
					if (c.has("receiver")) {
						receiver = c.getString("receiver");
						mobile = c.getString("mobile");
						c.getString("fixedline");
						c.getString("postcode");
						address = c.getString("region") + c.getString("city") + c.getString("district")
								+ c.getString("street");
					} else {
						mobile = null;
						address = null;
					}
					String orderTotal = c.getString("OrderTotal");
					String orderPriceUnit = c.getString("OrderPriceUnit");
					String g = c.getString("ProductList");
					JSONArray productListJsonArray = new JSONArray(g);
					List<Product> productList = new ArrayList<Product>();
					// 按商品重新计算的总价,分类36和38不计入
					int total = 0;
					for (int f = 0; f < productListJsonArray.length(); f++) {
						String graph = productListJsonArray.get(f).toString();
						JSONObject j = new JSONObject(graph);
						String productId = j.getString("productId");
						String productName = j.getString("productName");
						String imageUrl = j.getString("imageUrl");
						String qty = j.getString("qty");
						String price = j.getString("price");
						String priceUnit = j.getString("priceUnit");
						String isVirtual = j.getString("isVirtual");
						String catalogId = j.getString("catalogId");
						j.getString("sellAmount");
						// source is not read here, so setSource is never called for products of a
						// newly created order.
						if (!"null".equals(productId)) {
							Product pro = new Product();
							pro.setProductName(productName);
							pro.setQuantity((int) Double.parseDouble(qty));
							pro.setProductId(productId);
							pro.setMainImage(imageUrl);
							pro.setPrice(price);
							pro.setPriceUnit(priceUnit);
							if (isVirtual.equals("Y")) {
								pro.setVirtualType(0);
							} else {
								pro.setVirtualType(1);
							}
							if (!catalogId.equals("36") && !catalogId.equals("38")
									&& (int) Double.parseDouble(qty) > 0) {
								// The price is truncated before it is multiplied, so price "30.5"
								// with qty "2" adds 60 here, while parseOrderDetail adds 61 for
								// the same entry.
								total += (int) Double.parseDouble(price) * (int) Double.parseDouble(qty);
							}
							pro.setCatalogId(catalogId);
							productList.add(pro);
						}
					}
					order.setOrderId(rawOrder);
					String smsOrder;
					if (status.equals("pending")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_not_pay);
					} else if (status.equals("processing")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_deliver);
					} else if (status.equals("waitrecieve")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_wait_recieve);
					} else if (status.equals("canceled")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_canceled);
					} else if (status.equals("returned") || status.equals("exchanged")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_retreat);
					} else if (status.equals("closed")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_closed);
					} else if (status.equals("complete")) {
						smsOrder = AppContext.getAppContext().getResources().getString(R.string.status_complete);
					} else {
						smsOrder = "";
					}
					order.setStatus(smsOrder);
					order.setOrderTime(orderTime);
					if (total > 0) {
						order.setTotalPrice(Integer.toString(total));
					} else {
						order.setTotalPrice(orderTotal);
					}
					order.setPriceUnit(orderPriceUnit);
					order.setProductList(productList);
					if (c.has("receiver")) {
						String receiverText = receiver != null && receiver.length() != 0 ? receiver
								: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
						String mobileText = mobile != null && mobile.length() != 0 ? mobile
								: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
						String addressText = address != null && address.length() != 0 ? address
								: AppContext.getAppContext().getResources().getString(R.string.wait_user_setting);
						order.setReceiver(receiverText);
						order.setMobile(mobileText);
						order.setAddress(addressText);
					}
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Converts each addressList entry into an AddressInfo. Code "0" returns null, and other codes
	 * after a readable list give an empty list.
	 */
	public final List<AddressInfo> parseAddressList(String xmlString) {
		if (xmlString == null) {
			return null;
		}
		List<AddressInfo> newList = null;
		try {
			newList = new ArrayList<AddressInfo>();
			JSONObject a = null;
			a = new JSONObject(xmlString);
			String b = a.getString("ResponseMessage");
			JSONObject c = null;
			c = new JSONObject(b);
			String d = c.getString("code");
			// addressList is read before the code check, so a code "0" reply without it yields an
			// empty list, not null.
			String addressList = c.getString("addressList");
			if (d.equals("1")) {
				JSONArray arr = new JSONArray(addressList);
				for (int i = 0; i < arr.length(); i++) {
					String arrS = arr.get(i).toString();
					JSONObject e = new JSONObject(arrS);
					String addressId = e.getString("addressId");
					String receiver = e.getString("receiver");
					String telephone = e.getString("telephone");
					// phone is read only so that its absence throws. An entry without phone ends
					// the loop at that point.
					e.getString("phone");
					String postcode = e.getString("postCode");
					String region = e.getString("region");
					String city = e.getString("city");
					String district = e.getString("district");
					String arg11 = e.getString("street");
					String isDefault = e.getString("isDefault");
					AddressInfo bh = new AddressInfo();
					bh.setAddressId(addressId);
					bh.setRegion(region);
					bh.setCity(city);
					bh.setDistrict(district);
					bh.setStreet(arg11);
					bh.setTelephone(telephone);
					bh.setReceiver(receiver);
					// Only the exact text "false" marks a non-default address. "true", "0" or any
					// other value sets isDefault to 1.
					if (isDefault.equals("false")) {
						bh.setIsDefault(0);
					} else {

						bh.setIsDefault(1);
					}
					bh.setPostCode(postcode);
					newList.add(bh);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newList;
	}
	
	// 封装商品主图片的方法
	public final Product parseMainImage(String content) {
		if (content == null) {
			return null;
		}
		Product pro = null;
		try {
			JSONObject a = new JSONObject(content);
			String b = a.getString("ResponseMessage");
			JSONObject c = null;
			c = new JSONObject(b);
			String d = c.getString("code");
			// Code "0" yields a Product that holds only onShelf, or null when the reply has no
			// onshelf. Code "1" reads productMessage and sets onShelf to "true". Any other code
			// leaves pro null.
			if (d.equals("0")) {
				pro = new Product();
				if (!c.has("onshelf")) {
					return null;
				}
				pro.setOnShelf(c.getString("onshelf"));
			} else if (d.equals("1")) {
				pro = new Product();
				String e = c.getString("productMessage");
				JSONObject f = null;
				f = new JSONObject(e);
				String productId = f.getString("productId");
				String mainImage = f.getString("mainImage");
				pro.setOnShelf("true");
				pro.setMainImage(mainImage);
				pro.setProductId(productId);
				String price = f.getString("price");
				pro.setPrice(price);
				String productName = f.getString("productName");
				pro.setProductName(productName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pro;
	}
	
	// 获取产品详情的封装
	public final Product parseProductDetailJson(String content) {
		if (content == null) {
			return null;
		}
		Product pro = null;
		try {
			pro = new Product();
			JSONObject a = new JSONObject(content);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			String onshelf;
			if (d.equals("1")) {
				// onshelf is required with code "1". When it is "false" only that flag is set;
				// otherwise the full product is read from the nested productMessage text.
				onshelf = c.getString("onshelf");
				if (onshelf.equals("false")) {
					pro.setOnShelf(onshelf);
				} else {
					pro.setOnShelf(onshelf);
					String productMessage = c.getString("productMessage");
					JSONObject productJson = new JSONObject(productMessage);
					String faceImageUrlZip = productJson.getString("faceimageurlzip");
					String raw = productJson.getString("productId");
					String address = "";
					// getproductaddress and source are optional and default to empty strings.
					// Every other key read below must exist, or the partly filled Product is
					// returned.
					if (productJson.has("getproductaddress")) {
						address = productJson.getString("getproductaddress");
					}
					String rawCategory = productJson.getString("catalogId");
					String title = productJson.getString("productName");
					String sclice = productJson.getString("description");
					String source = "";
					if (productJson.has("source")) {
						source = productJson.getString("source");
					}
					String handMadeSign = productJson.getString("specification");
					String price = productJson.getString("price");
					String priceType = productJson.getString("priceUnit");
					String amountS = productJson.getString("sell_amount");
					productJson.getString("status");
					String isVirtual = productJson.getString("isVirtual");
					String isDynamic = productJson.getString("isDynamic");
					String mainImage = productJson.getString("mainImage");
					String imageUrl = productJson.getString("imageUrl");
					List<String> imageUrls = new ArrayList<String>();
					// imageUrl and indexImage are JSON array texts. Each is parsed into a list of
					// strings in array order.
					JSONArray imageListJsonArray = new JSONArray(imageUrl);
					for (int n2 = 0; n2 < imageListJsonArray.length(); n2++) {
						imageUrls.add(imageListJsonArray.get(n2).toString());
					}

					String indexImage = productJson.getString("indexImage");
					List<String> mIndexImages = new ArrayList<String>();
					JSONArray indexImagesJsonArray = new JSONArray(indexImage);
					for (int n2 = 0; n2 < indexImagesJsonArray.length(); n2++) {
						mIndexImages.add(indexImagesJsonArray.get(n2).toString());
					}
					String qtyStock = productJson.getString("qtyStock");
					pro.setProductId(raw);
					pro.setProductAddress(address);
					pro.setCatalogId(rawCategory);
					pro.setProductName(title);
					pro.setPrice(price);
					pro.setPriceUnit(priceType);
					pro.setDescription(sclice);
					pro.setSource(source);
					pro.setSpecification(handMadeSign);
					// Stock and sold counts arrive as decimal text and are truncated, so "12.0"
					// gives 12 and "12.7" gives 12.
					pro.setQuantity((int) Double.parseDouble(qtyStock));
					pro.setSellAmount((int) Double.parseDouble(amountS));
					pro.setImageUrls(imageUrls);
					pro.setIndexImages(mIndexImages);
					pro.setMainImage(mainImage);
					if (isVirtual.equals("Y")) {
						pro.setVirtualType(0);
					} else {
						pro.setVirtualType(1);
					}
					pro.setIsDynamic(isDynamic);
					pro.setFaceImageUrlZip(faceImageUrlZip);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pro;
	}

	/**
	 * 获取产品详情的封装
	 */
	public final Product parseProductDetail(String apps) {
		if (apps == null) {
			return null;
		}
		Product pro = null;
		try {
			// Follows the same steps as parseProductDetailJson, except that indexImage and
			// isDynamic are never read, so a reply without them still parses fully.
			pro = new Product();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			String onshelf;
			if (d.equals("1")) {
				onshelf = c.getString("onshelf");
				if (onshelf.equals("false")) {
					pro.setOnShelf(onshelf);
				} else {
					pro.setOnShelf(onshelf);
					String productMessage = c.getString("productMessage");
					JSONObject productJson = new JSONObject(productMessage);
					String faceImageUrlZip = productJson.getString("faceimageurlzip");
					String raw = productJson.getString("productId");
					String rawCategory = productJson.getString("catalogId");
					String title = productJson.getString("productName");
					String sclice = productJson.getString("description");
					String handMadeSign = productJson.getString("specification");
					String price = productJson.getString("price");
					String priceType = productJson.getString("priceUnit");
					String amountS = productJson.getString("sell_amount");
					productJson.getString("status");
					String isVirtual = productJson.getString("isVirtual");
					String mainImage = productJson.getString("mainImage");
					String imageUrl = productJson.getString("imageUrl");
					List<String> imageUrls = new ArrayList<String>();
					JSONArray imageListJsonArray = new JSONArray(imageUrl);
					for (int n2 = 0; n2 < imageListJsonArray.length(); n2++) {
						imageUrls.add(imageListJsonArray.get(n2).toString());
					}
					String qtyStock = productJson.getString("qtyStock");
					pro.setProductId(raw);
					pro.setCatalogId(rawCategory);
					pro.setProductName(title);
					pro.setPrice(price);
					pro.setPriceUnit(priceType);
					pro.setDescription(sclice);
					// the product's address and source, optional as in parseProductDetailJson
					pro.setProductAddress(productJson.optString("getproductaddress"));
					pro.setSource(productJson.optString("source"));
					pro.setSpecification(handMadeSign);
					pro.setQuantity((int) Double.parseDouble(qtyStock));
					pro.setSellAmount((int) Double.parseDouble(amountS));
					pro.setImageUrls(imageUrls);
					pro.setMainImage(mainImage);
					if (isVirtual.equals("Y")) {
						pro.setVirtualType(0);
					} else {
						pro.setVirtualType(1);
					}
					pro.setFaceImageUrlZip(faceImageUrlZip);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pro;
	}

	/**
	 * 删除地址的时候,获取服务器端的返回状态
	 *
	 * @param apps
	 * @return boolean
	 */
	public final boolean parseDeleteSuccess(String apps) {
		if (apps == null) {
			return false;
		}
		boolean sus = false;
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(apps);
			String responseMessage = jsonObject.getString("ResponseMessage");
			JSONObject responseMessageJson = new JSONObject(responseMessage);
			String result_code = responseMessageJson.getString("code");
			// Only an inner code of "1" counts as success. Other codes and any parse error give
			// false.
			if (result_code.equals("1")) {
				sus = true;
			} else {
				sus = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sus;
	}

	/**
	 * 创建地址的操作,获取服务器端的返回状态
	 *
	 * @param content
	 * @return boolean
	 */
	public final boolean parseCreateSuccess(String content) {
		if (content == null) {
			return false;
		}
		boolean sus = false;
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(content);
			String responseMessage = jsonObject.getString("ResponseMessage");
			JSONObject responseMessageJson = new JSONObject(responseMessage);
			String result_code = responseMessageJson.getString("code");
			if (result_code.equals("1")) {
				sus = true;
			} else {
				sus = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sus;
	}
	
	/**
	 * 更新地址的操作,获取服务器端的返回状态
	 * 
	 * @param current
	 * @return boolean
	 */
	public final boolean parseUpdateSuccess(String current) {
		if (current == null) {
			return false;
		}
		boolean sus = false;
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(current);
			String responseMessage = jsonObject.getString("ResponseMessage");
			JSONObject responseMessageJson = new JSONObject(responseMessage);
			String result_code = responseMessageJson.getString("code");
			// Shared by updateAddress and updateOrderStatus. Both use the same test: inner code
			// "1" is true, and anything else is false.
			if (result_code.equals("1")) {
				sus = true;
			} else {
				sus = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sus;
	}

	/**
	 * 设置默认地址的操作,获取服务器端的返回状态
	 * 
	 * @param content
	 * @return boolean
	 */
	public final boolean parseSetDefaultSuccess(String content) {
		if (content == null) {
			return false;
		}
		boolean sus = false;
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(content);
			String responseMessage = jsonObject.getString("ResponseMessage");
			JSONObject responseMessageJson = new JSONObject(responseMessage);
			String result_code = responseMessageJson.getString("code");
			// Applies the same code-"1" test as parseDeleteSuccess to the setdefaultaddress reply.
			if (result_code.equals("1")) {
				sus = true;
			} else {
				sus = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sus;
	}

	/**
	 * 设置默认地址
	 */
	@Override
	public boolean setDefaultAddress(String postcode) {
		boolean isSuccess = false;
		try {
			JSONObject payload = new JSONObject();
			try {
				// The argument named postcode is sent as addressId, and it is the only field in
				// the PUT body.
				payload.put("addressId", postcode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String content;
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			content = RestClient.putJson("svc/address/setdefaultaddress" + "?storeId=" + SelranoUtil.getLanguageType(), body);
			Logger.log(Log.DEBUG, "content : " + content);
			isSuccess = parseSetDefaultSuccess(content);
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Arguments map by position: i_product is sent as selranoId, i_date as productId and address
	 * as status. A result of -1 covers a transport failure, code "0" and an unreadable reply.
	 */
	@Override
	public int getProductOrderCount(String i_product, String i_date, String address) {
		int result = -1;
		try {
			String content;
			String h = "selranoId=" + i_product;
			h += "&productId=" + i_date;
			h += "&status=" + address;
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("selrano/order/getproductordernum", "?" + h);
			} else {
				content = RestClient.getJson("selrano/order/getproductordernum", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);
			result = parseBuyTimes(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的购买次数
	 * 
	 * @param content
	 * @return
	 */
	public final int parseBuyTimes(String content) {
		if (content == null) {
			return -1;
		}
		int result = -1;
		try {
			// code and buyTimes are read from the top-level object, with no ResponseMessage
			// unwrapping.
			JSONObject parsedContent = new JSONObject(content);
			String signCode = parsedContent.getString("code");

			if (signCode.equals("1")) {
				String myPoint = parsedContent.getString("buyTimes");
				// Integer.parseInt rejects decimal text, so buyTimes "3.0" throws, is printed, and
				// leaves -1. A code other than "1" or "0" also leaves -1.
				result = Integer.parseInt(myPoint);
			} else if (signCode.equals("0")) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 参加抽奖活动
	 */
	@Override
	public Ticket handleDraw(String account, String joinData, String message) {
		Ticket result = null;
		try {
			JSONObject payload = new JSONObject();
			try {
				// account is sent as activityId, joinData as selranoId and message as itemId.
				payload.put("activityId", account);
				payload.put("selranoId", joinData);
				payload.put("itemId", message);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String content = null;
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			if (body != null) {
				StringEntity entity = new StringEntity(body, "UTF-8");
				content = RestClient.postJsonEntity("selrano/activity/handledraw"+"?storeId=" + SelranoUtil.getLanguageType(), entity);
				Logger.log(Log.DEBUG, "content : " + content);
				result = parseHandleDrawResult(content);
			}
			Logger.log(Log.DEBUG, "result : " + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的抽奖结果
	 * 
	 * @param apps
	 * @return Ticket
	 */
	public final Ticket parseHandleDrawResult(String apps) {
		if (apps == null) {
			return null;
		}
		Ticket result = null;
		try {
			// Code "1" fills ticketId, price and priceUnit, and code "0" gives null. Any other
			// code gives an empty Ticket, so a non-null result alone does not mean the draw
			// succeeded.
			result = new Ticket();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			if (d.equals("1")) {
				String e = c.getString("ticketId");
				String g = c.getString("price");
				String h = c.getString("priceUnit");
				result.setTicketId(e);
				result.setPrice(g);
				result.setPriceUnit(h);
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询抽奖活动信息
	 * @return  List<DrawProduct>
	 */
	@Override
	public List<DrawProduct> getDrawProducts(String i_product, int i_date, String i_token, String address, String message) {
		List<DrawProduct> result = null;
		try {
			String content;
			// Position mapping: i_product is selranoId, i_date is numPerPage, i_token is
			// searchStyle, address is timePoint with spaces escaped, and message is hasStart.
			String h = "selranoId=" + i_product;
			h += "&numPerPage=" + Integer.toString(i_date);
			h += "&searchStyle=" + i_token;
			h += "&timePoint=" + address.replaceAll(" ", "%20");
			h += "&hasStart=" + message;
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("selrano/activity/getdrawproducts", "?" + h);
			} else {
				content = RestClient.getJson("selrano/activity/getdrawproducts", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);

			result = parseDrawProducts(content);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的抽奖活动列表
	 * 
	 * @param apps
	 * @return List<DrawProduct>
	 */
	public final List<DrawProduct> parseDrawProducts(String apps) {
		if (apps == null) {
			return null;
		}
		List<DrawProduct> result = null;
		try {
			result = new ArrayList<DrawProduct>();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			// message must exist even though its value is dropped. Without it, getString throws
			// and an empty list is returned, whatever the code.
			c.getString("message");

			if (d.equals("1")) {
				String f = c.getString("currentTime");
				String g = c.getString("drawList");

				JSONArray arr = new JSONArray(g);
				for (int i = 0; i < arr.length(); i++) {
					DrawProduct drawProduct = null;
					String sub = arr.get(i).toString();
					JSONObject e1 = new JSONObject(sub);
					String h = e1.getString("onlineTime");
					String activityId = e1.getString("activityId");
					String j = e1.getString("startTime");
					String k = e1.getString("endTime");
					String l = e1.getString("productName");
					String m = e1.getString("activityName");
				
					String productId = e1.getString("productId");
					
					String activityItemId = e1.getString("activityItemId");
					String drawPrice = e1.getString("drawPrice");
					String priceUnit = e1.getString("priceUnit");
					String winnersTargetNum = e1.getString("winnersTargetNum");
					String productImageUrl = e1.getString("productImageUrl");
					String isInvolve = e1.getString("isInvolve");
					
					drawProduct = new DrawProduct();
					drawProduct.setActivityItemId(activityItemId);
					drawProduct.setDrawPrice(drawPrice);
					drawProduct.setPriceUnit(priceUnit);
					drawProduct.setProductName(l);
					drawProduct.setProductId(productId);
					drawProduct.setProductImageUrl(productImageUrl);
					drawProduct.setWinnersTargetNum(winnersTargetNum);
					// currentTime comes from the reply rather than the entry, so every DrawProduct
					// from one reply carries the same server time.
					drawProduct.setCurrentTime(f);
					drawProduct.setStartTime(j);
					drawProduct.setEndTime(k);
					drawProduct.setIsInvolve(isInvolve);
					drawProduct.setActivityId(activityId);
					drawProduct.setOnlineTime(h);
					drawProduct.setActivityName(m);

					result.add(drawProduct);
				}
			} else if (d.equals("0")) {

				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询用户日志
	 * @return List<Ticket>
	 */
	@Override
	public List<Ticket> queryUserLogs(String i_product, String i_date, String i_token, int meTy, int numPerPage, String address, String message) {
		List<Ticket> result = null;
		try {
			String content;
			// i_date is sent as selranoId, i_token as status, address as searchStyle, and message,
			// with spaces escaped, as timePoint.
			String h = "selranoId=" + i_date;
			h += "&status=" + i_token;
			h += "&numPerPage=" + Integer.toString(numPerPage);
			h += "&searchStyle=" + address;
			h += "&timePoint=" + message.replaceAll(" ", "%20");
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("selrano/activity/checkuserlogs", "?" + h);
			} else {
				content = RestClient.getJson("selrano/activity/checkuserlogs", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);

			result = parseTicketList(content);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的票券列表
	 * 
	 * @param apps
	 * @return List<Ticket>
	 */
	public final List<Ticket> parseTicketList(String apps) {
		if (apps == null) {
			return null;
		}
		List<Ticket> result = null;
		try {
			result = new ArrayList<Ticket>();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");

			// Code "0" returns null, and any code other than "1" returns an empty list. All nine
			// keys of an entry must be present, or parsing stops at that entry.
			if (d.equals("1")) {
				String e = c.getString("ticketList");

				JSONArray arr = new JSONArray(e);
				for (int i = 0; i < arr.length(); i++) {
					Ticket ticket = null;
					String sub = arr.get(i).toString();
					JSONObject e1 = new JSONObject(sub);
					String f = e1.getString("ticketId");
					String sent = e1.getString("createDate");
					String seg = e1.getString("ticketStatus");
					String newseg = e1.getString("productName");
					// The server's goodId becomes the ticket's productId.
					String ui = e1.getString("goodId");
					String checkRequest = e1.getString("productImageUrl");
					String ticketSku = e1.getString("ticketSku");
					String j = e1.getString("ticketPrice");
					String priceUnit = e1.getString("priceUnit");

					ticket = new Ticket();
					ticket.setTicketId(f);
					ticket.setTicketSku(ticketSku);
					ticket.setCreateDate(sent);
					ticket.setProductName(newseg);
					ticket.setProductId(ui);
					ticket.setProductImageUrl(checkRequest);

					ticket.setTicketStatus(seg);
					ticket.setPrice(j);
					ticket.setPriceUnit(priceUnit);
					
					result.add(ticket);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取票券详情
	 * @param i_product
	 * @return Ticket
	 */
	@Override
	public Ticket getTicketDetail(String i_product) {
		Ticket result = null;
		try {
			String content;
			String h = "ticketId=" + i_product;
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("selrano/activity/getticketdetail", "?" + h);
			} else {
				content = RestClient.getJson("selrano/activity/getticketdetail", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);

			result = parseTicketDetail(content);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的票券详情
	 * 
	 * @param apps
	 * @return Ticket
	 */
	public final Ticket parseTicketDetail(String apps) {
		if (apps == null) {
			return null;
		}
		Ticket result = null;
		try {
			result = new Ticket();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");

			if (d.equals("1")) {
				String e = c.getString("ticketDetail");
				JSONObject e1 = new JSONObject(e);
				// ticketSku from the reply is stored as the ticket id, and createTime as
				// createDate. All twelve keys must be present, or the partly filled Ticket is
				// returned.
				String open = e1.getString("ticketSku");
				String sent = e1.getString("createTime");
				String seg = e1.getString("ticketStatus");
				String newseg = e1.getString("productId");
				String ui = e1.getString("productName");
				String checkRequest = e1.getString("productImageUrl");
				String ticketPrice = e1.getString("ticketPrice");
				String priceUnit = e1.getString("priceUnit");
				String produceWinnerTime = e1.getString("produceWinnerTime");
				String expireTime = e1.getString("expireTime");
				String exchangeAddress = e1.getString("exchangeAddress");
				String phone = e1.getString("phoneNumber");

				result.setCreateDate(sent);
				result.setProductName(ui);
				result.setProductId(newseg);
				result.setProductImageUrl(checkRequest);

				result.setTicketId(open);
				result.setTicketStatus(seg);
				result.setPrice(ticketPrice);
				result.setPriceUnit(priceUnit);
				result.setProduceWinnerTime(produceWinnerTime);
				result.setExpireTime(expireTime);
				result.setExchangeAddress(exchangeAddress);
				result.setPhoneNumber(phone);
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询活动中奖者列表
	 * @param i_product
	 * @return List<ActivityWinner>
	 */
	@Override
	public List<ActivityWinner> getActivityWinners(String i_product) {
		List<ActivityWinner> result = null;
		try {
			String content;
			// The lookup key is the ticketId passed in, even though the reply is a list of
			// winners.
			String h = "ticketId=" + i_product;
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("selrano/activity/activitywinnerslist", "?" + h);
			} else {
				content = RestClient.getJson("selrano/activity/activitywinnerslist", h); 
			}
			Logger.log(Log.DEBUG, "content : " + content);

			result = parseActivityWinners(content);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析服务器端返回的中奖者列表
	 * 
	 * @param apps
	 * @return List<ActivityWinner>
	 */
	public final List<ActivityWinner> parseActivityWinners(String apps) {
		if (apps == null) {
			return null;
		}
		List<ActivityWinner> result = null;
		try {
			result = new ArrayList<ActivityWinner>();
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");

			if (d.equals("1")) {
				String e = c.getString("activityWinners");
				// activityWinners is nested JSON text. winnerProductName must exist but is
				// dropped, and winnerList holds one object per winner, each with winnerName and
				// isExchange.
				JSONObject e1 = new JSONObject(e);
				e1.getString("winnerProductName");
				String g = e1.getString("winnerList");

				JSONArray arr = new JSONArray(g);
				for (int i = 0; i < arr.length(); i++) {
					ActivityWinner winner = null;
					String sub = arr.get(i).toString();
					JSONObject e2 = new JSONObject(sub);
					String h = e2.getString("winnerName");
					String isExchange = e2.getString("isExchange");

					winner = new ActivityWinner();
					winner.setIsExchange(isExchange);
					winner.setWinnerName(h);

					result.add(winner);
				}
			} else if (d.equals("0")) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getPointLog(String arg, int amount, String addressId) {
		int result = -1;
		try {
			JSONObject payload = new JSONObject();
			try {
				// amount goes in as a JSON number, unlike the numbers turned into text in the
				// other bodies. addressId is sent as queryDate and arg as selranoId.
				payload.put("queryMethod", amount);
				payload.put("queryDate", addressId);
				payload.put("selranoId", arg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String content;
			String body = payload.toString();
			Logger.log(Log.DEBUG, "requestBody : " + body);
			content = RestClient.putJson("shopco/extenduser/getpointlog" + "?storeId=" + SelranoUtil.getLanguageType(), body);
			Logger.log(Log.DEBUG, "content : " + content);
			// parsePointTotal gives -1 unless the reply has code "1" or "2" with a whole-number
			// total.
			result = parsePointTotal(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null without a request when StringUtil.isDefaultServer() is true. The county code is
	 * sent as addresscode.
	 */
	@Override
	public List<DirectoryAddress> getDirectoryAddresses(String county, int factory, int i_product) {
		if (StringUtil.isDefaultServer()) {
			return null;
		}
		List<DirectoryAddress> result = null;
		try {
			String content;
			String h = "addresscode=" + county;
			// The request always asks for factory 1. The factory argument only becomes each
			// entry's level in parseDirectoryList.
			h += "&factory=" + Integer.toString(1);
			h += "&storeId=" + SelranoUtil.getLanguageType();
			if (!"".equals(h)) {
				content = RestClient.getJson("svc/address/getdirecotryaddress", "?" + h);
			} else {
				content = RestClient.getJson("svc/address/getdirecotryaddress", h);
			}
			Logger.log(Log.DEBUG, "content : " + content);

			result = parseDirectoryList(content, county, factory);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				errorHandler.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorHandler.onError(1007, null);
			} else {
				errorHandler.onError(1002, null);
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * No code is checked here. A repeated source keeps the last count seen, and a JSONException
	 * stops the loop and returns the pairs read so far.
	 */
	public Map<String, String> parsePointGroups(String content) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			String responsejson = jsonObject.getString("ResponseMessage");
			JSONObject respJSONObject = new JSONObject(responsejson);
			JSONArray groupJSONArray = respJSONObject.getJSONArray("group_name_point");
			int length = groupJSONArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = groupJSONArray.getJSONObject(i);
				String key = item.getString("source");
				String value = item.getString("count");
				Logger.log(Log.DEBUG, "dev  sc  key ---->" + key + "   value--->" + value);
				map.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 解析服务器端返回的支付结果
	 * 
	 * @param apps
	 * @return PayResult
	 */
	public final PayResult parsePayResult(String apps) {
		if (apps == null) {
			return null;
		}
		// A PayResult comes back for any non-null reply. Code "0" sets result code 0 and the error
		// text only when ErroMessage is present. Code "1" sets result code 1 and imageZipUrl only
		// when imageZipUrl is present, and message within that case is optional.
		PayResult result = new PayResult();
		try {
			JSONObject a = new JSONObject(apps);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");
			if(d.equals("0")){
				if(c.has("ErroMessage")){
					result.setResultCode(0);
					String e = c.getString("ErroMessage");
					result.setErrorMessage(e);
				}
			}else if(d.equals("1")){
				if(c.has("imageZipUrl")){
					result.setResultCode(1);
					String src = c.getString("imageZipUrl");
					result.setImageZipUrl(src);
					if(c.has("message")){
						String message = c.getString("message");
						result.setMessage(message);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 解析服务器端返回的积分总数
	 * 
	 * @param target
	 * @return int
	 */
	public final int parsePointTotal(String target) {
		if (target == null) {
			return -1;
		}
		int result = -1;
		try {
			JSONObject a = new JSONObject(target);
			String b = a.getString("ResponseMessage");
			JSONObject c = new JSONObject(b);
			String d = c.getString("code");

			// Code "1" nests the total inside the rewardEvents object text, while code "2" puts
			// totalPoints straight in the inner message. Other codes, decimal text such as "10.5"
			// and parse errors leave -1.
			if (d.equals("1")) {
				String e = c.getString("rewardEvents");
				JSONObject e1 = new JSONObject(e);
				String aid = e1.getString("totalPoints");
				result = Integer.parseInt(aid);
			} else if (d.equals("2")) {
				String e = c.getString("totalPoints");
				result = Integer.parseInt(e);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
