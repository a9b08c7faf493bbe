/*
 * Shows a set of points on a Baidu map and lets the user navigate from their own position to any
 * of them. onCreate reads the points and chat context from the intent, fits the zoom and centre to
 * the points' bounding box, requests a location fix and adds a marker and name label for each
 * point. When a fix arrives, the listener adds the user's own marker, appends that position to the
 * point list, refits the view and reverse-geocodes the position; a geocode error shows a dialog
 * that closes the screen. Tapping another marker opens navigation in the Baidu Map app in the
 * chosen travel mode, or web driving directions if that app is absent. When the screen is opened
 * from a chat message, a menu lets the user collect or forward that message.
 */
package com.raltarel.civetphone.app.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import app.util.ToastUtil;

import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.message.MapMsg;
import app.model2.ChatRecord;
import app.store.CollectDao;
import trace.ClickTrace;
import app.util.ImageLoader;
import util.MessageUtil;
import util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapActivityForNavigation extends BaseActivity {

    public MapView                      mapView;
    public BaiduMap                     baiduMap;

    public LocationClient               locationClient;
    public MyLocationListener           mMyLocationListener;
    /**
     * Set only by an accepted location fix and null until then; marker taps compare against it to
     * recognise the user's own marker.
     */
    public LatLng                       currentLatLng;
    public BaiduMapNavigation           navigation            = new BaiduMapNavigation();

    /**
     * Overwritten in readIntentExtras from the "isNavigation" extra, which defaults to false
     * there; when it is false, taps on other markers start nothing.
     */
    public boolean                      isNavigation          = true;
    /**
     * True only after an accepted fix; marker taps refuse to navigate while it is false.
     */
    public boolean                      myLocationEnabled     = false;
    /**
     * Travel mode: 0 car, 1 walk, 2 ride, -1 any other view. The touch listener sets it and the
     * navigation dialog branches on it. readIntentExtras resets it to 1, matching the walk icon
     * that initMap leaves undimmed.
     */
    public int                          naviType              = 1;
    /**
     * A value of 1 means the screen was opened with a chat message in the "message" extra; only
     * then is mapBean read and the menu button shown.
     */
    public int                          from                  = 0;
    public String                       fromJid;
    public String                       fromRoomId;
    public String                       time;

    public ImageView                    carImage;
    public ImageView                    walkImage;
    public ImageView                    rideImage;
    public ImageButton                  menuButton;
    /**
     * Non-null only when from is 1. It switches markers to the bundled icon and supplies the XML
     * that is collected or forwarded.
     */
    public MapMsg                       mapBean;
    public boolean                      isCollected;
    /**
     * Points to show, read from the "mapArray" extra; the listener later appends the user's own
     * position.
     */
    public ArrayList<MapParcelable>     mapParcels;
    /**
     * Filled by computeZoomForParcels: centerLat holds the midpoint of the longitudes and
     * centerLng the midpoint of the latitudes, so the map centre is built as new LatLng(centerLng,
     * centerLat).
     */
    public double                       centerLat;
    public double                       centerLng;
    public GeoCoder                     geoCoder              = null;

    public int                          zoom                  = 15;

    /**
     * Scratch list for one forward: the message XML first, then the recipient. It is cleared after
     * each send.
     */
    public ArrayList<String>            forwardJids           = new ArrayList<String>();

    // Highlights the touched travel mode and dims the other two
    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener         naviTypeTouchListener = new View.OnTouchListener() {
                                                                  // Runs for every touch event on a mode icon, not
                                                                  // only press and release, so a move also reselects
                                                                  // the mode. Returning false leaves the event
                                                                  // unconsumed.
                                                                  public boolean onTouch(View v, MotionEvent event) {
                                                                      // On press and on release the touched icon loses its
                                                                      // dimming filter, which marks it as selected.
                                                                      if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                                          Logger.log(Log.DEBUG, "hm----MapNavigation----MotionEvent.ACTION_DOWN   start");
                                                                          ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0));
                                                                      }
                                                                      if (event.getAction() == MotionEvent.ACTION_UP) {
                                                                          Logger.log(Log.DEBUG, "hm----MapNavigation----MotionEvent.ACTION_UP   start");
                                                                          ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0));
                                                                      }
                                                                      // Each mode icon dims the other two with a black
                                                                      // filter at alpha 70 and stores its mode number. Any
                                                                      // other view id stores -1, which sends the confirm
                                                                      // dialog to its marker-intent branch.
                                                                      switch (v.getId()) {
                                                                          case R.id.imageview_car:
                                                                              walkImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              rideImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              setNaviType(0);
                                                                              break;

                                                                          case R.id.imageview_walk:
                                                                              carImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              rideImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              setNaviType(1);
                                                                              break;
                                                                          case R.id.imageview_ride:
                                                                              carImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              walkImage.setColorFilter(Color.argb(70, 0, 0, 0));
                                                                              setNaviType(2);
                                                                              break;

                                                                          default:
                                                                              setNaviType(-1);
                                                                              break;
                                                                      }
                                                                      return false;
                                                                  }

                                                              };

    /**
     * Draws a text label at ll; labels with a higher zIndex draw over lower overlays.
     */
    public final void addTextOverlay(LatLng ll, String text, int zIndex) {
        // Null or empty text becomes a single space, so a label overlay is still created.
        if (text == null || text.length() == 0) {
            text = " ";
        }

        // The label is white on a black background at font size 26. addParcelMarkers passes zIndex
        // 5, which puts the label above markers at zIndex 1.
        TextOptions textOption = new TextOptions()
                .align(4, 8).bgColor(0xFF000000).fontSize(26)
                .fontColor(0xFFFFFFFF).text(text).rotate(0).position(ll).zIndex(zIndex);
        if (zIndex != 0 && zIndex > 0) {
            textOption.zIndex(zIndex);
        }

        baiduMap.addOverlay(textOption);
    }

    /**
     * Adds a marker titled title at ll; that title later becomes the navigation end name.
     */
    public final void addMarker(final LatLng ll, String imageUrl, final String title) {

        // When a chat message is present, every marker uses the bundled search_map icon and is
        // added at once.
        if (mapBean != null) {
            Logger.log(Log.DEBUG, "do====map====mapBean != null");
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.search_map);
            MarkerOptions option = new MarkerOptions().title(title).position(ll).icon(bitmap).zIndex(1);

            baiduMap.addOverlay(option);
        } else {
            Logger.log(Log.DEBUG, "do====map====mapBean == null");

            // Otherwise the icon is the image at imageUrl, loaded asynchronously. The marker is
            // added only when onBitmapLoaded runs, so a point whose image never loads gets no
            // marker.
            ImageLoader.loadBitmap(context, imageUrl, new ImageLoader.ImageCallback() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    MarkerOptions option = new MarkerOptions().title(title).position(ll)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(1);

                    baiduMap.addOverlay(option);
                }
            });

        }

    }

    /**
     * Must run before initMap, which sizes and centres the map from mapParcels.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        isNavigation = intent.getBooleanExtra("isNavigation", false);
        naviType = 1;
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----isNavigation=" + isNavigation);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----naviType=" + naviType);

        // When the extra is missing, mapParcels keeps its previous value, which is null on a fresh
        // activity.
        ArrayList<MapParcelable> ma = intent.getParcelableArrayListExtra("mapArray");
        if (ma != null)
            mapParcels = intent.getParcelableArrayListExtra("mapArray");
        fromJid = intent.getStringExtra("fromJid");
        fromRoomId = intent.getStringExtra("fromRoomId");
        time = intent.getStringExtra("time");
        // Missing extras leave from at 0 and the string fields null.
        from = intent.getIntExtra("from", 0);

        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----fromJid=" + fromJid);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----from=" + from);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----time=" + time);

        // The cast assumes the "message" extra holds a MapMsg whenever from is 1.
        if (from == 1)
            mapBean = (MapMsg) intent.getSerializableExtra("message");

        // When true, the collect menu item only shows a toast and writes nothing.
        isCollected = intent.getBooleanExtra("isCollected", false);

        intent.getBooleanExtra("shouldConvertLat", true);
    }

    // Picks a zoom level from the distance between the two corner points
    public int computeZoomForDistance(double max_x, double min_x, double max_y, double min_y) {
        // Thresholds in metres, smallest first. The first threshold larger than the distance picks
        // zoom 5 + (16 - index), so wider spans get smaller zooms.
        double distance[] = new double[] { 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
                2000000 };

        // The corners are read as (latitude y, longitude x); the straight-line distance between
        // them is the span measured.
        LatLng start = new LatLng(max_y, max_x);
        LatLng end = new LatLng(min_y, min_x);

        double meter = DistanceUtil.getDistance(start, end);
        // Example: 300 m returns 17 here. 800 m first falls below the 1000 entry at index 4,
        // giving 5 + 12 = 17. Exactly 1000 m is not below 1000, so it stops at index 5 and gives
        // 16, as does 1500 m.
        if (meter <= 500)
            return 17;
        Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===distance==" + meter);
        for (int i = 0; i < distance.length; i++) {
            if (distance[i] - meter > 0)
                return 5 + (distance.length - i);
        }
        // Spans of 2,000,000 m or more get the widest zoom, 5.
        return 5;
    }

    /**
     * Finds the bounding box of the points, stores its centre in centerLat and centerLng, and
     * returns a zoom for its diagonal. A null or empty list returns 5 and leaves the centre fields
     * unchanged.
     */
    public final int computeZoomForParcels(List<MapParcelable> mList) {
        if (mList != null && mList.size() > 0) {
            // The max/min "latitude" variables collect longitudes and the "longitude" ones collect
            // latitudes. The call below passes them as x (longitude) and y (latitude), so the
            // distance is measured between real corners. Example: points (30.0, 120.0) and (30.01,
            // 120.02) give centerLat 120.01 and centerLng 30.005.
            double max_latitude = mList.get(0).getLongitude();
            double min_latitude = mList.get(0).getLongitude();
            double max_longitude = mList.get(0).getLatitude();
            double min_longitude = mList.get(0).getLatitude();
            // Iterates from the end; order does not matter for min and max. A single point gives a
            // zero-length diagonal and zoom 17.
            for (int i = mList.size() - 1; i >= 0; i--) {
                MapParcelable mIn = mList.get(i);
                if (mIn.getLongitude() > max_latitude)
                    max_latitude = mIn.getLongitude();
                if (mIn.getLongitude() < min_latitude)
                    min_latitude = mIn.getLongitude();

                if (mIn.getLatitude() > max_longitude)
                    max_longitude = mIn.getLatitude();
                if (mIn.getLatitude() < min_longitude)
                    min_longitude = mIn.getLatitude();
            }
            centerLat = (max_latitude + min_latitude) / 2;
            centerLng = (max_longitude + min_longitude) / 2;
            return computeZoomForDistance(max_latitude, min_latitude, max_longitude, min_longitude);
        }
        return 5;
    }

    /**
     * The user's own marker uses the bundled map_mylocation icon at the same zIndex as the point
     * markers.
     */
    public final void addMyLocationMarker(LatLng position, String userName) {
        MarkerOptions option = new MarkerOptions().title(userName).position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation)).zIndex(1);
        baiduMap.addOverlay(option);
    }

    /**
     * One-shot handler for the device position. Any location type outside the five accepted ones
     * counts as failure and disables navigation. After one delivered fix the client is stopped and
     * this listener unregistered, whatever the outcome.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            // A null result only shows a toast; the client is neither stopped nor unregistered on
            // this path.
            if (loc != null) {
                // Only cache, GPS, offline, offline-after-network-failure and network fixes are
                // accepted; any other type code counts as a failed fix and clears
                // myLocationEnabled.
                if (loc.getLocType() != BDLocation.TypeCacheLocation && loc.getLocType() != BDLocation.TypeGpsLocation
                        && loc.getLocType() != BDLocation.TypeOffLineLocation
                        && loc.getLocType() != BDLocation.TypeOffLineLocationNetworkFail && loc.getLocType() != BDLocation.TypeNetWorkLocation) {
                    Logger.log(Log.DEBUG, "MapActivityForNavigation====MyLocationListener====loc==null00");
                    myLocationEnabled = false;
                    ToastUtil.show(getResources().getString(R.string.fail_fixed_position));

                } else {
                    Logger.log(Log.DEBUG,
                            "MapActivityForNavigation====MyLocationListener====loc.getLocType()==" + loc.getLocType() + ", latitude="
                                    + loc.getLatitude() + ", longitude=" + loc.getLongitude());
                    // The fix already uses bd09ll, set in initLocationOption, so it is placed on
                    // the map without conversion.
                    currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    // The marker title is the login username with the XMPP server domain added.
                    addLocationMarker(currentLatLng, StringUtil.addDomain(getLoginConfig().getUsername(), AppConstant.xmppServerName));
                    myLocationEnabled = true;
                    // Needs the geoCoder created by initGeoCoder. Its listener receives the result
                    // and closes the screen on an error.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));

                    // The own position joins the point list so that the refit below includes it.
                    // With no list, the refit returns zoom 5 and keeps the previous centre.
                    MapParcelable myLocationMp = new MapParcelable("", "", loc.getLatitude(), loc.getLongitude());
                    if (mapParcels != null)
                        mapParcels.add(myLocationMp);
                    zoom = computeZoomForList(mapParcels);
                    // Uses the same centre swap as initMap, because centerLng holds the latitude.
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(centerLng, centerLat), zoom));
                }
                // Stopping and unregistering here, after any non-null result, makes this listener
                // one-shot; onDestroy does the same when the screen closes.
                if (getLocationClient() != null) {
                    getLocationClient().stop();
                    getLocationClient().unRegisterLocationListener(mMyLocationListener);
                }
            } else {
                Logger.log(Log.DEBUG, "MapActivityForNavigation====MyLocationListener====loc==null11");
                ToastUtil.show(getResources().getString(R.string.fail_fixed_position));
            }

        }
    }

    /**
     * Configures a high-accuracy request with GPS on. It must run after locationClient exists and
     * before start().
     */
    public final void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the map's own coordinate system, so fixes line up with the point markers.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the SDK for a single fix rather than periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        // 5 * 60 * 1000 = 300000 ms, so Wi-Fi scan results up to five minutes old may be reused.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    /**
     * Needs mapParcels already read, because the map is sized and centred from them before any
     * marker exists.
     */
    public final void initMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.setPadding(10, 10, 10, 10);
        BaiduMapOptions bmo = new BaiduMapOptions();
        bmo.zoomControlsEnabled(true);
        bmo.compassEnabled(true);
        bmo.zoomGesturesEnabled(true);
        baiduMap = mapView.getMap();
        // With one point the zoom is 17 on that point; with an empty list it is 5 around the
        // default centre fields (0, 0) on a fresh activity.
        zoom = computeZoomForParcels(mapParcels);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(centerLng, centerLat), zoom));
        FrameLayout checkNaviTypeLayout = (FrameLayout) findViewById(R.id.check_naviType_layout);
        carImage = (ImageView) findViewById(R.id.imageview_car);
        walkImage = (ImageView) findViewById(R.id.imageview_walk);
        rideImage = (ImageView) findViewById(R.id.imageview_ride);
        // Car and ride start dimmed so walk shows as selected, matching naviType 1.
        carImage.setColorFilter(Color.argb(70, 0, 0, 0));
        carImage.setOnTouchListener(naviTypeTouchListener);
        walkImage.setOnTouchListener(naviTypeTouchListener);
        rideImage.setOnTouchListener(naviTypeTouchListener);
        rideImage.setColorFilter(Color.argb(70, 0, 0, 0));
        // Tapping the own marker gives a toast. Other markers start navigation only when
        // isNavigation is true and an accepted fix exists.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                Logger.log(Log.DEBUG, "hm----MapActivityForNavigation----p555---on click marker");

                Logger.log(Log.DEBUG, "hm----MapActivityForNavigation----p555---isMyLocationEnable:" + isMyLocationEnabled());
                if (currentLatLng != null)
                    Logger.log(Log.DEBUG, "hm----MapActivityForNavigation----p555---latlng.latitude:" + currentLatLng.latitude + ",  latlng.longitude: "
                            + currentLatLng.longitude);
                // Exact coordinate equality identifies the own marker, since that marker was
                // created from this same currentLatLng.
                if (currentLatLng != null && marker.getPosition().latitude == currentLatLng.latitude
                        && marker.getPosition().longitude == currentLatLng.longitude) {
                    ToastUtil.show(getResources().getString(R.string.click_own_position));
                    return false;
                }
                else if (isNavigation()) {
                    if (isMyLocationEnabled()) {
                        getBaiduMap().setIndoorEnable(true);
                        // The route starts at the current fix and ends at the tapped marker's
                        // position and title.
                        NaviParaOption para = new NaviParaOption();
                        para.startName("\u4ece\u8fd9\u91cc\u5f00\u59cb");
                        para.startPoint(currentLatLng);
                        para.endName(marker.getTitle());
                        para.endPoint(marker.getPosition());

                        Logger.log(Log.DEBUG, "hm---MapActivityForNavigation---marker.getPosition()  latitude=" + marker.getPosition().latitude
                                + ", longitude=" + marker.getPosition().longitude + ", getTitle=" + marker.getTitle() + ",  naviType:"
                                + getNaviType());
                        getNavigation().setSupportWebNavi(true);

                        // With the Baidu Map app installed, every mode goes through a
                        // non-cancelable confirm dialog and then into the app.
                        if (isPackageInstalled(getApplicationContext(), "com.baidu.BaiduMap")) {
                            Logger.log(Log.DEBUG, "hm---MapActivityForNavigation---baidu is availible---naviType:" + getNaviType());
                            DialogHelper dialog = new DialogHelper(getBaiduDialogContext());
                            dialog.showAlertDialogNotCancelable("", "\u662f\u5426\u4f7f\u7528\u767e\u5ea6\u5730\u56fe\u8fdb\u884c\u5bfc\u822a\uff1f",
                                    getBaiduCancelContext().getResources().getString(R.string.cancel), getBaiduConfirmContext().getResources()
                                            .getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int which) {
                                            dialog.dismiss();
                                            // 0, 1 and 2 open car, walk and bike navigation in the
                                            // Baidu Map app. Any other value, such as -1, opens a
                                            // marker view of the destination through an intent URI
                                            // instead.
                                            if (getNaviType() == 0) {
                                                getNavigation();
                                                BaiduMapNavigation.openBaiduMapNavi(para, MapActivityForNavigation.this);
                                            } else if (getNaviType() == 1) {
                                                getNavigation();
                                                BaiduMapNavigation.openBaiduMapWalkNavi(para, MapActivityForNavigation.this);
                                            } else if (getNaviType() == 2) {
                                                getNavigation();
                                                BaiduMapNavigation.openBaiduMapBikeNavi(para, MapActivityForNavigation.this);
                                            } else {
                                                // A URISyntaxException is only printed, and nothing
                                                // opens.
                                                try {
                                                    Intent intent = Intent.getIntent("intent://map/marker?location=" + marker.getPosition().latitude
                                                            + "," + marker.getPosition().longitude + "&title=" + marker.getTitle()
                                                            + "&content = &src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                                    startActivity(intent);
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int which) {
                                            dialog.dismiss();
                                            return;
                                        }
                                    });
                        } else {
                            // Without the app, only driving (0) is offered, as web directions
                            // opened in a browser; other modes show a warning toast.
                            Logger.log(Log.DEBUG, "hm---MapActivityForNavigation---baidu not availible---naviType:" + getNaviType());
                            if (getNaviType() == 0) {
                                DialogHelper dialog = new DialogHelper(getWebDialogContext());
                                dialog.showAlertDialogNotCancelable("", "\u662f\u5426\u4f7f\u7528\u7f51\u9875\u5e94\u7528\u8fdb\u884c\u5bfc\u822a\uff1f",
                                        getWebCancelContext().getResources().getString(R.string.cancel), getWebConfirmContext().getResources()
                                                .getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int which) {
                                                dialog.dismiss();
                                                // currentLatLng is non-null here because this branch
                                                // runs only when isMyLocationEnabled() is true,
                                                // which is set together with it.
                                                Uri uri = Uri.parse("http://api.map.baidu.com/direction?origin=latlng:" + currentLatLng.latitude
                                                        + "," + currentLatLng.longitude + "|name:\u6211\u7684\u4f4d\u7f6e&destination=latlng:"
                                                        + marker.getPosition().latitude + "," + marker.getPosition().longitude + "|name:"
                                                        + marker.getTitle() + "&mode=driving&region=" + marker.getTitle()
                                                        + "&output=html&src=Selrano");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int which) {
                                                dialog.dismiss();
                                                return;
                                            }
                                        });
                            } else {
                                ToastUtil.show(getResources().getString(R.string.navigation_warning));

                            }
                        }
                    } else {
                        // No accepted fix yet, so the tap only reports the location failure.
                        ToastUtil.show(getResources().getString(R.string.fail_fixed_position));

                    }

                }

                // Every tap except one on the own marker is reported as handled, including taps
                // made when isNavigation is false.
                return true;
            }
        });
        // The menu button is set up last, after the map and markers' click handling.
        initMenuButton();
    }

    /**
     * Returns true when packageName is among the names returned by getInstalledPackages. A null
     * list counts as not installed.
     */
    public final boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pMan = context.getPackageManager();
        List<PackageInfo> pak = pMan.getInstalledPackages(0);
        List<String> appList = new ArrayList<String>();
        if (pak != null) {
            for (int i = 0; i < pak.size(); i++) {
                appList.add(pak.get(i).packageName);
            }
        }
        if (appList.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * The button stays visible only when from is 1 and a chat message was supplied; either check
     * alone can hide it.
     */
    public final void initMenuButton() {
        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        if (from == 1) {
            menuButton.setVisibility(View.VISIBLE);
        } else
            menuButton.setVisibility(View.GONE);
        if (mapBean == null) {
            menuButton.setVisibility(View.GONE);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // ClickTrace.onClickEnd in the finally block pairs with this start even if
                // building or showing the popup throws.
                ClickTrace.onClickStart(v);
                try {
                    PopupMenu popup = new PopupMenu(MapActivityForNavigation.this, menuButton);
                    popup.getMenuInflater().inflate(R.menu.map_menu, popup.getMenu());

                    // Force the popup menu to show the item icons
                    try {

                        // Finds PopupMenu's private mPopup helper by reflection and calls its
                        // setForceShowIcon(true). If the field, class or method cannot be reached,
                        // the exception is printed and the menu shows without icons.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {

                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons =
                                        classPopupHelper.getMethod("setForceShowIcon", new Class[] { boolean.class });
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation")
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_map_collect:
                                    // An already collected message only gets a toast, and nothing
                                    // is written.
                                    if (isCollected) {
                                        ToastUtil.show(getResources().getString(R.string.iscollected));
                                    } else {
                                        ChatRecord collect = null;
                                        // Without a chat message, nothing is collected and no
                                        // toast appears.
                                        if (mapBean != null) {
                                            // The record stores the message XML as key, the sender
                                            // JID as code, the message time as id and the room id
                                            // as extra. Its hash is built from sender plus time
                                            // together with the current user's JID.
                                            collect = new ChatRecord();
                                            collect.setKey(mapBean.toXml());
                                            collect.setCode(fromJid);
                                            String currentJID = StringUtil.addDomain(getLoginConfig().getUsername(), AppConstant.xmppServerName);
                                            String hash = StringUtil.uuidFromStrings(fromJid + time, currentJID);
                                            collect.setId(time);
                                            collect.setExtra(fromRoomId);
                                            collect.setHash(hash);
                                            collect.setFlags(1);

                                            long id_ = CollectDao.getInstance(getCollectContext()).insertCollect(collect, 0);
                                            // A positive id means the record was saved and 0 means
                                            // it was already saved; a negative id shows nothing.
                                            if (id_ > 0) {
                                                MapActivityForNavigation.this.showToast(getResources().getString(R.string.msg_saved));
                                            } else if (id_ == 0) {
                                                MapActivityForNavigation.this.showToast(getResources().getString(R.string.msg_has_saved));
                                            }

                                        }

                                    }
                                    break;
                                case R.id.menu_map_send:
                                    if (mapBean != null) {
                                        // The forward picker receives the message XML as a
                                        // one-element list. Its answer returns through
                                        // onActivityResult with request code 111.
                                        Intent i = new Intent(getSendContext(), RepeatMessageHasSearchActivity.class);
                                        final ArrayList<String> list = new ArrayList<String>();
                                        list.add(mapBean.toXml());
                                        i.putStringArrayListExtra("forwardMsgList", list);
                                        startActivityForResult(i, 111);
                                    }
                                    break;

                                // Any other item id shows a "no function" message.
                                default:
                                    MessageUtil.showMessage(getApplicationContext(),
                                            getDefaultToastContext().getResources().getString(R.string.no_function), 1);
                                    break;
                            }
                            // Returns false for every item.
                            return false;
                        }
                    });
                    popup.show();
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

    }

    /**
     * Creates the geocoder that the location listener calls when a fix arrives. Only
     * reverse-geocode results are handled; forward results are ignored.
     */
    public final void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {}

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Logger.log(Log.DEBUG, "MapActivityForNavigation.setListener============================result=" + result);
                Logger.log(Log.DEBUG, "MapActivityForNavigation.setListener============================result.error=" + result.error);
                // Any error ends in a non-cancelable dialog whose button finishes the activity, so
                // a position the geocoder cannot resolve closes the screen.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    newAlertDialogUtil.showMessageDialogNotCancelable(getResources().getString(R.string.note), getResources().getString(R.string.no_baidu_map_location),
                            getResources().getString(R.string.know), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else
                    Logger.log(Log.DEBUG, "MapActivityForNavigation.setListener============================latitude=" + result.getLocation().latitude
                            + ",  longitude = " + result.getLocation().longitude);
            }

        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Requires a non-null mapParcels. Each point gets a marker at zIndex 1 and a name label at
     * zIndex 5 at the same position.
     */
    public final void addParcelMarkers() {
        for (int i = 0; i < mapParcels.size(); i++) {
            LatLng latLng = new LatLng(mapParcels.get(i).getLatitude(), mapParcels.get(i).getLongitude());
            addMarker(latLng, mapParcels.get(i).getImageUrl(), mapParcels.get(i).getName());
            addTextOverlay(latLng, mapParcels.get(i).getName(), 5);
            Logger.log(Log.DEBUG, "hm---MapActivityForNavigation--mpList.get(i).getName():" + mapParcels.get(i).getName());
        }

    }

    /**
     * Handles the forward picker started from the menu with request code 111. Only result code 200
     * sends anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 200) {
                // A result of 200 is expected to carry a data intent, and mapBean must be set,
                // which the send item already requires.
                String user = data.getStringExtra("leave_to_friend");
                String roomId = data.getStringExtra("roomId");
                // A named user means a direct send: forwardJids gets the XML and then the user, is
                // passed to sendToMany with roomId, and is cleared for the next forward.
                if (user != null && user.length() > 0) {
                    forwardJids.add(mapBean.toXml());
                    forwardJids.add(user);

                    SendMsgService.sendToMany(context, forwardJids, roomId);
                    forwardJids.clear();
                } else {
                    // Without a user, the whole result intent goes to sendRoomMessage together
                    // with the message XML.
                    SendMsgService.sendRoomMessage(context, mapBean.toXml(), data);
                }
            }
        }
    }

    /**
     * Order matters: the SDK is initialised before the MapView layout is inflated, context is set
     * before anything loads images or shows dialogs, the intent is read before initMap, and the
     * listener and options are set before start().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.map_navigation_layout);
        // This context feeds ImageLoader in addMarker and every context accessor used by the
        // dialogs and menu.
        context = this;
        initTopBar(getResources().getString(R.string.icon_map));
        readIntentExtras();
        try {
            locationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMyLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(mMyLocationListener);
        initLocationOption();
        locationClient.start();
        // A location request is sent only if the client reports that it has started.
        if (locationClient != null && locationClient.isStarted())
            locationClient.requestLocation();
        initMap();
        initGeoCoder();
        // Markers are added after the initial fit, so that fit uses only the intent's points.
        if (mapParcels.size() > 0)
            addParcelMarkers();
    }

    /**
     * Stops and unregisters the location client, ends Baidu navigation, then destroys the map view
     * and the geocoder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(mMyLocationListener);
        }
        BaiduMapNavigation.finish(this);
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    /**
     * The MapView needs the activity's pause and resume forwarded to it.
     */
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

    private LocationClient getLocationClient() {
        return locationClient;
    }

    private boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private BaiduMap getBaiduMap() {
        return baiduMap;
    }

    private BaiduMapNavigation getNavigation() {
        return navigation;
    }

    private boolean isNavigation() {
        return isNavigation;
    }

    /**
     * Each context accessor in this group returns the same context field set in onCreate.
     */
    private Context getBaiduDialogContext() {
        return context;
    }

    private Context getBaiduCancelContext() {
        return context;
    }

    private Context getBaiduConfirmContext() {
        return context;
    }

    private Context getWebDialogContext() {
        return context;
    }

    private Context getWebCancelContext() {
        return context;
    }

    private Context getWebConfirmContext() {
        return context;
    }

    private Context getSendContext() {
        return context;
    }

    private Context getDefaultToastContext() {
        return context;
    }

    private Context getCollectContext() {
        return context;
    }

    private int getNaviType() {
        return naviType;
    }

    /**
     * Also overwrites centerLat and centerLng, because it delegates to computeZoomForParcels.
     */
    private int computeZoomForList(List<MapParcelable> mList) {
        return computeZoomForParcels(mList);
    }

    /**
     * Stores the mode read by the navigation dialog and returns the stored value.
     */
    private int setNaviType(int type) {
        naviType = type;
        return naviType;
    }

    /**
     * Delegates to addMyLocationMarker, so the own marker gets the map_mylocation icon.
     */
    private void addLocationMarker(LatLng latLng, String userName) {
        addMyLocationMarker(latLng, userName);

    }

}
