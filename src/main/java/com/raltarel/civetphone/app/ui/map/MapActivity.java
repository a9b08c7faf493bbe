/*
 * Shows a map screen in two modes, chosen by the intent's "from" extra: 0 finds the user's
 * position so a point can be picked and sent back, and 1 displays a received map message that can
 * be collected or forwarded. In pick mode, onCreate starts a one-shot location request;
 * MyLocationListener centres the map and starts a reverse geocode, whose listener draws the marker
 * and label and fills the nearby list. Panning the map or tapping a list row moves target and
 * repeats that flow, and the send button returns target and address as XML built by buildShareXml.
 * readIntent must run before initMap, and initMap before initViews and initListeners, because each
 * reads fields the step before sets. Optional parcels from the intent are drawn as image markers
 * with labels, and the map is centred on their mean position.
 */
package com.raltarel.civetphone.app.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import app.util.ToastUtil;

import app.adapter2.MapItemAdapter;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.item.AlertItem;
import logging.Logger;
import app.message.MapMsg;
import app.model2.ChatRecord;
import app.store.CollectDao;
import trace.ClickTracer;
import app.util.ActivityHelper;
import app.util.ImageLoader;
import util.StringUtil;
import util.ToastHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 查看地图
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class MapActivity extends BaseActivity {

    // Created in initMap with zoom controls off and the compass on, then placed in a FrameLayout
    // by initViews. Its pause, resume and destroy calls are forwarded from this activity's
    // lifecycle methods.
    public MapView mapView;

    public ImageButton menuButton;

    /**
     * 周边列表
     */
    public ListView nearbyListView;

    /**
     * 底部按钮
     */
    public Button sendButton;

    /**
     * 中心点(即经度、纬度)
     */
    public LatLng center;

    /**
     * 标记点(即地图中从网络上获取到的那个marker，大头针的那个位置)
     */
    public LatLng target;

    /**
     * 某一点的地址
     */
    public String address;

    /**
     * 某建筑物的名称
     */
    public String buildingName;

    /**
     * 第一次定位时的默认地址
     */
    public String defaultAddress;

    /**
     * 发送的地图信息的地址(即xml里的内容)
     */
    public String info;

    /**
     * 当前位置，在地图中以marker显示
     */
    public AlertItem currentLocation;

    // Sender id read from the intent. The collect action stores it as the record code and joins it
    // with time to derive the record hash.
    public String fromJid;
    // The intent's "time" long as a string. It becomes "0" when the extra is absent, because
    // Bundle.getLong returns 0 by default.
    public String time;
    // Screen mode from the intent, 0 by default. 0 locates and allows picking a point; 1 loads
    // forwardMessage and hides the list and the send button.
    public int from = 0;

    // Filled together with nearbyList on a successful reverse geocode, in the same order, so a
    // list position indexes both lists in the item click handler.
    public List<PoiInfo> poiList;
    public LinearLayout mapContainer;

    public DialogHelper progressDialog;

    public BaiduMap baiduMap;// 百度地图

    // Backing list of nearbyAdapter. It is only cleared and refilled in place, so the adapter
    // keeps seeing the same list object.
    public ArrayList<AlertItem> nearbyList;// "附近"的信息

    public MapItemAdapter nearbyAdapter;// 地图界面"附近"中的adapter

    // Created only in mode 0, so it is null in other modes; onDestroy checks for null before
    // stopping it.
    public LocationClient locationClient;// 百度定位服务

    public MyLocationListener mMyLocationListener;// 监听

    // Created in initListeners and released in onDestroy. Reverse geocode requests from the
    // location listener and from map panning both report to its single result listener.
    public GeoCoder geoCoder = null; // 搜索模块

    // Stays true until the first successful reverse geocode, which stores its address in
    // defaultAddress for the back-to-location button.
    public boolean firstLocate = true;

    // Set once a reverse geocode returns a POI list and never cleared. The send button refuses to
    // send while it is false.
    public boolean hasLocation = false;

    public MapMsg forwardMessage;

    public boolean isCollected;

    public ArrayList<MapParcelable> mapParcels;

    // Reused scratch list for forwarding to several targets; onActivityResult clears it after each
    // send.
    public ArrayList<String> forwardList = new ArrayList<String>();

    // Creates poiList before onCreate, so the geocode and click listeners never see it null.
    public MapActivity() {
        this.poiList = new ArrayList();
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK must be initialised before setContentView and before the MapView in initMap
        // is created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.chat_map);
        this.initTopBar(getResources().getString(R.string.icon_map));
        nearbyList = new ArrayList<AlertItem>();
        progressDialog = new DialogHelper(this);
        // Fills from, currentLocation and mapParcels, which initMap and the following branch read.
        this.readIntent();
        this.initMap();
        // Only pick mode asks for the device position. The progress dialog stays up until the
        // location listener or the reverse geocode result dismisses it.
        if (from == 0) {
            showProgressDialog(getResources().getString(R.string.loading_data_prompt));
            try {
                locationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMyLocationListener = new MyLocationListener();
            locationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
            // 百度地图定位
            this.configureLocationClient();
            locationClient.start();// 开启百度定位服务
        }
        // initViews needs mapView from initMap, and initListeners needs nearbyListView and
        // sendButton from initViews.
        this.initViews();
        this.initListeners();
        firstLocate = true;
        // Parcels are drawn last, so their mean-centre view at zoom 12 replaces the zoom 17 view
        // set by initMap.
        if (null != mapParcels && mapParcels.size() > 0) {
            ImageDownloader.getInstance();
            drawMapParcels();
        }
        ActivityHelper helper = new ActivityHelper(this);
    }

    // Adds a marker at point. A null or empty path uses the bundled search_map icon; otherwise the
    // icon is read from that file path. Callers pass currentLocation's subtitle, which readIntent
    // sets to an empty string, so the bundled icon is used unless that subtitle is changed.
    public final void drawMarker(LatLng point, String imgPath) {
        BitmapDescriptor bitmap = null;
        if (imgPath == null || imgPath.length() == 0) {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.search_map);
        } else {
            bitmap = BitmapDescriptorFactory.fromPath(imgPath);
        }
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        baiduMap.addOverlay(option);
    }

    // Draws a label at z index 0, the level used for the picked-point label.
    public final void addLabel(LatLng point, String labelText) {
        drawLabel(point, labelText, 0);
    }

    // Draws white text, size 26, on the app's assisted colour at position with z index z. A null
    // or empty text becomes a single space, so a label box is still drawn.
    public final void drawLabel(LatLng position, String labelText, int z) {
        if (labelText == null || labelText.length() == 0) {
            labelText = " ";
        }
        TextOptions textOption = new TextOptions()
                .align(4, 8)
                .bgColor(context.getResources().getColor(R.color.selrano_assisted_color_one))
                .fontSize(26).fontColor(0xFFFFFFFF).text(labelText).rotate(0)
                .position(position).zIndex(z);
        if (z != 0 && z > 0) {
            textOption.zIndex(z);
        }

        baiduMap.addOverlay(textOption);
    }

    // Loads imgUrl at 100 by 100 through ImageLoader and adds the marker only when the bitmap
    // arrives, at z index 1. The marker therefore appears after this method returns; if loading
    // fails, nothing is drawn.
    public final void drawImageMarker(LatLng position, String imgUrl) {
        ImageLoader.loadBitmap(context, imgUrl, 100, 100, new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // 设置位置、图标、偏移量
                MarkerOptions option = new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(1);
                // 在地图上添加Marker，并显示
                baiduMap.addOverlay(option);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }
        });
    }

    // Writes a UTF-8 XML document with a content root holding TYPE, LATITUDE, LONGITUDE and
    // ADDRESS elements. For example, type "map", latitude 39.9, longitude 116.4, buildingName
    // "Library" and address "North Road" give ADDRESS text "Library", a newline, then "North
    // Road". With an empty buildingName, ADDRESS holds only the address. The address parameter
    // hides the field of the same name, but buildingName is read from the field.
    public final String buildShareXml(String type, String vendor, String address,
                                      double LATITUDE, double LONGITUDE) {
        XmlSerializer xs = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xs.setOutput(writer);
            xs.startDocument("UTF-8", true);
            xs.startTag("", "content");
            xs.startTag("", "TYPE").text(type).endTag("", "TYPE");
            xs.startTag("", "LATITUDE").text(String.valueOf(LATITUDE))
                    .endTag("", "LATITUDE");
            xs.startTag("", "LONGITUDE").text(String.valueOf(LONGITUDE))
                    .endTag("", "LONGITUDE");
            // A null address is written as an empty ADDRESS element instead of being passed to
            // text().
            if (address == null) {
                address = "";
            }
            if (buildingName != null && !buildingName.equals("")) {
                xs.startTag("", "ADDRESS")
                        .text(buildingName + "\n" + address)
                        .endTag("", "ADDRESS");
            } else {
                xs.startTag("", "ADDRESS").text(address).endTag("", "ADDRESS");
            }
            xs.endTag("", "content");
            xs.endDocument();
            xs.flush();
        } catch (IOException e) {
        }
        return writer.toString();
    }

    // Requires the intent to carry an extras bundle, because its fields are read without a null
    // check. Missing latitude or longitude default to 0, so currentLocation then sits at 0,0 until
    // a fix arrives.
    public final void readIntent() {
        Bundle bundle2 = this.getIntent().getExtras();
        this.fromJid = bundle2.getString("fromJid");
        Long time = bundle2.getLong("time");
        this.time = String.valueOf(time);
        this.from = this.getIntent().getIntExtra("from", 0);
        if (this.from == 1) {
            // forwardMessage is read only in mode 1. In every other mode it stays null, so the
            // menu button stays hidden and the menu actions do nothing.
            this.forwardMessage = (MapMsg) getIntent().getSerializableExtra("message");
        }
        this.isCollected = getIntent().getBooleanExtra("isCollected", false);
        if (null != this.getIntent().getParcelableArrayListExtra("mapArray")) {
            this.mapParcels = this.getIntent().getParcelableArrayListExtra("mapArray");
        }
        this.currentLocation = new AlertItem(
                this.getIntent().getStringExtra("id"), this.getIntent()
                .getDoubleExtra("latitude", 0), this.getIntent()
                .getDoubleExtra("longitude", 0),
                this.getIntent().getStringExtra("icon"), this.getIntent()
                .getLongExtra("time", 0));
        // An empty subtitle makes drawMarker use the default icon.
        this.currentLocation.setSubtitle("");
    }

    // Must run after locationClient is created and before start(). It asks for a high-accuracy fix
    // in the map's own coordinate type and leaves out address and POI data, because the reverse
    // geocoder supplies them. The listener stops the client after its first callback.
    public final void configureLocationClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(0);// 设置发起定位请求的间隔时间
        option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setWifiCacheTimeOut(5 * 60 * 1000);// 可选，如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setLocationNotify(false);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(false);// // 可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(false);// // 可选，设置是否需要POI结果，可以在BDLocation.getPoi里得到
        option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);// 可选，设置是否收集Crash信息，默认收集
        option.setEnableSimulateGps(false);// 可选，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(option);
    }

    /**
     * 初始化地图
     */
    public final void initMap() {
        mapContainer = (LinearLayout) this.findViewById(R.id.map_linlayout);
        center = new LatLng(this.currentLocation.getLatitude(),
                this.currentLocation.getLongitude());
        target = new LatLng(this.currentLocation.getLatitude(),
                this.currentLocation.getLongitude());
        BaiduMapOptions bo = new BaiduMapOptions();
        bo.zoomControlsEnabled(false);
        bo.compassEnabled(true);
        mapView = new MapView(this, bo);
        baiduMap = mapView.getMap();
        // 地图初始化
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(center, 17.0f);
        baiduMap.setMapStatus(u);
        if (this.currentLocation.getSubtitle() != null && this.from != 0) {
            this.drawMarker(center, this.currentLocation.getSubtitle());

        }

    }

    /**
     * 将监听器和view联系起来
     */
    public final void initListeners() {
        // 搜索模块，也可去掉地图模块独立使用
        geoCoder = GeoCoder.newInstance();
        // 反Geo搜索
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                dismissProgressDialog();
                // In pick mode, a not-found result shows a toast and closes the screen. The check
                // below also treats it as a failure.
                if (from == 0 && result != null && result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    ToastUtil.show(getResources().getString(R.string.fail_fixed_position));
                    finish();
                }
                // On failure, a non-cancelable dialog closes the screen when confirmed. A single
                // placeholder row is shown and address is emptied, so a later send would carry no
                // address.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    nearbyList.clear();
                    poiList.clear();
                    progressDialog.showMessageDialogNotCancelable(getResources().getString(R.string.note),
                            getResources().getString(R.string.no_baidu_map_location),
                            getResources().getString(R.string.know), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    nearbyList.add(new AlertItem("null", ""));
                    address = "";
                } else {
                    // Removes the old marker and label before drawing the new ones. Cleared
                    // overlays include any parcel markers.
                    baiduMap.clear();//清除所有图层
                    nearbyList.clear();
                    poiList.clear();
                    target = result.getLocation();
                    address = result.getAddress();
                    // Only the first successful result sets defaultAddress, so later pans do not
                    // change what the back button shows.
                    if (firstLocate) {
                        firstLocate = false;
                        defaultAddress = result.getAddress();
                    }
                    drawMarker(target, currentLocation.getSubtitle());
                    addLabel(target, address);
                    // Each POI becomes a row in nearbyList and an entry in poiList at the same
                    // index. hasLocation is set only on this path, which enables sending.
                    if (result.getPoiList() != null) {
                        hasLocation = true;
                        for (PoiInfo poi : result.getPoiList()) {
                            nearbyList.add(new AlertItem(poi.name, poi.address, false));
                            poiList.add(poi);
                        }
                    }
                }
                nearbyAdapter.notifyDataSetChanged();


            }

        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Panning only picks a new point in mode 0. The marker and label move to the new
                // centre at once, still showing the old address until the geocode result redraws
                // them. buildingName is cleared because the point is no longer a chosen POI.
                if (from == 0) {
                    baiduMap.clear();//清除所有图层
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                    drawMarker(status.target, currentLocation.getSubtitle());
                    addLabel(status.target, address);
                    target = status.target;
                    buildingName = "";
                    //反地理编码去更改标记名称
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
                }
            }
        });
        // position indexes poiList and nearbyList alike. Choosing a POI sets buildingName, so
        // buildShareXml puts the POI name before its address.
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.recordItemClick(view, position);
                try {
                    baiduMap.clear();//清除所有图层
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(poiList.get(position).location));
                    buildingName = poiList.get(position).name;
                    address = poiList.get(position).address;
                    drawMarker(poiList.get(position).location, currentLocation.getSubtitle());
                    addLabel(poiList.get(position).location, address);
                    target = poiList.get(position).location;

                    // Clears every row first, so exactly one row is marked selected after the
                    // click.
                    for (AlertItem item : nearbyList) {
                        item.setSelected(false);
                    }
                    nearbyList.get(position).setSelected(true);
                    nearbyAdapter.notifyDataSetChanged();
                } finally {
                    ClickTracer.endItemClick();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.startClick(v);
                try {
                    // Sending is allowed only after a reverse geocode has returned POIs. The
                    // result intent carries the XML as "info", plus building, address, longitude
                    // as "x" and latitude as "y", with result code 8.
                    if (hasLocation) {
                        info = buildShareXml("map", "baidu", address, target.latitude, target.longitude);
                        if (info != null) {
                            Logger.log(Log.DEBUG, "tk---MApActivity--return_image_button---address: " + address);
                            Intent intent = new Intent();
                            intent.putExtra("info", info);
                            intent.putExtra("building", buildingName);
                            intent.putExtra("address", address);
                            intent.putExtra("x", target.longitude);
                            intent.putExtra("y", target.latitude);
                            setResult(8, intent);
                            finish();
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.no_get_location));
                    }
                } finally {
                    ClickTracer.endClick();
                }
            }
        });
    }

    // For each parcel, draws an image marker at its position and a label 0.0003 degrees of
    // latitude south of it at z index 5. The map is then centred on the mean position at zoom 12.
    // For example, parcels at 30.0,120.0 and 30.2,120.4 centre the map on 30.1,120.2. The list
    // must not be empty, because the sums are divided by its size; onCreate checks this first.
    public final void drawMapParcels() {
        double x = 0;
        double y = 0;
        for (int i = 0; i < mapParcels.size(); i++) {
            this.drawImageMarker(new LatLng(mapParcels.get(i).getLatitude(), mapParcels.get(i).getLongitude()), mapParcels.get(i).getIconUrl());
            this.drawLabel(new LatLng(mapParcels.get(i).getLatitude() - 0.0003, mapParcels.get(i).getLongitude()), mapParcels.get(i).getTitle(), 5);
            x += mapParcels.get(i).getLongitude();
            y += mapParcels.get(i).getLatitude();
        }
        x = x / mapParcels.size();
        y = y / mapParcels.size();
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(new LatLng(y, x), 12.0f);
        baiduMap.setMapStatus(u);
    }

    /**
     * 初始化相应的View
     */
    public final void initViews() {
        FrameLayout map = new FrameLayout(context);
        menuButton = (ImageButton) this.findViewById(R.id.actionbar_menu);
        sendButton = (Button) this.findViewById(R.id.drag_Btn);
        sendButton.setText(getResources().getString(R.string.send_map));
        sendButton.setTextSize(14F);
        sendButton.setVisibility(View.VISIBLE);
        nearbyListView = (ListView) this.findViewById(R.id.nearby);
        // The list shown on screen is this new one, which is added to mapContainer at the end of
        // this method.
        nearbyListView = new ListView(this);
        if (!"".equals(this.from) && this.from == 1) {
            this.menuButton.setVisibility(View.VISIBLE);
            nearbyListView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            nearbyListView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }

        // Without a forwarded message, the menu button is hidden even in mode 1.
        if (this.forwardMessage == null) {
            this.menuButton.setVisibility(View.GONE);
        }

        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                ClickTracer.startClick(v);
                try {
                    PopupMenu popup = new PopupMenu(MapActivity.this, menuButton);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.map_menu, popup.getMenu());
                    // Reflection looks for the popup's mPopup helper and calls setForceShowIcon on
                    // it. If any step throws, only the stack trace is printed and the menu opens
                    // without icons.
                    try {
                        // 通过反射强制弹出菜单显示图标
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_map_collect:
                                    // An already collected message only shows a toast. Otherwise a
                                    // ChatRecord is stored with the message XML as key, fromJid as
                                    // code, time as id and flags 1. Its hash is derived from
                                    // fromJid plus time and the login user name with the server
                                    // domain added.
                                    if (MapActivity.this.isCollected) {
                                        ToastUtil.show(getResources().getString(R.string.iscollected));
                                        break;
                                    } else {
                                        if (MapActivity.this.forwardMessage != null) {
                                            ChatRecord model = new ChatRecord();
                                            model.setKey(MapActivity.this.forwardMessage.toXml());
                                            model.setCode(MapActivity.this.fromJid);
                                            String jid = MapActivity.this.getLoginConfig().getUserName();
                                            jid = StringUtil.addDomain(jid, AppConstant.xmppServerName);
                                            String uuuid = StringUtil.uuidFromStrings(
                                                    MapActivity.this.fromJid + MapActivity.this.time, jid);
                                            model.setId(MapActivity.this.time);
                                            model.setHash(uuuid);
                                            model.setFlags(1);
                                            long rtn = CollectDao.getInstance(MapActivity.this.context)
                                                    .insertCollect(model,
                                                            0);
                                            // A positive insert result means newly saved and zero
                                            // means already saved; any other value shows no toast.
                                            // The screen closes in each of these cases.
                                            if (rtn > 0) {
                                                MapActivity.this.showToast(getResources().getString(R.string.msg_saved));
                                            } else if (rtn == 0) {
                                                MapActivity.this.showToast(getResources().getString(R.string.msg_has_saved));
                                            }
                                            MapActivity.this.finish();
                                        }

                                    }
                                    break;
                                case R.id.menu_map_send:
                                    // Opens the forwarding screen with the message XML, a cover
                                    // image, the address and a type title. onActivityResult
                                    // handles its result under request code 111.
                                    if (MapActivity.this.forwardMessage != null) {
                                        Intent forwardIntent = new Intent(context,
                                                RepeatMessageHasSearchActivity.class);
                                        ArrayList<String> msgList = new ArrayList<String>();
                                        msgList.add(MapActivity.this.forwardMessage.toXml());
                                        forwardIntent.putStringArrayListExtra("forwardMsgList", msgList);
                                        forwardIntent.putExtra("for_cover", R.drawable.favorite_map);
                                        forwardIntent.putExtra("for_name", MapActivity.this.forwardMessage.getAddress());
                                        forwardIntent.putExtra("for_type", MapActivity.this.getString(R.string.mapview_title));
                                        MapActivity.this.startActivityForResult(forwardIntent, 111);
                                    }

                                    break;
                                default:
                                    ToastHelper.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);
                                    break;
                            }
                            // Returns false for every item, including the ones it handles.
                            return false;
                        }
                    });
                    popup.show();
                } finally {
                    ClickTracer.endClick();
                }
            }
        });

        // The map frame and the list both get weight 0.5 in mapContainer, so they split its
        // height.
        LayoutParams lplistView = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
        nearbyListView.setDivider(getResources().getDrawable(R.drawable.shape_line));
        nearbyListView.setDividerHeight(1);
        nearbyListView.setLayoutParams(lplistView);

        map.setLayoutParams(lplistView);
        map.setPadding(10, 10, 10, 10);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapView.setPadding(10, 10, 10, 10);
        nearbyAdapter = new MapItemAdapter(context, nearbyList);
        nearbyListView.setAdapter(nearbyAdapter);
        // The back button is 90 by 90 pixels at the bottom left of the map frame, drawn above the
        // map because it is added after it.
        FrameLayout.LayoutParams lpmenu = new FrameLayout.LayoutParams(
                90, 90);
        lpmenu.setMargins(5, 20, 20, 80);
        lpmenu.gravity = Gravity.LEFT | Gravity.BOTTOM;
        ImageButton backButton = new ImageButton(context);
        backButton.setLayoutParams(lpmenu);
        backButton.setImageResource(R.drawable.back_location);
        backButton.setBackgroundResource(R.color.transparent_map);
        backButton.setPadding(10, 10, 10, 10);
        map.addView(mapView);
        map.addView(backButton);
        mapContainer.addView(map);
        mapContainer.addView(nearbyListView);
        backButton
                .setOnClickListener(new View.OnClickListener() {
                    // Returns to center, the last device fix or the intent position, at zoom 17
                    // and redraws the marker. In pick mode it also restores the first geocoded
                    // address as the label.
                    @Override
                    public void onClick(View v) {
                        ClickTracer.startClick(v);
                        try {
                            baiduMap.clear();//清除所有图层
                            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 17.0f));
                            drawMarker(center, currentLocation.getSubtitle());
                            if (from == 0)
                                addLabel(center, defaultAddress);
                        } finally {
                            ClickTracer.endClick();
                        }
                    }
                });
    }

    // locationClient is null outside pick mode, so it is checked before stopping. geoCoder is
    // always set by initListeners, which onCreate runs.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(mMyLocationListener);
        }
        mapView.onDestroy();
        // 释放地图资源
        geoCoder.destroy();
    }

    // MapView must get the activity's pause and resume calls to stop and restart its rendering.
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    // Handles the single location callback. The listed location types count as success: center and
    // target move to the fix and the marker is drawn there. In pick mode a reverse geocode follows
    // and its result closes the progress dialog; otherwise the dialog closes here.
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Logs the location type of every callback, successful or not.
            Logger.log(Log.ERROR, "kw============================loc.getLocType()=" + location.getLocType());
            // 以下定位类型视为定位成功
            if (location.getLocType() == 61 || location.getLocType() == 65
                    || location.getLocType() == 66
                    || location.getLocType() == 68 || location.getLocType() == 161) {
                center = new LatLng(location.getLatitude(), location.getLongitude());
                target = new LatLng(location.getLatitude(), location.getLongitude());
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 17.0f));
                drawMarker(center, currentLocation.getSubtitle());
                if (from == 0) {
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
                }
                else {
                    dismissProgressDialog();
                }
            } else {
                // On failure the screen stays open with the map at the intent coordinates, and
                // hasLocation stays false, so sending is refused.
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(R.string.fail_fixed_position));
            }
            // 定位一次后关闭定位
            if (locationClient != null) {
                locationClient.stop();
                locationClient.unRegisterLocationListener(mMyLocationListener);// 不监控
            }
        }
    }

    // The back key only closes the dialog and consumes the key event; the activity stays open.
    public final void showProgressDialog(String message) {
        progressDialog.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                } else {
                    return false;
                }
            }
        }, true);
    }

    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    // Only a result of 200 for request code 111, the forwarding screen, is handled, and data must
    // then be non-null. With no "leave_to_friend" text, the message XML is sent to a room together
    // with the whole result intent. Otherwise the XML and that text are queued in forwardList, in
    // that order, and sent to the given room id.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode
                == 200) {
            String single = data.getStringExtra("leave_to_friend");
            String room = data.getStringExtra("roomId");
            if (single == null || single.length() <= 0) {
                SendMsgService.sendRoomMessage(context, this.forwardMessage.toXml(), data);
            } else {
                this.forwardList.add(this.forwardMessage.toXml());
                this.forwardList.add(single);
                SendMsgService.sendToMany(context, forwardList, room);
                this.forwardList.clear();

            }

        }

    }
}
