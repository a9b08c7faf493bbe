/*
 * Runs a live location-sharing screen: it shows the user's own position and the positions of the
 * other members of one chat room on a Google map, with a strip of member avatars above it. The
 * room id comes from the launching intent. Once the map is ready, a Play Services client connects
 * and starts fused location updates. The first fix centres the camera and joins the share on a
 * background thread, and later fixes that differ from the last reported one are sent as position
 * changes. The member list arrives through mapEnterHandler, and updates from other members arrive
 * through shareReceiver. Both rebuild the shared jids list and the marker tables. Closing or
 * ending the share, or going back to the chat, finishes the screen with result code 22 and extras
 * that tell the chat screen how many members remain.
 */
package com.raltarel.civetphone.app.ui.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.MapRecyclerAdapter;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.MyLinearLayoutManager;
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

import app.dialog.DialogHelper;

import app.store.ConferenceDao;
import app.store.VCardDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import api.bridge.AreaApi;

import logging.Logger;

import app.model2.ConferenceInfo2;

import location.MapLocation;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.util.CoordinateConverter;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * The map, the marker tables and the member lists are plain fields. The main thread, the broadcast
 * receiver and short-lived worker threads all read and write them, so their meaning at any moment
 * depends on which callback ran last.
 */
public class GoogleShareMapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Static, so it is shared by every instance. It is set true when onCreate registers
     * shareReceiver and set false only when onDestroy unregisters it.
     */
    public static boolean receiverRegistered;
    public RecyclerView memberRecycler;
    public RelativeLayout topLayout;
    public ImageView closeMapButton;
    public String myJid;
    /**
     * This same list object is handed to MapRecyclerAdapter in init, so clearing and refilling it
     * and then calling notifyDataSetChanged is how the avatar strip is updated. Its first entry is
     * always the own jid, and its size is the number shown in the share_person text.
     */
    public List<String> jids;
    public MapRecyclerAdapter mapAdapter;
    public AreaApi shareService;
    public ImageButton backButton;
    public ImageView backToChatButton;
    public TextView sharePersonText;
    /**
     * Read from the "from" extra, defaulting to 0. Only the value 2 is acted on here, by showing a
     * member count of 1 before any member list arrives.
     */
    public int fromType = 0;
    public MapView mapView = null;
    public GoogleMap googleMap;

    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;

    /**
     * Stays true until the first location fix. While it is true, leaving the screen asks for
     * confirmation. The first fix clears it after moving the camera and starting
     * fetchEnterLocations.
     */
    public Boolean isFirstIn = true;
    public BitmapDescriptor orientationIcon;
    public BitmapDescriptor orientationNoneIcon;
    /**
     * Compass wrapper created in onCreate, started in onStart and stopped in onStop. Its callback
     * stores the bearing and rotates myMarker. Whether its orientationSensor is null decides which
     * own-position icon is used.
     */
    public CompassSensor orientationListener;
    public float bearing;
    public String roomId;
    /**
     * Last position reported to the server, or 0/0 while nothing has been reported yet. The
     * location callback sends a change only when both values are non-zero, so the first fix never
     * sends one; it only records itself here.
     */
    public double lastLatitude = 0;
    public double lastLongitude = 0;
    /**
     * Latest fused fix, written by the location callback. Worker threads and handlers read it to
     * join the share, to send changes and to place the own marker.
     */
    public double latitude;
    public double longitude;
    /**
     * Null until enterSharedLocation returns on a worker thread. After that the receiver mutates
     * it on the main thread. The totals sent back to the chat screen are its size, or its size
     * plus one on the back-to-chat paths.
     */
    public List<MapLocation> shareMembers = null;
    /**
     * Maps a jid to the marker currently drawn for it, including an own avatar marker keyed by
     * myJid. Each icon load removes the previous marker for its jid before it stores a new one, so
     * each key holds at most one live marker.
     */
    public HashMap<String, Marker> memberMarkers = new HashMap<>();
    /**
     * The jids whose markers may need removing. The rebuild loops remove any marker whose jid is
     * no longer in jids, but they do not drop the entry from memberMarkers.
     */
    public List<String> markerJids = new ArrayList<>();
    /**
     * The own-position marker with the orientation icon. It is recreated on each
     * registerRequestUpdate, moved by myHeadHandler and rotated by the compass. It is separate
     * from the avatar marker stored under myJid.
     */
    public Marker myMarker;
    /**
     * Holds whichever marker an icon load added most recently, for the own avatar or for any
     * member.
     */
    public Marker lastMarker;
    /**
     * Static flag, set in onPause and cleared in onResume. onStop and onDestroy only release
     * resources while this instance's own pause flag is set.
     */
    public static boolean paused;
    /**
     * Per-instance copy of the paused state. The static flag above is shared across instances, so
     * the release checks in onStop and onDestroy read this one instead.
     */
    private boolean instancePaused;
    /**
     * True while this instance's registration of shareReceiver is live. Clearing it in onDestroy
     * stops a second unregister.
     */
    private boolean receiverHeld;

    /**
     * Cancel button for every two-button dialog here. It only closes the dialog and leaves the
     * share running.
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };

    /**
     * cancelTimer stops this timer and sets it back to null. Every close, pause, stop and destroy
     * path calls cancelTimer.
     */
    public Timer timer = null;

    /**
     * Handles the outcome of the closeSharedLocation worker threads on the thread that built the
     * activity. what 1 comes from the user's close, 0 comes from the forced end after a kick, and
     * -1 is a server failure. Both success cases set result 22 and finish.
     */
    @SuppressLint("HandlerLeak")
    public Handler closeShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the progress dialog from closeShareListener goes away
            // whatever the outcome.
            dismissAlertDialog();
            switch (msg.what) {
                case 1:
                    Logger.log(Log.DEBUG, "qrt======map==showLocationMember======mapBackHandler == >=");
                    Intent intentBack = new Intent(GoogleShareMapActivity.this, ChatActivity.class);
                    // Here the total is the plain member count, without the +1 used on the back
                    // paths. mapIsNull is sent instead when either the chat screen has no live
                    // instance or no member list was ever loaded.
                    if ((ChatActivity.getInstance() != null) && shareMembers != null) {
                        ChatActivity.getInstance().isShareMyLocation2 = false;
                        intentBack.putExtra("totalInShare", shareMembers.size());
                    } else {
                        intentBack.putExtra("mapIsNull", true);
                    }
                    intentBack.putExtra("closeShare", true);
                    // The result is set before finish so the calling chat screen receives these
                    // extras with code 22.
                    setResult(22, intentBack);
                    cancelTimer();
                    finish();
                    onStop();
                    break;
                // Failure leaves the screen open and the share active, so the user can try closing
                // again.
                case -1:
                    ToastUtil.show(getResources().getString(R.string.server_exception));
                    break;
                // Forced end: the total is reported as 0, and the live chat screen is told
                // directly to refresh its member list.
                case 0:
                    Intent intent = new Intent(GoogleShareMapActivity.this, ChatActivity.class);
                    setResult(22, intent);
                    if (ChatActivity.getInstance() != null) {
                        intent.putExtra("totalInShare", 0);
                        ChatActivity.getInstance().isShareMyLocation2 = false;
                        ChatActivity.getInstance().refreshMember2();
                    }
                    cancelTimer();
                    finish();
                    onStop();
                    break;
            }
        }
    };

    /**
     * Confirm button of the close-share dialog. The network is checked first. closeSharedLocation runs on
     * a new thread because it is a network call, and its outcome returns through
     * closeShareHandler.
     */
    public DialogInterface.OnClickListener closeShareListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.back_data));
                // closeSharedLocation blocks on the network, so it runs off the main thread and
                // sends its boolean result back as a handler message.
                new Thread() {
                    public void run() {
                        Logger.log(Log.DEBUG, "zqx===close====roomId=" + roomId);
                        boolean flag = shareService.closeSharedLocation(new DefaultResultListener(), myJid, roomId);
                        Logger.log(Log.DEBUG, "zqx===close====flag=" + flag);
                        if (flag) {
                            // Success code 1 makes closeShareHandler close the share from the
                            // user's side and finish. A false result sends -1, which only shows a
                            // toast.
                            closeShareHandler.sendEmptyMessage(1);
                        } else {
                            closeShareHandler.sendEmptyMessage(-1);
                        }
                    }

                    ;
                }.start();
            } else {
                ToastUtil.show(getResources().getString(R.string.io_exception));
            }
        }
    };

    public View.OnClickListener closeMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickTracer.end sits in finally, so tracing is closed even if building the dialog
            // throws.
            ClickTracer.start(v);
            try {
                // The first text is empty and the message is content_share. Confirming runs
                // closeShareListener, and cancelling runs cancelListener, which leaves the share
                // as it is.
                newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.content_share),
                        context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.close_share),
                        closeShareListener, cancelListener);
            } finally {
                ClickTracer.end();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mapEnterHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.log(Log.DEBUG, "zqx1123===ShareMapActivity   p197==map==mapEnterHandler======msg.what == =" + msg.what);
            switch (msg.what) {
                case 1:
                    Logger.log(Log.DEBUG, "qrt====p204=====map==mapEnterHandler=====map=" + shareMembers);
                    if (shareMembers != null) {
                        // jids is rebuilt from scratch with the own jid first, then each distinct
                        // member jid. For members [a, b, a] the result is [me, a, b], and the text
                        // is updated twice, ending at 3.
                        jids.clear();
                        jids.add(myJid);
                        for (MapLocation mapLocation : shareMembers) {
                            if (!jids.contains(mapLocation.getJid())) {
                                jids.add(mapLocation.getJid());
                                sharePersonText.setText(getString(R.string.share_person, jids.size()));
                            }
                            // A jid is added here on every pass, so markerJids can hold the same
                            // jid more than once after this handler. The removal loop simply
                            // checks such a jid again.
                            markerJids.add(mapLocation.getJid());
                            // This loop runs for each member while jids is still being filled.
                            // With members [a, b], on a's pass jids is [me, a], so any marker
                            // already drawn for b is removed, and b's own pass then draws it again
                            // through addMemberIcon.
                            for (int i = 0; i < markerJids.size(); i++) {
                                if ((memberMarkers.get(markerJids.get(i)) != null) && (!jids.contains(markerJids.get(i)))) {
                                    memberMarkers.get(markerJids.get(i)).remove();
                                }
                            }
                            // Drawing is asynchronous. The marker appears when the image loader
                            // calls back, replacing any marker already stored for that jid.
                            addMemberIcon(mapLocation);
                        }
                        Logger.log(Log.DEBUG, "zqx=======sharesize==>" + jids.size());
                    }
                    // Runs even when shareMembers is null. The strip then shows whatever jids last
                    // held.
                    mapAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    Logger.log(Log.DEBUG, "zqx1123===ShareMapActivity   p232=map is null");
                    Logger.log(Log.DEBUG, "zqx1123===ShareMapActivity   p249====alllocation==" + memberMarkers);
                    if ((memberMarkers != null) && (memberMarkers.size() >= 0)) {
                        Logger.log(Log.DEBUG, "zqx1123===ShareMapActivity   p251====alllocation.size()==" + memberMarkers.size());
                    }
                    // No members came back, so the chat screen, if it is live, is asked to refresh
                    // its own member list.
                    if (ChatActivity.getInstance() != null) {
                        ChatActivity.getInstance().refreshMember2();
                    }
                    break;
                case -2:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    break;

            }
        }

        ;
    };

    public GoogleShareMapActivity() {
        // Built but never attached to any dialog
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newAlertDialogUtil.dismiss();
                Intent intent = new Intent(GoogleShareMapActivity.this, ChatActivity.class);
                if (ChatActivity.getInstance() != null) {
                    ChatActivity.getInstance().isShareMyLocation2 = false;
                }
                startActivity(intent);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_share_map);
        try {
            // Initialising the maps SDK can throw. The exception is only printed, and setup
            // continues to the MapView.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // jids has to exist before init, because init passes this list to the adapter. The own jid
        // is added here with the default domain, which is the same value init stores in myJid.
        jids = new ArrayList<>();
        jids.add(StringUtil.addDefaultDomain(getLoginConfig().getJid()));
        // parseInit must run first, because roomId and fromType are read by the receiver, the
        // network threads and the fromType check below.
        parseInit();
        // Zeroing the last reported position means the first fix only records itself instead of
        // sending a change.
        lastLatitude = 0;
        lastLongitude = 0;
        init(savedInstanceState);
        Logger.log(Log.DEBUG, "zqx====share onCreate111==");
        Logger.log(Log.DEBUG, "zqx====share onCreate222==");
        Logger.log(Log.DEBUG, "zqx====share onCreate333==");
        Logger.log(Log.DEBUG, "zqx====share onCreate444==");
        // Both icons are built from drawables here. registerRequestUpdate needs them, and it can
        // only run later, after the map is ready and the client has connected.
        orientationIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.orientation_map);
        orientationNoneIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.orientation_map_none);
        orientationListener = new CompassSensor(context);
        orientationListener.setOrientationListener(new CompassSensor.OrientationListener() {

            @Override
            public void onOrientationChanged(float angle) {
                bearing = angle;
                if (myMarker != null) {
                    myMarker.setRotation(angle);
                }
            }
        });
        // sharePersonText is only assigned inside init, so this check has to follow it.
        if (fromType == 2) {
            sharePersonText.setText(getString(R.string.share_person, 1));
        }
        shareService = new AreaApi();
        // The receiver listens for four actions: position changes, share start or stop, room
        // participant changes and new chat messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("location_change");
        filter.addAction("share_location");
        filter.addAction("multiuserchat.participant.status.change");
        filter.addAction("roster.newmessage");
        // The receiver goes on the app's local broadcast manager. It is unregistered only in
        // onDestroy, and only when this instance is paused.
        AppContext.getLocalBroadcastManager().registerReceiver(shareReceiver, filter);
        receiverRegistered = true;
        receiverHeld = true;
    }

    /**
     * Dispatches on the action string. The location and share actions are ignored unless their
     * room extra equals roomId, so roomId must be set before any broadcast arrives.
     */
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            Logger.log(Log.DEBUG, "zqx===========getbroadcast=action===>" + action);
            if ("location_change".equals(action)) {
                String jid = intent.getStringExtra("jid");
                String confId = intent.getStringExtra("room");
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====getbroadcast=jid===>" + jid);
                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====getbroadcast=confId===>" + confId);
                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====getbroadcast=roomId===>" + roomId);
                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====getbroadcast=longitude===>" + longitude);
                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====getbroadcast=latitude===>" + latitude);
                // confId is the room carried by the broadcast. Updates for other rooms are dropped
                // here, before any list is touched.
                if (roomId.equals(confId)) {
                    if (shareMembers != null) {
                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===p631==addmapsize====" + shareMembers.size());
                        int k = 0;
                        for (MapLocation mapLocation : shareMembers) {
                            Logger.log(Log.DEBUG, "vk====LOCATION_CHANGE===p621==map[" + k + "]=" + mapLocation.toString());
                            k++;
                        }
                    }
                    // isNew is set true when an existing member entry is found and updated, and in
                    // that case the rebuild below is skipped.
                    boolean isNew = false;
                    if ((shareMembers != null) && shareMembers.size() > 0) {
                        for (MapLocation mapLocation : shareMembers) {
                            // In a group room (an id containing "@conference") the member is
                            // matched by the sender's jid. In a one-to-one room it is matched by a
                            // jid equal to the room id, which names the peer. A sender equal to
                            // myJid matches nothing in either branch.
                            if (roomId.contains("@conference")) {
                                if (!myJid.equals(jid)) {
                                    if (mapLocation.getJid().equals(jid)) {
                                        isNew = true;
                                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====群聊already in map");
                                        if (jid.equals(mapLocation.getJid())) {
                                            mapLocation.setLatitude(latitude);
                                            mapLocation.setLongitude(longitude);
                                        }
                                        // The existing marker for this member is replaced with one
                                        // at the new coordinates. There is no list rebuild and no
                                        // strip change.
                                        addMemberIcon(mapLocation);
                                        break;
                                    }
                                }
                            } else {
                                if (!myJid.equals(jid)) {
                                    if (mapLocation.getJid().equals(confId)) {
                                        isNew = true;
                                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====单聊already in map");
                                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====单聊already in map   m.getSelranoJID()==" + mapLocation.getJid());
                                        mapLocation.setLatitude(latitude);
                                        mapLocation.setLongitude(longitude);
                                        addMemberIcon(mapLocation);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====p648  isNew=" + isNew);
                    // Reached for an unknown sender, for the own jid, or when shareMembers is null
                    // or empty. Both branches build the same MapLocation from the broadcast's jid
                    // and coordinates.
                    if (!isNew) {
                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====addperson to map    ");
                        MapLocation mapLocation;
                        if (roomId.contains("@conference")) {
                            mapLocation = new MapLocation(jid, longitude, latitude);

                            if (shareMembers != null) {
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===addmapsizegroup====" + shareMembers.size());
                            }
                        } else {
                            mapLocation = new MapLocation(jid, longitude, latitude);
                            if (shareMembers != null) {
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===p631==addmapsize====" + shareMembers.size());
                            }
                        }

                        // With no loaded member list the new location is dropped. The rebuild
                        // below then leaves jids holding only the own jid.
                        if (shareMembers != null) {
                            shareMembers.add(mapLocation);
                        }
                        // Same rebuild as in mapEnterHandler, except that markerJids is kept free
                        // of duplicates. Each member is re-added and re-drawn, and markers of jids
                        // no longer listed are removed.
                        jids.clear();
                        jids.add(myJid);
                        Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====p636   add top map==   " + shareMembers);

                        if (shareMembers != null) {
                            Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===p638==addmapsize====" + shareMembers.size());
                            for (MapLocation m : shareMembers) {
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====p640   add top jid==   " + m.getJid());
                                if (!jids.contains(m.getJid())) {
                                    Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE====p643   add top jid  uncontain in jids   ");
                                    jids.add(m.getJid());
                                    Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===p645===receiver  jidsize==>" + jids.size());
                                    sharePersonText.setText(getString(R.string.share_person, jids.size()));
                                }
                                if (!markerJids.contains(m.getJid())) {
                                    markerJids.add(m.getJid());
                                }
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===addtop  inreceiver==jid==>" + m.getJid());
                                for (int i = 0; i < markerJids.size(); i++) {
                                    if ((memberMarkers.get(markerJids.get(i)) != null) && (!jids.contains(markerJids.get(i)))) {
                                        memberMarkers.get(markerJids.get(i)).remove();
                                    }
                                }
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===beforeaddalllocationsize===>" + memberMarkers.size());
                                addMemberIcon(m);
                                Logger.log(Log.DEBUG, "zqx====LOCATION_CHANGE===afteraddalllocationsize===>" + memberMarkers.size());
                            }
                        }
                    }
                    // The strip is refreshed for every update in this room, whether a member was
                    // found or added.
                    mapAdapter.notifyDataSetChanged();
                }
            } else if ("share_location".equals(action)) {
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas11======SHARE_LOCATION=");
                String room = intent.getStringExtra("room");
                String createJid = intent.getStringExtra("jid");
                String status = intent.getStringExtra("status");
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p685==roomid====" + room);
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p685==roomId====" + roomId);
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p686==jid====" + createJid);
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p687==status====" + status);
                Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p688==map====" + shareMembers);
                if (roomId.equals(room)) {
                    if (shareMembers != null) {
                        Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===p690=map.size====" + shareMembers.size());
                    }
                    if (status.equals("0") && (shareMembers != null) && (shareMembers.size() > 0)) {
                        // Matches are first collected and then removed with removeAll. Removing
                        // inside the for-each loop would throw ConcurrentModificationException.
                        List<MapLocation> mapLocationList = new ArrayList<MapLocation>();
                        for (MapLocation m : shareMembers) {
                            Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===m.getCivetJID()====" + m.getJid());
                            if (m.getJid().equals(createJid)) {
                                mapLocationList.add(m);
                            }
                        }
                        shareMembers.removeAll(mapLocationList);
                        if (shareMembers != null) {
                            Logger.log(Log.DEBUG, "zqx=======sharemap==brocas===m.getCivetJID()====" + shareMembers.size());
                        }
                        jids.clear();
                        jids.add(myJid);
                        if (shareMembers != null) {
                            Logger.log(Log.DEBUG, "zqx=====sharemap====status 0 readd top map.size==   " + shareMembers.size());
                        }
                        // Other members remain, so the same per-member rebuild as for
                        // location_change runs. Here the count text is refreshed on every pass
                        // rather than only when a jid is new.
                        if ((shareMembers != null) && (shareMembers.size() > 0)) {
                            for (MapLocation m : shareMembers) {
                                Logger.log(Log.DEBUG, "zqx=====sharemap====status 0   add top m.getSelranoJID()==   " + m.getJid());
                                if (!jids.contains(m.getJid())) {
                                    Logger.log(Log.DEBUG, "zqx=====sharemap====status 0   add top jid  uncontain in jids   ");
                                    jids.add(m.getJid());
                                    Logger.log(Log.DEBUG, "zqx=====sharemap====status 0====receiver  jidsize==>" + jids.size());
                                }
                                sharePersonText.setText(getString(R.string.share_person, jids.size()));
                                if (!markerJids.contains(m.getJid())) {
                                    markerJids.add(m.getJid());
                                }
                                Logger.log(Log.DEBUG, "zqx=====sharemap====status 0==addtop  inreceiver==m.getSelranoJID()==>" + m.getJid());
                                for (int i = 0; i < markerJids.size(); i++) {
                                    if ((memberMarkers.get(markerJids.get(i)) != null) && (!jids.contains(markerJids.get(i)))) {
                                        memberMarkers.get(markerJids.get(i)).remove();
                                    }
                                }
                                Logger.log(Log.DEBUG, "zqx=====sharemap====status 0 beforeaddalllocationsize===>" + memberMarkers.size());
                                addMemberIcon(m);
                                Logger.log(Log.DEBUG, "zqx=====sharemap====status 0 afteraddalllocationsize===>" + memberMarkers.size());
                            }
                        } else {
                            // Nobody else remains. jids goes back to the own jid alone, every
                            // marker listed in markerJids is removed, and markerJids is emptied.
                            // The own avatar stays unless its jid was in markerJids.
                            Logger.log(Log.DEBUG, "zqx=====sharemap====only myself in sharemap ");
                            jids.clear();
                            jids.add(myJid);
                            Logger.log(Log.DEBUG, "zqx=====sharemap====only myself in sharemap  jids.size():" + jids.size());
                            sharePersonText.setText(getString(R.string.share_person, jids.size()));
                            if (memberMarkers.get(roomId) != null) {
                                memberMarkers.get(roomId);
                            }
                            for (int i = 0; i < markerJids.size(); i++) {
                                if (memberMarkers.get(markerJids.get(i)) != null) {
                                    memberMarkers.get(markerJids.get(i)).remove();
                                }
                            }
                            markerJids.clear();
                        }
                        mapAdapter.notifyDataSetChanged();

                    } else if (status.equals("1")) {

                    }
                }
            } else if ("multiuserchat.participant.status.change".equals(action)) {
                Logger.log(Log.DEBUG, "zqx===STATUS_CHANGE_ACTION====roomId=" + roomId);
                Logger.log(Log.DEBUG, "zqx===STATUS_CHANGE_ACTION====kickParticipant=" + intent.getBooleanExtra("kickParticipant", false));
                // The participant change must concern this room. A kick only ends the share when
                // isInGroup reports that the user is no longer an active member of a conference
                // room.
                if ((roomId != null) && (intent.getStringExtra("confId").equals(roomId))) {
                    if (intent.getBooleanExtra("kickParticipant", false)) {
                        if (!isInGroup()) {
                            // The dialog has a single confirm button, and it runs
                            // endShareListener.
                            newAlertDialogUtil.showAlertDialogCancelable("", context.getResources()
                                    .getString(R.string.end_share_automatically), context.getResources()
                                    .getString(R.string.confirm), endShareListener, true);
                        }
                    }
                    // Any participant change other than a nickname change reloads the group's
                    // member avatars.
                    if (!intent.getBooleanExtra("changeNickname", false)) {
                        ImageUtils.loadGroupHeadForMembers(context, roomId);
                    }
                }
            } else if ("roster.newmessage".equals(action)) {
                // New chat messages are only logged here. The map is not changed.
                IMMessage message = intent.getParcelableExtra("immessage.key");

                IMMessage viewMessage = intent.getParcelableExtra("immessage.time.stamp");
                Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message roomId=" + roomId);
                Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message.getId=" + message.getSeq());
                Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message if message.getConfID()=" + message.getPhoneticName());
                Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message if isShareMyLocation2=" + ChatActivity.isShareMyLocation2);
            }
        }
    };

    /**
     * Used after a kick. It makes the same close call as closeShareListener, but without a
     * progress dialog, and a successful result sends code 0 so the chat screen is told that nobody
     * remains in the share.
     */
    public DialogInterface.OnClickListener endShareListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (newAlertDialogUtil != null) {
                newAlertDialogUtil.dismiss();
            }

            if (SystemUtil.isNetworkConnected(context)) {
                new Thread() {
                    public void run() {
                        Logger.log(Log.DEBUG, "zqx===close====roomId=" + roomId);
                        boolean flag = shareService.closeSharedLocation(new DefaultResultListener(), myJid, roomId);
                        Logger.log(Log.DEBUG, "zqx===close====flag=" + flag);
                        if (flag) {
                            closeShareHandler.sendEmptyMessage(0);
                        } else {
                            closeShareHandler.sendEmptyMessage(-1);
                        }
                    }

                    ;

                }.start();

            } else {
                ToastUtil.show(getResources().getString(R.string.io_exception));
            }
        }
    };

    /**
     * Leaves the map while the share stays on. The chat screen receives the member count plus one,
     * or mapIsNull, together with isShareMyLocation2 true.
     */
    public DialogInterface.OnClickListener backChatListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            Intent intent = new Intent();
            if (shareMembers != null) {
                Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------map.size():" + shareMembers.size());
                intent.putExtra("totalInShare", shareMembers.size() + 1);
            } else {
                intent.putExtra("mapIsNull", true);
            }
            intent.putExtra("isShareMyLocation2", true);
            setResult(22, intent);
            finish();
        }
    };

    /**
     * The launching intent must carry extras with a "roomid" string. The receiver compares roomId
     * with equals, so a missing room id fails there.
     */
    public void parseInit() {
        Bundle bundle = getIntent().getExtras();
        fromType = getIntent().getIntExtra("from", 0);
        roomId = bundle.getString("roomid");
    }

    public void init(Bundle savedInstanceState) {
        topLayout = (RelativeLayout) findViewById(R.id.layout);
        // 178 of 255 leaves the top bar background about 70% opaque.
        topLayout.getBackground().setAlpha(178);
        closeMapButton = (ImageView) findViewById(R.id.closemap);
        sharePersonText = (TextView) findViewById(R.id.shareperson);

        myJid = StringUtil.addDefaultDomain(getLoginConfig().getJid());

        closeMapButton.setOnClickListener(closeMapClickListener);
        mapView = (MapView) findViewById(R.id.id_bmapView);
        // MapView requires its lifecycle calls to be forwarded, starting with onCreate here.
        // getMapAsync later calls onMapReady, which starts all location work.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        memberRecycler = (RecyclerView) findViewById(R.id.shareimageView);
        // A horizontal strip of avatars. Because the adapter holds the jids list itself, every
        // rebuild of jids followed by notifyDataSetChanged is reflected here.
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        memberRecycler.setLayoutManager(mLayoutManager);
        mapAdapter = new MapRecyclerAdapter(this, jids);
        memberRecycler.setAdapter(mapAdapter);

        backButton = (ImageButton) findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.start(v);
                try {
                    // Moves the camera back to the latest fix, converted the same way as every
                    // marker position. googleMap is set only in onMapReady.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(CoordinateConverter.convert(new LatLng(latitude, longitude))));
                } finally {
                    ClickTracer.end();
                }
            }
        });

        backToChatButton = (ImageView) findViewById(R.id.backtochat);
        backToChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.start(v);
                try {
                    Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------isFirstIn=" + isFirstIn);
                    // Before the first fix the user is asked to confirm. After it the screen
                    // finishes at once with the same extras that backChatListener sends.
                    if (isFirstIn) {
                        showBackDialog();
                    } else {
                        Intent backChatIntent = new Intent();
                        if (shareMembers != null) {
                            Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------map.size():" + shareMembers.size());
                            backChatIntent.putExtra("totalInShare", shareMembers.size() + 1);
                        } else {
                            backChatIntent.putExtra("mapIsNull", true);
                        }
                        backChatIntent.putExtra("isShareMyLocation2", true);
                        setResult(22, backChatIntent);
                        finish();
                    }
                } finally {
                    ClickTracer.end();
                }
            }
        });
    }

    /**
     * The dialog helper is created on first use. The confirm button runs backChatListener and the
     * cancel button runs cancelListener.
     */
    public final void showBackDialog() {
        if (newAlertDialogUtil == null)
            newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.backchat),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                backChatListener, cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before the first fix the back key is consumed and only the confirmation dialog
            // appears.
            if (isFirstIn) {
                showBackDialog();
                return true;
            } else {
                Intent backChatIntent = new Intent(this, ChatActivity.class);
                // Unlike the back-to-chat button, this path sends a count only when the chat
                // screen also has a live instance. After finish, the key event still goes on to
                // super.onKeyDown.
                if ((ChatActivity.getInstance() != null) && shareMembers != null) {
                    backChatIntent.putExtra("totalInShare", shareMembers.size() + 1);
                } else {
                    backChatIntent.putExtra("mapIsNull", true);
                }
                backChatIntent.putExtra("isShareMyLocation2", true);
                setResult(22, backChatIntent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored for every later marker and camera call. It starts at zoom 17, and the
        // fused client is created here because registerRequestUpdate needs it once the API client
        // connects.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(17);
        googleMap.moveCamera(cameraUpdate);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        connectGoogleClient();
    }

    public final void connectGoogleClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Without available Play Services nothing is connected, so no location updates start and
        // no own marker is drawn.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            // The client is built only once. connect is called on every invocation, and onStart
            // also calls it, so after onStop disconnects it, a restart reconnects and onConnected
            // registers updates again.
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                Log.e("Maptrace", "onConnected");
                                registerRequestUpdate();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Log.e("Maptrace", "onConnectionSuspended");
                            }
                        })
                        .addOnConnectionFailedListener((ConnectionResult connectionResult)-> logConnectionFailed(connectionResult)).build();
            }
            apiClient.connect();
        }
    }

    /**
     * Connection failures are only logged. The map stays with no own position.
     */
    public static void logConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Maptrace", "onConnectionFailed");
    }

    /**
     * Asks for high-accuracy fixes about every 5000 ms, and no more often than every 2500 ms. Each
     * call builds a new request and callback and redraws the own marker.
     */
    public void registerRequestUpdate() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.e("Maptrace", "onLocationAvailability " + locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("Maptrace", "onLocationResult");

                if (locationResult == null) {
                    return;
                }
                // One result can hold several locations. Each one is processed in order, and the
                // last one decides the stored position.
                for (Location location : locationResult.getLocations()) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.e("Maptrace", "getLastLocation " + latitude + "," + longitude);
                    // A change is sent only after a first position has been recorded and the new
                    // fix differs from it exactly. For example, a recorded (1.0, 2.0) followed by
                    // (1.0, 2.5) sends a change and records (1.0, 2.5). An identical fix sends
                    // nothing.
                    if ((lastLatitude != 0) && (lastLongitude != 0)) {
                        if ((latitude != lastLatitude) || (longitude != lastLongitude)) {
                            sendChangeLocation();
                            lastLatitude = latitude;
                            lastLongitude = longitude;
                        }
                    }

                    // 自己头像
                    new Thread() {
                        @Override
                        public void run() {
                            myHeadHandler.sendEmptyMessage(0);
                        }
                    }.start();
                    // The first fix centres the camera, clears isFirstIn and starts the join
                    // request. The join thread reads latitude and longitude, which already hold
                    // this fix.
                    if (isFirstIn) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(CoordinateConverter.convert(new LatLng(latitude, longitude))));
                        isFirstIn = false;
                        Logger.log(Log.DEBUG, "ShareMapActivity.MyLocationListener--------getEnterLocations==");
                        fetchEnterLocations();
                        lastLatitude = latitude;
                        lastLongitude = longitude;
                    }
                }
            }
        };

        // 99 is the request code that onRequestPermissionsResult handles. Without the permission
        // no updates are requested and no own marker is added here.
        if (PermissionUtil.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, 99)) {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            // The own marker starts at the current camera centre. Any earlier one is removed
            // first, so repeated registration keeps a single own marker. z-index 2 places it above
            // the avatar markers, and the 0.5/0.5 anchor makes the compass rotation turn it around
            // its centre.
            LatLng currentCenter = CoordinateConverter.convert(googleMap.getCameraPosition().target);
            if (myMarker != null) {
                myMarker.remove();
            }
            if(orientationListener.orientationSensor != null) {
                myMarker = googleMap.addMarker(new MarkerOptions().position(currentCenter).icon(orientationIcon).zIndex(2.0f).anchor(0.5f, 0.5f));
            } else {
                myMarker = googleMap.addMarker(new MarkerOptions().position(currentCenter).icon(orientationNoneIcon).zIndex(2.0f).anchor(0.5f, 0.5f));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99:
                // When the permission is granted, registerRequestUpdate runs again to start updates
                // and add the own marker. When it is denied, only a dialog is shown and
                // no updates start.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (PermissionUtil.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, 99)) {
                        registerRequestUpdate();
                    }
                } else {
                    showPermissionDialog(getString(R.string.location_permission));
                }
                break;
        }
    }

    /**
     * Calling this again after the timer is cleared does nothing.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler myHeadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler===   thread one");
            Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler======mLatitude==>" + latitude + ",  mLontitude:" + longitude + ",   roomId:" + roomId);

            // 经纬度转换
            LatLng p = CoordinateConverter.convert(new LatLng(latitude, longitude));
            myMarker.setPosition(p);

            // The own head URL is read from the local VCard store on every fix. Only a null URL
            // selects the 50-pixel no-photo drawable.
            String headUrl = VCardDao.getInstance(context).getVCardInfo(myJid).getHeadUrl();
            Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler==========url=" + headUrl);

            if (headUrl == null) {

                // Images load asynchronously at 100 by 100 and are cut into a circle before they
                // become a marker icon.
                ImageLoader.loadResourceCallback(context, R.drawable.pin_person_nophoto_50, 100, 100, new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler=====url=null======");
                        Bitmap linebitmap = toRoundBitmap(bitmap);
                        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(linebitmap);
                        MarkerOptions option = new MarkerOptions().position(p).icon(mCurrentMarker);
                        // Each fix replaces the own avatar marker: the old one is removed and a
                        // new one is added at the converted position p.
                        if (!memberMarkers.containsKey(myJid)) {
                            lastMarker = googleMap.addMarker(option);
                            memberMarkers.put(myJid, lastMarker);
                        } else {
                            memberMarkers.get(myJid).remove();
                            lastMarker = googleMap.addMarker(option);
                            memberMarkers.put(myJid, lastMarker);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                });
            } else {
                String url = ImageUtils.buildDefaultThumbUrl(headUrl);
                ImageLoader.loadUrlCallback(context, url, 100, 100, new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler===url!=null========");
                        Bitmap linebitmap = toRoundBitmap(bitmap);
                        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(linebitmap);
                        MarkerOptions option = new MarkerOptions().position(p).icon(mCurrentMarker);
                        if (!memberMarkers.containsKey(myJid)) {
                            lastMarker = googleMap.addMarker(option);
                            memberMarkers.put(myJid, lastMarker);
                        } else {
                            memberMarkers.get(myJid).remove();
                            lastMarker = googleMap.addMarker(option);
                            memberMarkers.put(myJid, lastMarker);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    }
                });
            }
        }
    };

    /**
     * Joins the share from a worker thread and passes the result on to mapEnterHandler.
     * shareMembers is assigned on this thread before the message is sent.
     */
    public final void fetchEnterLocations() {
        new Thread() {
            @Override
            public void run() {
                if (SystemUtil.isNetworkConnected(context)) {
                    Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======enterpuchlocation");
                    Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======mLatitude==>" + latitude + ",  mLontitude:" + longitude + ",   roomId:" + roomId);
                    shareMembers = shareService.enterSharedLocation(new DefaultResultListener(), myJid, longitude, latitude, roomId);
                    Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======map:" + shareMembers);
                    if (shareMembers != null) {
                        Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======map.toString:" + shareMembers.toString());
                        Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======map.size:" + shareMembers.size());
                    }
                    // A null or empty list sends -1. The chat screen is then refreshed, and
                    // members arrive only later through location_change broadcasts.
                    if ((shareMembers != null) && (shareMembers.size() > 0)) {
                        Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======mapsizegroup====" + shareMembers.size());
                        Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  1====");
                        mapEnterHandler.sendEmptyMessage(1);
                    } else {
                        Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  -1====");
                        mapEnterHandler.sendEmptyMessage(-1);
                    }
                } else {
                    Logger.log(Log.DEBUG, "zqx====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  -2====");
                    mapEnterHandler.sendEmptyMessage(-2);
                }
            }
        }.start();
    }

    /**
     * Reports the new position from a worker thread. Success is silent. A rejected call sends 1
     * and a missing network sends 0 to errorHandler, and each shows a toast.
     */
    public final void sendChangeLocation() {
        new Thread() {
            @Override
            public void run() {
                Logger.log(Log.DEBUG, "zqx=====getchangelocation--");
                if (SystemUtil.isNetworkConnected(context)) {
                    Logger.log(Log.DEBUG, "zqx=====changelocation--mLatitude==>mLatitude====>" + latitude);
                    Logger.log(Log.DEBUG, "zqx=====changelocation--mLontitude====>" + longitude);
                    boolean flag = shareService.changeSharedLocation(new DefaultResultListener(), myJid, longitude, latitude, roomId);
                    Logger.log(Log.DEBUG, "zqx=======mapchangegroup====" + flag);
                    if (!flag) {
                        Message message = new Message();
                        message.what = 1;
                        errorHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 0;
                    errorHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * The callback returns false, so the Handler's own handleMessage also runs after each toast.
     */
    public Handler errorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    break;
                case 1:
                    ToastUtil.show(getResources().getString(R.string.server_exception));
                    break;
            }
            return false;
        }
    });

    /**
     * The back key closes only the progress dialog. The close request keeps running, and
     * closeShareHandler still acts on its result.
     */
    public void showProgressDialog(String text) {
        newAlertDialogUtil.showProgressDialogWithKey("", text, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    dismissAlertDialog();
                    return true;
                }
                return false;
            }
        }, true);
    }

    public void dismissAlertDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Clearing both flags means a later stop or destroy releases nothing unless a new pause
        // happens first.
        super.onResume();
        paused = false;
        instancePaused = false;
        Logger.log(Log.DEBUG, "zqx====share onresume111==");
        mapView.onResume();
        Logger.log(Log.DEBUG, "zqx====share onresume222==");

        Logger.log(Log.DEBUG, "zqx====share onresume444==");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Log.DEBUG, "zqx=====share onStart111==");
        Logger.log(Log.DEBUG, "zqx=====share onStart222==");
        // The compass starts on every start. apiClient is null on the first start and is only
        // built once the map is ready, so connecting here matters only after a stop.
        orientationListener.start();
        if (apiClient != null) {
            apiClient.connect();
        }
        Logger.log(Log.DEBUG, "zqx=====share onStart333==");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(Log.DEBUG, "zqx====share onPause111==" + this.hashCode());
        // Both flags are set before anything else. onStop and onDestroy release their resources
        // only when instancePaused is set.
        paused = true;
        instancePaused = true;
        mapView.onPause();
        Logger.log(Log.DEBUG, "zqx====share onPause222==" + this.hashCode());
        Logger.log(Log.DEBUG, "zqx====share onPause333==" + this.hashCode());

        // Any open dialog is dismissed on pause, so a pending confirmation is dropped.
        cancelTimer();
        if (newAlertDialogUtil != null) {
            dismissAlertDialog();
        }
        Logger.log(Log.DEBUG, "zqx=====share onpause444==" + this.hashCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates, the client connection and the compass are only stopped while this
        // instance is paused.
        if (instancePaused) {
            // Removing updates and disconnecting here is undone by onStart, whose reconnect makes
            // onConnected call registerRequestUpdate with a new request and callback.
            if (apiClient != null) {
                apiClient.disconnect();
            }
            if (locationClient != null && locationCallback != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }


            cancelTimer();
            orientationListener.stop();
            Logger.log(Log.DEBUG, "share map ------ShareMapActivity-----onStop  ");
            Logger.log(Log.DEBUG, "zqx====share onStop3333=");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed and the field set to null. receiverHeld makes the receiver
        // unregister at most once for this instance.
        if (instancePaused) {
            mapView.onDestroy();
            mapView = null;
            cancelTimer();
            if (receiverHeld && instancePaused) {
                AppContext.getLocalBroadcastManager().unregisterReceiver(shareReceiver);
                Logger.log(Log.DEBUG, "zqx==============unregisterbroadcast=====onDestroy == >=" + this.hashCode());
                receiverRegistered = false;
                receiverHeld = false;
            }
            Logger.log(Log.DEBUG, "zqx==============ShareMapActivity=====onDestroy == >=" + this.hashCode());
        }
    }

    /**
     * Draws or replaces one member's avatar marker. The head URL comes from the local VCard store;
     * a missing or empty URL selects the 96-pixel no-photo drawable, and any other URL loads a
     * thumbnail.
     */
    public final void addMemberIcon(final MapLocation mapLocation) {
        String headUrl = VCardDao.getInstance(context).getVCardInfo(mapLocation.getJid()).getHeadUrl();
        if (!StringUtil.hasValue(headUrl)) {
            Logger.log(Log.DEBUG, "ShareMapActivity.addIcon   enter if ");
            ImageLoader.loadResourceCallback(context, R.drawable.pin_person_nophoto_96, 100, 100, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The coordinates are read when the image arrives, so a location update made
                    // while the image loads is already included.
                    LatLng point = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                    LatLng p = CoordinateConverter.convert(point);
                    Bitmap linebitmap = toRoundBitmap(bitmap);
                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(linebitmap);
                    MarkerOptions option = new MarkerOptions().position(p).icon(mCurrentMarker);
                    // A known jid has its old marker removed before the new one is stored, which
                    // keeps one marker per jid.
                    if (!memberMarkers.containsKey(mapLocation.getJid())) {
                        lastMarker = googleMap.addMarker(option);
                        memberMarkers.put(mapLocation.getJid(), lastMarker);
                        Logger.log(Log.DEBUG, "zqx==========addhead=jid=>" + mapLocation.getJid());
                    } else {
                        memberMarkers.get(mapLocation.getJid()).remove();
                        Logger.log(Log.DEBUG, "zqx==========removehead=jid=>" + mapLocation.getJid());
                        lastMarker = googleMap.addMarker(option);
                        memberMarkers.put(mapLocation.getJid(), lastMarker);
                        Logger.log(Log.DEBUG, "zqx=========readdhead=jid=>" + mapLocation.getJid());
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                }
            });
        } else {
            Logger.log(Log.DEBUG, "ShareMapActivity.addIcon   enter else ");
            String url = ImageUtils.buildDefaultThumbUrl(headUrl);
            ImageLoader.loadUrlCallback(context, url, 100, 100, new ImageLoader.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    LatLng point = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
                    LatLng p = CoordinateConverter.convert(point);
                    Bitmap linebitmap = toRoundBitmap(bitmap);
                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(linebitmap);
                    MarkerOptions option = new MarkerOptions().position(p).icon(mCurrentMarker);
                    if (!memberMarkers.containsKey(mapLocation.getJid())) {
                        lastMarker = googleMap.addMarker(option);
                        memberMarkers.put(mapLocation.getJid(), lastMarker);
                    } else {
                        memberMarkers.get(mapLocation.getJid()).remove();
                        lastMarker = googleMap.addMarker(option);
                        memberMarkers.put(mapLocation.getJid(), lastMarker);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                }
            });
        }
    }

    /**
     * Crops to a centred square and masks it to a circle. For 120 by 100 the clip is (120-100)/2 =
     * 10, the source is (10,0,110,100) and the output is 100 by 100 with radius 50. For 80 by 100
     * the source is the top square (0,0,80,80).
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Integer division happens before the float conversion, so an odd side such as 101
            // gives a radius of 50.
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and an opaque rounded rectangle is drawn. SRC_IN
        // then keeps bitmap pixels only where that shape was drawn, so the corners stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Returns true only for a conference room whose stored info exists with a non-zero isUsed. A
     * one-to-one room always gives false, so a kick broadcast for it would end the share.
     */
    public final boolean isInGroup() {
        boolean result = false;
        if ((roomId != null) && (roomId.contains("@conference"))) {
            ConferenceInfo2 confInfo = ConferenceDao.getInstance(context).getConfInfo(roomId);
            if ((confInfo != null) && (confInfo.getIsUsed() != 0)) {
                result = true;
            }
        }
        Logger.log(Log.DEBUG, "vk----ChatActivity-----p820--isInGroup==》" + result);
        return result;
    }
}
