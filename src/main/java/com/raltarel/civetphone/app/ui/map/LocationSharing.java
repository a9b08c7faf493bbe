/*
 * Shows a Baidu map with the user's position and the friends' positions. onCreate initializes the
 * SDK, configures and starts the LocationClient, builds the map and its back-to-location button,
 * and shows a progress dialog. LocationReceiver takes the first fix. If its type is usable, it
 * stores the position and starts LocationFetchThread, which PUTs the account number to the
 * locations service and posts the reply to handler. Otherwise it dismisses the dialog and shows a
 * toast. On the main thread, handler marks every friend plus the user and centers the map on the
 * average of their positions.
 */
package com.raltarel.civetphone.app.ui.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;

import app.dialog.DialogHelper;

import app.item.AlertItem;

import logging.Logger;

import app.message.MapMsg;

import app.store.VCardDao;

import network.CallExecutor;
import trace.ClickTracer;

import app.util.ImageLoader;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSharing extends BaseActivity {
    public MapView mapView;
    public BaiduMap baiduMap;
    public LinearLayout mapContainer;
    /**
     * Set from the first usable fix. handler case 1 reads it for the user's own entry, and that
     * case only runs after LocationReceiver has stored a fix and started the request.
     */
    public LatLng currentLatLng;
    public LocationClient locationClient;
    public LocationReceiver mMyLocationListener;
    public MapMsg loginSession;
    public DialogHelper progressHelper;
    /**
     * Stays null until a usable fix arrives, and the back-to-location button does nothing while it
     * is null.
     */
    public LatLng centerLatLng;
    public AlertItem userLocation;
    public String markerText;
    List<AlertItem> memberInfoList = new ArrayList();
    public Button sendButton;
    /**
     * Rebuilt on every server reply: friends in response order, then the user's own entry last.
     */
    public ArrayList<AlertItem> friendLocations;
    /**
     * The name label at the back-to-location position is added only while this is 0.
     */
    public int shareMode = 0;

    /**
     * Created as an Activity field, so it is bound to the main thread's looper. The map changes
     * below therefore run on the UI thread even though LocationFetchThread posts from a background
     * thread. what 1 carries the response text under "list", and what 2 reports a failed request.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LocationSharing.this.dismissProgressDialog();
                    try {
                        // Collect the friends' positions plus the own one, mark them and center the map on their average
                        JSONObject result = new JSONObject(msg.getData().getString("list"));
                        // A fresh list is built each time, so entries from an earlier reply are
                        // not carried over. Overlays already on the map are not cleared here.
                        LocationSharing.this.friendLocations = new ArrayList<>();
                        // A missing or null "friends" key counts as having no friends rather than
                        // as an error.
                        if (!result.isNull("friends")) {
                            JSONArray info = result.getJSONArray("friends");
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject ob = info.getJSONObject(i);
                                AlertItem item = new AlertItem(ob.getString("FN_name"), ob.getDouble("latitude"), ob.getDouble("longitude"), "http://avatars.example/" + ob.getString("head_path"), 0L);
                                LocationSharing.this.friendLocations.add(item);
                            }
                        }
                        // The own name and avatar come from the local vCard store, keyed by the
                        // account number with the default domain added. Null values become empty
                        // strings so the URL and label can still be built.
                        String name = VCardDao.getInstance(LocationSharing.this.context).getVCardInfo(StringUtil.addDefaultDomain(LocationSharing.this.getLoginConfig().getAccountNo())).getName();
                        String headImg = VCardDao.getInstance(LocationSharing.this.context).getVCardInfo(StringUtil.addDefaultDomain(LocationSharing.this.getLoginConfig().getAccountNo())).getAvatarPath();
                        String displayName = name == null ? "" : name;
                        String avatarPath = headImg == null ? "" : headImg;
                        AlertItem myItem = new AlertItem(displayName, LocationSharing.this.currentLatLng.latitude, LocationSharing.this.currentLatLng.longitude, "http://avatars.example/" + avatarPath, 0L);
                        LocationSharing.this.friendLocations.add(myItem);
                        // Sums for the center. The own entry was just added, so the list holds at
                        // least one element and the divisions below never divide by zero.
                        double longitude = 0.0d;
                        double latitude = 0.0d;
                        for (int j = 0; j < LocationSharing.this.friendLocations.size(); j++) {
                            // Avatar markers go on at z-index 1 once their bitmaps load, while
                            // these labels use 5, so names stay drawn above the pictures.
                            LocationSharing.this.addAvatarMarker(new LatLng(LocationSharing.this.friendLocations.get(j).getLatitude(), LocationSharing.this.friendLocations.get(j).getLongitude()), LocationSharing.this.friendLocations.get(j).getSubtitle());
                            LocationSharing.this.addTextOverlay(new LatLng(LocationSharing.this.friendLocations.get(j).getLatitude(), LocationSharing.this.friendLocations.get(j).getLongitude()), LocationSharing.this.friendLocations.get(j).getTitle(), 5);
                            longitude += LocationSharing.this.friendLocations.get(j).getLongitude();
                            latitude += LocationSharing.this.friendLocations.get(j).getLatitude();
                        }
                        // The center is the plain average of all entries: latitudes 30.0 and 32.0
                        // give 31.0. Zoom 3 is a far wider view than the 17 used by the
                        // back-to-location button.
                        LocationSharing.this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude / LocationSharing.this.friendLocations.size(), longitude / LocationSharing.this.friendLocations.size()), 3.0f));
                        break;
                    } catch (JSONException e) {
                        break;
                    }
                // Any exception inside LocationFetchThread ends up here, and only a toast is
                // shown.
                case 2:
                    LocationSharing.this.dismissProgressDialog();
                    ToastUtil.show(LocationSharing.this.getResources().getString(R.string.io_exception));
                    break;
                default:
                    return;
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            }
        }
    };

    /**
     * Called from handler, from LocationReceiver on a failed fix, and from the dialog's key
     * listener.
     */
    public final void dismissProgressDialog() {
        progressHelper.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 together with result code 200 forwards the returned intent as a
        // room message built from loginSession.
        if (requestCode == 111 && resultCode == 200) {
            SendMsgService.sendRoomMessage(this.context, this.loginSession.toXml(), data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialized before initMapView creates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.location_sharing);
        initTopBar(getResources().getString(R.string.icon_map));


        progressHelper = new DialogHelper(LocationSharing.this);

        try {
            this.locationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered and the options applied before start, so the first fix is
        // delivered to this receiver with these settings.
        this.mMyLocationListener = new LocationReceiver();
        this.locationClient.registerLocationListener(this.mMyLocationListener);
        setupLocationClient();
        this.locationClient.start();
        // initMapView must run before setupControls, which places mapView into the layout and
        // sizes it.
        initMapView();
        setupControls();
        initListeners();
        // The dialog stays up until handler or LocationReceiver dismisses it, or until the user
        // presses key code 4.
        showProgressDialog(getResources().getString(R.string.loading_data_prompt));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates if the activity is closed before any fix arrived.
        if (this.locationClient != null) {
            this.locationClient.stop();
            this.locationClient.unRegisterLocationListener(this.mMyLocationListener);
        }
        this.mapView.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // MapView is told about each lifecycle step here, in onResume and in onDestroy.
        this.mapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    /**
     * Places a marker at latLng. A null or empty path uses the bundled search_map icon, and any
     * other value loads the image file at that path.
     */
    public final void drawMarker(LatLng latLng, String pic) {
        BitmapDescriptor bitmap;
        if (pic == null || pic.length() == 0) {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.search_map);
        } else {
            bitmap = BitmapDescriptorFactory.fromPath(pic);
        }
        MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap);
        this.baiduMap.addOverlay(options);
    }

    /**
     * Label at z-index 0, which addTextOverlay sets in its builder chain but does not re-apply.
     */
    public final void addNameLabel(LatLng latLng, String pic) {
        addTextOverlay(latLng, pic, 0);
    }

    public final void showProgressDialog(String message) {
        this.progressHelper.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key other than code 4 is left to the dialog. Code 4 closes it through
                // dismissProgressDialog and is reported as consumed.
                if (keyCode != 4) {
                    return false;
                }
                LocationSharing.this.dismissProgressDialog();
                return true;
            }
        }, true);
    }

    public final void addTextOverlay(LatLng latLng, String desc, int z) {
        TextOptions textOption;
        // A null or empty label is replaced by a single space so that a text overlay is still
        // created.
        if (desc == null || desc.length() == 0) {
            desc = " ";
        }
        textOption = new TextOptions().align(4, 8).bgColor(this.context.getResources().getColor(R.color.selrano_assisted_color_one)).fontSize(26).fontColor(-1).text(desc).rotate(0.0f).position(latLng).zIndex(z);
        if (z != 0 && z > 0) {
            textOption.zIndex(z);
        }
        this.baiduMap.addOverlay(textOption);
    }

    /**
     * Loads the image at url asynchronously and adds the marker only in the success callback. A
     * failed load leaves no marker at that position, and markers appear in load order rather than
     * list order.
     */
    public final void addAvatarMarker(LatLng latLng, String url) {
        ImageLoader.loadBitmap(this.context, url, new ImageLoader.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                MarkerOptions options = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(1);
                LocationSharing.this.baiduMap.addOverlay(options);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }
        });
    }

    public final void setupLocationClient() {
        // Fixes are in Baidu's bd09ll coordinates, the same system the map draws markers in.
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd09ll");
        // A scan span of 0 requests no repeating updates, and LocationReceiver also stops the
        // client after its first callback.
        locationOption.setScanSpan(0);
        locationOption.setIsNeedAddress(false);
        locationOption.setOpenGps(true);
        // 300000 ms is five minutes.
        locationOption.setWifiCacheTimeOut(300000);
        locationOption.setLocationNotify(false);
        locationOption.setIsNeedLocationDescribe(false);
        locationOption.setIsNeedLocationPoiList(false);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        this.locationClient.setLocOption(locationOption);
    }

    public final void initMapView() {
        // mapContainer is only looked up here; setupControls adds the MapView to it.
        this.mapContainer = (LinearLayout) findViewById(R.id.map_linlayout);
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.zoomControlsEnabled(false);
        mapOptions.compassEnabled(true);
        // The MapView is built in code with these options rather than inflated, so zoom buttons
        // are off and the compass is on.
        this.mapView = new MapView(this, mapOptions);
        this.baiduMap = this.mapView.getMap();
    }

    public final void setupControls() {
        // Wraps the full-size map and a 90x90 button anchored bottom-left in one FrameLayout, then
        // adds that frame to mapContainer.
        FrameLayout frameLayout = new FrameLayout(this.context);
        ImageButton actionbar_menu = (ImageButton) findViewById(R.id.actionbar_menu);
        this.sendButton = (Button) findViewById(R.id.drag_Btn);
        this.sendButton.setText(getResources().getString(R.string.send_map));
        this.sendButton.setTextSize(14.0f);
        this.sendButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        frameLayout.setLayoutParams(params1);
        frameLayout.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mapView.setLayoutParams(params2);
        this.mapView.setPadding(10, 10, 10, 10);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(90, 90);
        params3.setMargins(5, 20, 20, 80);
        params3.gravity = Gravity.BOTTOM | Gravity.LEFT;
        ImageButton button = new ImageButton(this.context);
        button.setLayoutParams(params3);
        button.setImageResource(R.drawable.back_location);
        button.setBackgroundResource(R.color.transparent_map);
        button.setPadding(10, 10, 10, 10);
        frameLayout.addView(this.mapView);
        frameLayout.addView(button);
        this.mapContainer.addView(frameLayout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.trackClickStart(v);
                try {
                    // no fix yet: there is no location to go back to
                    if (LocationSharing.this.centerLatLng == null) return;
                    // Clearing removes every overlay, including the friend avatars and labels from
                    // the server reply. Only the user's marker, and the label when shareMode is 0,
                    // are redrawn, at zoom 17.
                    LocationSharing.this.baiduMap.clear();
                    LocationSharing.this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LocationSharing.this.centerLatLng, 17.0f));
                    LocationSharing.this.drawMarker(LocationSharing.this.centerLatLng, LocationSharing.this.userLocation.getSubtitle());
                    if (LocationSharing.this.shareMode == 0) {
                        LocationSharing.this.addNameLabel(LocationSharing.this.centerLatLng, LocationSharing.this.markerText);
                    }
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });
    }

    public final void initListeners() {
    }

    /**
     * Handles a single location callback, then stops the client and unregisters itself, so later
     * fixes are not used.
     */
    public class LocationReceiver implements BDLocationListener {
        public LocationReceiver() {
        }

        @Override
        public void onReceiveLocation(BDLocation loc) {
            Logger.log(Log.ERROR, "abc============================loc.getLocType()=" + loc.getLocType());
            // Only these location types carry a usable position
            if (loc.getLocType() != 61 &&
                    loc.getLocType() != 65 &&
                    loc.getLocType() != 66 &&
                    loc.getLocType() != 68 &&
                    loc.getLocType() != 161) {
                // Any other type counts as a failed fix: the dialog is dismissed, a toast is
                // shown, and no request is sent.
                LocationSharing.this.dismissProgressDialog();
                ToastUtil.show(LocationSharing.this.getResources().getString(R.string.fail_fixed_position));
            } else {
                LocationSharing.this.currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                // where the back-to-location button returns to, marked with the default icon
                LocationSharing.this.centerLatLng = LocationSharing.this.currentLatLng;
                // Keeps the fix for drawMarker when the back-to-location button is pressed.
                LocationSharing.this.userLocation = new AlertItem("", loc.getLatitude(), loc.getLongitude(), "", 0L);
                // Network access runs on its own thread, and the results come back through
                // handler.
                new LocationFetchThread().start();
            }
            if (LocationSharing.this.locationClient != null) {
                LocationSharing.this.locationClient.stop();
                LocationSharing.this.locationClient.unRegisterLocationListener(LocationSharing.this.mMyLocationListener);
            }
        }
    }

    /**
     * Sends one request per instance and reports to handler: message 1 with the response text, or
     * empty message 2 on any exception.
     */
    public class LocationFetchThread extends Thread {
        public OkHttpClient httpClient;
        public MediaType mediaType;
        public String responseText;
        public String url;

        public LocationFetchThread() {
            this.mediaType = MediaType.parse("text/plain");
            // the environment's setting points the service at another host (this machine's stand-in)
            String host = ConfigProperty.readLocalJsonValue("Location_Host");
            // Without a configured host the default locations URL is used. A configured value
            // needs its trailing slash, because "locations/" is appended directly.
            this.url = host != null ? host + "locations/" : "http://service.example/locations/";
            this.responseText = null;
            this.httpClient = new OkHttpClient();
        }

        @Override
        public void run() {
            try {
                JSONObject param = new JSONObject();
                // The body is plain text holding a JSON object with only the account number under
                // selranoNo, sent as a PUT.
                param.put("selranoNo", LocationSharing.this.getLoginConfig().getAccountNo());
                RequestBody body = RequestBody.create(this.mediaType, param.toString());
                Request.Builder builder = new Request.Builder().url(this.url).put(body);
                // Any exception thrown while executing the call or reading the body falls into the
                // catch and becomes message 2.
                responseText = CallExecutor.execute(httpClient.newCall(builder.build())).body().string();
                Message message = new Message();
                message.what = 1;
                Bundle data = new Bundle();
                data.putString("list", responseText);
                message.setData(data);
                // sendMessage queues the reply for the main thread, so the UI is only touched
                // inside handleMessage.
                LocationSharing.this.handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                LocationSharing.this.handler.sendEmptyMessage(2);
            }
        }
    }
}
