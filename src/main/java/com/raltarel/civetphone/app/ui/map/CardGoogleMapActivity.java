/*
 * Shows a Google map with the device position and the server's attendance points, each drawn as a
 * marker with a radius circle, and sends a signed attendance request built from the current
 * coordinates, with an optional face check first. onCreate reads the intent extras and builds the
 * views; onMapReady adds the position marker and connects the location client; onConnected loads
 * the points and starts location updates. The card button checks camera permission, then goes
 * either through checkFaceData, the face data download handled by messageHandler and FaceActivity,
 * or straight to startSigning. UI callbacks and background threads share the location fields, the
 * mode flags and the last signing parameters.
 */
package com.raltarel.civetphone.app.ui.map;

import app.file.FileUtil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import app.util.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import api.bridge.AttendanceApi;
import api.bridge.ItemApi;
import api.bridge.RecordListApi;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.model2.FaceRecognitionInfo;
import app.model2.PreferenceConfig;
import app.pref.UpdateTimePrefs;
import app.store.AttendanceDao;
import app.ui.view.AlertDialogView;

import logging.Logger;

import location.AttendanceResult;

import trace.ClickTracer;

import app.util.SelranoUtil;
import app.util.CoordinateConverter;
import util.DateUtil;
import app.util.DeviceSecurity;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

public class CardGoogleMapActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {
    /**
     * Raw coordinates of the latest fix, written by updateLocation. They stay 0 until the first
     * fix arrives. Signing converts them with toUploadLatLng and drawing converts them with
     * toDisplayLatLng, so they are never shown or sent unconverted.
     */
    public double latitude = 0;
    public double longitude = 0;

    /**
     * Coordinates of the last fix accepted by the update callback in registerRequestUpdate. A new
     * fix with exactly the same latitude and longitude is skipped, so the marker is not moved
     * again for an unchanged reading.
     */
    public double lastLatitude = 0;
    public double lastLongitude = 0;

    /**
     * Null until onMapReady runs. Code that moves the camera or adds markers relies on the map
     * being ready by then.
     */
    public GoogleMap googleMap;

    /**
     * Built and connected in googleStart. Its connection callback onConnected fetches the cached
     * fix; onDestroy disconnects it.
     */
    public GoogleApiClient apiClient;
    /**
     * Request settings used by registerRequestUpdate, set in googleStart right after connect().
     */
    public LocationRequest locationRequest;

    /**
     * Normal and selected marker icons. MarkerInfoWindow swaps between them when a marker's info
     * window opens.
     */
    public BitmapDescriptor markerIcon = null;
    public BitmapDescriptor selectedMarkerIcon = null;
    /**
     * Starts at 17 and is rewritten by computeZoomLevel, which also caps it at 17. Compass mode
     * uses it as the camera zoom.
     */
    public float zoomLevel = 17f ;

    /**
     * Receives the periodic updates. onDestroy removes the callback held in locationCallback from
     * it.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Parallel lists rebuilt by drawRecords: one distance and one trimmed record per attendance
     * point, each holding the distance from that point to the current position.
     * updateNearestRecord sorts distances and matches the smallest back to its record.
     */
    public List<Double> distances = null;
    public List<AttendanceResult> records = null;
    /**
     * Midpoint between the nearest point and the current position, both in display coordinates. It
     * becomes targetLatLng.
     */
    public double midLatitude = 0;
    public double midLongitude = 0;
    /**
     * Nearest attendance point, first stored in server coordinates and then overwritten with its
     * display-converted form in updateNearestRecord.
     */
    public double nearestLatitude = 0;
    public double nearestLongitude = 0;
    /**
     * Holds the nearest point's radius multiplied by 1000. computeZoomLevel adds it to the
     * distance before choosing a zoom.
     */
    public double areaMaxKm;
    /**
     * Distance from the nearest point to the current display position, stored as
     * updateNearestRecord passes it to computeZoomLevel.
     */
    public double distance;
    /**
     * Text flag from the intent. It is compared case-insensitively with "true" and defaults to
     * "false", so it is never null after onCreate.
     */
    public String needFace;
    public String selranoNo;
    /**
     * Token from the login config. It is sent and signed with every attendance request and copied
     * into each stored record.
     */
    public String deviceId;
    public String osName = "Android";
    /**
     * Parameters of the most recent signing attempt. againListener reuses faceResult and
     * resultMessage when the user retries after a network error; cancleTheListener clears all of
     * them.
     */
    public String timestamp = "";
    public String latitudeText = "";
    public String longitudeText = "";
    public String signature = "";
    public String resultMessage = "";
    public String domainUrl;
    public String faceResult = "";
    public String faceUuid = "";
    /**
     * bearing is the latest compass direction from the sensor. cameraBearing is the map camera's
     * bearing, recorded when not in compass mode. The position marker is rotated by bearing minus
     * cameraBearing so it points the right way on a rotated map.
     */
    public float bearing = 0;
    public float cameraBearing = 0;
    /**
     * Camera mode flags read by relocateListener. locationFollowing and compassMode are changed
     * together by the mode methods. gestureMoved is set by a user drag and cleared by
     * resetCameraToLocation.
     */
    public boolean locationFollowing = false;
    public boolean compassMode = false;
    public boolean gestureMoved = false;
    /**
     * hasRecords is written on the loadRecords thread after the fetch. faceCapturePending is set
     * when a tap signs without a face check.
     */
    public boolean hasRecords;
    public boolean faceCapturePending;

    /**
     * Record built in initAttendanceInfo with a fresh uuid. The face steps set its face code,
     * photo path and threshold before submitRecord stores and uploads it.
     */
    public FaceRecognitionInfo attendanceInfo;
    /**
     * Set by updateNearestRecord and null until at least one attendance point has been processed.
     * enableCompassMode returns early while it is null.
     */
    public LatLng targetLatLng;
    /**
     * Position of the marker whose info window was opened last.
     */
    public LatLng selectedLatLng;

    /**
     * Last marker and circle added by drawRecords. While either is non-null, later drawRecords
     * calls add nothing, so the points are drawn only once per activity.
     */
    public Marker recordMarker = null;
    /**
     * Marker that currently carries the selected icon. The next info window call restores its
     * normal icon.
     */
    public Marker highlightMarker = null;
    /**
     * The activity's own position marker, added in onMapReady at (0, 0) and moved by
     * updateLocation. It must exist before the first location arrives.
     */
    public Marker positionMarker;
    public Circle accuracyCircle = null;
    /**
     * Cached fix from the last onConnected call.
     */
    public Location lastLocation = null;

    /**
     * Views looked up in initView. showResult blanks cardMapButton and switches the animations and
     * record text after each signing reply.
     */
    public Button cardMapButton;
    public Button relocationButton;
    public ImageButton punchHistoryButton;
    public ImageView attendanceIcon;
    public TextView attendanceRecordText;
    /**
     * Holder for the current progress or confirm dialog. showProgressDialog replaces it; the retry
     * and error paths create one only if it is still null.
     */
    public DialogHelper progressDialog;
    public LottieAnimationView unsuccessAnimation;
    public LottieAnimationView successAnimation;
    public LottieAnimationView failSuccessAnimation;
    public ImageView mapBottomView;
    /**
     * Compass source, created in onCreate, registered in onStart and unregistered in onStop.
     * onMapReady sets its direction listener.
     */
    public CompassSensor sensorHelper;

    /**
     * Application context set early in onCreate. Preferences, resources, network checks and the
     * login config go through it. Dialogs are built with the activity itself.
     */
    public Context context = null;
    /**
     * Set after the info window gives a marker the selected icon, so the next info window call
     * resets that marker first.
     */
    public boolean iconResetPending = false;
    /**
     * Request code for FaceActivity, checked in onActivityResult.
     */
    public static final int OPEN_FACE_ACTIVITY = 20792;

    /**
     * -1 means no gesture is pending. onCameraMoveStarted stores REASON_GESTURE, and onCameraIdle
     * consumes it to leave compass mode after a drag.
     */
    public int cameraMoveReason = -1;

