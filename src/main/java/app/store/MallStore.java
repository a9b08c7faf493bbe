/*
 * Caches shopping data in a per-user SQLite database: delivery addresses, a district hierarchy,
 * product rows and product picture paths. A single shared instance, created by the first
 * getInstance call, picks the database name from the login user and the web-service URL. It stores
 * the resulting DatabaseManager in a static field that every method reads. Each method opens a
 * fresh SQLiteTemplate over that database, runs parameterized SQL and maps cursor rows to model
 * objects through an anonymous RowMapper. Save methods mostly replace rather than merge: addresses
 * are cleared before insert, a product row is deleted before re-insert, and pictures are deleted
 * before the new list is written.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import model.AddressInfo;
import model.DirectoryAddress;
import model.Product;

import java.util.ArrayList;
import java.util.List;

public class MallStore {
    /**
     * Set by the first getInstance call and never reset here, so later calls return the same
     * object whatever context they pass.
     */
    public static MallStore instance = null;

    /**
     * Static and reassigned each time the constructor runs; every query and update method reads it
     * through SQLiteTemplate.newInstance.
     */
    public static DatabaseManager database = null;

    public MallStore(Context mContext) {
        String dbName;
        // The database name is the login user name, prefixed with ite when the lowercased
        // web-service URL contains qa, or with internal when the URL contains 10.134. A user named
        // bob therefore gets itebob, internalbob or bob, which keeps each environment's data in
        // its own database.
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            dbName = "ite"+SelranoUtil.getLoginConfig(mContext).getUserName();
        } else if(ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbName = "internal"+SelranoUtil.getLoginConfig(mContext).getUserName();
        }else {
            dbName = SelranoUtil.getLoginConfig(mContext).getUserName();
        }

        MallStore.database = DatabaseManager.getInstance(mContext, dbName);
    }

    /**
     * 获取MallStore单例
     *
     * @param mContext
     * @return MallStore
     */
    public static MallStore getInstance(Context mContext) {
        // Lazy creation with no locking; the context only matters on the very first call, because
        // that call decides the database name.
        if (instance == null) {
            instance = new MallStore(mContext);
        }
        return instance;
    }

    /**
     * Returns false only for a null id; otherwise returns true whether or not a row matched, since
     * the result of the delete is not read.
     */
    public boolean deleteAddress(String addressId) {
        if (addressId == null) {
            return false;
        }
        SQLiteTemplate.newInstance(database, false).deleteWithLog("mall_address", "address_id=?", new String[]{addressId});

        return true;
    }

    /**
     * Removes every row of mall_address, and saveAddresses relies on this to replace the whole
     * address list. Always returns true.
     */
    public boolean clearAddresses() {
        SQLiteTemplate.newInstance(database, false).execute("delete from mall_address");

        return true;
    }
    /**
     * Deletes the districts of one type under one parent code; the type is bound as its decimal
     * string, so 3 becomes "3". Always returns true.
     */
    public boolean deleteDistricts(String categoryCode, int categoryType) {
        SQLiteTemplate.newInstance(database, false).executeWithArgs("delete from district_info where district_type=? and parent_code=?",
                new String[]{categoryType+"", categoryCode});
        return true;
    }

    /**
     * Each String[] in the list is one set of bindings for the single placeholder, so passing
     * [{"p1"},{"p2"}] deletes both products in one batch. Null or empty input returns false
     * without touching the database.
     */
    public boolean deleteProducts(List<String[]> productIds) {
        if (productIds == null || productIds.size() == 0 ) {
            return false;
        }
        SQLiteTemplate.newInstance(database, false).deleteBatch("product_info", "product_id = ? ", productIds);
        return true;
    }

    /**
     * Clears all picture paths stored for one product; updateProduct calls this before inserting
     * the new list.
     */
    public boolean deletePictures(String productId) {
        if (productId == null) {
            return false;
        }
        SQLiteTemplate.newInstance(database, false).deleteWithLog("product_pictrues", "product_id=?", new String[]{productId});
        return true;
    }
    /**
     * Looks up one address by its address_id and returns the single row mapped by rawQueryObject.
     */
    public AddressInfo getAddress(String addressId) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select * from mall_address where address_id = ?";
        String[] selectionArgs = new String[]{addressId};
        SQLiteTemplate.RowMapper<AddressInfo> rmm = new SQLiteTemplate.RowMapper<AddressInfo>() {
            @Override
            public AddressInfo mapRow(Cursor c, int rowNum) {
                AddressInfo address = new AddressInfo();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setAddressId(c.getString(c.getColumnIndex("address_id")));
                // init_flag is read as text and parsed, so a null or non-numeric value throws
                // NumberFormatException from inside the mapper.
                address.setInitFlag(Integer.parseInt(c.getString(c.getColumnIndex("init_flag"))));

                address.setProvince(c.getString(c.getColumnIndex("address_province")));
                address.setCity(c.getString(c.getColumnIndex("address_city")));
                address.setCounty(c.getString(c.getColumnIndex("address_county")));
                address.setStreet(c.getString(c.getColumnIndex("address_street")));
                address.setUserName(c.getString(c.getColumnIndex("user_name")));
                address.setPhoneNum(c.getString(c.getColumnIndex("phone_num")));
                address.setPostCode(c.getString(c.getColumnIndex("post_code")));
                return address;
            }
        };

        AddressInfo address = template.rawQueryObject(rmm, sql, selectionArgs);
        return address;
    }

    /**
     * Returns every stored address, ordered by address_id descending, using the same column
     * mapping as getAddress; setDefaultAddress reloads the list through this method.
     */
    public List<AddressInfo> getAddresses() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from mall_address order by address_id DESC";
        String[] selectionArgs = new String[]{};
        SQLiteTemplate.RowMapper<AddressInfo> rmm = new SQLiteTemplate.RowMapper<AddressInfo>() {
            @Override
            public AddressInfo mapRow(Cursor c, int rowNum) {
                AddressInfo address = new AddressInfo();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setAddressId(c.getString(c.getColumnIndex("address_id")));
                address.setInitFlag(Integer.parseInt(c.getString(c.getColumnIndex("init_flag"))));

                address.setProvince(c.getString(c.getColumnIndex("address_province")));
                address.setCity(c.getString(c.getColumnIndex("address_city")));
                address.setCounty(c.getString(c.getColumnIndex("address_county")));
                address.setStreet(c.getString(c.getColumnIndex("address_street")));
                address.setUserName(c.getString(c.getColumnIndex("user_name")));
                address.setPhoneNum(c.getString(c.getColumnIndex("phone_num")));
                address.setPostCode(c.getString(c.getColumnIndex("post_code")));
                return address;
            }

        };
        List<AddressInfo> addressList = template.queryList(rmm, sql, selectionArgs);
        return addressList;
    }

    /**
     * Returns null, not an empty list, for any categoryType other than 3. For type 3 it also
     * requires factory_flag to be "1", unlike getSubDistricts, which returns all children of the
     * parent.
     */
    public List<DirectoryAddress> getDistricts(String parentCode, int categoryType) {
        if (categoryType != 3) {
            return null;
        }
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from district_info where district_type=? and parent_code=? and factory_flag=?";
        String[] selectionArgs = new String[]{categoryType+"", parentCode, "1"};
        SQLiteTemplate.RowMapper<DirectoryAddress> rmm = new SQLiteTemplate.RowMapper<DirectoryAddress>() {
            @Override
            public DirectoryAddress mapRow(Cursor c, int rowNum) {
                DirectoryAddress address = new DirectoryAddress();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setDistrictCode(c.getString(c.getColumnIndex("district_code")));
                address.setDistrictName(c.getString(c.getColumnIndex("district_name")));
                address.setParentCode(c.getString(c.getColumnIndex("parent_code")));
                address.setDistrictType(Integer.parseInt(c.getString(c.getColumnIndex("district_type"))));
                address.setFactoryFlag(c.getString(c.getColumnIndex("factory_flag")));
                return address;
            }
        };
        List<DirectoryAddress> districtList = template.queryList(rmm, sql, selectionArgs);
        return districtList;
    }

    /**
     * Finds one district by type, parent code and exact name; rawQueryObject yields one mapped row
     * for the match.
     */
    public DirectoryAddress getDistrict(String parentCode, int categoryType, String categoryName) {

        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from district_info where district_type=? and parent_code=? and district_name=?";
        String[] selectionArgs = new String[]{categoryType+"", parentCode, categoryName};
        SQLiteTemplate.RowMapper<DirectoryAddress> rmm = new SQLiteTemplate.RowMapper<DirectoryAddress>() {
            @Override
            public DirectoryAddress mapRow(Cursor c, int rowNum) {
                DirectoryAddress address = new DirectoryAddress();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setDistrictCode(c.getString(c.getColumnIndex("district_code")));
                address.setDistrictName(c.getString(c.getColumnIndex("district_name")));
                address.setParentCode(c.getString(c.getColumnIndex("parent_code")));
                address.setDistrictType(Integer.parseInt(c.getString(c.getColumnIndex("district_type"))));
                address.setFactoryFlag(c.getString(c.getColumnIndex("factory_flag")));
                return address;
            }
        };

        return template.rawQueryObject(rmm, sql, selectionArgs);
    }

    /**
     * Lists all districts of the given type under parentCode, with no factory_flag filter and no
     * restriction on the type value.
     */
    public List<DirectoryAddress> getSubDistricts(String parentCode, int categoryType) {

        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from district_info where district_type=? and parent_code=?";
        String[] selectionArgs = new String[]{categoryType+"", parentCode};
        SQLiteTemplate.RowMapper<DirectoryAddress> rmm = new SQLiteTemplate.RowMapper<DirectoryAddress>() {
            @Override
            public DirectoryAddress mapRow(Cursor c, int rowNum) {
                DirectoryAddress address = new DirectoryAddress();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setDistrictCode(c.getString(c.getColumnIndex("district_code")));
                address.setDistrictName(c.getString(c.getColumnIndex("district_name")));
                address.setParentCode(c.getString(c.getColumnIndex("parent_code")));
                address.setDistrictType(Integer.parseInt(c.getString(c.getColumnIndex("district_type"))));
                address.setFactoryFlag(c.getString(c.getColumnIndex("factory_flag")));
                return address;
            }
        };
        List<DirectoryAddress> addressList = template.queryList(rmm, sql, selectionArgs);

        return addressList;
    }
    /**
     * The default address is the row whose init_flag equals "1"; setDefaultAddress is what keeps
     * that to a single row.
     */
    public AddressInfo getDefaultAddress() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select * from mall_address where init_flag=?";
        String[] selectionArgs = new String[]{1+""};
        SQLiteTemplate.RowMapper<AddressInfo> rmm = new SQLiteTemplate.RowMapper<AddressInfo>() {
            @Override
            public AddressInfo mapRow(Cursor c, int rowNum) {
                AddressInfo address = new AddressInfo();
                address.setId(c.getInt(c.getColumnIndex("_id")));
                address.setAddressId(c.getString(c.getColumnIndex("address_id")));
                address.setInitFlag(Integer.parseInt(c.getString(c.getColumnIndex("init_flag"))));

                address.setProvince(c.getString(c.getColumnIndex("address_province")));
                address.setCity(c.getString(c.getColumnIndex("address_city")));
                address.setCounty(c.getString(c.getColumnIndex("address_county")));
                address.setStreet(c.getString(c.getColumnIndex("address_street")));
                address.setUserName(c.getString(c.getColumnIndex("user_name")));
                address.setPhoneNum(c.getString(c.getColumnIndex("phone_num")));
                address.setPostCode(c.getString(c.getColumnIndex("post_code")));
                return address;
            }
        };

        AddressInfo address = template.rawQueryObject(rmm, sql, selectionArgs);
        return address;
    }


    /**
     * Loads one product row by product_id; unlike getProducts, it does not load the picture paths.
     */
    public Product getProduct(String productId) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select  *   from product_info    where  product_id =?";
        String[] selectionArgs = new String[]{productId};
        SQLiteTemplate.RowMapper<Product> rmm = new SQLiteTemplate.RowMapper<Product>() {
            @Override
            public Product mapRow(Cursor c, int rowNum) {
                Product product = new Product();
                product.setId(c.getInt(c.getColumnIndex("_id")));
                product.setProductId(c.getString(c.getColumnIndex("product_id")));
                product.setProductName(c.getString(c.getColumnIndex("product_name")));
                product.setProductDescription(c.getString(c.getColumnIndex("product_description")));
                product.setProductPrice(c.getString(c.getColumnIndex("product_price")));
                product.setProductImageUrl(c.getString(c.getColumnIndex("product_image_url")));
                product.setProductQty(Integer.parseInt(c.getString(c.getColumnIndex("product_qty"))));
                product.setSellAmount(Integer.parseInt(c.getString(c.getColumnIndex("sell_amount"))));
                product.setProductType(Integer.parseInt(c.getString(c.getColumnIndex("product_type"))));
                product.setPriceUnit(c.getString(c.getColumnIndex("price_unit")));
                product.setCategoryId(c.getString(c.getColumnIndex("product_categoryid")));
                product.setDetailDesc(c.getString(c.getColumnIndex("detail_desc")));
                product.setNewestDate(c.getString(c.getColumnIndex("newest_date")));
                product.setLastUpdateDate(c.getString(c.getColumnIndex("lastupdate_date")));
                product.setStatus(c.getString(c.getColumnIndex("status")));
                return product;
            }
        };

        Product product = template.rawQueryObject(rmm, sql, selectionArgs);
        return product;
    }

    /**
     * Pages through products of one type and category. When imagineDate is set, only rows with
     * newest_date before it are returned, so passing the last row's newest_date fetches the next
     * page. The limit clause always starts at offset 0 and takes pageSize rows.
     */
    public List<Product> getProducts(int productType, int productCategoryId, String imagineDate, int pageSize) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from product_info where product_type =? and product_categoryid=? and newest_date < ? "
                + (productType == 0 && productCategoryId == 36?
                "order by cast(product_price as int) ASC limit 0 , ? ":"order by newest_date DESC limit 0 , ? ");
        String[] selectionArgs = new String[]{productType+"", productCategoryId+"", imagineDate, pageSize + ""};
        // Without a date, the newest_date condition and its argument are dropped, so the bindings
        // shrink from four to three. For example, type 1, category 5 and page size 20 bind "1",
        // "5", "20".
        if(imagineDate == null || imagineDate.isEmpty()){
            sql = "select * from product_info where product_type =? and product_categoryid=? "
                    +(productType == 0 && productCategoryId == 36?
                    "order by cast(product_price as int) ASC limit 0 , ? ":"order by newest_date DESC limit 0 , ? ");
             selectionArgs = new String[]{productType+"", productCategoryId+"", pageSize+""};
        }

        SQLiteTemplate.RowMapper<Product> rmm = new SQLiteTemplate.RowMapper<Product>() {
            @Override
            public Product mapRow(Cursor c, int rowNum) {
                Product product = new Product();
                product.setId(c.getInt(c.getColumnIndex("_id")));
                String productId = c.getString(c.getColumnIndex("product_id"));
                product.setProductId(productId);
                product.setProductName(c.getString(c.getColumnIndex("product_name")));
                product.setProductDescription(c.getString(c.getColumnIndex("product_description")));
                product.setProductPrice(c.getString(c.getColumnIndex("product_price")));
                product.setProductImageUrl(c.getString(c.getColumnIndex("product_image_url")));
                product.setProductQty(Integer.parseInt(c.getString(c.getColumnIndex("product_qty"))));
                product.setSellAmount(Integer.parseInt(c.getString(c.getColumnIndex("sell_amount"))));
                product.setProductType(Integer.parseInt(c.getString(c.getColumnIndex("product_type"))));
                product.setPriceUnit(c.getString(c.getColumnIndex("price_unit")));
                product.setCategoryId(c.getString(c.getColumnIndex("product_categoryid")));
                product.setDetailDesc(c.getString(c.getColumnIndex("detail_desc")));
                product.setNewestDate(c.getString(c.getColumnIndex("newest_date")));
                product.setLastUpdateDate(c.getString(c.getColumnIndex("lastupdate_date")));
                product.setStatus(c.getString(c.getColumnIndex("status")));
                // For each product row, a second query fetches its picture paths through the same
                // template while the outer cursor is still being read, so a page of N products
                // runs N+1 queries.
                List<String> picList = template.queryList(new SQLiteTemplate.RowMapper<String>() {
                    @Override
                    public String mapRow(Cursor c, int rowNum) {
                        return c.getString(c.getColumnIndex("file_path"));
                    }
                }, "select file_path from product_pictrues where product_id = ?", new String[]{productId});
                product.setPictures(picList);
                return product;
            }
        };
        List<Product> productList = template.queryList(rmm, sql, selectionArgs);
        return productList;
    }

    /**
     * True when no integral_info row has exactly this integral_date, judged by the row count of
     * the select.
     */
    public boolean isIntegralAbsent(String integralDate) {

        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select _id  from integral_info where integral_date= ? ";
        String[] selectionArgs = new String[]{integralDate};
        Integer rows = template.countRows(sql, selectionArgs);

        return rows == 0;
    }


    /**
     * True when product_info has no row with this product_id, using the same count-based check.
     */
    public boolean isProductAbsent(String productId) {

        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select _id  from product_info where product_id= ? ";
        String[] selectionArgs = new String[]{productId};
        Integer rows = template.countRows(sql, selectionArgs);

        return rows == 0;
    }


    /**
     * Builds one ContentValues per address first, then clears the table and inserts them all, so
     * the stored list becomes exactly the given list. An empty list leaves the table empty, and
     * the _id of each AddressInfo is not written.
     */
    public void saveAddresses(List<AddressInfo> addresses) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> values = new ArrayList<ContentValues>();

        for (int i = 0; i < addresses.size(); i++) {
            ContentValues value = new ContentValues();

            value.put("address_id", addresses.get(i).getAddressId());
            value.put("init_flag", addresses.get(i).getInitFlag());
            value.put("address_province", addresses.get(i).getProvince());
            value.put("address_city", addresses.get(i).getCity());
            value.put("address_county", addresses.get(i).getCounty());
            value.put("address_street", addresses.get(i).getStreet());
            value.put("user_name", addresses.get(i).getUserName());
            value.put("phone_num", addresses.get(i).getPhoneNum());
            value.put("post_code", addresses.get(i).getPostCode());

            values.add(value);
        }
        // Clearing only after the values are built means an exception while reading the input
        // leaves the old addresses in place.
        clearAddresses();
        template.insertAll("mall_address", values);

    }
    /**
     * Inserts without deleting existing rows first; deleteDistricts is the matching way to remove
     * a parent's children of one type.
     */
    public void saveDistricts(List<DirectoryAddress> addresses) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> values = new ArrayList<ContentValues>();

        for (int i = 0; i < addresses.size(); i++) {
            ContentValues value = new ContentValues();

            value.put("district_code", addresses.get(i).getDistrictCode());
            value.put("district_name", addresses.get(i).getDistrictName());
            value.put("parent_code", addresses.get(i).getParentCode());
            value.put("district_type", addresses.get(i).getDistrictType());
            value.put("factory_flag", addresses.get(i).getFactoryFlag());

            values.add(value);
        }
        template.insertAll("district_info", values);

    }

    /**
     * Replaces a product row: any old row with the same product_id is deleted through
     * deleteProducts, then the new values are inserted. detail_desc and pictures are not part of
     * this write; updateProduct writes them.
     */
    public void saveProduct(Product product) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        // Wrapped as a one-element list because deleteProducts takes a list of binding sets.
        List<String[]> whereArgs =new ArrayList<>();
        whereArgs.add(new String[]{product.getProductId()});

        ContentValues pValue = new ContentValues();
        pValue.put("product_id", product.getProductId());
        pValue.put("product_name", product.getProductName());
        pValue.put("product_description", product.getProductDescription());
        pValue.put("product_price", product.getProductPrice());
        pValue.put("price_unit", product.getPriceUnit());
        pValue.put("product_categoryid", product.getCategoryId());
        pValue.put("product_image_url", product.getProductImageUrl());
        pValue.put("product_qty", product.getProductQty());
        pValue.put("sell_amount", product.getSellAmount());
        pValue.put("product_type", product.getProductType());
        pValue.put("newest_date", product.getNewestDate());
        pValue.put("lastupdate_date", product.getLastUpdateDate());
        pValue.put("status", product.getStatus());
        deleteProducts(whereArgs);
        template.insert("product_info", pValue);

    }
    /**
     * Sets init_flag to 1 on the chosen address, then reloads all addresses and sets init_flag to
     * 0 on each other one, leaving a single default. With addresses A, B and C and id B, B gets 1
     * while A and C each get a separate update to 0.
     */
    public void setDefaultAddress(String addressId) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        ContentValues pValue = new ContentValues();
        pValue.put("init_flag", 1);
        String whereCause = "address_id=? ";
        String[] whereArgs = new String[]{addressId};
        template.update2("mall_address", pValue, whereCause, whereArgs);
        ContentValues updateValue = null;
        List<AddressInfo> addressInfoList = getAddresses();
        if(addressInfoList!=null && addressInfoList.size()>0){
            for (int i=0;i<addressInfoList.size();i++){
                // getAddressId() is dereferenced here, so every stored row needs a non-null
                // address_id.
                if(!addressInfoList.get(i).getAddressId().equals(addressId)){
                    updateValue = new ContentValues();
                    updateValue.put("init_flag", 0);
                    whereCause = "address_id=? ";
                    whereArgs = new String[]{addressInfoList.get(i).getAddressId()};
                    template.update2("mall_address", updateValue, whereCause, whereArgs);
                }

            }
        }

    }
    /**
     * Updates only the price, quantity, sell amount, detail text and status of the row matching
     * product_id; other columns keep their values, and no row is created when none matches.
     */
    public void updateProduct(Product product) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> picValues = new ArrayList<>();
        ContentValues orderValue = new ContentValues();
        orderValue.put("product_price", product.getProductPrice());
        orderValue.put("product_qty", product.getProductQty());
        orderValue.put("sell_amount", product.getSellAmount());
        orderValue.put("detail_desc", product.getDetailDesc());
        orderValue.put("status", product.getStatus());

        String whereCause = "product_id=? ";
        String[] whereArgs = new String[]{product.getProductId()};
        template.update2("product_info", orderValue, whereCause, whereArgs);

        // A null picture list still reaches the delete below, so the product ends up with no
        // pictures. Otherwise each path becomes one row tied to the product id.
        if (product.getPictures() != null ) {
            for (int i = 0; i < product.getPictures().size(); i++) {
                ContentValues pValue = new ContentValues();
                pValue.put("file_path", product.getPictures().get(i));
                pValue.put("product_id", product.getProductId());
                picValues.add(pValue);
            }
        }
        // Deleting before inserting replaces the product's picture set rather than adding to it.
        deletePictures(product.getProductId());
        template.insertAll("product_pictrues", picValues);


    }

}
