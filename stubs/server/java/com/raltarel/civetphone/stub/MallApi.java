package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's mall server (the environment file's Mall_Host, "mall/", with its REST
 * interface under "selrano2016/api/rest/") and for the points history of the main web service
 * ("ws/integral/"). It keeps the products of stubs/server/catalog.json's "mall" part (emoji
 * packages, point packages, physical goods, raffles, the region directory, the addresses and
 * points some accounts start with), and what the run
 * makes: each account's delivery addresses, orders, points and their history, raffle tickets and
 * the winners it draws. Replies are {"ResponseMessage": "<JSON>"} with the field names the app's
 * StoreApiClient reads.
 * <p>Payment in money (point packages) is a billing service: its check page answers unpaid, and
 * only a call of the test itself to "mall/selrano2016/payNotify.php?tradeno=ORDER" (the billing
 * service's notice) marks the order paid and credits the points. Goods priced in points are paid
 * with the account's points. "mall/stub/drawraffle?activityId=ID" (a test's call: the draw time
 * comes) ends a raffle and draws its winners among its tickets.
 */
final class MallApi {

    static final String REST = "mall/selrano2016/api/rest/";
    /** The product type the product list asks for, by the category of its products. */
    static final String[] CATEGORY_OF_TYPE = {"36", "38", "37"};

    static final class Order {
        String id;
        String account;
        JsonObject product;
        int qty;
        JsonObject address;
        String time;
        String status = "pending";
    }

    private final ApiServer api;
    private final JsonObject mall;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> addresses = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Points history of each account: date, action, score, total, source. */
    private final Map<String, List<JsonObject>> points = new LinkedHashMap<>();
    private final Map<String, JsonObject> raffles = new LinkedHashMap<>();
    /** Raffle tickets: ticketId, activityId, account, createDate, status (the app's filter codes: 2 waiting, 1 won, 0 not won). */
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private int lastId;