    /**
     * Shows the rationale dialog when the system reports the user has already refused once;
     * otherwise asks directly. The answer arrives in onRequestPermissionsResult with the same
     * requestCode, so code 1 there is the location request from enableMyLocation.
     */
    public void requestPermission(final CardGoogleMapActivity context, final int requestCode, final String permission, final boolean finishActivity) {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            showPermissionDialog(context.getResources().getString(R.string.location_permission));
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        }
    }

    /**
     * Each tap advances one step: after a drag it recentres on the current position; if not
     * following it turns following on; if following it turns compass mode on. Once compass mode is
     * on and nothing has been dragged, a tap does nothing.
     */
    public View.OnClickListener relocateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click in try/finally, so the exit is recorded
            // even if a branch throws.
            ClickTracer.onClickEnter(v);
            try {
                if (isGestureMoved()) {
                    resetCameraToLocation();
                } else if (!isLocationFollowing()) {
                    enableLocationMode();
                } else if (!isCompassMode()) {
                    enableCompassMode();
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Opens the attendance history page in WebViewActivity. The address is domainUrl with a fixed
     * path, passed under the key "url.key" that the web view reads.
     */
    public View.OnClickListener historyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                Intent intent = new Intent(CardGoogleMapActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url.key", getDomainUrl() + "/MyAttendance#Share&lang=tw");
                // NEW_TASK starts the web view in its own task rather than on top of this
                // activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                startActivity(intent);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Starts a signing. Code 52 is the same code onRequestPermissionsResult handles, so a
     * permission granted later continues the same face-or-plain choice from there.
     */
    public View.OnClickListener cardButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                //check permission
                if (PermissionUtil.checkPermission(CardGoogleMapActivity.this, Manifest.permission.CAMERA, 52)) {
                    // needFace cannot be null here because onCreate replaces an empty value with
                    // "false".
                    if (needFace.equalsIgnoreCase("true")) {
                        checkFaceData();
                    } else {
                        // Passing empty strings as the face result makes startSigning leave the
                        // face fields out of the signature and the request.
                        faceCapturePending = true;
                        startSigning("", "");
                    }
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Consumes every touch on the bottom overlay so taps and drags on it never reach the map
     * underneath.
     */
    public View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };

    /**
     * Dismisses the dialog, opens this app's system details page so the user can grant the
     * permission by hand, then closes the activity.
     */
    private DialogInterface.OnClickListener openAppSettings = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            progressDialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI with this app's package name selects which app's settings page
            // opens.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Retry action of the network error dialog. It repeats the signing from startSigning on a new
     * thread, using the current position and a new timestamp, with the faceResult and
     * resultMessage stored by the previous attempt.
     */
    public DialogInterface.OnClickListener againListener = new DialogInterface.OnClickListener() {
        public AttendanceApi attendanceApi = new AttendanceApi();

        public void onClick(DialogInterface dialog, int which) {
            //重新签到
            dismissProgressDialog();
            new Thread() {
                public void run() {
                    // A fresh timestamp gives the retry a new signature instead of resending the
                    // old one.
                    timestamp = String.valueOf(System.currentTimeMillis());
                    LatLng mLatLng = new LatLng(latitude, longitude);
                    // Coordinates are converted once and kept as text. The same strings go into
                    // the signed string and the request, so the digest covers exactly the values
                    // sent.
                    mLatLng = CoordinateConverter.toUploadLatLng(mLatLng);
                    latitudeText = Double.toString(mLatLng.latitude);
                    longitudeText = Double.toString(mLatLng.longitude);

                    // An empty faceResult means no face step was taken: face_result and face_uuid
                    // are left out of the signed string and sent as null.
                    if (faceResult.equals("")) {
                        // The digest is taken over these fields in this order. Any field added to
                        // or removed from the request must be changed here as well.
                        String signStr = "civetno=" + selranoNo +
                                "&device_id=" + deviceId +
                                "&latitude=" + latitudeText +
                                "&longitude=" + longitudeText +
                                "&os_name=" + osName +
                                "&timestamp=" + timestamp + "&key=YOUR_SIGN_KEY";

                        signature = StringUtil.digest(signStr);
                        // Connectivity is checked again because the dialog may have waited a long
                        // time; if still offline, the same dialog is shown again.
                        if (SystemUtil.isNetworkAvailable(context)) {
                            AttendanceResult attendanceResult;
                            attendanceResult = attendanceApi.sign(new DefaultResultListener(false),
                                    selranoNo,
                                    deviceId,
                                    osName,
                                    latitudeText,
                                    longitudeText,
                                    null,
                                    null,
                                    timestamp,
                                    signature,
                                    getDomainUrl());
                            showResult(attendanceResult, resultMessage);
                        } else {
                            showNetworkError();
                        }
                    } else {
                        // Each retry gets a new face uuid made of the login title and a random
                        // UUID, and it is included in both the signature and the request.
                        faceUuid = SelranoUtil.getLoginConfig(context).getDefaultTitle() + UUID.randomUUID().toString();

                        String signStr = "civetno=" + selranoNo +
                                "&device_id=" + deviceId +
                                "&face_result=" + faceResult +
                                "&face_uuid=" + faceUuid +
                                "&latitude=" + latitudeText +
                                "&longitude=" + longitudeText +
                                "&os_name=" + osName +
                                "&timestamp=" + timestamp + "&key=YOUR_SIGN_KEY";

                        signature = StringUtil.digest(signStr);
                        if (SystemUtil.isNetworkAvailable(context)) {
                            AttendanceResult attendanceResult;
                            attendanceResult = attendanceApi.sign(new DefaultResultListener(false),
                                    selranoNo,
                                    deviceId,
                                    osName,
                                    latitudeText,
                                    longitudeText,
                                    faceResult,
                                    faceUuid,
                                    timestamp,
                                    signature,
                                    getDomainUrl());
                            showResult(attendanceResult, resultMessage);
                        } else {
                            showNetworkError();
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Cancel action of the network error dialog. It clears the stored signing state so a later
     * retry cannot reuse stale values.
     */
    public DialogInterface.OnClickListener cancleTheListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog();
            timestamp = "";
            latitudeText = "";
            longitudeText = "";
            faceResult = "";
            faceUuid = "";
            signature = "";
            resultMessage = "";
        }
    };

    /**
     * Cancel action for the record loading dialog; nothing is reloaded.
     */
    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog();
        }
    };
    /**
     * Retry action for the record loading dialog. It fetches the attendance points again through
     * loadRecords.
     */
    public DialogInterface.OnClickListener regainListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog();
            loadRecords();
        }
    };
    /**
     * Created on the main thread with the default constructor, so handleMessage runs on the main
     * looper. Background work sends its results here. Negative codes are failures, 0 means the
     * face data is ready, and 1 and 2 carry a server outcome in arg1.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = null;
            String updateTime = "";
            // Only updateTime is used, and only by case 0, which stores it as the face file time.
            if (msg.getData() != null) {
                b = msg.getData();
                b.getString("url2");
                b.getString("postData");
                updateTime = b.getString("updateTime");
            }
            Logger.log(Log.DEBUG, "WEebViewActivity.handlerFace.updateTime=" + updateTime);
            Message m = new Message();
            final Bundle infoBundle = new Bundle();
            switch (msg.what) {

                // Download failures -1, -2 and -4 all give face code 900 and submit the record
                // without a face check, so the attempt is still kept.
                case -1://人脸数据下载失败
                    ToastUtil.show(getString(R.string.face_download_fail));
                    attendanceInfo.setFaceCode(900);
                    submitRecord(attendanceInfo);
                    break;
                case -2:
                    ToastUtil.show(getResources().getString(R.string.face_download_fail));
                    attendanceInfo.setFaceCode(900);
                    submitRecord(attendanceInfo);
                    break;
                // No network: only a toast; nothing is submitted.
                case -3://没网络
                    ToastUtil.show(context.getResources().getString(R.string.no_network_connect));
                    break;
                case -4://下载失败
                    ToastUtil.show(getResources().getString(R.string.face_download_fail));
                    attendanceInfo.setFaceCode(900);
                    submitRecord(attendanceInfo);
                    break;
                // Sent by loadRecords after each fetch to close the loading dialog.
                case -5://关闭加载数据的dialog
                    dismissProgressDialog();
                    break;
                // Face data is in place. Its update time is stored so the next download asks only
                // for newer data, then the face screen opens.
                case 0:
                    UpdateTimePrefs.putString(context, "faceFileTime", updateTime);
                    launchFaceActivity();
                    break;
                // The server sent no file but a non-zero code. That code, passed in arg1, becomes
                // the face code.
                case 1:
                    ToastUtil.show(getResources().getString(R.string.face_not_support));
                    attendanceInfo.getUuid();
                    attendanceInfo.setFaceCode(msg.arg1);
                    submitRecord(attendanceInfo);
                    break;
                // The server sent no file and code 0. downloadFaceData puts 500 in arg1, and the
                // stored file time is reset to the default so the next fetch asks for the data
                // again.
                case 2:
                    attendanceInfo.getUuid();
                    attendanceInfo.setFaceCode(msg.arg1);
                    submitRecord(attendanceInfo);
                    UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
                    ToastUtil.show(getResources().getString(R.string.face_no_dat));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads through the application context, so it only works after onCreate has set context. That
     * is why deviceId is read after context is assigned.
     */
    @Override
    public PreferenceConfig getLoginConfig() {
        return SelranoUtil.getLoginConfig(this.context);
    }

    /**
     * Code 52 is the camera request from the card button, and a grant runs the same face-or-plain
     * choice. Code 1 is the location request from enableMyLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 52) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, perform the Camera action.
                if (needFace.equalsIgnoreCase("true")) {
                    checkFaceData();
                } else {
                    startSigning("", "");
                }
            } else {
                // Request for permission is denied by user
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime permissions only exist from Android 6.0, so the explanation dialog
                    // is shown only there.
                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                }
            }
        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the client connected before the grant, onConnected already returned early for
            // lack of permission. It is called again so the cached fix is read and updates start.
            if (this.apiClient != null && this.apiClient.isConnected()) {
                onConnected(null);
            }
        }
    }

    /**
     * The steps depend on their order. context must be set before the login config is read.
     * needFace must be defaulted before initAttendanceInfo. initView must run before
     * initAttendanceInfo writes the last record text. sensorHelper must exist before onStart
     * registers it. The map arrives later through onMapReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationManager locationService = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        this.context = this.getApplicationContext();
        PreferenceConfig mLoginConfig = SelranoUtil.getLoginConfig(this.context);
        // Lowercased here; this selranoNo is the one the signing requests send and sign.
        this.selranoNo = mLoginConfig.getDefaultTitle().toLowerCase();
        this.deviceId = this.getLoginConfig().getToken();
        Intent i = getIntent();
        this.domainUrl = i.getStringExtra("domainUrl");
        this.needFace = i.getStringExtra("needFace");
        if (StringUtil.isEmpty(this.needFace)) {
            this.needFace = "false";
        }
        // finish() only schedules the close, so the rest of onCreate still runs when the domain is
        // empty.
        if (StringUtil.isEmpty(this.domainUrl)) {
            ToastUtil.show(getResources().getString(R.string.function_not_open));
            this.finish();
        }
        // The Maps SDK must be initialised before BitmapDescriptorFactory can create icons on the
        // next lines.
        MapsInitializer.initialize(this.context);
        this.markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        this.selectedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.card_mainche);
        BitmapDescriptorFactory.fromResource(R.drawable.start);
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationManager locationService2 = (LocationManager) getSystemService(this.LOCATION_SERVICE);

        setContentView(R.layout.activity_card_googlemap);
        this.initTopBar(getResources().getString(R.string.card_map));
        this.initView();
        this.initAttendanceInfo();

        sensorHelper = new CompassSensor(this.context);

        // The map is delivered asynchronously to onMapReady. Nothing before that callback may use
        // googleMap.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Looks up the views and attaches the click and touch listeners that drive the screen.
     */
    public final void initView() {
        this.cardMapButton = findViewById(R.id.card_map_button);
        this.cardMapButton.setOnClickListener(this.cardButtonListener);

        this.attendanceIcon = findViewById(R.id.attendance_record_icon);
        this.attendanceRecordText = findViewById(R.id.attendance_record_txt);

        this.mapBottomView = findViewById(R.id.map_bottom_view);
        this.mapBottomView.setOnTouchListener(this.blockTouchListener);

        this.punchHistoryButton = findViewById(R.id.punch_history_btn);
        this.punchHistoryButton.setVisibility(View.VISIBLE);
        this.punchHistoryButton.setOnClickListener(this.historyListener);

        LinearLayout l = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.baidumap_infowindow, null);

        this.successAnimation = findViewById(R.id.animation_view_success);
        this.unsuccessAnimation = findViewById(R.id.animation_view_unsuccess);
        this.failSuccessAnimation = findViewById(R.id.animation_view_fail_success);

        this.relocationButton = findViewById(R.id.relocation);
        this.relocationButton.setOnClickListener(this.relocateListener);
    }

    /**
     * Both branches create a new record with uuid = login title + random UUID. Without a face
     * check, code 100 is preset; with one, the face code is set later by the handler or
     * onActivityResult.
     */
    public final void initAttendanceInfo() {
        if (this.needFace.equalsIgnoreCase("true")) {
            this.attendanceInfo = new FaceRecognitionInfo();
            this.attendanceInfo.setUuid(SelranoUtil.getLoginConfig(this.context).getDefaultTitle() + UUID.randomUUID().toString());
        } else {
            this.attendanceInfo = new FaceRecognitionInfo();
            this.attendanceInfo.setFaceCode(100);
            this.attendanceInfo.setUuid(SelranoUtil.getLoginConfig(this.context).getDefaultTitle() + UUID.randomUUID().toString());
        }

        // 顯示上次打卡時間
        String signDate = getSharedPreferences("AttendanceRecords", MODE_PRIVATE).getString("signDate", "");
        // The last sign time is written by showResult on success. The line is shown only if a
        // value was ever stored.
        if (!StringUtil.isEmpty(signDate)) {
            this.attendanceRecordText.setText(getString(R.string.last_card_map_record) + signDate);
        }
    }

    /**
     * Wires the camera listeners and adds the position marker before googleStart, because the
     * first location callback moves that marker. The info window adapter handles the marker icon
     * swap.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        this.googleMap.setOnMyLocationButtonClickListener(this);
        this.googleMap.setOnMyLocationClickListener(this);

        googleMap.setBuildingsEnabled(true);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);

        // Placed at (0, 0) as a placeholder position; updateLocation moves it to the first real
        // fix.
        positionMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.position)));

        // Asks for location permission if needed. When it is granted, the built-in location layer
        // is turned off and positionMarker stands in for it.
        enableMyLocation();
        googleStart();

        MarkerInfoWindow adapter = new MarkerInfoWindow();
        this.googleMap.setInfoWindowAdapter(adapter);

        // Every sensor reading updates bearing. In compass mode the camera turns with the device,
        // so the marker stays unrotated. Otherwise the marker turns relative to the map; with
        // direction 90 and camera bearing 30, it is rotated by 60.
        sensorHelper.setOrientationListener(new CompassSensor.OrientationListener() {
            @Override
            public void onOrientationChanged(float direction) {
                bearing = direction;
                if (isCompassMode()) {
                    positionMarker.setRotation(0f);
                    // Centres on targetLatLng with tilt 45 and the current zoom. This works
                    // because compass mode is only entered when targetLatLng is set.
                    CameraPosition cameraPosition = new CameraPosition(getTargetLatLng(), getZoomLevel(), 45f, getBearing());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    getGoogleMap().moveCamera(cameraUpdate);
                } else {
                    positionMarker.setRotation(direction - getCameraBearing());
                }
            }
        });
    }

    /**
     * Supplies a full custom window for every marker, so getInfoContents is never needed and
     * returns null. The single inflated view is reused for each marker, so every field must be
     * rewritten on each call.
     */
    public class MarkerInfoWindow implements GoogleMap.InfoWindowAdapter {
        public final View infoview = getLayoutInflater().inflate(R.layout.baidumap_infowindow, null);

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            LatLng position = marker.getPosition();
            // Restores the normal icon on the marker that was highlighted last before a new one is
            // highlighted.
            if (iconResetPending) {
                markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                getHighlightMarker().setIcon(markerIcon);
                iconResetPending = false;
            }
            // The selection step runs only once attendance markers exist, so before drawRecords,
            // tapping the position marker changes no icon.
            if (getRecordMarker() != null) {
                setHighlightMarker(marker);
                selectedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.card_mainche);
                marker.setIcon(selectedMarkerIcon);
                selectedLatLng = new LatLng(position.latitude, position.longitude);
                iconResetPending = true;
            }

            fillTitle(marker, this.infoview);

            return this.infoview;
        }

        /**
         * Puts the marker title in the shared view. It is cut to one line of at most 20 ems with a
         * trailing ellipsis. A null title clears the text so the previous marker's title does not
         * remain.
         */
        public final void fillTitle(Marker marker, View view) {
            String title = marker.getTitle();
            TextView textView = view.findViewById(R.id.position_name);
            if (title != null) {
                textView.setText(title);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                textView.setSingleLine(true);
                textView.setMaxEms(20);
            } else {
                textView.setText("");
            }
        }
    }

    /**
     * Registered here and unregistered in onStop, so compass readings stop while the activity is
     * not visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 重新註冊感應器
        this.sensorHelper.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.sensorHelper != null) {
            // 註銷感應器
            this.sensorHelper.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes any open dialog, disconnects the client and stops the fused updates so no callback
     * reaches the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dismissProgressDialog();
        if (this.apiClient != null) {
            this.apiClient.disconnect();
        }
        if (this.locationClient != null && this.locationCallback != null)
            this.locationClient.removeLocationUpdates(this.locationCallback);
    }

    /**
     * Missing fine location permission leads to a request with code 1, which
     * onRequestPermissionsResult handles. With the permission granted, the map's own location
     * layer is switched off.
     */
    public final void enableMyLocation() {
        // 先判断有没有基本位置权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (this.googleMap != null) {
            Logger.log(Log.DEBUG, "dnd000000000setMyLocationEnabled========");
            // Access to the location has been granted to the app.
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Either fine or coarse permission is enough to continue. Attendance points are loaded only
     * when a cached fix exists; without one, only the periodic updates start.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (lastLocation != null) {
            updateLocation(lastLocation);
            loadRecords();
        }
        // Runs whether or not a cached fix existed, so later fixes still reach updateLocation.
        registerRequestUpdate();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * connect() is asynchronous, and onConnected is delivered afterwards on the main thread. So
     * locationRequest, set just below, is ready before registerRequestUpdate uses it.
     */
    public void googleStart() {
        this.apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        this.apiClient.connect();

        // Updates every 10 seconds, or as often as every 5 seconds if another app triggers them,
        // at high accuracy.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setInterval(10000);
        this.locationRequest.setFastestInterval(5000);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates the callback and asks the fused client for updates under the request from
     * googleStart. The null looper delivers callbacks on the calling thread, which is the main
     * thread here.
     */
    public void registerRequestUpdate() {
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.e("Childtom", "onLocationAvailability " + locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("Childtom", "onLocationResult");
                // A batch may hold several fixes. Each one that differs from the last accepted
                // coordinates moves the marker and becomes the new last value.
                if (locationResult == null)
                    return;

                for (Location location : locationResult.getLocations()) {
                    if (location != null && (location.getLatitude() != getLastLatitude() || location.getLongitude() != getLastLongitude())) {
                        updateLocation(location);
                        setLastLatitude(location.getLatitude());
                        setLastLongitude(location.getLongitude());
                    }
                }
            }
        };
        // The permission check must come right before requestLocationUpdates, which throws without
        // a location permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.locationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, null);
    }

    /**
     * Clears the pending gesture and returns to following mode. It recentres on the current fix in
     * display coordinates at zoom 15, flat and north-up. cameraBearing becomes 0 so the marker's
     * rotation equals the raw compass bearing.
     */
    public final void resetCameraToLocation() {
        cameraMoveReason = -1;
        gestureMoved = false;
        locationFollowing = true;
        compassMode = false;
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();
        relocationButton.setBackgroundResource(R.drawable.card_location_click);
        CameraPosition cp = new CameraPosition.Builder(cameraPosition).tilt(0).target(CoordinateConverter.toDisplayLatLng(new LatLng(latitude, longitude))).zoom(15).bearing(0).build();
        cameraBearing = 0;

        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    /**
     * Keeps the current centre and only flattens the camera, turns it north-up and sets zoom 15.
     * The button icon shows following mode.
     */
    public final void enableLocationMode() {
        locationFollowing = true;
        compassMode = false;
        relocationButton.setBackgroundResource(R.drawable.card_location_click);
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();
        CameraPosition cp = new CameraPosition.Builder(cameraPosition).tilt(0).zoom(15).bearing(0).build();
        cameraBearing = 0;

        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    /**
     * Needs targetLatLng, the midpoint set by updateNearestRecord. Before any attendance point is
     * processed, the tap is ignored.
     */
    public final void enableCompassMode() {
        if (getTargetLatLng() == null) {
            return;
        }
        locationFollowing = false;
        compassMode = true;
        relocationButton.setBackgroundResource(R.drawable.compass);

        positionMarker.setRotation(0f);
        // Tilt 45 with the sensor bearing. The orientation listener then keeps turning the camera
        // with each reading.
        CameraPosition cameraPosition = new CameraPosition(getTargetLatLng(), getZoomLevel(), 45f, bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        this.googleMap.moveCamera(cameraUpdate);
    }

    /**
     * A drag in compass mode drops back to following mode with a flat camera at zoom 15. The
     * reason is reset so the animation's own idle event does not trigger this branch again.
     * Outside compass mode, the camera bearing is recorded so the marker rotation stays correct on
     * a rotated map.
     */
    @Override
    public void onCameraIdle() {
        if (cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && compassMode) {
            locationFollowing = true;
            compassMode = false;
            cameraMoveReason = -1;
            relocationButton.setBackgroundResource(R.drawable.card_location);
            CameraPosition cameraPosition = this.googleMap.getCameraPosition();
            CameraPosition cp = new CameraPosition.Builder(cameraPosition).zoom(15).tilt(0).build();
            cameraBearing = 0;

            this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            return;
        } else if (!compassMode) {
            cameraBearing = googleMap.getCameraPosition().bearing;
            positionMarker.setRotation(bearing - cameraBearing);
        }
    }

    @Override
    public void onCameraMove() {

    }

    /**
     * Only user gestures are recorded. Moves made by the code, such as moveCamera and
     * animateCamera, leave gestureMoved unchanged, so only a drag makes the next relocate tap
     * recentre.
     */
    @Override
    public void onCameraMoveStarted(int i) {
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Logger.log(Log.DEBUG, "onCameraMove: The user gestured on the map.");
            cameraMoveReason = i;
            gestureMoved = true;
            relocationButton.setBackgroundResource(R.drawable.card_location);
        }
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Keeps the raw coordinates for signing and distance work, and moves the marker to the
     * display-converted position.
     */
    public final void updateLocation(@NonNull Location lastLocation) {
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        LatLng latLng2 = CoordinateConverter.toDisplayLatLng(latLng);
        positionMarker.setPosition(latLng2);
    }

    /**
     * 加载已经打卡的地址点
     */
    public final void loadRecords() {
        // Without network, -3 only shows a toast. Otherwise the fetch runs on a new thread with
        // the current local time. An empty or null list opens a dialog offering a reload through
        // regainListener; a non-empty list goes to drawRecords. -5 is sent on both paths to close
        // the loading dialog.
        if (SystemUtil.isNetworkAvailable(context)) {
            showProgressDialog(getResources().getString(R.string.loading_data_prompt));
            new Thread() {
                public void run() {
                    List<AttendanceResult> list = new ArrayList();
                    RecordListApi recordList = new RecordListApi();

                    PreferenceConfig config = SelranoUtil.getLoginConfig(context);
                    String selranoNo = config.getDefaultTitle();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));

                    list = recordList.fetchLocations(new DefaultResultListener(false), selranoNo, nowTime, getDomainUrl());

                    if (list == null || list.size() == 0) {
                        hasRecords = false;
                        // 加载数据有误提示
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The thread can finish after the user left the screen, and
                                // showing a dialog on a finishing activity is skipped.
                                if (isFinishing()) {
                                    return;
                                }
                                if (progressDialog == null)
                                    progressDialog = new DialogHelper(CardGoogleMapActivity.this);

                                progressDialog.showConfirmDialog("", context.getResources().getString(R.string.card_machine_fail), context.getResources().getString(R.string.cancel),
                                        context.getResources().getString(R.string.regain), regainListener, cancleListener);
                            }
                        });
                    } else {
                        hasRecords = true;
                        drawRecords(list);
                    }
                    messageHandler.sendEmptyMessage(-5);
                }
            }.start();
        } else {
            messageHandler.sendEmptyMessage(-3);
        }
    }

    /**
     * Picks a zoom from the first table entry larger than areaMaxKm + distance, with level = 18 -
     * index and zoom = level + 6, capped at 17. Example: 300 + 150 = 450 first fits 500 at index
     * 5, so level 13 and zoom 19, capped to 17. A sum of 8000 fits 10000 at index 9, giving zoom
     * 15. Any sum below 2000 reaches the cap.
     */
    public final float computeZoomLevel(double distance) {
        Logger.log(Log.DEBUG, "getLevel.distance==" + distance + "areaMaxKm=" + areaMaxKm);
        int level = 0;
        int distanceArray[] = {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000};
        for (int i = 0; i < 18; i++) {
            // A sum of 2000000 or more matches no entry, so the loop ends and the previous
            // zoomLevel is returned unchanged.
            if (distanceArray[i] - (areaMaxKm + distance) > 0) {
                level = 18 - i;
                zoomLevel = level + 6;
                if (zoomLevel > 17) {
                    zoomLevel = 17;
                }
                dismissProgressDialog();
                return zoomLevel;
            }
        }
        return zoomLevel;
    }

    /**
     * Called from the loadRecords thread. The lists are replaced at once, but all map work is
     * posted to the UI thread, because markers and circles may only be added there.
     */
    public final void drawRecords(List<AttendanceResult> list) {
        this.distances = new ArrayList<>();
        this.records = new ArrayList<>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int num = 0;
                if (list.size() != 0) {
                    // Markers are added only on the first call. On a later call the fresh lists
                    // stay empty, so updateNearestRecord finds nothing and leaves the camera
                    // alone.
                    if (getRecordMarker() == null
                            && getAccuracyCircle() == null) {
                        do {
                            {
                                if (list.size() != 0) {
                                    // Both branches do the same work for one point, so the result
                                    // does not depend on whether the list has one entry or
                                    // several.
                                    if (list.size() > 1) {
                                        // The server radius is multiplied by 1000 and truncated to
                                        // an int for the circle, whose radius is in metres; for
                                        // example, 0.2 gives 200.
                                        int distance = new Double(list.get(num).getRadius() * 1000).intValue();
                                        LatLng mLatLng;
                                        // Server coordinates go through one of two conversions,
                                        // depending on whether they fall in the range
                                        // CoordinateConverter checks, before being placed on the
                                        // map.
                                        if(CoordinateConverter.isInRange(list.get(num).getLatitude(), list.get(num).getLongitude())){
                                             mLatLng = CoordinateConverter.convertInRange(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()));
                                        }else{
                                             mLatLng = CoordinateConverter.convertOutOfRange(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()));
                                        }
                                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                        //在地图上标注
                                        setRecordMarker(
                                                googleMap.addMarker(new MarkerOptions().position(mLatLng).zIndex(9).draggable(true).title(list.get(num).getName()).icon(markerIcon)));
                                        getRecordMarker().setTag(0);

                                        CircleOptions circleOp = new CircleOptions();
                                        circleOp.center(mLatLng);
                                        // Stroke and fill are ARGB values with alpha 0x50, so the
                                        // map shows through the circle.
                                        circleOp.strokeColor(0x504169E1);
                                        circleOp.strokeWidth(5);
                                        circleOp.fillColor(0x506495ED);
                                        circleOp.radius(distance);
                                        setAccuracyCircle(googleMap.addCircle(circleOp));

                                        // Distance from the raw server point to the current
                                        // position in upload coordinates, so both ends are in the
                                        // server's coordinate form.
                                        double distance2 = CoordinateConverter.distanceBetween(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()), CoordinateConverter.toUploadLatLng(new LatLng(latitude, longitude)));
                                        AttendanceResult result = new AttendanceResult();
                                        result.setLatitude(list.get(num).getLatitude());
                                        result.setLongitude(list.get(num).getLongitude());
                                        result.setRadius(list.get(num).getRadius());
                                        result.setDistance(distance2);

                                        records.add(result);
                                        distances.add(distance2);
                                    } else {
                                        int distance = new Double(list.get(num).getRadius() * 1000).intValue();
                                        LatLng mLatLng;
                                        if(CoordinateConverter.isInRange(list.get(num).getLatitude(), list.get(num).getLongitude())){
                                            mLatLng = CoordinateConverter.convertInRange(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()));
                                        }else{
                                            mLatLng = CoordinateConverter.convertOutOfRange(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()));
                                        }
                                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                        //在地图上标注
                                        setRecordMarker(googleMap.addMarker(new MarkerOptions().position(mLatLng).zIndex(9).draggable(true).title(list.get(num).getName()).icon(markerIcon)));
                                        getRecordMarker().setTag(0);

                                        CircleOptions circleOp = new CircleOptions();
                                        circleOp.center(mLatLng);
                                        circleOp.strokeColor(0x504169E1);
                                        circleOp.strokeWidth(5);
                                        circleOp.fillColor(0x506495ED);
                                        circleOp.radius(distance);
                                        setAccuracyCircle(googleMap.addCircle(circleOp));

                                        double distance2 = CoordinateConverter.distanceBetween(new LatLng(list.get(num).getLatitude(), list.get(num).getLongitude()), CoordinateConverter.toUploadLatLng(new LatLng(latitude, longitude)));
                                        AttendanceResult result = new AttendanceResult();
                                        result.setLatitude(list.get(num).getLatitude());
                                        result.setLongitude(list.get(num).getLongitude());
                                        result.setRadius(list.get(num).getRadius());
                                        result.setDistance(distance2);

                                        records.add(result);
                                        distances.add(distance2);
                                    }

                                } else {
                                    break;
                                }
                                num++;
                            }
                        } while (num < list.size());
                    }
                    //移到最近的打卡点
                    updateNearestRecord();
                }
            }
        });
    }

    /**
     * Sorts the distances and finds the record with exactly the smallest one. That record becomes
     * the nearest point in display coordinates, and its radius feeds computeZoomLevel. The camera
     * then jumps to the midpoint between that point and the current position. Empty or missing
     * lists leave everything unchanged.
     */
    public final void updateNearestRecord() {
        if (distances == null || records == null)
            return;

        if (distances.size() > 0 && records.size() > 0) {
            Collections.sort(distances);
            double distance = distances.get(0).doubleValue();
            // BigDecimal built from each double compares the exact binary values, so only the
            // record whose stored distance equals the sorted minimum matches. With duplicates, the
            // first in list order wins.
            BigDecimal num1 = new BigDecimal(distance);
            for (int i = 0; i < records.size(); i++) {
                BigDecimal num2 = new BigDecimal(records.get(i).getDistance());
                if (num1.compareTo(num2) == 0) {
                    nearestLatitude = (records.get(i).getLatitude());
                    nearestLongitude = (records.get(i).getLongitude());
                    LatLng ll;
                    if(CoordinateConverter.isInRange(nearestLatitude, nearestLongitude)){
                        ll =  CoordinateConverter.convertInRange(new LatLng(nearestLatitude, nearestLongitude));
                    }else{
                        ll = CoordinateConverter.convertOutOfRange(new LatLng(nearestLatitude, nearestLongitude));
                    }

                    nearestLatitude = ll.latitude;
                    nearestLongitude = ll.longitude;
                    areaMaxKm = (records.get(i).getRadius() * 1000);
                    break;
                }
            }
            // Measured between the converted nearest point and the converted current position,
            // both in display coordinates, unlike the upload-coordinate distances used for
            // sorting.
            zoomLevel = computeZoomLevel(this.distance = CoordinateConverter.distanceBetween(new LatLng(nearestLatitude, nearestLongitude), CoordinateConverter.toDisplayLatLng(new LatLng(latitude, longitude))));
            Logger.log(Log.DEBUG, "getLevel.level==" + zoomLevel + ("distance==" + this.distance));

            LatLng ll = CoordinateConverter.toDisplayLatLng(new LatLng(latitude, longitude));

            // Plain average of the two points; for example, (25.04, 121.50) and (25.06, 121.52)
            // give (25.05, 121.51).
            midLatitude = (nearestLatitude + ll.latitude) / 2;
            midLongitude = (nearestLongitude + ll.longitude) / 2;

            targetLatLng = new LatLng(midLatitude, midLongitude);

            CameraUpdate msuUpdate = CameraUpdateFactory.newLatLngZoom(targetLatLng, zoomLevel);
            googleMap.moveCamera(msuUpdate);
        }
    }

    /**
     * Opens FaceActivity in mode 2 and waits for its result in onActivityResult under
     * OPEN_FACE_ACTIVITY.
     */
    public final void launchFaceActivity() {
        Intent intent = new Intent();
        intent.putExtra("mode", 2);
        intent.setClass(this.context, FaceActivity.class);
        startActivityForResult(intent, OPEN_FACE_ACTIVITY);
    }

    /**
     * Maps each face result code to a face code and a signing call: 11 gives 200 with "true", -11
     * gives 220, -12 gives 210, -13 gives 500 and -14 gives 530, each with "false". Any other code
     * closes the screen without signing or storing. Signing then runs on its own thread while the
     * record is submitted here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_FACE_ACTIVITY) {
            // -1 and an empty path stand for "not reported" when FaceActivity returns no data.
            double threshold = -1;
            String imagePath;
            if (data != null) {
                imagePath = data.getStringExtra("imagePath");
                threshold = data.getDoubleExtra("threshold", -1);
            } else {
                imagePath = "";
            }
            if (resultCode == 11) {
                attendanceInfo.setFaceCode(200);
                startSigning("true", getResources().getString(R.string.face_recognition_succeeded));
            } else if (resultCode == -11) {
                attendanceInfo.setFaceCode(220);
                startSigning("false", getResources().getString(R.string.face_not_match));
            } else if (resultCode == -12) {
                attendanceInfo.setFaceCode(210);
                startSigning("false", getResources().getString(R.string.face_no_face));
            } else if (resultCode == -13) {
                attendanceInfo.setFaceCode(500);
                // Codes -13 and -14 reset the stored face file time to the default, so the next
                // download fetches the data again.
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
                startSigning("false", getResources().getString(R.string.face_no_dat));
            } else if (resultCode == -14) {
                attendanceInfo.setFaceCode(530);
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
                startSigning("false", getString(R.string.face_dat_updated));
            } else {
                finish();
                return;
            }
            attendanceInfo.setPhotoFilePath(imagePath);
            attendanceInfo.setThreshold(threshold);
            submitRecord(attendanceInfo);
        }
    }

    /**
     * The face data file lives in the app data directory as <login title>_face.dat, the same path
     * downloadFaceData writes. If it is missing, it is downloaded first and messageHandler opens
     * the face screen when ready.
     */
    public final void checkFaceData() {
        PreferenceConfig mLoginConfig = SelranoUtil.getLoginConfig(this.context);
        String facePath = this.context.getApplicationInfo().dataDir + "/" + mLoginConfig.getDefaultTitle() + "_face" + ".dat";
        if (!FileUtil.exists(facePath)) {
            showProgressDialog(getResources().getString(R.string.face_dat_downloading));
            this.downloadFaceData();
        } else {
            launchFaceActivity();
        }
    }

    /**
     * Without network, -3 is sent. Otherwise the server is asked for face data newer than the
     * stored file time. A file URL leads to the download with messageHandler receiving the
     * outcome; no URL sends 1 or 2; a null reply sends -4.
     */
    public final void downloadFaceData() {
        if (SystemUtil.isNetworkAvailable(context)) {
            new Thread() {
                public void run() {
                    ItemApi itemApi = new ItemApi();
                    PreferenceConfig mLoginConfig = SelranoUtil.getLoginConfig(context);
                    String selranoNo = mLoginConfig.getDefaultTitle();
                    // Defaults to "1900-01-01 00:00:00" when no time was stored, the same value
                    // the reset paths write back.
                    String updateTime = UpdateTimePrefs.getString(context, "1900-01-01 00:00:00", "faceFileTime");
                    FaceRecognitionInfo info = itemApi.fetchFaceData(new DefaultResultListener(false), selranoNo, updateTime);
                    Message msg = messageHandler.obtainMessage();
                    if (info != null) {
                        if (!"".equals(info.getFileUrl())) {
                            // The threshold and checksum from the reply are stored before the
                            // download, so they are in place when the face screen runs.
                            context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putString("Face_threshold", "" + info.getFaceThreshold()).apply();
                            context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putString("Face_dat_MD5", info.getMd5()).apply();
                            String dataPath = context.getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(context).getDefaultTitle() + "_face" + ".dat";
                            FileUtil.download(info.getFileUrl(), dataPath, messageHandler, msg);
                        } else {
                            // Without a file, a non-zero server code is passed on as is, and code
                            // 0 is reported as 500 with message 2.
                            if (info.getCode() != 0) {
                                msg.what = 1;
                                msg.arg1 = info.getCode();
                            } else {
                                msg.what = 2;
                                msg.arg1 = 500;
                            }
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = -4;
                        messageHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            messageHandler.sendEmptyMessage(-3);
        }
    }

    /**
     * Stores faceResult and message so the network error dialog can retry with them. Then it signs
     * and sends the request on a new thread. An empty faceResult sends no face fields; "true" or
     * "false" adds face_result and a new face_uuid to both the signature and the request.
     */
    public final void startSigning(String faceResult, String message) {
        this.faceResult = faceResult;
        this.resultMessage = message;
        final AttendanceApi attendanceApi = new AttendanceApi();
        new Thread() {
            public void run() {
                // The timestamp and coordinate strings are fields, so the signature shown and a
                // later retry see the values of this attempt.
                timestamp = String.valueOf(System.currentTimeMillis());
                LatLng mLatLng = new LatLng(latitude, longitude);
                mLatLng = CoordinateConverter.toUploadLatLng(mLatLng);
                latitudeText = Double.toString(mLatLng.latitude);
                longitudeText = Double.toString(mLatLng.longitude);
                if (faceResult.equals("")) {
                    String signStr = "civetno=" + selranoNo +
                            "&device_id=" + deviceId +
                            "&latitude=" + latitudeText +
                            "&longitude=" + longitudeText +
                            "&os_name=" + osName +
                            "&timestamp=" + timestamp + "&key=YOUR_SIGN_KEY";
                    signature = StringUtil.digest(signStr);
                    // The signature is computed before the connectivity check, and going offline
                    // shows the retry dialog instead of failing silently.
                    if (SystemUtil.isNetworkAvailable(context)) {
                        AttendanceResult attendanceResult;
                        attendanceResult = attendanceApi.sign(new DefaultResultListener(false),
                                selranoNo,
                                deviceId,
                                osName,
                                latitudeText,
                                longitudeText,
                                null,
                                null,
                                timestamp,
                                signature,
                                getDomainUrl());

                        showResult(attendanceResult, message);
                    } else {
                        showNetworkError();
                    }
                } else {
                    // A new uuid of login title + random UUID per attempt, signed together with
                    // the face result.
                    faceUuid = SelranoUtil.getLoginConfig(context).getDefaultTitle() + UUID.randomUUID().toString();
                    String signStr = "civetno=" + selranoNo +
                            "&device_id=" + deviceId +
                            "&face_result=" + faceResult +
                            "&face_uuid=" + faceUuid +
                            "&latitude=" + latitudeText +
                            "&longitude=" + longitudeText +
                            "&os_name=" + osName +
                            "&timestamp=" + timestamp + "&key=YOUR_SIGN_KEY";

                    signature = StringUtil.digest(signStr);
                    if (SystemUtil.isNetworkAvailable(context)) {
                        AttendanceResult attendanceResult = attendanceApi.sign(new DefaultResultListener(false),
                                selranoNo,
                                deviceId,
                                osName,
                                latitudeText,
                                longitudeText,
                                faceResult,
                                faceUuid,
                                timestamp,
                                signature,
                                getDomainUrl());

                        showResult(attendanceResult, message);
                    } else {
                        showNetworkError();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread because it is called from signing threads. It reuses or creates the
     * dialog holder and offers retry through againListener or cancel through cancleTheListener.
     */
    public final void showNetworkError() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null)
                    progressDialog = new DialogHelper(CardGoogleMapActivity.this);
                progressDialog.showConfirmDialog("", context.getResources().getString(R.string.no_network_connect), context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.try_again), againListener, cancleTheListener);
            }
        });
    }

    /**
     * Three outcomes. A non-null result with an error message shows the failure animation and the
     * message in the error colour. A non-null result without one shows success and stores the sign
     * time. A null result shows the unknown-error text.
     */
    public final void showResult(final AttendanceResult attendanceResult, final String msg) {
        if (attendanceResult != null) {
            if (attendanceResult.getErrorMessage() != null && !attendanceResult.getErrorMessage().equals("")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty msg means no face step, so only the server error is shown.
                        // Otherwise it becomes "<face message>;<server error>".
                        if (msg.equals("")) {
                            cardMapButton.setBackgroundColor(0);
                            cardMapButton.setText("");
                            getSuccessAnimation().setVisibility(View.GONE);
                            getFailSuccessAnimation().setVisibility(View.GONE);
                            getUnsuccessAnimation().setVisibility(View.VISIBLE);
                            getUnsuccessAnimation().playAnimation();
                            attendanceIcon.setBackgroundResource(R.drawable.attendance_error);
                            attendanceRecordText.setText(attendanceResult.getErrorMessage());
                            attendanceRecordText.setTextColor(Color.parseColor("#E83828"));
                        } else {
                            cardMapButton.setBackgroundColor(0);
                            cardMapButton.setText("");
                            getSuccessAnimation().setVisibility(View.GONE);
                            getFailSuccessAnimation().setVisibility(View.GONE);
                            getUnsuccessAnimation().setVisibility(View.VISIBLE);
                            getUnsuccessAnimation().playAnimation();
                            attendanceIcon.setBackgroundResource(R.drawable.attendance_error);
                            attendanceRecordText.setText(msg + ";" + attendanceResult.getErrorMessage());
                            attendanceRecordText.setTextColor(Color.parseColor("#E83828"));
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        cardMapButton.setBackgroundColor(0);
                        cardMapButton.setText("");
                        // After success the button stops taking taps, so the same screen cannot
                        // send a second sign.
                        cardMapButton.setClickable(false);
                        //判断签到失败动画是否播放过，防止连续快速播放
                        if (getUnsuccessAnimation().getVisibility() == View.VISIBLE) {
                            // If the failure animation is still showing from an earlier attempt,
                            // the transition animation plays before the success one.
                            getUnsuccessAnimation().setVisibility(View.GONE);
                            getSuccessAnimation().setVisibility(View.GONE);
                            getFailSuccessAnimation().setVisibility(View.VISIBLE);
                            getFailSuccessAnimation().playAnimation();
                        }

                        getUnsuccessAnimation().setVisibility(View.GONE);
                        getSuccessAnimation().setVisibility(View.VISIBLE);
                        getSuccessAnimation().playAnimation();
                        attendanceIcon.setBackgroundResource(R.drawable.attendance_success);
                        String signTime = attendanceResult.getSignTime();
                        // The server time is parsed in the GMT+8 zone and reformatted with the
                        // same formatter as "yyyy-MM-dd HH:mm". Both steps therefore use that
                        // zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
                        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        Date date = format.parse(signTime, new ParsePosition(0));
                        format.applyPattern("yyyy-MM-dd HH:mm");
                        String signDate = format.format(date);
                        attendanceRecordText.setText(getString(R.string.card_map_success) + signDate);
                        attendanceRecordText.setTextColor(Color.parseColor("#7592ce"));

                        // Saved under "signDate" in "AttendanceRecords", the key
                        // initAttendanceInfo reads to show the last record on the next visit.
                        SharedPreferences pref = CardGoogleMapActivity.this.getSharedPreferences("AttendanceRecords", MODE_PRIVATE);
                        pref.edit().putString("signDate", signDate).apply();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    cardMapButton.setBackgroundColor(0);
                    cardMapButton.setText("");
                    getSuccessAnimation().setVisibility(View.GONE);
                    // The record text uses the error colour, as in the error branch above.
                    getUnsuccessAnimation().setVisibility(View.VISIBLE);
                    getUnsuccessAnimation().playAnimation();
                    attendanceIcon.setBackgroundResource(R.drawable.attendance_error);
                    attendanceRecordText.setText(getResources().getString(R.string.identify_unknown_error));
                    attendanceRecordText.setTextColor(Color.parseColor("#E83828"));
                }
            });
        }
    }

    /**
     * Returns the row count from the DAO update. A count above 0 tells submitRecord that the
     * record was already stored under its uuid.
     */
    public final int saveRecord(FaceRecognitionInfo info) {
        FileUtil.ignore("uploadAttendanceRecord", "2883=======" + info.toString());
        return AttendanceDao.getInstance(this.context).update(info);
    }

    /**
     * Marks the record with device flags, time, device id and version, then stores it locally
     * (update if present, insert if not) before uploading. A successful upload (ret 1) removes the
     * local copy and its photo file; offline, the record stays stored.
     */
    public final void submitRecord(FaceRecognitionInfo info) {
        final ItemApi itemApi = new ItemApi();
        PreferenceConfig config = SelranoUtil.getLoginConfig(this.context);
        final String selranoNo = config.getDefaultTitle();
        final FaceRecognitionInfo finalInfo = info;
        FileUtil.ignore("uploadAttendanceRecord", "start=====" + info.toString());

        // The GPS code works as a bit sum: +1 when developer options are on and +2 when mock
        // locations are on, so both add 3 to the current value.
        if (DeviceSecurity.isDeveloperOptionsEnabled()) {
            finalInfo.setGpsCode(finalInfo.getGpsCode() + 1);
        }
        FileUtil.ignore("uploadAttendanceRecord", "2895===========" + info.toString());
        if (DeviceSecurity.isMockLocationEnabled(this.context)) {
            finalInfo.setGpsCode(finalInfo.getGpsCode() + 2);
        }
        FileUtil.ignore("uploadAttendanceRecord", "2899=============" + info.toString());
        finalInfo.setTime(DateUtil.getCurrentTime());
        FileUtil.ignore("uploadAttendanceRecord", "info.setTime==========" + info.toString());
        finalInfo.setDeviceId(this.getLoginConfig().getToken());
        FileUtil.ignore("uploadAttendanceRecord", "info.setDeviceId==========" + info.toString());
        finalInfo.setSelranoVer("6.1");

        FileUtil.ignore("uploadAttendanceRecord", "info.setCivetVer==========" + info.toString());
        // info and finalInfo are the same object, so the fields set above are both stored and
        // uploaded.
        if (saveRecord(info) > 0) {
            if (SystemUtil.isNetworkAvailable(context)) {
                new Thread() {
                    public void run() {
                        int ret = itemApi.uploadRecord(new DefaultResultListener(), context, finalInfo, selranoNo);
                        if (ret == 1) {
                            AttendanceDao.getInstance(context).remove(finalInfo.getUuid());
                            if (!StringUtil.isEmpty(finalInfo.getPhotoFileName())) {
                                FileUtil.delete(context.getApplicationInfo().dataDir + File.separator + finalInfo.getPhotoFileName());
                            }
                        }
                    }
                }.start();
            }
        } else {
            AttendanceDao.getInstance(context).insert(context, info);
            if (SystemUtil.isNetworkAvailable(context)) {
                new Thread() {
                    public void run() {
                        int ret = itemApi.uploadRecord(new DefaultResultListener(), context, finalInfo, selranoNo);
                        if (ret == 1) {
                            AttendanceDao.getInstance(context).delete(context, finalInfo.getUuid());
                            if (!StringUtil.isEmpty(finalInfo.getPhotoFileName())) {
                                FileUtil.delete(context.getApplicationInfo().dataDir + File.separator + finalInfo.getPhotoFileName());
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Each call replaces progressDialog with a new holder. The back key closes the dialog and the
     * whole activity, so a long load can be abandoned.
     */
    public void showProgressDialog(String msg) {
        (new AlertDialogView(this.context)).setCenterProgressDialog(msg);
        this.progressDialog = new DialogHelper(this);
        this.progressDialog.showProgress("", msg, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    CardGoogleMapActivity.this.finish();
                    return true;
                } else {
                    return false;
                }
            }
        }, true);
    }

    /**
     * Safe to call before any dialog exists, as onDestroy and the listeners do.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Private accessors used by the listeners and inner classes above; each reads or writes one
     * field without extra logic.
     */
    private Marker getRecordMarker() {
        return recordMarker;
    }

    private void setRecordMarker(Marker marker) {
        recordMarker = marker;
    }

    private Circle getAccuracyCircle() {
        return accuracyCircle;
    }

    private void setAccuracyCircle(Circle circle) {
        accuracyCircle = circle;
    }

    private Marker getHighlightMarker() {
        return highlightMarker;
    }

    private void setHighlightMarker(Marker marker) {
        highlightMarker = marker;
    }

    private String getDomainUrl() {
        return this.domainUrl;
    }

    private GoogleMap getGoogleMap() {
        return this.googleMap;
    }

    private LatLng getTargetLatLng() {
        return targetLatLng;
    }

    private boolean isCompassMode() {
        return compassMode;
    }

    private boolean isGestureMoved() {
        return gestureMoved;
    }

    private boolean isLocationFollowing() {
        return locationFollowing;
    }

    private float getZoomLevel() {
        return zoomLevel;
    }

    private float getCameraBearing() {
        return cameraBearing;
    }

    private double getLastLatitude() {
        return lastLatitude;
    }

    private double setLastLatitude(double value) {
        lastLatitude = value;
        return lastLatitude;
    }

    private double getLastLongitude() {
        return lastLongitude;
    }

    private double setLastLongitude(double value) {
        lastLongitude = value;
        return lastLongitude;
    }

    private LottieAnimationView getUnsuccessAnimation() {
        return unsuccessAnimation;
    }

    private LottieAnimationView getSuccessAnimation() {
        return successAnimation;
    }

    private LottieAnimationView getFailSuccessAnimation() {
        return failSuccessAnimation;
    }

    private float getBearing() {
        return bearing;
    }

    /**
     * Each static helper below reads or writes one field of the given activity, or forwards to the
     * instance method of the same name. None adds logic, and the setters return the value they
     * store.
     */
    public static LatLng getTargetLatLng(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.targetLatLng;
    }

    public static Marker getRecordMarker(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.recordMarker;
    }

    public static Marker setRecordMarker(CardGoogleMapActivity cardGoogleMapActivity, Marker marker) {
        cardGoogleMapActivity.recordMarker = marker;
        return marker;
    }

    public static Circle getAccuracyCircle(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.accuracyCircle;
    }

    public static Circle setAccuracyCircle(CardGoogleMapActivity cardGoogleMapActivity, Circle circle) {
        cardGoogleMapActivity.accuracyCircle = circle;
        return circle;
    }

    public static void updateNearestRecord(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.updateNearestRecord();
    }

    public static FaceRecognitionInfo getAttendanceInfo(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.attendanceInfo;
    }

    public static void submitRecord(CardGoogleMapActivity cardGoogleMapActivity, FaceRecognitionInfo info) {
        cardGoogleMapActivity.submitRecord(info);
    }

    public static void launchFaceActivity(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.launchFaceActivity();
    }

    public static Marker getHighlightMarker(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.highlightMarker;
    }

    public static Marker setHighlightMarker(CardGoogleMapActivity cardGoogleMapActivity, Marker marker) {
        cardGoogleMapActivity.highlightMarker = marker;
        return marker;
    }

    public static float getZoomLevel(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.zoomLevel;
    }

    public static GoogleMap getGoogleMap(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.googleMap;
    }

    public static float getCameraBearing(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.cameraBearing;
    }

    public static double getLastLatitude(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.lastLatitude;
    }

    public static double setLastLatitude(CardGoogleMapActivity cardGoogleMapActivity, double latitude) {
        cardGoogleMapActivity.lastLatitude = latitude;
        return latitude;
    }

    public static double getLastLongitude(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.lastLongitude;
    }

    public static double setLastLongitude(CardGoogleMapActivity cardGoogleMapActivity, double longitude) {
        cardGoogleMapActivity.lastLongitude = longitude;
        return longitude;
    }

    public static void updateLocation(CardGoogleMapActivity cardGoogleMapActivity, Location location) {
        cardGoogleMapActivity.updateLocation(location);
    }

    public static float getBearing(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.bearing;
    }

    public static float setBearing(CardGoogleMapActivity cardGoogleMapActivity, float value) {
        cardGoogleMapActivity.bearing = value;
        return value;
    }

    public static boolean isCompassMode(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.compassMode;
    }

    public static boolean isGestureMoved(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.gestureMoved;
    }

    public static void resetCameraToLocation(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.resetCameraToLocation();
    }

    public static boolean isLocationFollowing(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.locationFollowing;
    }

    public static void enableLocationMode(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.enableLocationMode();
    }

    public static void enableCompassMode(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.enableCompassMode();
    }

    public static String getDomainUrl(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.domainUrl;
    }

    public static void checkFaceData(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.checkFaceData();
    }

    public static void startSigning(CardGoogleMapActivity cardGoogleMapActivity, String faceResult, String message) {
        cardGoogleMapActivity.startSigning(faceResult, message);
    }

    public static double getLatitude(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.latitude;
    }

    public static double getLongitude(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.longitude;
    }

    public static Marker getPositionMarker(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.positionMarker;
    }

    public static Context getContext(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.context;
    }

    public static void showResult(CardGoogleMapActivity cardGoogleMapActivity, AttendanceResult attendanceResult, String msg) {
        cardGoogleMapActivity.showResult(attendanceResult, msg);
    }

    public static void showNetworkError(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.showNetworkError();
    }

    public static DialogHelper getProgressDialog(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.progressDialog;
    }

    public static DialogHelper setProgressDialog(CardGoogleMapActivity cardGoogleMapActivity, DialogHelper dialogHelper) {
        cardGoogleMapActivity.progressDialog = dialogHelper;
        return dialogHelper;
    }

    public static LottieAnimationView getUnsuccessAnimation(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.unsuccessAnimation;
    }

    public static LottieAnimationView getSuccessAnimation(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.successAnimation;
    }

    public static LottieAnimationView getFailSuccessAnimation(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.failSuccessAnimation;
    }

    public static Handler getMessageHandler(CardGoogleMapActivity cardGoogleMapActivity) {
        return cardGoogleMapActivity.messageHandler;
    }

    public static void drawRecords(CardGoogleMapActivity cardGoogleMapActivity, List<AttendanceResult> list) {
        cardGoogleMapActivity.drawRecords(list);
    }

    public static void loadRecords(CardGoogleMapActivity cardGoogleMapActivity) {
        cardGoogleMapActivity.loadRecords();
    }
}
