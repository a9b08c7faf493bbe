/*
 * Lets the user pick a location on an embedded map and return it to the caller as XML plus
 * coordinates, or view a location received in a chat message and collect or forward it. In picking
 * mode (from == 0), one device fix and then each user drag of the map start two background HTTP
 * requests: a nearby-places search that fills the list, and a reverse geocode that labels the pin.
 * Both requests post their results to the main-thread handler. Choosing a list item moves the pin
 * and raises selectionCount, so a geocode reply that was already in flight cannot overwrite its
 * address. Setup runs as a fixed chain: onCreate builds the MapView, onMapReady connects the
 * location client, and onConnected places markers or starts the location request.
 */
package com.raltarel.civetphone.app.ui.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.view.widget.CustomToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import app.item.AlertItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import app.message.MapMsg;

import app.adapter2.MapItemAdapter;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import logging.Logger;
import app.model2.ChatRecord;
import app.store.CollectDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.CoordinateConverter;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.ToastUtil;

/**
 * Shows a Google map with nearby places so that a location can be picked and sent back,
 * or shows a received location with options to collect or forward it.
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class GoogleMapActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    // Created in code by initMapView rather than inflated from the layout; setupLayout puts it in
    // a FrameLayout, and the activity lifecycle methods forward their calls to it.
    private MapView mapView;
    // Null until onMapReady runs; the marker and camera helpers use it without a null check, so
    // they may only run after that callback.
    private GoogleMap googleMap;
    // Passed as the radius of the nearby search, which the Places web service reads as metres. It
    // is static, so all instances share it.
    private static int searchRadius = 1000;

    // Passed to setResult as the result code, not used as a request code, when the chosen location
    // is sent back.
    public static final int MAP_REQUEST_CODE = 8;

    // Built in onMapReady; its connect call leads to onConnected, and onDestroy disconnects it.
    private GoogleApiClient googleApiClient;
    // Configured by registerRequestUpdate to ask for one high-accuracy fix.
    private LocationRequest locationRequest;
    private PlacesClient placesClient;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Callback for Location events.
     */
    private LocationCallback locationCallback;

    // Position handed in by the caller, kept as given; the reset button moves the camera back to
    // it.
    private LatLng initialLatLng;
    // Last position the camera was sent to or settled at; list clicks, idle events and the device
    // fix update it.
    private LatLng cameraLatLng;
    private String info;
    private String building;
    private String address;
    // Coordinates written into the returned XML and the x and y extras. Positions read from the
    // map go through CoordinateConverter.fromMapCoordinates before being stored here, while a
    // device fix is stored as read.
    private LatLng selectedLatLng;
    // Built from the intent extras; its coordinates seed all three LatLng fields.
    private AlertItem place;
    private ListView nearbyListView;
    private Button sendButton;
    // Becomes true only when the handler receives a non-empty nearby list; until then the send
    // button shows a toast instead of returning a result.
    private boolean locationReady = false;
    // Together with labelMarker, replaced as a pair by placeTitleMarker: this one is the plain pin
    // with an info-window title, the other is the bitmap text label drawn beneath it.
    private Marker titleMarker;
    private Marker labelMarker;
    private DialogHelper progressDialog;
    // Backing list of placeAdapter; only the main-thread handler and the item click listener
    // change it, and each change is followed by notifyDataSetChanged.
    private ArrayList<AlertItem> places;
    private MapItemAdapter placeAdapter;
    private LinearLayout mapLayout;
    private ImageButton menuButton;
    // 0 is pick-a-location mode, with the list, the send button and a live device fix. setupLayout
    // treats 1 as viewing a received message, while onConnected treats any non-zero value as
    // viewing.
    private int from = 0;
    // Read from the intent only when from is 1. When it is null the menu button is hidden, so the
    // collect and forward handlers only run with a message.
    private MapMsg message;
    // Passed by the caller; when true, the collect item only shows a toast.
    private boolean isCollected;
    // Together with timeText, supplies the collected record's code, id and hash.
    private String fromJid;
    private String timeText;
    // Stays null unless the caller passed a mapArray list; onConnected then draws one image marker
    // per entry.
    private ArrayList<MapParcelable> mapParcelables;

    // Reused for each forward to a single friend and cleared right after sending.
    private ArrayList<String> recipients = new ArrayList<String>();
    // Application context set in onCreate and null before then, so nothing that reads it may run
    // earlier.
    private Context context = null;
    // Counts list item choices, so a geocoded address that was requested earlier is not stored.
    private int selectionCount = 0;
    // Created on the main thread while the activity is constructed, so the no-argument constructor
    // binds it to the main looper, and the worker threads use it to hand results to the UI. A what
    // of 1 replaces the nearby list; a what of 2 carries a reverse-geocoded address and its
    // position.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {
                case 1:
                    places.clear();
                    ArrayList<AlertItem> temp = (ArrayList<AlertItem>)msg.obj;
                    // An empty reply still clears the list but leaves locationReady unchanged.
                    if(temp.size() > 0){
                        locationReady = true;
                    }
                    places.addAll(temp);
                    placeAdapter.notifyDataSetChanged();
                    // Closes the loading dialog that onCreate opens in picking mode.
                    dismissProgressDialog();
                    break;

                case 2:
                    Bundle bd = msg.getData();
                    // arg1 holds selectionCount as it stood when the request started. Example: a
                    // geocode starts at count 2, then the user taps an item and the count becomes
                    // 3; the reply's 2 no longer matches, so the item's own address is kept,
                    // although the pin still moves to the geocoded point.
                    if (msg.arg1 == selectionCount) {
                        address = bd.getString("address");
                    }
                    placeTitleMarker(bd.getString("address"), new LatLng(bd.getDouble("latitude"), bd.getDouble("longitude")));
                    break;
            }

        };
    };

    // Moves the selection marker. Any previous text label is removed, a new label is drawn only
    // for a non-empty title, and then the previous pin is swapped for a new one, so this method
    // leaves at most one of each on the map.
    private void placeTitleMarker(String title, LatLng place) {


        if(labelMarker != null) {
            labelMarker.remove();
        }

        if(title != null && !title.equals("")) {
            //Add building text
            Paint paint = new Paint();
            Rect rectangle = new Rect();
            // The bitmap is sized to the text bounds plus two pixels of width, and the text
            // baseline sits four pixels above the bottom. Example: bounds of 120 by 22 give a 122
            // by 22 bitmap with the baseline at y 18.
            paint.setTextSize(30);
            paint.setColor(Color.WHITE);
            paint.getTextBounds(title,0,title.length(),rectangle);
            Bitmap bitmap = Bitmap.createBitmap(rectangle.width()+2, rectangle.height() , Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(context.getResources().getColor(R.color.selrano_assisted_color_one));
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(title, 0, canvas.getHeight()-4, paint);

            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(place)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5f, 0.0f);
            labelMarker = googleMap.addMarker(markerOptions);
        }

        if(titleMarker != null) {
            titleMarker.remove();
        }
        titleMarker = googleMap.addMarker(new MarkerOptions()
                .position(place)
                .title(title));
    }

    // Adds markers without removing earlier ones, so several can stay on the map at once; the
    // image markers of mapParcelables come through here. Its text label has a black background
    // rather than the theme colour.
    private void placeLabeledMarker(String title, LatLng place, BitmapDescriptor bitmapDescriptor) {

        if(title != null && !title.equals("")) {
            //
            //Add building text
            //
            Paint paint = new Paint();
            Rect rectangle = new Rect();
            paint.setTextSize(30);
            paint.setColor(Color.WHITE);
            paint.getTextBounds(title,0,title.length(),rectangle);
            Bitmap bitmap = Bitmap.createBitmap(rectangle.width()+2, rectangle.height() , Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(title, 0, canvas.getHeight()-4, paint);

            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(place)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5f, 0.0f);
            googleMap.addMarker(markerOptions);
        }


        // This local marker shadows the field of the same name, so placeTitleMarker never removes
        // markers added here; only googleMap.clear does.
        Marker labelMarker = googleMap.addMarker(new MarkerOptions()
                .position(place)
                .title(title));

        // Without a descriptor the pin keeps the default icon.
        if(bitmapDescriptor != null)
            labelMarker.setIcon(bitmapDescriptor);
    }

    // Maps the app's language setting to the language parameter of the geocoding and nearby
    // requests, ignoring case. A null, empty or unknown setting falls back to zh-CN. Example: TW
    // gives zh-TW.
    private String getLanguageCode() {
        String lang = SelranoUtil.getLanguageType();
        if(lang != null && !lang.isEmpty()) {
            if (lang.toLowerCase().equals("cn")) {
                return "zh-CN";
            } else if (lang.toLowerCase().equals("tw")) {
                return "zh-TW";
            } else if (lang.toLowerCase().equals("en")) {
                return "en";
            }else if (lang.toLowerCase().equals("ja")) {
                return "ja";
            }
        }

        return "zh-CN";
    }



    // The image is requested at 100 by 100, and the marker is added from the callback only when
    // the bitmap is non-null; a failed load adds no marker for that entry.
    private void loadMarkerImage(LatLng place, String url, String label) {
        ImageLoader.loadBitmap(context,
                url, 100, 100,
                new ImageLoader.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if(bitmap != null) {
                            placeLabeledMarker(label, place,
                                    BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                });
    }


    // Called from onMapReady. Without fine-location permission it asks for it, and a grant comes
    // back through onRequestPermissionsResult.
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, PERMISSION_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    PERMISSION_FINE_LOCATION);
        } else if (googleMap != null) {
            // Access to the location has been granted to the app.
            Logger.log(Log.DEBUG, "dnd000000000setMyLocationEnabled========");
            googleMap.setMyLocationEnabled(false);
        }
    }

    // Builds the UTF-8 XML returned to the caller as info: a content element holding TYPE,
    // LATITUDE, LONGITUDE and ADDRESS. ADDRESS reads the building field rather than a parameter,
    // so building must be set before this is called.
    private String buildShareXml(String type, String partner, String address, double latitude, double longitude) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter xmlWriter = new StringWriter();
        try {
            serializer.setOutput(xmlWriter);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "content");
            serializer.startTag("", "TYPE").text(type).endTag("", "TYPE");
            serializer.startTag("", "LATITUDE").text(String.valueOf(latitude)).endTag("", "LATITUDE");
            serializer.startTag("", "LONGITUDE").text(String.valueOf(longitude)).endTag("", "LONGITUDE");

            // Example: building Station and address 1 Main St give Station, a newline, then 1 Main
            // St. An empty building gives the address alone, and a null address becomes empty
            // text.
            if(address == null)
                address = "";
            if(building != null && !building.equals(""))
                serializer.startTag("", "ADDRESS").text(building + "\n" + address).endTag("", "ADDRESS");
            else
                serializer.startTag("", "ADDRESS").text(address).endTag("", "ADDRESS");

            serializer.endTag("", "content");
            serializer.endDocument();
            serializer.flush();
        } catch (IOException e) {
        }

        // An IOException is swallowed, so the result is whatever the serializer had written to the
        // StringWriter before the failure.
        String info = xmlWriter.toString();

        return info;
    }

    // Reads the caller's extras. getExtras must return a bundle, because b is used without a
    // check. The time value is kept as decimal text for the collected record's id and hash, and it
    // also becomes the time of place.
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        fromJid = b.getString("fromJid");
        Long aa = b.getLong("time");
        timeText = String.valueOf(aa);
        from = getIntent().getIntExtra("from",0);

        // Only from == 1 carries a MapMsg; other modes leave message null.
        if (from == 1) {
            message = (MapMsg) getIntent().getSerializableExtra("message");
        }

        isCollected = getIntent().getBooleanExtra("isCollected", false);
        ArrayList<MapParcelable> alr = getIntent().getParcelableArrayListExtra("mapArray");
        if(alr != null){
            mapParcelables = getIntent().getParcelableArrayListExtra("mapArray");
        }

        // Missing coordinates default to 0, so without them the three LatLng fields start at 0, 0.
        place = new AlertItem(getIntent().getStringExtra("id"),
                getIntent().getDoubleExtra("latitude", 0),
                getIntent().getDoubleExtra("longitude", 0),
                getIntent().getStringExtra("icon"),
                getIntent().getLongExtra("time", 0));
        // onConnected and the reset button test this subtitle against null.
        place.setSubtitle("");
    }

    // Must run after readIntentExtras, since it reads place. When Play services are unavailable it
    // shows an error dialog and never calls getMapAsync, so onMapReady, the location client and
    // the markers never come up.
    private void initMapView() {
        mapLayout = (LinearLayout)findViewById(R.id.map_linlayout);
        initialLatLng = new LatLng(place.getLatitude(), place.getLongitude());
        cameraLatLng = new LatLng(place.getLatitude(), place.getLongitude());
        selectedLatLng = new LatLng(place.getLatitude(), place.getLongitude());

        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        googleMapOptions.zoomControlsEnabled(false);
        googleMapOptions.compassEnabled(true);
        Logger.log(Log.DEBUG, "zgp008800====initMapView====");

        mapView = new MapView(this, googleMapOptions);
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS){
            int requestCode = 0;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }else {
            // Because the MapView is created in code, the activity forwards its lifecycle calls.
            // onCreate receives null instead of saved state, so map state is not restored after
            // the activity is recreated.
            mapView.onCreate(null);

            mapView.getMapAsync(this);
            Logger.log(Log.DEBUG, "zgp008800====getMapAsync====");
        }
    }
    @Override
    public void onMapReady(GoogleMap map) {
        // Registers this activity for camera events and only then builds and connects the location
        // client, so onConnected always finds googleMap set.
        googleMap = map;
        enableMyLocation();
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);

        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();


    }

    // Jumps without animation. The move starts with REASON_DEVELOPER_ANIMATION, so onCameraIdle
    // starts no new search for moves made here.
    private void moveCamera2(LatLng latlng, float zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(zoom).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    // Must run after setupLayout, which creates the list and finds the send button.
    private void setListeners() {
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                ClickTracer.trackItemClick(view, position);
                try {
                    // The item's coordinates are used directly for the pin and the camera, and in
                    // converted form for selectedLatLng.
                    placeTitleMarker(places.get(position).getHint(), new LatLng(places.get(position).getLatitude(), places.get(position).getLongitude()));
                    cameraLatLng = new LatLng(places.get(position).getLatitude(), places.get(position).getLongitude());

                    selectedLatLng = CoordinateConverter.fromMapCoordinates(places.get(position).getLatitude(), places.get(position).getLongitude());
                    moveCamera2(cameraLatLng, 16);
                    building = places.get(position).getHint();
                    address = places.get(position).getSummary();
                    // Raising the count stops a reply to an earlier geocode request from
                    // overwriting the address set on the line above.
                    selectionCount++;

                    // Afterwards exactly one item is marked as selected.
                    for(AlertItem infoBlock : places)
                        infoBlock.setSelected(false);

                    places.get(position).setSelected(true);
                    placeAdapter.notifyDataSetChanged();
                } finally {
                    ClickTracer.trackItemClickEnd();
                }
            }
        });

        /* Listener for when user press the button to send the selected location back */
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.trackClick(v);
                try {
                    // The guard checks only that a non-empty nearby list has arrived, not that an
                    // item was chosen; without a choice, the current selectedLatLng and the
                    // geocoded or empty address are sent.
                    if (locationReady) {
                        info = buildShareXml("map", "baidu", address, selectedLatLng.latitude, selectedLatLng.longitude);

                        if (info != null) {
                            Logger.log(Log.DEBUG, "hm---MApActivity--return_image_button---address: " + address);
                            Intent intent = new Intent();
                            intent.putExtra("info", info);
                            intent.putExtra("building", building);
                            intent.putExtra("address", address);
                            // x carries the longitude and y the latitude.
                            intent.putExtra("x", selectedLatLng.longitude);
                            intent.putExtra("y", selectedLatLng.latitude);

                            Logger.log(Log.DEBUG, "hm---return_image_button====longitude===: " + selectedLatLng.longitude + "---------" + selectedLatLng.latitude);
                            // The caller's onActivityResult sees MAP_REQUEST_CODE as its
                            // resultCode.
                            GoogleMapActivity.this.setResult(MAP_REQUEST_CODE, intent);


                            GoogleMapActivity.this.finish();
                        }
                    } else {

                        CustomToast.showToast(context.getResources().getString(R.string.no_get_location));
                    }
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });
    }

    // Precondition: mapParcelables is non-empty, since the sums are divided by its size;
    // onConnected checks this. The camera centres, at zoom 11, on the plain average of the raw
    // coordinates, converted once. Example: entries at 10, 20 and 12, 24 give a centre of 11, 22
    // before conversion.
    private void showMapParcelables() {
        double lat = 0;
        double lng = 0;
        for(int i = 0; i < mapParcelables.size(); i++){
            // Each entry's position is converted on its own before its marker image is requested.
            loadMarkerImage(CoordinateConverter.toMapCoordinates(new LatLng(mapParcelables.get(i).getLatitude(),mapParcelables.get(i).getLongitude())), mapParcelables.get(i).getImageUrl(), mapParcelables.get(i).getTitle());
            lng = lng + mapParcelables.get(i).getLongitude();
            lat = lat + mapParcelables.get(i).getLatitude();
        }
        double latng = lat/mapParcelables.size();
        double lgng = lng/mapParcelables.size();
        LatLng latLng = CoordinateConverter.toMapCoordinates(new LatLng(latng,lgng));
        moveCamera2(latLng,11);
    }

    // Builds the map area in code: a padded FrameLayout holding the MapView and a reset button,
    // added together with the nearby list to map_linlayout. It needs mapView from initMapView and
    // the places list from onCreate.
    private void setupLayout() {

        FrameLayout mapContainer = new FrameLayout(context);

        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);

        sendButton = (Button)findViewById(R.id.drag_Btn);
        sendButton.setText(getResources().getString(R.string.send_map));
        sendButton.setTextSize(14);
        sendButton.setVisibility(View.VISIBLE);
        nearbyListView = (ListView)findViewById(R.id.nearby);
        nearbyListView = new ListView(this);


        // Viewing mode (from == 1) shows the menu and hides the list and the send button; other
        // values keep the picker UI.
        if (!"".equals(from) && from == 1) {
            menuButton.setVisibility(View.VISIBLE);
            nearbyListView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }else {
            nearbyListView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }

        // A null message hides the menu even in viewing mode, overriding the branch above.
        if (message == null){
            menuButton.setVisibility(View.GONE);
        }


        menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClickTracer.trackClick(v);
                try {
                    PopupMenu popup = new PopupMenu(GoogleMapActivity.this, menuButton);
                    popup.getMenuInflater().inflate(R.menu.map_menu,popup.getMenu());
                    try {
                        // Reflection reaches PopupMenu's private mPopup helper and calls its
                        // setForceShowIcon(true). Any failure, such as a missing field or method,
                        // is caught, and the menu is shown without that call.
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
                                    // An item that is already collected only gets a toast, and the
                                    // activity stays open.
                                    if (isCollected) {
                                        CustomToast.showToast(getResources().getString(R.string.iscollected));
                                    } else {
                                        if (message != null) {
                                            ChatRecord record = new ChatRecord();
                                            record.setKey(message.toXml());
                                            record.setCode(fromJid);

                                            String domain = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getDomain(), AppConstant.xmppServerName);
                                            // The hash is derived from fromJid followed by
                                            // timeText, together with the login domain joined to
                                            // the XMPP server name.
                                            String uuid = StringUtil.uuidFromStrings(fromJid + timeText, domain);
                                            record.setId(timeText);
                                            record.setHash(uuid);
                                            record.setFlags(1);

                                            // A positive result means the record was inserted and
                                            // zero means it was already there; a negative result
                                            // shows no toast. The activity finishes in every case.
                                            long res = CollectDao.getInstance(context).insertCollect(record, 0);
                                            if (res > 0) {
                                                CustomToast.showToast(getResources().getString(R.string.msg_saved));
                                            } else if (res == 0) {
                                                CustomToast.showToast(getResources().getString(R.string.msg_has_saved));
                                            }
                                            GoogleMapActivity.this.finish();
                                        }
                                    }
                                    break;
                                case R.id.menu_map_send:
                                    if (message != null) {
                                        Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                        final ArrayList<String> forwardMsgList = new ArrayList<String>();
                                        forwardMsgList.add(message.toXml());
                                        intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
                                        // onActivityResult matches request code 111 and sends the
                                        // message to the target the picker returns.
                                        startActivityForResult(intent, 111);
                                    }
                                    break;
                                default:
                                    ToastUtil.showText(GoogleMapActivity.this.getApplicationContext(), context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);
                                    break;

                            }

                            // Returning false reports the item as not consumed by this listener.
                            return false;
                        }
                    });

                    popup.show();
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });

        // The map container and the list get equal weight, so they split the layout's space
        // evenly.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f
        );
        nearbyListView.setDivider(getResources().getDrawable(R.drawable.shape_line));
        nearbyListView.setDividerHeight(1);
        nearbyListView.setLayoutParams(param);
        mapContainer.setLayoutParams(param);

        mapContainer.setPadding(10, 10, 10, 10);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setPadding(10, 10, 10, 10);
        // The adapter shares the places list, so the handler's in-place updates show up after
        // notifyDataSetChanged.
        placeAdapter = new MapItemAdapter(context,places);
        nearbyListView.setAdapter(placeAdapter);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(90, 90);//带像素的布局参数
        layoutParams.setMargins(5, 20, 20, 80);
        layoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;//设置所在的相对位置

        // Overlay button in the map's bottom-left corner that returns to the caller's position.
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(layoutParams);
        button.setImageResource(R.drawable.back_location);
        button.setBackgroundResource(R.color.transparent_map);
        button.setPadding(10, 10, 10, 10);

        mapContainer.addView(mapView);
        mapContainer.addView(button);
        mapLayout.addView(mapContainer);
        mapLayout.addView(nearbyListView);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.trackClick(v);
                try {
                    // Removes every marker, image markers included, moves the camera straight to
                    // the caller's position and asks for its address. The geocode reply then
                    // places a new pin and label there, and it also replaces address unless a list
                    // item is chosen in the meantime.
                    googleMap.clear();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(initialLatLng));
                    if (place.getSubtitle() != null && from != 0) {
                        getGeoCodeingAddress(new LatLng(place.getLatitude(), place.getLongitude()));
                    } else {
                        getGeoCodeingAddress(new LatLng(place.getLatitude(), place.getLongitude()));
                    }
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });
    }

    //Function for dismissing loading dialog when done
    private void dismissProgressDialog() {
        // Called from the handler once a nearby list arrives, and from the dialog's back key.
        progressDialog.dismiss();
    }


    // Matched in onRequestPermissionsResult before onConnected is run again.
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final String PERMISSION_FINE_LOCATION = "android.permission"
            + ".ACCESS_FINE_LOCATION";

    // Runs on its own thread. A non-200 reply, a null stream or an empty body ends without posting
    // anything. Otherwise a what=2 message carries the address with the same position to the
    // main thread, which stores it unless a list item was chosen since this call. A non-OK status
    // yields "", so the marker is placed without a label.
    public void getGeoCodeingAddress(final LatLng position){
        // Read on the calling thread before the worker starts, so it reflects the count at request
        // time rather than at reply time.
        final int token = selectionCount;
        new Thread() {
            public void run() {
                StringBuilder urlString=new StringBuilder("https://maps.googleapis.com/maps/api/geocode/json?");
                // The query carries latlng as latitude,longitude, the language code and the key
                // string resource. Example: 22.5 and 114.1 give latlng=22.5,114.1.
                urlString.append("latlng=" + position.latitude + "," + position.longitude + "&language=" + getLanguageCode() + "&key=" + AppContext.getAppContext().getResources().getString(R.string.google_map_key));
                StringBuilder stringBuilder = new StringBuilder();

                HttpURLConnection httpConnection = null;
                try {
                    URL url = new URL(urlString.toString());
                    URLConnection conn = url.openConnection();
                    ClickTracer.prepareConnection(conn);
                    httpConnection = (HttpURLConnection) conn;
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();
                    int responseCode = ClickTracer.getResponseCode(httpConnection);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = ClickTracer.getInputStream(httpConnection);
                        if(in == null)
                            return;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                        String line = null;
                        // Each line is appended with a newline, which the JSON parser ignores.
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line + "\n");
                        }
                        bufferedReader.close();

                        if(stringBuilder.length() == 0)
                            return;

                        Logger.log(Log.DEBUG, stringBuilder.toString());
                        // Parsing runs on the worker thread; only the resulting string and the
                        // position cross to the main thread.
                        String geoAddress = parserGeocodingAddress(stringBuilder.toString());
                        android.os.Message msg = new android.os.Message();
                        msg.what = 2;
                        msg.arg1 = token;
                        Bundle bd = new Bundle();
                        bd.putString("address", geoAddress);
                        bd.putDouble("latitude", position.latitude);
                        bd.putDouble("longitude", position.longitude);
                        msg.setData(bd);
                        handler.sendMessage(msg);

                    } else {
                        Logger.log(Log.DEBUG, "Unsuccessful HTTP Response Code: " + responseCode);
                    }
                } catch (MalformedURLException e) {
                    Logger.log(Log.DEBUG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Logger.log(Log.DEBUG, "Error connecting to Places API", e);
                } finally {
                    if (httpConnection != null) {
                        // disconnect runs on every path, including the early returns above.
                        httpConnection.disconnect();
                    }
                }

            }
        }.start();
    }

    // Follows the same request pattern as getGeoCodeingAddress, against the nearby search with
    // searchRadius. A non-200 reply, a null stream, an empty body or an I/O error posts nothing,
    // so the list keeps its previous contents. Overlapping calls are not ordered; each reply
    // clears and refills the list, so the one handled last wins.
    public void nearbySearchPlaces(final LatLng position) {
        new Thread() {
            @Override
            public void run() {

                StringBuilder urlString=new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
                urlString.append( "location=" + position.latitude+"," + position.longitude);
                urlString.append( "&radius=" + searchRadius);
                urlString.append("&language=" + getLanguageCode());
                urlString.append("&key=" + AppContext.getAppContext().getResources().getString(R.string.google_map_key));
                StringBuilder stringBuilder = new StringBuilder();

                HttpURLConnection httpConnection = null;
                try {
                    URL url = new URL(urlString.toString());
                    URLConnection conn = url.openConnection();
                    ClickTracer.prepareConnection(conn);
                    httpConnection = (HttpURLConnection) conn;
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();
                    int responseCode = ClickTracer.getResponseCode(httpConnection);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = ClickTracer.getInputStream(httpConnection);
                        if(in == null)
                            return;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line + "\n");
                        }
                        bufferedReader.close();

                        if(stringBuilder.length() == 0)
                            return;

                        Logger.log(Log.DEBUG, stringBuilder.toString());

                        // Parsing and the post to the handler both happen inside
                        // parserAddressAndName, still on this worker thread.
                        parserAddressAndName(stringBuilder.toString());


                    } else {
                        Logger.log(Log.DEBUG, "Unsuccessful HTTP Response Code: " + responseCode);
                    }
                } catch (MalformedURLException e) {
                    Logger.log(Log.DEBUG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Logger.log(Log.DEBUG, "Error connecting to Places API", e);
                } finally {
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }

            }
        }.start();
    }



    // Runs on the worker thread and touches no view directly. Only status OK leads to a post; any
    // other status, ZERO_RESULTS included, posts nothing, so locationReady is not set. A result
    // missing name, vicinity or geometry.location throws JSONException, which drops the whole
    // batch.
    public void parserAddressAndName(String jsonData) {
        try{
            JSONObject result=new JSONObject(jsonData);
            String zt=result.getString("status");
            if(zt.equals("OK")){//zt->status

                ArrayList<AlertItem> items = new ArrayList<AlertItem>();

                JSONArray jArray = result.getJSONArray("results");
                for(int i = 0; i < jArray.length(); i++)
                {//遍历成员
                    String itemString = jArray.get(i).toString();
                    JSONObject info = new JSONObject(itemString);

                    String name = info.getString("name");
                    String address = info.getString("vicinity");
                    Logger.log(Log.DEBUG, "name===" + name + "," + "address" + address);

                    JSONObject location = info.getJSONObject("geometry").getJSONObject("location");
                    double lat = location.getDouble("lat");   //获取纬度
                    double lng = location.getDouble("lng");   //获取经度

                    AlertItem aItem = new AlertItem(name, address, false);
                    aItem.setLatitude(lat);
                    aItem.setLongitude(lng);

                    items.add(aItem);
                }

                // The new list object itself is passed; the handler copies its items into places
                // on the main thread.
                Message msg = new Message();
                msg.obj = items;
                msg.what = 1;
                handler.sendMessage(msg);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 地址搜索
     */
    public String parserGeocodingAddress(String jsonData) {
        // Returns the formatted_address of the first result, or an empty string when the status is
        // not OK, there are no results or the JSON cannot be read.
        String add = "";
        try{
            JSONObject result=new JSONObject(jsonData);
            String zt=result.getString("status");
            if(zt.equals("OK")){//zt->status

                ArrayList<AlertItem> items = new ArrayList<AlertItem>();

                JSONArray jArray = result.getJSONArray("results");
                if(jArray.length() > 0) {
                    String itemString = jArray.get(0).toString();
                    JSONObject info = new JSONObject(itemString);

                    add = info.getString("formatted_address");

                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return add;
    }


    /**
     * Request for location updates through {@link FusedLocationProviderClient}.
     */
    @SuppressLint("MissingPermission")
    public void registerRequestUpdate() {
        // Asks for one high-accuracy fix: setNumUpdates(1) ends the request after the first
        // delivered location, so later movement of the device is not followed, and the 5000 and
        // 2500 millisecond intervals only shape the wait for that fix.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        locationRequest.setNumUpdates(1);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    if(location != null) {
                        // The fix is stored raw in cameraLatLng and selectedLatLng, while the
                        // searches and the camera use the converted position.
                        cameraLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        LatLng latLng = CoordinateConverter.toMapCoordinates(cameraLatLng);
                        nearbySearchPlaces(latLng);
                        // Clearing building keeps a name from an earlier list choice out of the
                        // ADDRESS text.
                        building = "";
                        getGeoCodeingAddress(latLng);
                        moveCamera2(latLng, 16);
                    }else {
                        CustomToast.showToast(getResources().getString(R.string.fail_fixed_position));
                    }
                }
            }
        };


        // Without fine or coarse permission it returns silently and makes no request; after a
        // grant, onRequestPermissionsResult runs onConnected again, which calls this once more.
        if (ContextCompat.checkSelfPermission(this,
                PERMISSION_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // With a null looper, callbacks are delivered on the calling thread's looper.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                null /* Looper */);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == 200) {
            String leave_to_friend = data.getStringExtra("leave_to_friend");
            String roomId = data.getStringExtra("roomId");

            // A non-empty leave_to_friend sends the message XML and that text together to roomId
            // through the reused recipients list; otherwise the message alone is sent using the
            // returned data.
            if (leave_to_friend != null && leave_to_friend.length() > 0) {
                recipients.add(message.toXml());
                recipients.add(leave_to_friend);
                SendMsgService.sendToMany(context, recipients, roomId);
                recipients.clear();
            } else {
                SendMsgService.sendRoomMessage(context, message.toXml(), data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure to initialise the maps library is printed and ignored, and setup
            // continues.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Places.initialize(getApplicationContext(), AppContext.getAppContext().getResources().getString(R.string.google_map_key));

        setContentView(R.layout.activity_google_map);
        placesClient = Places.createClient(this);
        // Application context, kept for resources, toasts, the image loader and the database; the
        // popup menu and the dialogs use the activity itself.
        context = getApplicationContext();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        initTopBar(getResources().getString(R.string.icon_map));
        places = new ArrayList<AlertItem>();

        progressDialog = new DialogHelper(this);
        //Checks extras and gets data sent by the caller
        readIntentExtras();

        initMapView();

        // Only picking mode shows the loading dialog; it closes when a nearby list arrives or when
        // back is pressed.
        if(from == 0) {
            showProgressDialog(getResources().getString(R.string.loading_data_prompt));
        }
        setupLayout();

        setListeners();
    }
    //Function for creating a progress dialog
    private void showProgressDialog(String msg)
    {
        // Back dismisses the dialog and consumes the key; other keys go on to the dialog.
        progressDialog.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                }
                return false;
            }
        }, true);
    }

    // When the system says a rationale is due, only the explanation dialog is shown and no request
    // is made here; otherwise the system prompt is raised with the given code.
    public void requestPermission(GoogleMapActivity activity, int requestCode, String permission) {
        boolean requestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

        if (requestPermissionRationale) {
            String message = activity.getResources().getString(R.string.location_permission);
            showPermissionDialog(message);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }



    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        mapView.onDestroy();

    }

    @Override
    public void onCameraIdle() {
        Logger.log(Log.DEBUG, "onCameraMove" + ": The camera has stopped moving.");
        if(cameraMoveReason == 1 && from == 0) {
            LatLng target = googleMap.getCameraPosition().target;
            cameraLatLng = target;
            selectedLatLng = CoordinateConverter.fromMapCoordinates(cameraLatLng.latitude, cameraLatLng.longitude);
            nearbySearchPlaces(cameraLatLng);
            building = "";
            getGeoCodeingAddress(cameraLatLng);
        }
    }

    @Override
    public void onCameraMove() {
        Logger.log(Log.DEBUG, "onCameraMove" + ": The camera is moving.");
    }

    // Stays -1 until the first move starts; each onCameraMoveStarted overwrites it.
    private int cameraMoveReason = -1;
    @Override
    public void onCameraMoveStarted(int reason) {
        cameraMoveReason = reason;
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {//用户操作地图
            Logger.log(Log.DEBUG, "onCameraMove" + ": The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Logger.log(Log.DEBUG, "onCameraMove" + ": The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Logger.log(Log.DEBUG, "onCameraMove" + ": The app moved the camera.");
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        Logger.log(Log.DEBUG, "onCameraMove" + ": Camera movement canceled.");
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ContextCompat.checkSelfPermission(this,
                PERMISSION_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (place.getSubtitle() != null && from != 0) {
            LatLng latLng = CoordinateConverter.toMapCoordinates(initialLatLng);
            building = "";
            // An empty title leaves only the plain pin, with no text label.
            placeTitleMarker("", latLng);
            moveCamera2(latLng, 16);
        }
        if (mapParcelables != null && mapParcelables.size() > 0) {
            ImageDownloader.getInstance();
            showMapParcelables();
        }
        if (from == 0) {
            registerRequestUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && googleApiClient != null && googleApiClient.isConnected()) {
            onConnected(null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