    MallApi(ApiServer api) {
        this.api = api;
        File file = new File(ApiServer.accountsFile().getAbsoluteFile().getParentFile(), "catalog.json");
        JsonObject catalog;
        try {
            catalog = file.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mall = catalog.has("mall") ? catalog.getAsJsonObject("mall") : new JsonObject();
        for (String key : new String[]{"products", "raffles", "regions"}) {
            if (!mall.has(key)) {
                mall.add(key, new JsonArray());
            }
        }
        for (JsonElement e : mall.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("sold", 0);
            products.put(ApiServer.str(p, "productId"), p);
        }
        for (JsonElement e : mall.getAsJsonArray("raffles")) {
            raffles.put(ApiServer.str(e.getAsJsonObject(), "activityId"), e.getAsJsonObject());
        }
        if (mall.has("addresses")) {
            for (Map.Entry<String, JsonElement> e : mall.getAsJsonObject("addresses").entrySet()) {
                List<JsonObject> list = addresses.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                for (JsonElement a : e.getValue().getAsJsonArray()) {
                    JsonObject address = a.getAsJsonObject().deepCopy();
                    address.addProperty("addressId", nextId());
                    address.addProperty("isDefault", String.valueOf(list.isEmpty()));
                    list.add(address);
                }
            }
        }
        if (mall.has("points")) {
            for (Map.Entry<String, JsonElement> e : mall.getAsJsonObject("points").entrySet()) {
                for (JsonElement p : e.getValue().getAsJsonArray()) {
                    addPoints(e.getKey(), n(p.getAsJsonObject(), "score"), s(p.getAsJsonObject(), "action"), s(p.getAsJsonObject(), "source"));
                }
            }
        }
        api.route(REST + "shopco/product/getproductlistjson", this::productList);
        api.route(REST + "shopco/extendcatalog/getproductdtl", this::productDetail);
        api.route(REST + "selrano/order/createorder", this::createOrder);
        api.route(REST + "shopco/extenduser/getorder", r -> orderReply(orders.get(q(r, "order_id"))));
        api.route(REST + "shopco/extenduser/selectorder", this::orderList);
        api.route(REST + "shopco/extenduser/updateorderstatus", this::cancelOrder);
        api.route(REST + "shopco/extenduser/payrealproduct", this::payWithPoints);
        api.route(REST + "shopco/extenduser/getpointlog", r -> pointTotal(ApiServer.str(r.json(), "selranoId")));
        api.route(REST + "shopco/extenduser/getuserinfo", this::pointSources);
        api.route(REST + "svc/address/queryaddress", r -> addressList(q(r, "civetid")));
        api.route(REST + "svc/address/createaddress", this::createAddress);
        api.route(REST + "svc/address/updateaddress", this::updateAddress);
        api.route(REST + "svc/address/deleteaddress", this::deleteAddress);
        api.route(REST + "svc/address/setdefaultaddress", this::setDefaultAddress);
        api.route(REST + "svc/address/getdirecotryaddress", this::regions);
        api.route(REST + "selrano/activity/getdrawproducts", this::raffleList);
        api.route(REST + "selrano/activity/handledraw", this::joinRaffle);
        api.route(REST + "selrano/activity/checkuserlogs", this::ticketList);
        api.route(REST + "selrano/activity/getticketdetail", this::ticketDetail);
        api.route(REST + "selrano/activity/activitywinnerslist", this::winners);
        api.route("mall/selrano2016/paySelranoCheck.php", this::payCheck);
        api.route("mall/selrano2016/payNotify.php", this::payNotify);
        api.route("mall/stub/drawraffle", this::drawRaffle);
        api.route("mall/images", r -> new ApiServer.Reply(200, "image/png", placeholder(r.tail)));
        api.route("mall/emoji", this::emojiZip);
        api.route("ws/integral/getIntegrals", this::pointHistory);
        api.route("ws/integral/isCleared", r -> ApiServer.result(200, null));
    }

    // ---- helpers

    static String q(ApiServer.Request r, String key) {
        return r.query.getOrDefault(key, "");
    }

    static JsonObject reply(String code, JsonObject message) {
        JsonObject m = message == null ? new JsonObject() : message;
        m.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.addProperty("ResponseMessage", m.toString());
        return o;
    }

    static String s(JsonObject o, String key) {
        String v = ApiServer.str(o, key);
        return v == null ? "" : v;
    }

    static int n(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    String nextId() {
        return String.valueOf(100000 + ++lastId);
    }

    String time() {
        return api.now().substring(0, 19);
    }

    String account(String id) {
        ApiServer.Account a = api.find(id);
        return a == null ? null : a.civetno;
    }

    String imageUrl(String name) throws IOException {
        return ApiServer.start(0) + "mall/images/" + name;
    }

    /** A plain square of one colour, picked from the file name: the stand-in's product pictures. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    boolean inPoints(JsonObject product) {
        return s(product, "priceUnit").equals(s(mall, "pointUnit"));
    }

    // ---- products

    /** Products of a type, newest first; queryMethod 2 pages on after the product newestDate names. */
    Object productList(ApiServer.Request r) throws IOException {
        String category = CATEGORY_OF_TYPE[Integer.parseInt(q(r, "productType"))];
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (category.equals(s(p, "categoryId"))) {
                list.add(p);
            }
        }
        list.sort((a, b) -> s(b, "createdDate").compareTo(s(a, "createdDate")));
        String newest = list.isEmpty() ? "" : s(list.get(0), "createdDate");
        if ("2".equals(q(r, "queryMethod"))) {
            int after = list.indexOf(products.get(q(r, "newestDate")));
            list = after < 0 ? new ArrayList<>() : list.subList(after + 1, list.size());
        }
        list = list.subList(0, Math.min(list.size(), Integer.parseInt(q(r, "perPageNum"))));
        JsonObject out = new JsonObject();
        out.addProperty("newestDate", newest);
        out.addProperty("Message", "");
        if (list.isEmpty()) {
            return reply("2", out);
        }
        JsonArray items = new JsonArray();
        for (JsonObject p : list) {
            JsonObject i = new JsonObject();
            for (String key : new String[]{"productId", "productName", "source", "isVirtual", "categoryId", "priceUnit", "createdDate"}) {
                i.addProperty(key, s(p, key));
            }
            i.addProperty("productDescription", s(p, "description"));
            i.addProperty("productPrice", s(p, "price"));
            i.addProperty("productImageUrl", imageUrl(s(p, "image")));
            i.addProperty("isbuy", "false");
            items.add(i);
        }
        out.add("productList", items);
        return reply("1", out);
    }

    Object productDetail(ApiServer.Request r) throws IOException {
        JsonObject p = products.get(q(r, "productId"));
        if (p == null) {
            return reply("0", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("faceimageurlzip", p.has("emojis") ? ApiServer.start(0) + "mall/emoji/" + emojiSet(p) + ".zip" : "");
        d.addProperty("productId", s(p, "productId"));
        d.addProperty("catalogId", s(p, "categoryId"));
        for (String key : new String[]{"productName", "description", "specification", "price", "priceUnit", "isVirtual", "source"}) {
            d.addProperty(key, s(p, key));
        }
        d.addProperty("getproductaddress", s(p, "address"));
        d.addProperty("sell_amount", n(p, "sold"));
        d.addProperty("qtyStock", n(p, "stock"));
        d.addProperty("status", "1");
        d.addProperty("mainImage", imageUrl(s(p, "image")));
        JsonArray images = new JsonArray();
        if (p.has("emojis")) {
            for (JsonElement e : p.getAsJsonArray("emojis")) {
                images.add(imageUrl(emojiSet(p) + "_" + e.getAsString() + ".png"));
            }
        } else {
            images.add(imageUrl(s(p, "image")));
        }
        d.addProperty("imageUrl", images.toString());
        JsonObject out = new JsonObject();
        out.addProperty("onshelf", "true");
        out.addProperty("productMessage", d.toString());
        return reply("1", out);
    }

    /** An emoji package's name: its cover picture's name up to the "_" (wave_cover.png: wave). */
    static String emojiSet(JsonObject product) {
        return s(product, "image").substring(0, s(product, "image").indexOf('_'));
    }

    /**
     * An emoji package's file ("mall/emoji/NAME.zip"), as the app unpacks it: a folder of the
     * package's name with its description (NAME.xml: one page of its emojis, each named by its
     * file), its cover (NAME.png) and a picture of each emoji.
     */
    Object emojiZip(ApiServer.Request r) throws IOException {
        String name = r.tail.replace(".zip", "");
        for (JsonObject p : products.values()) {
            if (p.has("emojis") && emojiSet(p).equals(name)) {
                StringBuilder xml = new StringBuilder("<emojis><emojiPage><pageUUID>" + name + "_1</pageUUID><pageType>png</pageType><res>1</res>");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                    zip.putNextEntry(new ZipEntry(name + "/" + name + ".png"));
                    zip.write(placeholder(name));
                    for (JsonElement e : p.getAsJsonArray("emojis")) {
                        xml.append("<emoji><name>").append(e.getAsString()).append("</name><emojiuuid>")
                                .append(e.getAsString()).append(".png</emojiuuid></emoji>");
                        zip.putNextEntry(new ZipEntry(name + "/" + e.getAsString() + ".png"));
                        zip.write(placeholder(name + e.getAsString()));
                    }
                    zip.putNextEntry(new ZipEntry(name + "/" + name + ".xml"));
                    zip.write((xml + "</emojiPage></emojis>").getBytes(StandardCharsets.UTF_8));
                }
                return new ApiServer.Reply(200, "application/zip", bytes.toByteArray());
            }
        }
        return new ApiServer.Reply(404, "text/plain", new byte[0]);
    }

    // ---- orders

    /** An order of qty of a product for an account, to the account's address (none: "0" or absent). */
    Object createOrder(ApiServer.Request r) throws IOException {
        JsonObject in = r.json();
        String account = account(ApiServer.str(in, "civetid"));
        JsonObject product = products.get(s(in, "productid"));
        int qty = Integer.parseInt(s(in, "productqty"));
        JsonObject address = null;
        if (!s(in, "addressid").isEmpty() && !s(in, "addressid").equals("0")) {
            for (JsonObject a : addresses.getOrDefault(account, Collections.emptyList())) {
                address = s(a, "addressId").equals(s(in, "addressid")) ? a : address;
            }
            if (address == null) {
                return reply("0", null);
            }
        }
        if (account == null || product == null || qty < 1 || ("37".equals(s(product, "categoryId")) && qty > n(product, "stock"))) {
            return reply("0", null);
        }
        Order o = new Order();
        o.id = nextId();
        o.account = account;
        o.product = product;
        o.qty = qty;
        o.address = address == null ? null : address.deepCopy();
        o.time = time();
        orders.put(o.id, o);
        return orderReply(o);
    }

    Object orderReply(Order o) throws IOException {
        if (o == null) {
            return reply("0", null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("onshelf", "true");
        out.addProperty("OrderId", o.id);
        out.addProperty("status", o.status);
        out.addProperty("orderTime", o.time);
        if (o.address != null) {
            out.addProperty("receiver", s(o.address, "receiver"));
            out.addProperty("mobile", s(o.address, "telephone"));
            out.addProperty("fixedline", s(o.address, "phone"));
            out.addProperty("postcode", s(o.address, "postCode"));
            for (String key : new String[]{"region", "city", "district", "street"}) {
                out.addProperty(key, s(o.address, key));
            }
        }
        out.addProperty("OrderTotal", String.valueOf(total(o)));
        out.addProperty("OrderPriceUnit", s(o.product, "priceUnit"));
        JsonObject item = new JsonObject();
        item.addProperty("productId", s(o.product, "productId"));
        item.addProperty("productName", s(o.product, "productName"));
        item.addProperty("imageUrl", imageUrl(s(o.product, "image")));
        item.addProperty("qty", String.valueOf(o.qty));
        for (String key : new String[]{"price", "priceUnit", "isVirtual", "source"}) {
            item.addProperty(key, s(o.product, key));
        }
        item.addProperty("catalogId", s(o.product, "categoryId"));
        item.addProperty("sellAmount", String.valueOf(n(o.product, "sold")));
        JsonArray list = new JsonArray();
        list.add(item);
        out.addProperty("ProductList", list.toString());
        return reply("1", out);
    }

    static int total(Order o) {
        return Integer.parseInt(s(o.product, "price")) * o.qty;
    }

    /** An account's orders of a status ("all"; "returned" takes exchanges too), newest first; carrymethod 1 pages on after the order timepoint names. */
    Object orderList(ApiServer.Request r) throws IOException {
        String account = account(q(r, "civetid"));
        String status = q(r, "status");
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.account.equals(account) && (status.equals("all") || status.equals(o.status)
                    || (status.equals("returned") && o.status.equals("exchanged")))) {
                list.add(0, o);
            }
        }
        if ("1".equals(q(r, "carrymethod"))) {
            list = list.subList(list.indexOf(orders.get(q(r, "timepoint"))) + 1, list.size());
        }
        list = list.subList(0, Math.min(list.size(), Integer.parseInt(q(r, "countpage"))));
        JsonArray out = new JsonArray();
        for (Order o : list) {
            JsonObject e = new JsonObject();
            e.addProperty("OrderId", o.id);
            e.addProperty("OrderDate", o.time);
            e.addProperty("Status", o.status);
            e.addProperty("TotalPrice", String.valueOf(total(o)));
            e.addProperty("Unit", s(o.product, "priceUnit"));
            JsonObject item = new JsonObject();
            item.addProperty("ProductId", s(o.product, "productId"));
            item.addProperty("ProductName", s(o.product, "productName"));
            item.addProperty("ImageUrl", imageUrl(s(o.product, "image")));
            item.addProperty("ProductNum", String.valueOf(o.qty));
            item.addProperty("Price", s(o.product, "price"));
            item.addProperty("source", s(o.product, "source"));
            JsonArray items = new JsonArray();
            items.add(item);
            e.add("ProductList", items);
            out.add(e);
        }
        JsonObject message = new JsonObject();
        message.addProperty("Code", "1");
        message.add("OrderList", out);
        JsonObject o = new JsonObject();
        o.addProperty("ResponseMessage", message.toString());
        return o;
    }

    /** Only an unpaid order can be cancelled. */
    Object cancelOrder(ApiServer.Request r) {
        JsonObject in = r.json();
        Order o = orders.get(s(in, "orderId"));
        if (o == null || !"canceled".equals(s(in, "status")) || !o.status.equals("pending")) {
            return reply("0", null);
        }
        o.status = "canceled";
        return reply("1", null);
    }

    /** Pays an unpaid order priced in points with the account's points. */
    Object payWithPoints(ApiServer.Request r) {
        JsonObject in = r.json();
        Order o = orders.get(s(in, "orderId"));
        String account = account(s(in, "selranoId"));
        JsonObject out = new JsonObject();
        if (o == null || !o.account.equals(account) || !o.status.equals("pending") || !inPoints(o.product)) {
            out.addProperty("ErroMessage", "This order cannot be paid with points");
            return reply("0", out);
        }
        if (balance(account) < total(o)) {
            out.addProperty("ErroMessage", "Not enough points");
            return reply("0", out);
        }
        addPoints(account, -total(o), "Order " + o.id, "Shopping");
        o.status = "37".equals(s(o.product, "categoryId")) ? "processing" : "complete";
        o.product.addProperty("stock", n(o.product, "stock") - o.qty);
        o.product.addProperty("sold", n(o.product, "sold") + o.qty);
        out.addProperty("imageZipUrl", "");
        out.addProperty("message", "");
        return reply("1", out);
    }

    // ---- billing (money): the check page and the billing service's notice

    Object payCheck(ApiServer.Request r) {
        Order o = orders.get(q(r, "tradeno"));
        String state = o == null ? "unknown order" : o.status.equals("pending") ? "unpaid" : "paid";
        return ApiServer.Reply.text("text/html;charset=UTF-8", "<html><body><p>Order " + q(r, "tradeno") + ": " + state + "</p></body></html>");
    }

    /** The billing service reports an order paid in money: a point package credits its points. */
    Object payNotify(ApiServer.Request r) {
        Order o = orders.get(q(r, "tradeno"));
        if (o == null || !o.status.equals("pending") || inPoints(o.product)) {
            return ApiServer.Reply.text("text/plain", "fail");
        }
        o.status = "complete";
        addPoints(o.account, n(o.product, "points") * o.qty, "Order " + o.id, "Purchase");
        return ApiServer.Reply.text("text/plain", "success");
    }

    // ---- points

    int balance(String account) {
        List<JsonObject> log = points.getOrDefault(account, Collections.emptyList());
        return log.isEmpty() ? 0 : n(log.get(log.size() - 1), "total");
    }

    void addPoints(String account, int score, String action, String source) {
        JsonObject e = new JsonObject();
        e.addProperty("date", api.now());
        e.addProperty("action", action);
        e.addProperty("score", score);
        e.addProperty("total", balance(account) + score);
        e.addProperty("source", source);
        points.computeIfAbsent(account, k -> new ArrayList<>()).add(e);
    }

    Object pointTotal(String id) {
        String account = account(id);
        if (account == null) {
            return reply("0", null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalPoints", String.valueOf(balance(account)));
        return reply("2", out);
    }

    /** The points an account earned, summed by where they came from. */
    Object pointSources(ApiServer.Request r) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (JsonObject e : points.getOrDefault(account(q(r, "selranoId")), Collections.emptyList())) {
            if (n(e, "score") > 0) {
                sums.merge(s(e, "source"), n(e, "score"), Integer::sum);
            }
        }
        JsonArray groups = new JsonArray();
        sums.forEach((source, count) -> {
            JsonObject g = new JsonObject();
            g.addProperty("source", source);
            g.addProperty("count", String.valueOf(count));
            groups.add(g);
        });
        JsonObject out = new JsonObject();
        out.add("group_name_point", groups);
        return reply("1", out);
    }

    /** Points records newer (type 1) or older (type 2) than the record dated time, newest first, ten at most. */
    Object pointHistory(ApiServer.Request r) {
        JsonObject in = r.json();
        String time = s(in, "time");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : points.getOrDefault(account(s(in, "civetno")), Collections.emptyList())) {
            int c = s(e, "date").compareTo(time);
            if (n(in, "type") == 1 ? c > 0 : c < 0) {
                list.add(0, e);
            }
        }
        JsonArray out = new JsonArray();
        list.subList(0, Math.min(10, list.size())).forEach(out::add);
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 200);
        o.add("results", out);
        return o;
    }

    // ---- addresses

    Object addressList(String id) {
        JsonArray list = new JsonArray();
        addresses.getOrDefault(account(id), Collections.emptyList()).forEach(list::add);
        JsonObject out = new JsonObject();
        out.addProperty("addressList", list.toString());
        return reply("1", out);
    }

    /** Copies the form's fields into an address; false when the receiver or the phone is empty. */
    static boolean fill(JsonObject a, JsonObject in) {
        if (s(in, "receiver").trim().isEmpty() || s(in, "telephone").trim().isEmpty()) {
            return false;
        }
        for (String key : new String[]{"receiver", "telephone", "postCode"}) {
            a.addProperty(key, s(in, key));
        }
        a.addProperty("phone", in.has("fixedline") ? s(in, "fixedline") : s(in, "phone"));
        a.addProperty("region", s(in, "provinceName"));
        a.addProperty("city", s(in, "cityName"));
        a.addProperty("district", s(in, "distinctName"));
        a.addProperty("street", s(in, "streetName"));
        return true;
    }

    /** A new address; an account's first one is its default. */
    Object createAddress(ApiServer.Request r) {
        JsonObject in = r.json();
        String account = account(s(in, "civetid"));
        JsonObject a = new JsonObject();
        if (account == null || !fill(a, in)) {
            return reply("0", null);
        }
        List<JsonObject> list = addresses.computeIfAbsent(account, k -> new ArrayList<>());
        a.addProperty("addressId", nextId());
        a.addProperty("isDefault", String.valueOf(list.isEmpty()));
        list.add(a);
        return reply("1", null);
    }

    /** The account that holds an address and the address: null when no account does. */
    Object[] address(String id) {
        for (Map.Entry<String, List<JsonObject>> e : addresses.entrySet()) {
            for (JsonObject a : e.getValue()) {
                if (s(a, "addressId").equals(id)) {
                    return new Object[]{e.getValue(), a};
                }
            }
        }
        return null;
    }

    Object updateAddress(ApiServer.Request r) {
        JsonObject in = r.json();
        Object[] found = address(s(in, "addressId"));
        return reply(found != null && fill((JsonObject) found[1], in) ? "1" : "0", null);
    }

    Object deleteAddress(ApiServer.Request r) {
        Object[] found = address(q(r, "addressId"));
        return reply(found != null && ((List<?>) found[0]).remove(found[1]) ? "1" : "0", null);
    }

    @SuppressWarnings("unchecked")
    Object setDefaultAddress(ApiServer.Request r) {
        Object[] found = address(s(r.json(), "addressId"));
        if (found == null) {
            return reply("0", null);
        }
        for (JsonObject a : (List<JsonObject>) found[0]) {
            a.addProperty("isDefault", String.valueOf(a == found[1]));
        }
        return reply("1", null);
    }

    /** The regions under a region code ("null": the top level) of the catalog's directory. */
    Object regions(ApiServer.Request r) {
        JsonArray level = mall.getAsJsonArray("regions");
        String code = q(r, "addresscode");
        if (!code.equals("null")) {
            level = find(level, code);
        }
        JsonArray list = new JsonArray();
        if (level != null) {
            for (JsonElement e : level) {
                JsonObject region = new JsonObject();
                region.addProperty("name", s(e.getAsJsonObject(), "name"));
                region.addProperty("code", s(e.getAsJsonObject(), "code"));
                region.addProperty("factory", "1");
                list.add(region);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("list", list.toString());
        return reply("1", out);
    }

    /** The children of the region with the code, anywhere under level; null when there is none. */
    static JsonArray find(JsonArray level, String code) {
        for (JsonElement e : level) {
            JsonObject region = e.getAsJsonObject();
            JsonArray children = region.has("children") ? region.getAsJsonArray("children") : new JsonArray();
            JsonArray found = s(region, "code").equals(code) ? children : find(children, code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- raffles

    boolean drawn(JsonObject raffle) {
        return raffle.has("drawnAt");
    }

    JsonObject ticketOf(String account, String activityId) {
        for (JsonObject t : tickets.values()) {
            if (s(t, "account").equals(account) && s(t, "activityId").equals(activityId)) {
                return t;
            }
        }
        return null;
    }

    /** The raffles that have started (hasStart 1) or not yet (0), latest start first; searchStyle 2 pages on after the start timePoint. */
    Object raffleList(ApiServer.Request r) throws IOException {
        String account = account(q(r, "selranoId"));
        String now = time();
        List<JsonObject> list = new ArrayList<>(raffles.values());
        list.sort((a, b) -> s(b, "startTime").compareTo(s(a, "startTime")));
        JsonArray out = new JsonArray();
        for (JsonObject raffle : list) {
            if (out.size() < Integer.parseInt(q(r, "numPerPage")) && (s(raffle, "startTime").compareTo(now) <= 0) == "1".equals(q(r, "hasStart"))
                    && (!"2".equals(q(r, "searchStyle")) || s(raffle, "startTime").compareTo(q(r, "timePoint")) < 0)) {
                JsonObject product = products.get(s(raffle, "productId"));
                JsonObject e = new JsonObject();
                for (String key : new String[]{"activityId", "activityName", "activityItemId", "productId", "drawPrice", "winnersTargetNum", "startTime"}) {
                    e.addProperty(key, s(raffle, key));
                }
                e.addProperty("onlineTime", s(raffle, "startTime"));
                e.addProperty("endTime", drawn(raffle) ? s(raffle, "drawnAt") : s(raffle, "endTime"));
                e.addProperty("productName", s(product, "productName"));
                e.addProperty("priceUnit", s(mall, "pointUnit"));
                e.addProperty("productImageUrl", imageUrl(s(product, "image")));
                e.addProperty("isInvolve", ticketOf(account, s(raffle, "activityId")) == null ? "0" : "1");
                out.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "");
        o.addProperty("currentTime", time());
        o.addProperty("drawList", out.toString());
        return reply("1", o);
    }

    /** Joins a raffle that is on, once an account, for its price in points: a ticket. */
    Object joinRaffle(ApiServer.Request r) {
        JsonObject in = r.json();
        JsonObject raffle = raffles.get(s(in, "activityId"));
        String account = account(s(in, "selranoId"));
        String now = time();
        if (raffle == null || account == null || drawn(raffle) || now.compareTo(s(raffle, "startTime")) < 0
                || now.compareTo(s(raffle, "endTime")) > 0 || ticketOf(account, s(raffle, "activityId")) != null
                || balance(account) < Integer.parseInt(s(raffle, "drawPrice"))) {
            return reply("0", null);
        }
        JsonObject t = new JsonObject();
        t.addProperty("ticketId", nextId());
        t.addProperty("activityId", s(raffle, "activityId"));
        t.addProperty("account", account);
        t.addProperty("createDate", now);
        t.addProperty("status", "2");
        tickets.put(s(t, "ticketId"), t);
        addPoints(account, -Integer.parseInt(s(raffle, "drawPrice")), "Raffle " + s(raffle, "activityName"), "Raffle");
        JsonObject out = new JsonObject();
        out.addProperty("ticketId", s(t, "ticketId"));
        out.addProperty("price", s(raffle, "drawPrice"));
        out.addProperty("priceUnit", s(mall, "pointUnit"));
        return reply("1", out);
    }

    JsonObject ticketFields(JsonObject t) throws IOException {
        JsonObject raffle = raffles.get(s(t, "activityId"));
        JsonObject product = products.get(s(raffle, "productId"));
        JsonObject e = new JsonObject();
        e.addProperty("ticketSku", s(t, "ticketId"));
        e.addProperty("ticketStatus", s(mall.getAsJsonObject("ticketStatus"), s(t, "status")));
        e.addProperty("productName", s(product, "productName"));
        e.addProperty("productImageUrl", imageUrl(s(product, "image")));
        e.addProperty("ticketPrice", s(raffle, "drawPrice"));
        e.addProperty("priceUnit", s(mall, "pointUnit"));
        return e;
    }

    /** An account's tickets of a status ("all"), newest first; searchStyle 2 pages on after the date timePoint. */
    Object ticketList(ApiServer.Request r) throws IOException {
        String account = account(q(r, "selranoId"));
        JsonArray out = new JsonArray();
        List<JsonObject> list = new ArrayList<>(tickets.values());
        Collections.reverse(list);
        for (JsonObject t : list) {
            if (s(t, "account").equals(account) && out.size() < Integer.parseInt(q(r, "numPerPage"))
                    && (q(r, "status").equals("all") || q(r, "status").equals(s(t, "status")))
                    && (!"2".equals(q(r, "searchStyle")) || s(t, "createDate").compareTo(q(r, "timePoint")) < 0)) {
                JsonObject e = ticketFields(t);
                e.addProperty("ticketId", s(t, "ticketId"));
                e.addProperty("createDate", s(t, "createDate"));
                e.addProperty("goodId", s(raffles.get(s(t, "activityId")), "productId"));
                out.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ticketList", out.toString());
        return reply("1", o);
    }

    Object ticketDetail(ApiServer.Request r) throws IOException {
        JsonObject t = tickets.get(q(r, "ticketId"));
        if (t == null) {
            return reply("0", null);
        }
        JsonObject raffle = raffles.get(s(t, "activityId"));
        JsonObject e = ticketFields(t);
        e.addProperty("createTime", s(t, "createDate"));
        e.addProperty("productId", s(raffle, "productId"));
        e.addProperty("produceWinnerTime", drawn(raffle) ? s(raffle, "drawnAt") : s(raffle, "endTime"));
        e.addProperty("expireTime", s(raffle, "expireTime"));
        e.addProperty("exchangeAddress", s(raffle, "exchangeAddress"));
        e.addProperty("phoneNumber", s(raffle, "phoneNumber"));
        JsonObject out = new JsonObject();
        out.addProperty("ticketDetail", e.toString());
        return reply("1", out);
    }

    /** The winners of the raffle of a ticket, by nickname: none before the draw. */
    Object winners(ApiServer.Request r) {
        JsonObject t = tickets.get(q(r, "ticketId"));
        if (t == null) {
            return reply("0", null);
        }
        JsonObject raffle = raffles.get(s(t, "activityId"));
        JsonArray list = new JsonArray();
        for (JsonObject other : tickets.values()) {
            if (s(other, "activityId").equals(s(raffle, "activityId")) && s(other, "status").equals("1")) {
                JsonObject w = new JsonObject();
                w.addProperty("winnerName", api.find(s(other, "account")).profile.get("NICKNAME"));
                w.addProperty("isExchange", "0");
                list.add(w);
            }
        }
        JsonObject winners = new JsonObject();
        winners.addProperty("winnerProductName", s(products.get(s(raffle, "productId")), "productName"));
        winners.addProperty("winnerList", list.toString());
        JsonObject out = new JsonObject();
        out.addProperty("activityWinners", winners.toString());
        return reply("1", out);
    }

    /** The draw time of a raffle comes: it ends, and winnersTargetNum of its tickets, picked at random, win. */
    Object drawRaffle(ApiServer.Request r) {
        JsonObject raffle = raffles.get(q(r, "activityId"));
        if (raffle == null || drawn(raffle)) {
            return ApiServer.Reply.text("text/plain", "false");
        }
        raffle.addProperty("drawnAt", time());
        List<JsonObject> entered = new ArrayList<>();
        for (JsonObject t : tickets.values()) {
            if (s(t, "activityId").equals(s(raffle, "activityId"))) {
                entered.add(t);
            }
        }
        Collections.shuffle(entered);
        for (int i = 0; i < entered.size(); i++) {
            entered.get(i).addProperty("status", i < Integer.parseInt(s(raffle, "winnersTargetNum")) ? "1" : "0");
        }
        return ApiServer.Reply.text("text/plain", "true");
    }
}
