/*
 * Shows a Google map with the places passed in the launching intent, adds the device's current
 * position once, and sets the camera so that all points fit. onCreate reads the intent extras into
 * fields, and then initMapView requests the map asynchronously. onMapReady connects a Play
 * services client, whose onConnected callback registers a single high-accuracy location request.
 * The location callback adds the fix to mpList, picks a zoom from the bounding box of all points,
 * centres on their mean, then stops updates and disconnects. When the activity is opened with from
 * equal to 1 and a map message, a popup menu can save that message to the collection or forward it
 * to another chat.
 */
package com.raltarel.civetphone.app.ui.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import app.util.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import selrano.config.AppConstant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.model2.ChatRecord;

import app.message.MapMsg;

import app.store.CollectDao;

import trace.ClickTracer;

import app.util.CoordinateConverter;
import app.util.ImageLoader;
import util.PermissionUtil;
import util.StringUtil;
import util.ToastHelper;

/**
 * 显示地图主页面 导航 google
 */
public class GoogleMapActivityForNavigation extends BaseActivity implements OnMapReadyCallback {

    /**
     * mapView 需在Activity中定义
     */
    public MapView mapView;

    /**
     * Overwritten in readIntentExtras from the "isNavigation" extra, which defaults to false
     * there, so the true initial value only lasts until onCreate.
     */
    public boolean isNavigation = true;

    /**
     * Places to show, in raw coordinates: the "mapArray" extra if present, and later the device's
     * own fix. Each entry is passed through CoordinateConverter only when it is drawn or averaged.
     */
    public ArrayList<MapParcelable> mpList = new ArrayList<MapParcelable>();

    /**
     * Set from the "from" extra. The value 1 is the only one that loads the message extra and
     * makes the menu button visible.
     */
    public int from = 0;

    public boolean isCollected;
    /**
     * Null unless from is 1 and the intent carries a "message" extra. The menu actions, the marker
     * icon choice and onActivityResult all depend on it.
     */
    public MapMsg message;

    public String fromJid;
    public String fromRoomId;
    public String time;

    public ImageButton actionButton;
    public GoogleMap gm;

    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    public LocationCallback mLocationCallback;
    public FusedLocationProviderClient mFusedLocationClient;
    /**
     * Converted coordinates of the last location fix. The marker click listener compares against
     * it to detect a tap on the user's own marker.
     */
    public LatLng currentLatLng;

    /**
     * Always reset to 1 in readIntentExtras.
     */
    public int naviType = 1;

    /**
     * Returns a zoom level for the bounding box of the given points. The loop visits every point,
     * from last to first, widening the min and max longitude and latitude. The box's
     * corner-to-corner distance then selects the level in calculateZoom. A null or empty list
     * keeps the default of 5. One point gives a zero-size box, which falls into the 200 m case and
     * yields 17.
     */
    public final int getZoomForPoints(List<MapParcelable> mapParcels) {
        int zoom = 5;
        if (mapParcels != null && mapParcels.size() > 0) {
            // Seeding the bounds with the first point, rather than with infinities, keeps them
            // inside the real data range; visiting that point again in the loop changes nothing.
            double maxLong = mapParcels.get(0).getLongitude(), minLong = mapParcels.get(0).getLongitude();
            double maxLati = mapParcels.get(0).getLatitude(), minLati = mapParcels.get(0).getLatitude();
            for (int i = (mapParcels.size() - 1); i >= 0; --i) {
                MapParcelable mp = mapParcels.get(i);
                if (mp.getLongitude() > maxLong) {
                    maxLong = mp.getLongitude();
                }
                if (mp.getLongitude() < minLong) {
                    minLong = mp.getLongitude();
                }
                if (mp.getLatitude() > maxLati) {
                    maxLati = mp.getLatitude();
                }
                if (mp.getLatitude() < minLati) {
                    minLati = mp.getLatitude();
                }
            }
            zoom = calculateZoom(maxLong, minLong, maxLati, minLati);
        }
        return zoom;
    }

