/*
 * Shows people near the user's current location and lets the user filter them by gender, open a
 * greeting screen or clear their stored location. onCreate starts a one-shot location request and
 * loads the user's own vCard on the main thread, then refreshes contact profiles on a worker
 * thread. A location fix, from NearbyLocationListener or getGoogleLocation, fills the shared
 * location field, sets locationReady and calls requestNearby. requestNearby runs loadNearbyPeople
 * on a worker thread. That thread reports back through nearbyHandler using message codes 1, 0, -1
 * and -2, and the handler updates the list or the empty view on the main thread. Menu choices
 * reuse the same requestNearby path, and the clean-up action reports through cleanHandler.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.NearbyAdapter;
import app.store.ContactDao;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.remote.GroupMessageSender;
import com.raltarel.civetphone.biz.http.NearbyService;
import logging.Logger;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.model2.Contacts;
import com.raltarel.civetphone.model.bean.NearbyPerson;
import com.raltarel.civetphone.model.request.RequestParams;
import app.util.ActivityHelper;
import data.HttpResponse;
import util.StringUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import app.util.ImageLoader;
import com.raltarel.civetphone.util.MapUtil;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.view.widget.ToastUtil2;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi"})
public class NearbyActivity
  extends BaseActivity
{
  // Static, so it keeps the gender filter (0, 1 or 99) of the last search that returned people,
  // across instances of this activity; it is set only on that success path.
  public static int choose;
  private ListView nearbyListView;
  private NearbyAdapter adapter;
  private NearbyService nearbyService;
  private ImageButton menuButton;
  // Replaced wholesale by each search, so the adapter must be handed the new list (setData or a
  // new adapter) before the UI reflects it.
  private List<NearbyPerson> nearbyPeople = new ArrayList();
  private LocationClient locationClient;
  private ImageView titleImage;
  private LinearLayout emptyLayout;
  private ImageView emptyImage;
  private TextView emptyText;
  private VCardInfo myVCard;
  // One Location object shared by both location sources; it is created on the first fix and then
  // only has its coordinates overwritten.
  private Location location;
  private SharedPreferences preferences;
  // Sent to the server as the user's own gender: 1 for a male vCard, otherwise 0, including when
  // the gender text matches neither language.
  private int gender = 0;
  private DialogHelper loadingDialog;
  private RosterDeletedReceiver receiver;
  
  // Flips to true on the first usable fix and is never reset here; requestNearby refuses to search
  // until then.
  private boolean locationReady = false;
  
  // Hold the Google fix after MapUtil.convertCoordinates, not the raw coordinates from the fused
  // provider.
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private GoogleApiClient googleClient;
  private FusedLocationProviderClient fusedLocationClient;
  private Thread nearbyThread;
  private VCardInfo[] cachedVCards;
  // Created during construction on the main thread, so it runs UI updates there for results posted
  // by the worker thread in loadNearbyPeople. Codes: 1 means people were found, 0 an empty result,
  // -1 no location, anything else (-2) a missing vCard or a null response.
  private Handler nearbyHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      NearbyActivity.this.dismissLoadingDialog();
      if (msg.what == 1)
      {
        // Stores when the last successful search finished; the clean-up path resets the same key
        // to an empty string.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        LoginConfigManager.putValue(NearbyActivity.this.context, "near_by_time", (Object) now);
        NearbyActivity.this.showNearbyList();
      }
      else if (msg.what == 0)
      {
        // An empty result and both failure codes go through refreshAdapter, which clears the list
        // and shows the empty view, so stale people from an earlier search never stay on screen.
        NearbyActivity.this.refreshAdapter();
      }
      else if (msg.what == -1)
      {
        NearbyActivity.this.refreshAdapter();
        ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.fail_get_loc));
      }
      else
      {
        NearbyActivity.this.refreshAdapter();
        ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.fail_get_near));
      }
    }
  };
  // Receives the worker thread's clear-location result: 1 closes the activity after a success
  // toast, 0 only shows a failure toast.
  private Handler cleanHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      NearbyActivity.this.dismissLoadingDialog();
      if (msg.what == 1)
      {
        LoginConfigManager.putValue(NearbyActivity.this.context, "near_by_time", (Object) "");
        ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.clean_up));
        NearbyActivity.this.finish();
      }
      else if (msg.what == 0)
      {
        ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.fail_clean));
      }
    }
  };
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nearby);
    
    initTopBar(getResources().getString(R.string.icon_nearbypeople));
    
    this.loadingDialog = new DialogHelper(this);
    // The location client is created, configured and started before the views exist; the listener
    // later calls showEmptyState and requestNearby, which rely on the views from initViews.
    this.locationClient = new LocationClient(getApplicationContext());
    this.mMyLocationListener = new NearbyLocationListener();
    this.locationClient.registerLocationListener(this.mMyLocationListener);
    configureLocationOption();
    this.locationClient.start();
    
    initViews();
    
    // The user's own vCard is required for every search, because loadNearbyPeople sends its alias
    // or name and detail to the server.
    this.myVCard = VCardManager.getInstance(this.context).getVCard(StringUtil.buildJid(getLoginConfig().getUserName(), AppConstants.DOMAIN));
    if (this.myVCard != null)
    {
      // Both the English and the Chinese gender labels are accepted, since the stored vCard may
      // hold either.
      if ((this.myVCard.getGender().equals("Male")) || (this.myVCard.getGender().equals("男"))) {
        this.gender = 1;
      } else if ((this.myVCard.getGender().equals("Female")) || (this.myVCard.getGender().equals("女"))) {
        this.gender = 0;
      }
      // nearbyService and the loading dialog exist only when the vCard was found; with no vCard,
      // loadNearbyPeople reports -2 before it would touch the service.
      this.nearbyService = new NearbyService();
      showLoadingDialog(getResources().getString(R.string.loading_data_prompt));
    }
    // The profile refresh does network calls per contact, so it runs off the main thread and does
    // not block the screen.
    new Thread(() -> {loadVCards();}).start();
  }

  // For each stored contact of the logged-in user, fetches that contact's vCard remotely and saves
  // its profile info locally. Only a non-null response with code 200 updates the database; other
  // responses leave that contact unchanged and the loop goes on. A user with no contacts makes no
  // requests.
  private void loadVCards() {
    List<Contacts> contacts = ContactDao.getInstance(this.appContext).getContacts(StringUtil.buildJid(getLoginConfig().getUserName(), AppConstants.DOMAIN));
    for(Contacts contactInfo : contacts){
      GroupMessageSender groupMessageSender = new GroupMessageSender(this.context);

      HttpResponse<VCardInfo> httpResult2 = groupMessageSender.queryVCard(new RequestParams(),contactInfo.getJid(), null,
              LoginConfigManager.getLoginConfig(this.context).getUserName());
      if(httpResult2 != null && httpResult2.getCode() == 200){
        VCardInfo myVCard = httpResult2.getData();
        ContactDao.getInstance(this.context).updateProfileInfo(contactInfo.getJid(),myVCard.getProfileInfo());
      }
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    
    // Unregistering the previous receiver first keeps repeated resumes from stacking receivers,
    // which would call finish more than once.
    if (this.receiver != null) {
      AppContext.getLocalBroadcastManager().unregisterReceiver(this.receiver);
    }
    this.receiver = new RosterDeletedReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("roster.deleted");
    AppContext.getLocalBroadcastManager().registerReceiver(this.receiver, filter);
  }
  
  @SuppressLint({"NewApi"})
private void initViews()
  {
    this.menuButton = ((ImageButton)findViewById(R.id.actionbar_menu));
    this.menuButton.setVisibility(View.VISIBLE);
    
    this.titleImage = ((ImageView)findViewById(R.id.near_title_image));
    
    Logger.log(Log.DEBUG, new Object[] { "lij=============imageView=" + this.titleImage });
    this.titleImage.setVisibility(View.VISIBLE);
    
    this.nearbyListView = ((ListView)findViewById(R.id.nearby));
    
    this.emptyLayout = ((LinearLayout)findViewById(R.id.empty_show));
    this.emptyImage = ((ImageView)findViewById(R.id.empty_image));
    this.emptyText = ((TextView)findViewById(R.id.thost_top));
    ImageLoader.loadResource(R.drawable.pic_empty_mayknow, this.emptyImage, this.context);
    this.emptyText.setText(this.context.getResources().getString(R.string.no_sayhi));
    // Restores the header icon from the saved filter: 0 shows the girl icon, 1 the boy icon, and
    // any other value (such as 99 for all) shows none.
    if (getSliptSwitch().getFindNear() == 0) {
      this.titleImage.setImageResource(R.drawable.icon_nearby_girl);
    } else if (getSliptSwitch().getFindNear() == 1) {
      this.titleImage.setImageResource(R.drawable.icon_nearby_boy);
    } else {
      this.titleImage.setImageDrawable(null);
    }
    this.menuButton.setOnClickListener(new View.OnClickListener()
    {
      @SuppressLint({"NewApi"})
      public void onClick(View v)
      {
        PopupMenu popup = new PopupMenu(NearbyActivity.this, NearbyActivity.this.menuButton);
        
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.nearby_menu, popup.getMenu());
        // Force the popup menu to show item icons via its hidden helper
        try
        {
          // A failure anywhere in this lookup is caught below, and the menu then shows without
          // icons; the loop stops at the first field that matches.
          Field[] fields = popup.getClass().getDeclaredFields();
          for (Field field : fields) {
            if ("mPopup".equals(field.getName()))
            {
              field.setAccessible(true);
              
              Object menuPopupHelper = field.get(popup);
              Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
              
              Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", new Class[] { Boolean.TYPE });
              setForceIcons.invoke(menuPopupHelper, new Object[] { Boolean.valueOf(true) });
              
              break;
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
        		public boolean onMenuItemClick(MenuItem item)
        		{
        			int i = item.getItemId();
        			// Each filter item sets the header icon, saves the filter and searches with
        			// it. The codes are 1 for boys, 0 for girls and 99 for everyone, matching the
        			// values initViews reads back.
        			if (i == R.id.menu_near_hello){
        				Intent sayHIIntent = new Intent();
                sayHIIntent.setClass(NearbyActivity.this.context, NearSayHIActivity.class);
                sayHIIntent.putExtra("from", 1);
                NearbyActivity.this.startActivity(sayHIIntent);
        			}else if (i == R.id.menu_see_boy){
        				NearbyActivity.this.showLoadingDialog(NearbyActivity.this.getResources().getString(
                  R.string.loading_data_prompt));
				        NearbyActivity.this.titleImage.setImageResource(R.drawable.icon_nearby_boy);
				        NearbyActivity.this.saveFindNearType(1);
				        NearbyActivity.this.requestNearby(1);
        			}else if (i == R.id.menu_see_girl){
        				NearbyActivity.this.showLoadingDialog(NearbyActivity.this.getResources().getString(
                  R.string.loading_data_prompt));
				        NearbyActivity.this.titleImage.setImageResource(R.drawable.icon_nearby_girl);
				        NearbyActivity.this.saveFindNearType(0);
				        NearbyActivity.this.requestNearby(0);
        			}else if (i == R.id.menu_see_all){
        				NearbyActivity.this.showLoadingDialog(NearbyActivity.this.getResources().getString(
                  R.string.loading_data_prompt));
				        NearbyActivity.this.titleImage.setImageDrawable(null);
				        NearbyActivity.this.saveFindNearType(99);
				        NearbyActivity.this.requestNearby(99);
        			}else if (i == R.id.menu_clean_up){
        				// Clearing needs the network; the server call then runs on a worker
        				// thread, and a null nearbyService counts as failure.
        				if (NetworkUtil.isNetworkAvailable(NearbyActivity.this.context)) {
                  NearbyActivity.this.showLoadingDialog(NearbyActivity.this.getResources().getString(R.string.clean_ditance));
				          new Thread()
				          {
				            public void run()
				            {
				              boolean wipeIn = (NearbyActivity.this.nearbyService != null) && NearbyActivity.this.nearbyService.clearLocation(new RequestParams(), LoginConfigManager.getLoginConfig(NearbyActivity.this).getUserName());
				              if (wipeIn) {
				                NearbyActivity.this.cleanHandler.sendEmptyMessage(1);
				              } else {
				                NearbyActivity.this.cleanHandler.sendEmptyMessage(0);
				              }
				            }
				          }.start();
                } else {
                  ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.no_fail_clean));
                }
        			}else{
        				// Any menu id not handled above gets a "no function" toast.
        				com.raltarel.civetphone.util.ToastUtil.show(NearbyActivity.this.getApplicationContext(), 
                  NearbyActivity.this.context.getResources().getString(R.string.no_function), 1);
        			}
			        // Returning false leaves the click unconsumed, so the popup's default handling
			        // still runs.
			        return false;
        		}
			});
			popup.show();
		}
		});
    new ActivityHelper(this);
  }
  
  // Persists the chosen filter under "find_near" in the login preferences file; the preferences
  // object is fetched once and cached in the field.
  private void saveFindNearType(int i)
  {
    if (this.preferences == null) {
      this.preferences = this.context.getSharedPreferences(LoginConfigManager.PREFS_NAME, 0);
    }
    this.preferences.edit().putInt("find_near", i).apply();
  }
  
  // Runs on a worker thread and never touches views; every outcome is posted to nearbyHandler.
  // Being synchronized, it serializes overlapping searches from menu taps and location callbacks
  // that would otherwise both replace nearbyPeople. Checks run in order: missing vCard (-2),
  // missing location (-1), then the server result: people (1), empty list (0) or null (-2).
  private synchronized void loadNearbyPeople(int sex)
  {
    if (this.myVCard == null)
    {
      this.nearbyHandler.sendEmptyMessage(-2);
      return;
    }
    if (this.location != null)
    {
      if ((this.nearbyPeople != null) && (this.nearbyPeople.size() > 0)) {
        this.nearbyPeople = new ArrayList();
      }
      // The alias is sent as the display name when set; otherwise the vCard's name is used.
      if (this.myVCard.getAlias() != null) {
        this.nearbyPeople = this.nearbyService.getNearbyPeople(new RequestParams(), LoginConfigManager.getLoginConfig(this).getUserName(), Double.valueOf(this.location.getLongitude()), Double.valueOf(this.location.getLatitude()), this.gender, this.myVCard.getAlias(), 
          this.myVCard.getDetail(), sex);
      } else {
        this.nearbyPeople = this.nearbyService.getNearbyPeople(new RequestParams(), LoginConfigManager.getLoginConfig(this).getUserName(), Double.valueOf(this.location.getLongitude()), Double.valueOf(this.location.getLatitude()), this.gender, this.myVCard.getName(), 
          this.myVCard.getDetail(), sex);
      }
      if ((this.nearbyPeople != null) && (this.nearbyPeople.size() > 0))
      {
        // Friend JIDs are collected once so that each person in the result is checked against the
        // list without another lookup.
        List<User> friendList = ContactManager.getInstance(this.context).getFriends();
        
        List<String> friendsName = new ArrayList();
        for (User user : friendList) {
          friendsName.add(user.getJid());
        }
        for (int i = 0; i < this.nearbyPeople.size(); i++)
        {
          NearbyPerson person = this.nearbyPeople.get(i);
          // Type 0 entries are flagged as friends when their bare JID is in the friend list, and
          // are never marked. Every other type is marked and never treated as a friend. For
          // example, a type-0 person whose JID reduces to a friend's JID gets friend=true,
          // marked=false.
          if (person.getType() == 0)
          {
            if (friendsName.contains(StringUtil.toBareJid(person.getJid()))) {
              person.setFriend(Boolean.valueOf(true));
            }
            person.setMarked(Boolean.valueOf(false));
          }
          else
          {
            person.setMarked(Boolean.valueOf(true));
            person.setFriend(Boolean.valueOf(false));
          }
        }
        choose = sex;
        this.nearbyHandler.sendEmptyMessage(1);
      }
      else if ((this.nearbyPeople != null) && (this.nearbyPeople.size() == 0))
      {
        Logger.log(Log.DEBUG, new Object[] { "hm   NearbyActivity    附近没人 " });
        this.nearbyHandler.sendEmptyMessage(0);
      }
      else
      {
        Logger.log(Log.DEBUG, new Object[] { "hm   NearbyActivity    listPerson == null " });
        this.nearbyHandler.sendEmptyMessage(-2);
      }
    }
    else
    {
      Logger.log(Log.DEBUG, new Object[] { "hm   NearbyActivity    无法获取地理位置 " });
      this.nearbyHandler.sendEmptyMessage(-1);
    }
  }
  
  // Checks the network first, then whether a fix exists; either failure closes the dialog, shows
  // the empty view and shows its own toast without starting a thread. The sex argument is the
  // filter code: 0, 1 or 99.
  private void requestNearby(final int sex)
  {
    if (NetworkUtil.isNetworkAvailable(this.context))
    {
      Logger.log(Log.DEBUG, new Object[] { "hm======================canGetNear=" + this.locationReady });
      if (this.locationReady)
      {
          // Only the last thread started is kept in the field; earlier ones still run to
          // completion.
          this.nearbyThread = new Thread()
          {
            public void run()
            {
              NearbyActivity.this.loadNearbyPeople(sex);
            }
          };
        this.nearbyThread.start();
      }
      else
      {
        dismissLoadingDialog();
        showEmptyState();
        ToastUtil2.show(getResources().getString(R.string.fail_get_near));
      }
    }
    else
    {
      dismissLoadingDialog();
      showEmptyState();
      Logger.log(Log.DEBUG, new Object[] { "hm======================io_exception=" });
      ToastUtil2.show(getResources().getString(R.string.io_exception));
    }
  }
  
  // Shows the empty view and clears the current list in place, so an existing adapter that shares
  // the list instance shows nothing after notifyDataSetChanged.
  private void refreshAdapter()
  {
    showEmptyState();
    if ((this.nearbyPeople != null) && (this.nearbyPeople.size() > 0)) {
      this.nearbyPeople.clear();
    }
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    } else if (this.nearbyPeople != null) {
    	this.adapter = new NearbyAdapter(this, this.nearbyPeople, this.cachedVCards);
    	this.nearbyListView.setAdapter(this.adapter);
    	this.adapter.notifyDataSetChanged();
    }
  }
  
  // Called only for message 1, when the new nearbyPeople list has entries; an existing adapter is
  // given the new list because the search replaced the list object.
  private void showNearbyList()
  {
    this.emptyLayout.setVisibility(View.GONE);
    this.nearbyListView.setVisibility(View.VISIBLE);
    if (this.adapter == null)
    {
      this.adapter = new NearbyAdapter(this, this.nearbyPeople, this.cachedVCards);
      this.nearbyListView.setAdapter(this.adapter);
    }
    else
    {
      this.adapter.setData(this.nearbyPeople);
    }
  }
  
  // Configures the location client for a single high-accuracy fix with GPS on and no address or
  // POI data. The listener also stops the client after its first callback.
  private void configureLocationOption()
  {
    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    
    option.setCoorType("bd09ll");
    option.setScanSpan(0);
    option.setIsNeedAddress(false);
    option.setOpenGps(true);
    
    option.setWifiCacheTimeOut(300000);
    
    option.setLocationNotify(false);
    
    option.setIsNeedLocationDescribe(false);
    option.setIsNeedLocationPoiList(false);
    
    option.setIgnoreKillProcess(false);
    
    option.SetIgnoreCacheException(false);
    
    option.setEnableSimulateGps(false);
    this.locationClient.setLocOption(option);
  }
  // Kept in a field so the same listener instance can be unregistered in both onReceiveLocation
  // and onDestroy.
  public NearbyActivity.NearbyLocationListener mMyLocationListener;
// Uses the fused provider's last known location as a second location source. It converts the
// coordinates with MapUtil before storing them, then starts a search with the saved filter, as the
// other listener does. The listeners are tied to this activity. A success with a null location
// changes nothing and starts no search. A failure shows the empty view and a location error.
public void getGoogleLocation()
  {
    this.fusedLocationClient.getLastLocation()
      .addOnCanceledListener(this, new OnCanceledListener()
      {
        public void onCanceled()
        {
          Log.e("Childtom", "getLastLocation onCanceled");
        }
      })
      .addOnFailureListener(this, new OnFailureListener()
      {
        public void onFailure(@NonNull Exception exception)
        {
          Log.e("Childtom", "getLastLocation onFailure");
          NearbyActivity.this.dismissLoadingDialog();
          NearbyActivity.this.showEmptyState();
          ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.fail_get_loc));
        }
      })
      .addOnSuccessListener(this, new OnSuccessListener<Location>()
      {
        public void onSuccess(Location location)
        {
          Log.e("Childtom", "getLastLocation onSuccess");
          if (location != null)
          {
            Log.e("Childtom", "getLastLocation1 " + location.getLatitude() + "," + location.getLongitude());
            
            LatLng newPoint = MapUtil.convertCoordinates(new LatLng(location.getLatitude(), location.getLongitude()));
            NearbyActivity.this.latitude = newPoint.latitude;
            NearbyActivity.this.longitude = newPoint.longitude;
            Log.e("Childtom", "getLastLocation2 " + NearbyActivity.this.latitude + "," + NearbyActivity.this.longitude);
            // Reuses the shared Location if the other source already created it, so both sources
            // write into one object.
            if (NearbyActivity.this.location == null) {
              NearbyActivity.this.location = new Location("dummyprovider");
            }
            NearbyActivity.this.location.setLatitude(NearbyActivity.this.latitude);
            NearbyActivity.this.location.setLongitude(NearbyActivity.this.longitude);
            NearbyActivity.this.locationReady = true;
            NearbyActivity.this.requestNearby(NearbyActivity.this.getSliptSwitch().getFindNear());
          }
        }
      });
  }
  
  // Releases the location client, the roster receiver and the Google client; each is checked for
  // null because any of them may never have been created.
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.locationClient != null)
    {
      this.locationClient.stop();
      this.locationClient.unRegisterLocationListener(this.mMyLocationListener);
    }
    if (this.receiver != null) {
      AppContext.getLocalBroadcastManager().unregisterReceiver(this.receiver);
    }
    if (this.googleClient != null) {
      this.googleClient.disconnect();
    }
  }
  
  private void showLoadingDialog(String msg)
  {
    // The key listener closes the dialog on key code 4 and consumes that event; every other key
    // falls through to the dialog's normal handling.
    this.loadingDialog.showProgress("", msg, new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        if (keyCode == 4)
        {
          NearbyActivity.this.dismissLoadingDialog();
          return true;
        }
        return false;
      }
    }, true);
  }
  
  private void dismissLoadingDialog()
  {
    this.loadingDialog.dismiss();
  }
  
  private void showEmptyState()
  {
    this.emptyLayout.setVisibility(View.VISIBLE);
    this.nearbyListView.setVisibility(View.GONE);
  }
  
  // Handles the fix from the location client. Only the listed location type codes count as a
  // usable fix; those update the shared location and start a search with the saved filter. Any
  // other result, or a null one, shows a location error. Either way the client is stopped and this
  // listener unregistered, so at most one fix from this source is used per activity.
  public class NearbyLocationListener
    implements BDLocationListener
  {
    public NearbyLocationListener() {}
    
    public void onReceiveLocation(BDLocation location)
    {
      // Only the location types listed here count as a usable fix
      if ((location != null) && ((location.getLocType() == 61) || (location.getLocType() == 65) || (location.getLocType() == 66) || 
        (location.getLocType() == 68) || (location.getLocType() == 161)))
      {
        if (NearbyActivity.this.location == null) {
          NearbyActivity.this.location = new Location("dummyprovider");
        }
        NearbyActivity.this.location.setLatitude(location.getLatitude());
        NearbyActivity.this.location.setLongitude(location.getLongitude());
        NearbyActivity.this.locationReady = true;
        NearbyActivity.this.requestNearby(NearbyActivity.this.getSliptSwitch().getFindNear());
      }
      else
      {
        NearbyActivity.this.dismissLoadingDialog();
        NearbyActivity.this.showEmptyState();
        ToastUtil2.show(NearbyActivity.this.getResources().getString(R.string.fail_get_loc));
      }
      if (NearbyActivity.this.locationClient != null)
      {
        NearbyActivity.this.locationClient.stop();
        NearbyActivity.this.locationClient.unRegisterLocationListener(NearbyActivity.this.mMyLocationListener);
      }
    }
  }
  
  // Closes this screen when a "roster.deleted" local broadcast arrives, since the nearby list may
  // then show stale friend flags. It is registered in onResume and unregistered in onResume and
  // onDestroy.
  private class RosterDeletedReceiver
    extends BroadcastReceiver
  {
    private RosterDeletedReceiver() {}
    
    public void onReceive(Context context, Intent intent)
    {
      // The action is checked again even though the filter only admits this action, so a receiver
      // reused with a wider filter would still react only to this one.
      if ("roster.deleted".equals(intent.getAction())) {
        NearbyActivity.this.finish();
      }
    }
  }
}