    /**
     * Must run after readIntentExtras, because initMenuButton decides the button's visibility from
     * the fields read there.
     */
    public final void initMapView(Bundle savedInstanceState) {
        try {
            // A failure here is only printed; setup continues and the map view is still looked up
            // and created.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView = (MapView) this.findViewById(R.id.google_mapview);
        // MapView needs its own lifecycle calls forwarded; this one pairs with the onResume,
        // onPause and onDestroy forwards below.
        mapView.onCreate(savedInstanceState);

        // Returns at once; onMapReady runs later on this activity, and all location work starts
        // from there.
        mapView.getMapAsync(this);

        initMenuButton();

    }

    /**
     * The button is shown only when from is 1 and message is non-null; either condition alone
     * hides it. The listener is attached in every case.
     */
    public final void initMenuButton() {
        actionButton = (ImageButton) findViewById(R.id.actionbar_menu);
        if (from == 1) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        if (null == message) {
            actionButton.setVisibility(View.GONE);
        }
        // Each tap builds a new popup menu. ClickTracer start and end are paired in the finally
        // block, so the end call also runs if building the menu throws.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    PopupMenu popup = new PopupMenu(GoogleMapActivityForNavigation.this, actionButton);
                    popup.getMenuInflater().inflate(R.menu.map_menu, popup.getMenu());

                    // force the popup to show the menu icons
                    try {
                        // Looks through the popup's declared fields for one named "mPopup" and
                        // calls its public setForceShowIcon(true) method by reflection, so the
                        // menu items are drawn with their icons. Any failure, such as the field
                        // being absent, is printed, and the menu is then shown without icons.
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
                                    // A message that was opened from the collection is not saved
                                    // again; only a toast is shown.
                                    if (isCollected) {
                                        ToastUtil.show(getResources().getString(R.string.iscollected));
                                    } else {
                                        if (message != null) {
                                            // The stored record holds the message XML as key, the
                                            // sender as code, the time as id and the room as
                                            // extra. The hash is computed from sender plus time,
                                            // with a key built from the logged-in account and the
                                            // server name.
                                            ChatRecord chatRecord = new ChatRecord();
                                            chatRecord.setKey(message.toXml());
                                            chatRecord.setCode(fromJid);
                                            String key = StringUtil.buildKey(getLoginConfig().getAccount(), AppConstant.xmppServerName);
                                            String hash = StringUtil.hash(fromJid + time, key);
                                            chatRecord.setId(time);
                                            chatRecord.setExtra(fromRoomId);
                                            chatRecord.setHash(hash);
                                            chatRecord.setFlags(1);
                                            long cid = CollectDao.getInstance(context).insertCollect(chatRecord, 0);
                                            // A positive id means a new row was inserted, and 0
                                            // means the entry already exists. Any other value
                                            // shows no toast.
                                            if (cid > 0) {
                                                showToast(getResources().getString(R.string.msg_saved));
                                            } else if (cid == 0) {
                                                showToast(getResources().getString(R.string.msg_has_saved));
                                            }
                                        }
                                    }
                                    break;
                                case R.id.menu_map_send:
                                    if (message != null) {
                                        // Opens the chat picker with the message XML as the one
                                        // item to forward. Request code 111 is the code
                                        // onActivityResult checks to finish the send.
                                        Intent intentToSend = new Intent(context, RepeatMessageHasSearchActivity.class);
                                        ArrayList<String> forwardMsgList = new ArrayList<String>();
                                        forwardMsgList.add(message.toXml());
                                        intentToSend.putStringArrayListExtra("forwardMsgList", forwardMsgList);
                                        startActivityForResult(intentToSend, 111);
                                    }
                                    break;

                                default:
                                    ToastHelper.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), 1);
                                    break;
                            }
                            // Returning false in both branches reports the click as not consumed.
                            return false;
                        }
                    });

                    popup.show();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    /**
     * Scratch list for a batch send. It is filled and cleared within one onActivityResult call, so
     * each batch starts empty.
     */
    public ArrayList<String> forwardMsgLists = new ArrayList<String>();

    /**
     * Adds one marker per saved place. Each position is converted before drawing, and the place's
     * avatar and name are passed on to choose the icon and label.
     */
    public final void addSavedMarkers() {

        for (int i = 0; i < mpList.size(); i++) {

            LatLng point2 = new LatLng(mpList.get(i).getLatitude(), mpList.get(i).getLongitude());
            addMarkerWithAvatar(CoordinateConverter.convert(point2),mpList.get(i).getAvatar(),mpList.get(i).getName());
            Logger.log(Log.DEBUG, "hm---MapActivityForNavigation--mpList.get(i).getName():" + mpList.get(i).getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 from the forward picker triggers a send; a cancel or any other
        // code sends nothing.
        if (requestCode == 111 && resultCode == 200) {
            String leavetofriend=data.getStringExtra("leave_to_friend");
            String roomid=data.getStringExtra("roomId");
            // A non-empty "leave_to_friend" text is sent to the returned room as a batch of two
            // entries, the message XML followed by that text. Otherwise the whole result intent is
            // handed to sendForward together with the XML.
            if (leavetofriend != null && leavetofriend.length() > 0) {
                forwardMsgLists.add(message.toXml());
                forwardMsgLists.add(leavetofriend);
                SendMsgService.sendBatch(context, forwardMsgLists, roomid);
                forwardMsgLists.clear();
            }
            else {
                SendMsgService.sendForward(context, message.toXml(),data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googlemap_navigation_layout);
        // context must be set before initMapView, since the menu actions and marker loading
        // started from there use it.
        context= this;
        initTopBar(getResources().getString(R.string.icon_map));

        // Fills from, message, mpList and the other fields before initMapView reads them.
        readIntentExtras();

        initMapView(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending single location request, in case the activity closes before a fix
        // arrives.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // The view is nulled after onDestroy, so no later lifecycle forward can reach a destroyed
        // map.
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for the location callback and the marker helpers. Those helpers
        // dereference gm, so they must not run before this point.
        gm = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        gm.getUiSettings().setZoomControlsEnabled(true);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Location tracking starts only after the map exists, because the location callback draws
        // on gm.
        connectGoogleApi();

        gm.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker) {
                                            // Exact equality of coordinates identifies the
                                            // own-position marker, since that marker was placed at
                                            // exactly currentLatLng. Returning false keeps the
                                            // map's default click handling, such as centring and
                                            // showing the title.
                                            if (currentLatLng != null
                                                    && currentLatLng.latitude == marker.getPosition().latitude
                                                    && currentLatLng.longitude == marker.getPosition().longitude) {
                                                ToastUtil.show(getResources().getString(R.string.click_own_position));
                                            }
                                            return false;
                                        }
                                    }
        );

        // The saved markers are drawn here rather than in onCreate because they need gm.
        if (mpList.size() > 0) {
            addSavedMarkers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 99 matches the one passed to PermissionUtil.checkPermission in
        // registerRequestUpdate. On a grant, the same single request is registered with the
        // locationRequest and callback built there.
        if (requestCode == 99) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 99)) {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
                }
            } else {
                // Permission Denied
                showPermissionDialog(getString(R.string.location_permission));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }


    /**
     * Called from onConnected once the Play services client has connected. It builds a request for
     * one high-accuracy fix, with a 5000 ms interval and a 2500 ms fastest interval. It also
     * builds the callback that handles the fix, and registers both only if the fine location check
     * passes.
     */
    public void registerRequestUpdate() {

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        locationRequest.setNumUpdates(1);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.e("Childtom", "onLocationAvailability " + locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Log.e("Childtom", "onLocationResult");
                if (locationResult == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                // The fix is converted for display and for the click comparison. The raw latitude
                // and longitude are what get added to mpList, matching the other entries there.
                currentLatLng = CoordinateConverter.convert(new LatLng(location.getLatitude(), location.getLongitude()));
                addNamedMarker("", currentLatLng, BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation));
                mpList.add(new MapParcelable("", "", location.getLongitude(), location.getLatitude()));

                // The zoom now accounts for the new fix. For example, a saved place about 1.5 km
                // from the device gives a box diagonal of roughly 1500 m, which calculateZoom maps
                // to level 15.
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(getZoomForPoints(mpList));
                gm.moveCamera(cameraUpdate);

                // Centring uses the plain mean of the raw coordinates, converted afterwards. For
                // points at latitudes 10 and 20, the camera latitude is 15 before conversion.
                gm.moveCamera(CameraUpdateFactory.newLatLng(CoordinateConverter.convert(getAverageLatLng(mpList))));

                // With setNumUpdates(1) only one fix is expected, so the client is disconnected
                // and the callback removed right after it is handled.
                if (apiClient != null) {
                    apiClient.disconnect();
                }
                if (mFusedLocationClient != null && mLocationCallback != null)
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }

        };

        if (PermissionUtil.checkPermission(GoogleMapActivityForNavigation.this, Manifest.permission.ACCESS_FINE_LOCATION, 99)) {
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
        }
    }

    /**
     * Adds up to two markers at latLng. A non-empty name first gets a text label marker, and then
     * a second marker always carries the title and the given icon, or the default marker icon when
     * descriptor is null.
     */
    public final void addNamedMarker(String name, LatLng latLng,BitmapDescriptor descriptor) {

        if (name != null && !name.equals("")) {
            Paint paint = new Paint();
            Rect bounds = new Rect();

            paint.setTextSize(30);
            paint.setColor(Color.WHITE);
            // The label bitmap is sized from the measured text bounds, 2 pixels wider, and filled
            // black so the white text stays readable on any map tiles.
            paint.getTextBounds(name, 0, name.length(), bounds);

            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2, bounds.height(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);

            Canvas canvas = new Canvas(bitmap);

            // The baseline sits 4 pixels above the bitmap's bottom edge, inside the measured text
            // height.
            canvas.drawText(name, 0, canvas.getHeight() - 4, paint);//绘制文字

            // Anchor (0.5, 0) fixes the top centre of the label at the point, so the label hangs
            // below the position.
            MarkerOptions markerOptions1 = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.0f);
            gm.addMarker(markerOptions1);
        }

        Marker currentMarker = gm.addMarker(new MarkerOptions().
                position(latLng).title(name));
        if(descriptor!=null) {
            currentMarker.setIcon(descriptor);
        }
    }

    /**
     * The icon depends on whether a map message was passed. With a message, every place gets the
     * fixed search_map icon at once. Otherwise the avatar image is loaded asynchronously, and the
     * marker is added only after a successful load; a null image or a failed load adds no marker
     * for that place.
     */
    public final void addMarkerWithAvatar(LatLng point,String avatar,String name) {
        // 添加marker
        if (message != null) {// 地图消息
            Logger.log(Log.DEBUG, "do====map====mapBean != null");
            addNamedMarker(name, point, BitmapDescriptorFactory.fromResource(R.drawable.search_map));
        } else {
            Logger.log(Log.DEBUG, "do====map====mapBean == null");
            ImageLoader.load(context, avatar, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(Bitmap loadedImage) {
                    if(loadedImage!=null) {
                        addNamedMarker(name,point,BitmapDescriptorFactory.fromBitmap(loadedImage));
                    }
                }

                @Override
                public void onFailed(@Nullable Drawable errorDrawable) {

                }
            });
        }
    }

    /**
     * Returns the arithmetic mean of all latitudes and longitudes. A null or empty list gives (0,
     * 0). The mean is taken on the raw degree values, so points on both sides of the 180th
     * meridian average toward longitude 0.
     */
    public final LatLng getAverageLatLng(ArrayList<MapParcelable> mpList) {
        double averageLati = 0;
        double averageLong = 0;
        if (mpList != null && mpList.size() > 0) {
            Logger.log(Log.DEBUG, "do====map===navigation===mpList != null  ");
            double allLati = 0;
            double allLong = 0;
            for (int i = 0; i < mpList.size(); i++) {
                allLati += mpList.get(i).getLatitude();
                allLong += mpList.get(i).getLongitude();
            }

            averageLati = allLati / mpList.size();
            averageLong = allLong / mpList.size();

        } else {
            Logger.log(Log.DEBUG, "do====map===navigation===mpList == null ");
        }
        Logger.log(Log.DEBUG, "do====map===navigation===averageLati : " + averageLati);
        Logger.log(Log.DEBUG, "do====map===navigation===averageLong : " + averageLong);
        return new LatLng(averageLati, averageLong);
    }

    /**
     * Does nothing when Play services report any status other than SUCCESS, so no location is
     * requested then. The first call builds the client with the location API and the connection
     * callbacks, and later calls reconnect the same client.
     */
    public final void connectGoogleApi() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.e("Childtom", "onConnected");
                        // Location updates are registered only after a successful connection, so
                        // registerRequestUpdate always finds mFusedLocationClient already set by
                        // onMapReady.
                        registerRequestUpdate();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.e("Childtom", "onConnectionSuspended");
                    }
                }).addOnConnectionFailedListener(connectionResult -> logConnectionFailure(connectionResult)).build();
                apiClient.connect();
            } else {

                apiClient.connect();
            }
        }
    }

    /**
     * Only logs that the connection failed; the ConnectionResult is not examined and no retry is
     * made.
     */
    public static void logConnectionFailure(ConnectionResult connectionResult) {
        Log.e("Childtom", "onConnectionFailed");
    }

    /**
     * Must run before initMapView, which reads from and message. message is read only when from is
     * 1, so for any other value it stays null. mpList is replaced only when "mapArray" is present,
     * and otherwise keeps its empty initial list.
     */
    public final void readIntentExtras() {
        isNavigation = getIntent().getBooleanExtra("isNavigation", false);
        naviType=1;

        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----isNavigation=" + isNavigation);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----naviType=" + naviType);

        if (getIntent().getParcelableArrayListExtra("mapArray") != null) {
            mpList = getIntent().getParcelableArrayListExtra("mapArray");
        }
        fromJid = getIntent().getStringExtra("fromJid");
        fromRoomId = getIntent().getStringExtra("fromRoomId");
        time = getIntent().getStringExtra("time");
        from = getIntent().getIntExtra("from", 0);

        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----fromJid=" + fromJid);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----from=" + from);
        Logger.log(Log.DEBUG, "hm----MapActivity----getIntentInfo----time=" + time);

        if (from == 1) {
            message = (MapMsg) getIntent().getSerializableExtra("message");
        }
        isCollected = getIntent().getBooleanExtra("isCollected", false);
        getIntent().getBooleanExtra("shouldConvertLat", true);

    }

    /**
     * 获得缩放等级
     *
     * @param maxLong
     * @param minLong
     * @param maxLati
     * @param minLati
     */
    public int calculateZoom(double maxLong, double minLong, double maxLati, double minLati) {
        // The distance thresholds are in metres. The chosen level is 20 minus the index of the
        // first threshold above the distance.
        int zoom;
        double[] d = new double[]{50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};
        Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===maxLng==" + maxLong);
        Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===minLng==" + minLong);
        Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===maxLat==" + maxLati);
        Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===minLat==" + minLati);
        // The diagonal of the box, from (maxLati, maxLong) to (minLati, minLong), is used as the
        // map span.
        double distance = getGoogleDistance(new LatLng(maxLati,maxLong),new LatLng(minLati,minLong));
        if (distance <= 200) {
            zoom = 17;
        } else {
            Logger.log(Log.DEBUG, "MapActivityForNavigation.getZoom===distance==" + distance);
            int index = 0;
            // Because this branch only runs above 200 m, the first match is at 500 or later. For
            // example, 300 m stops at index 3 and gives 17, 1500 m stops at index 5 (2000) and
            // gives 15, and 30000 m stops at index 10 (50000) and gives 10.
            for (; index < d.length; index++) {
                if (d[index] - distance > 0) {
                    zoom = 18 - index + 2;
                    return zoom;
                }
            }

            // A distance of 2,000,000 m or more passes every threshold and gets level 5.
            zoom = 5;
        }
        return zoom;
    }

    /**
     * Great-circle distance in metres, by the spherical law of cosines with an earth radius of
     * 6371 km. For two points one degree of latitude apart on the same meridian, the angle is
     * about 0.017453 rad, which gives about 111.19 km, or 111195 m.
     */
    public static double getGoogleDistance(LatLng g1, LatLng g2) {

        double EARTH_RADIUS = 6371;

        double lat1 = (Math.PI / 180) * g1.latitude;
        double lat2 = (Math.PI / 180) * g2.latitude;

        double lon1 = (Math.PI / 180) * g1.longitude;
        double lon2 = (Math.PI / 180) * g2.longitude;

        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * EARTH_RADIUS;

        // The radius is in kilometres, so the result is scaled to metres to match the thresholds
        // in calculateZoom.
        return d * 1000;
    }
}
