/*
 * Shows and edits the signed-in user's profile card. On each resume the card is read from
 * VCardDao. If none is stored, it is fetched from the bound OpenService through IMConnection on a
 * worker thread, and vCardHandler then fills the views, loads the avatar and stores the card.
 * Edits to nickname, sex, area and introduction arrive through onActivityResult or the nickname
 * dialog; each runs as a ProfileUpdateTask on a new thread, updates local storage on success and
 * reports to saveHandler. Avatar changes run from the picker (request 0) through startPhotoZoom to
 * request 2, which uploads the file at cutLocation, and nicknameHandler then applies the id the
 * upload returns. jid is static and set once in onCreate, while vCardInfo is written from worker
 * threads and read on the main thread.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.download.UploadUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.ByteLengthFilter;
import com.raltarel.view.widget.QrCodeDialog;
import app.util.ToastUtil;

import gnu.inet.encoding.Stringprep;

import app.store.ContacterManager;
import app.store.VCardDao;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import api.bridge.VCardApi;

import app.model2.PreferenceConfig;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;

import logging.Logger;

import app.dialog.DialogHelper;

public class SettingsPersonalInfoActivity extends BaseActivity {

    /**
     * The card shown and edited here. It is null until it is read from VCardDao or fetched from
     * the service, and fetchVCard and ProfileUpdateTask write to it from worker threads.
     */
    public VCardInfo vCardInfo;
    public TextView nicknameText;
    public TextView genderText;
    public TextView locationText;
    public LinearLayout privateSettingLayout;
    /**
     * Static, so it outlives this instance. onCreate sets it from the login config's default title
     * with the default domain added, and every DAO, cache, upload and service call here is keyed
     * on it.
     */
    public static String jid;
    public DialogHelper progressDialog;
    public ImageView headImage;
    public PreferenceConfig loginConfig;
    public IMConnection mConnection = null;
    /**
     * True once a bindService call has succeeded, so unbindOpenService only unbinds a binding that
     * exists.
     */
    private boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the binder as the IMConnection proxy that fetchVCard reads.
            mConnection = IMConnection.Stub.asInterface(iBinder);
            // A resume that found no card before the service connected fetched nothing.
            if (vCardInfo == null) {
                fetchVCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the field cleared, later fetches skip the remote call until the service
            // connects again.
            mConnection = null;
        }
    };

    /**
     * Runs on the main thread after fetchVCard got a card. It fills the views, loads the avatar
     * and saves the card to VCardDao as a one-element list, so the next resume finds it locally.
     */
    public Handler vCardHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                fillViews();
                loadHeadImage();
                List<VCardInfo> list = new ArrayList<VCardInfo>();
                list.add(vCardInfo);
                VCardDao.getInstance(context).saveVCardInfoList(list);
            }
        }

    };

    /**
     * Passed to VCardApi.updateProfile to say which profile field changes. ProfileUpdateTask also
     * switches on it to choose the local column to write.
     */
    public enum ProfileField {
        area,
        sex,
        nickName,
        descp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysettings_personalinfo);
        // setNavigationBarColor exists from API 21, so older devices keep the default bar colour.
        if(Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
        }
        initTopBar(getResources().getString(R.string.personal_file));
        loginConfig = getLoginConfig();
        jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle());
        Logger.log(Log.DEBUG, "pq----------个人信息页面   JID   " + jid);
        // Created before initView and bindOpenService, so any handler that shows or dismisses
        // progress already has a dialog helper.
        progressDialog = new DialogHelper(this);
        initView();
        bindOpenService();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds first, then removes pending saveHandler messages and nulls the field.
        // ProfileUpdateTask copies the field to a local and posts only when it is not null, so a
        // task that finishes after destroy posts nothing.
        unbindOpenService();
        avatarClickListener = null;
        pickImageClickListener = null;
        saveHandler.removeCallbacksAndMessages(null);
        saveHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The card is read again on every resume, so changes stored in VCardDao since the last
        // resume show up here.
        vCardInfo = VCardDao.getInstance(context).getVCardInfo(jid);
        if (vCardInfo != null) {
            fillViews();
        } else {
            fetchVCard();
        }
        // Runs right away with whatever card is present. When the card arrives later from the
        // service, vCardHandler fills the views and calls this again.
        loadHeadImage();

    }

    /**
     * Runs the remote getVCard call off the main thread. The result goes to vCardHandler only when
     * a card exists, so a missing connection, a null reply or a RemoteException leaves the screen
     * as it is.
     */
    private void fetchVCard() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // Copied to a local so that onServiceDisconnected clearing the field
                    // cannot null it between the check and the call. If the service has not
                    // connected yet, onServiceConnected fetches the card instead.
                    IMConnection connection = mConnection;
                    if (connection != null) {
                        vCardInfo = connection.getVCard(jid);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (vCardInfo != null) {
                    vCardHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Looks up the views once. The edit icon opens the nickname dialog, the personal_file row
     * opens the image picker and the avatar opens the picture view; privateSettingLayout gets its
     * listener only later, in fillViews.
     */
    public final void initView() {
        backButton = (ImageButton) findViewById(R.id.title_back);
        headImage = (ImageView) findViewById(R.id.personal_head);
        nicknameText = (TextView) findViewById(R.id.personal_nickname);
        genderText = (TextView) findViewById(R.id.personal_gender);
        locationText = (TextView) findViewById(R.id.personal_location);
        privateSettingLayout = (LinearLayout) findViewById(R.id.private_setting);
        LinearLayout personalFileLayout = (LinearLayout) findViewById(R.id.personal_file);
        ImageView imageView = (ImageView) findViewById(R.id.edit_nickname);

        imageView.setOnClickListener(nicknameClickListener);

        Button imageViewQR = (Button) this.findViewById(R.id.show_qrcode);
        imageViewQR.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                ClickTracer.trackClickStart(arg0);
                try {
                    QrCodeDialog qrDlg = new QrCodeDialog(SettingsPersonalInfoActivity.this, "SettingsPersonalInfoActivity");
                    qrDlg.show();
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });
        personalFileLayout.setOnClickListener(pickImageClickListener);
        headImage.setOnClickListener(avatarClickListener);
    }

    // 绑定Service 服务
    public void bindOpenService() {
        // Binds only while no connection is held. BIND_AUTO_CREATE creates OpenService if needed,
        // and the result is OR-ed into serviceBound so an earlier successful bind stays recorded.
        if (mConnection == null) {
            // 绑定Service ，传递intent对象
            serviceBound |= bindService(new Intent(SettingsPersonalInfoActivity.this, OpenService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    // 解绑定
    public void unbindOpenService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Needs both a network and a loaded card. The upload is keyed on the user part of jid and
     * reports to nicknameHandler, which also closes the progress dialog opened here.
     */
    public void uploadHeadImage(final String imagePath) {
        if (SystemUtil.isNetworkConnected(context)) {
            if (vCardInfo != null) {
                this.showProgressDialog(getResources().getString(R.string.wait_for_moment));
                Logger.log(Log.DEBUG, "tov==============showProgressDialog==");
                UploadUtil.uploadAccountImage(imagePath, StringUtil.getUserPart(jid), 0, nicknameHandler);
            } else {
                ToastUtil.show(getResources().getString(R.string.vcard_nothing));
            }
        } else {
            ToastUtil.show(context.getResources().getString(R.string.connection_failed));
        }
    }

    /**
     * Skips when no card is present or the activity is finishing, so no image load starts for a
     * closing screen. Otherwise it loads headType, completed by SelranoUtil.completeImagePath,
     * into headImage with a placeholder drawable.
     */
    public final void loadHeadImage() {
        if (vCardInfo == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        ImageLoader.loadRounded(this, SelranoUtil.completeImagePath(vCardInfo.getHeadType()), R.drawable.bottom_qrcode_head, headImage, 15);
    }

    /**
     * Receives the upload result. On what 1 it reads the uuid from the message data and clears the
     * bitmap cache and the cached card for jid, so old avatars are not reused. It then stores the
     * uuid as headType with the old head image cleared, copies it to the contact's remark, saves
     * the card and reloads the avatar. Any message closes the progress dialog.
     */
    public Handler nicknameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                String uuid = data.getString("uuid");
                Logger.log(Log.DEBUG, "tov==============uuid==" + uuid);
                ImageUtils.bitmapCache.clear();
                vCardInfo.setHeadType(uuid);
                vCardInfo.setHeadImage(null);
                VCardDao.vcardCache.remove(jid);
                User user = ContacterManager.getInstance(context).getUser(jid);
                if (user != null) {
                    user.setRemark(uuid);
                }
                VCardDao.getInstance(context).saveVCardInfo(vCardInfo);
                loadHeadImage();
            }
            dismissProgressDialog();
        }
    };


    /**
     * Dispatches by request code. Code 0 is the picker started by pickImageClickListener, codes 1
     * and 2 continue the avatar flow, and codes 3, 5, 6 and 100 carry a new nickname,
     * introduction, sex or area. The whole switch sits in one try, so an exception from any case,
     * such as a missing extra, is printed and super.onActivityResult still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 0:

                    // Result code 503 carries a camera file path in the saveCameraPath extra
                    // instead of a picked list.
                    if (resultCode == 503) {
                        showProgressDialog(getResources().getString(R.string.wait_for_moment));
                        tempHeadImg = null;
                        // The file work runs on its own thread. uPLoaderImageHandle then closes
                        // the progress dialog and calls startPhotoZoom with tempHeadImg on the
                        // main thread.
                        new Thread(new Runnable() {


                            @Override
                            public void run() {
                                // tempHeadImg is cleared before this thread starts, so the path
                                // from the result is used.
                                if (tempHeadImg == null) {
                                    String saveCameraPath = data.getStringExtra("saveCameraPath");
                                    Logger.log(Log.DEBUG, "***kab*Settings*saveCameraPath==" + saveCameraPath);
                                    tempHeadImg = new File(saveCameraPath);
                                }
                                Logger.log(Log.DEBUG, "***kab*Settings*tempHeadImg==" + tempHeadImg);

                                Logger.log(Log.DEBUG, "***kab*Settings*tempHeadImg==" + tempImgName);
                                modifyImageOrientation(getFileUri(tempHeadImg), ImageUtils.accountImgDir, tempImgName);

                                uPLoaderImageHandle.sendEmptyMessage(1);
                            }
                        }).start();

                    } else {
                        ArrayList<String> imageList = new ArrayList<String>();
                        imageList = data.getStringArrayListExtra("image");
                        // Takes the first picked path, or an empty path when the list is null or
                        // empty, and passes it straight to startPhotoZoom.
                        String imagePath = imageList != null && imageList.size() > 0 ? imageList.get(0) : "";
                        startPhotoZoom(getFileUri(new File(imagePath)));
                    }

                    break;

                case 1:
                    // Only RESULT_OK continues. tempHeadImg is assigned before the message is
                    // sent, so the handler on the main thread sees the new file.
                    if (resultCode == RESULT_OK) {
                        Logger.log(Log.DEBUG, "***kab*Settings*Activity.RESULT_OK==" + RESULT_OK);
                        showProgressDialog(getResources().getString(R.string.wait_for_moment));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                modifyImageOrientation(getFileUri(new File(tempImgFilePath)), ImageUtils.accountImgDir, tempImgName);
                                tempHeadImg = new File(tempImgFilePath);
                                uPLoaderImageHandle.sendEmptyMessage(1);

                            }
                        }).start();
                    }
                    break;

                case 2:
                    /**
                     * 上传及剪切操作
                     */
                    if (data != null) {

                        Logger.log(Log.DEBUG, "tov==============cutLocation==" + cutLocation);
                        File picture = new File(cutLocation);
                        Logger.log(Log.DEBUG, "tov==============picture.exists()==" + picture.exists());
                        // Uploads only when data is non-null and the file at cutLocation exists;
                        // nothing in data itself is read.
                        if (picture.exists()) {
                            uploadHeadImage(cutLocation);
                        }
                    }
                    break;

                case 3:
                    String firstName = data.getExtras().getString("firstName");
                    Logger.log(Log.DEBUG, "dorv207===nickName===" + firstName);
                    // Prepares the name with the Stringprep resourceprep profile, so both the
                    // comparison below and the update use the prepared form.
                    firstName = Stringprep.resourceprep(firstName);
                    Logger.log(Log.DEBUG, "dorv207===resourceprep==nickName===" + firstName);

                    // An unchanged nickname starts no update. Unlike cases 5, 6 and 100, this case
                    // does not check the network first.
                    if (vCardInfo != null && vCardInfo.getNickname() != null && vCardInfo.getNickname().equals(firstName)) {
                        break;
                    }

                    if (vCardInfo != null) {
                        new Thread(new ProfileUpdateTask(ProfileField.nickName, firstName)).start();
                    } else {
                        ToastUtil.show(getResources().getString(R.string.vcard_nothing));
                    }
                    break;

                case 5:
                    // Returns without reaching super.onActivityResult when no data came back.
                    if (data == null) {
                        return;
                    }

                    String introduction = data.getExtras().getString("introduction");
                    if (SystemUtil.isNetworkConnected(context)) {
                        // Uses equalsIgnoreCase, so an introduction that differs from the stored
                        // one only in letter case counts as unchanged and is not sent.
                        if (vCardInfo != null && vCardInfo.getIntroduction() != null && vCardInfo.getIntroduction().equalsIgnoreCase(introduction)) {
                            break;
                        }
                        if (vCardInfo != null) {
                            new Thread(new ProfileUpdateTask(ProfileField.descp, introduction)).start();
                        } else {
                            ToastUtil.show(getResources().getString(R.string.vcard_nothing));
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.connection_failed));
                    }
                    break;

                case 6:
                    // The sex value is sent as received, and fillViews later maps it to a label.
                    String sex = data.getExtras().getString("sex");
                    if (SystemUtil.isNetworkConnected(context)) {
                        if (vCardInfo != null) {
                            new Thread(new ProfileUpdateTask(ProfileField.sex, sex)).start();
                        } else {
                            ToastUtil.show(getResources().getString(R.string.vcard_nothing));
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.connection_failed));
                    }
                    break;

                case 100:
                    String area = data.getExtras().getString("area");
                    if (SystemUtil.isNetworkConnected(context)) {
                        // Area is written to VCardDao and the cache before the server call.
                        // ProfileUpdateTask writes the same value again if the call succeeds.
                        VCardDao.getInstance(context).updateVCardField("area", area, jid);
                        if (vCardInfo != null) {
                            vCardInfo.setArea(area);
                            // 手机端的用户信息缓存与网络同步
                            VCardDao.vcardCache.remove(jid);
                            VCardDao.vcardCache.put(jid, vCardInfo);
                            new Thread(new ProfileUpdateTask(ProfileField.area, area)).start();
                        } else {
                            ToastUtil.show(getResources().getString(R.string.vcard_nothing));
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.connection_failed));
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one field change through VCardApi.updateProfile on the thread that runs it, keyed on
     * the login config's default title. A confirmed change is copied into VCardDao, vCardInfo and
     * the card cache. It expects vCardInfo to be non-null, and every place in this class that
     * starts it checks that first.
     */
    public class ProfileUpdateTask implements Runnable {
        public ProfileField field;
        public String value;

        public ProfileUpdateTask(ProfileField field, String value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void run() {
            VCardApi bridgeChannelApi = new VCardApi(context);
            boolean isUpdate = bridgeChannelApi.updateProfile(new DefaultResultListener(), loginConfig.getDefaultTitle(), field, value);
            Logger.log(Log.DEBUG, "dorv207===nickName===" + value + "===isUpdate===" + isUpdate);
            if (isUpdate) {
                switch (field) {
                    // A nickname change also reaches the login config, the stored login settings,
                    // the contact's name and the user cache, and it sets
                    // FriendsCircleActivity.bChange. Here the card cache entry is removed and not
                    // put back, unlike the other fields.
                    case nickName:
                        VCardDao.getInstance(context).updateVCardField("nickname", value, jid);
                        vCardInfo.setNickname(value);
                        VCardDao.vcardCache.remove(jid);
                        loginConfig.setCustomTitle(value);
                        SelranoUtil.saveLoginSetting(context, "nickname", value);
                        ContacterManager.getInstance(context).updatePrivateStringField("name", value, jid);
                        if (ContacterManager.userCache.containsKey(jid)) {
                            ContacterManager.userCache.remove(jid);
                        }
                        FriendsCircleActivity.bChange = true;
                        dismissProgressDialog();
                        break;
                    case area:
                        VCardDao.getInstance(context).updateVCardField("area", value, jid);
                        vCardInfo.setArea(value);
                        VCardDao.vcardCache.remove(jid);
                        VCardDao.vcardCache.put(jid, vCardInfo);
                        break;
                    case descp:
                        VCardDao.getInstance(context).updateVCardField("introduction", value, jid);
                        vCardInfo.setIntroduction(value);
                        VCardDao.vcardCache.remove(jid);
                        VCardDao.vcardCache.put(jid, vCardInfo);
                        break;

                    case sex:
                        VCardDao.getInstance(context).updateVCardField("sex", value, jid);
                        vCardInfo.setSex(value);
                        VCardDao.vcardCache.remove(jid);
                        VCardDao.vcardCache.put(jid, vCardInfo);
                        break;
                }
                // Copied to a local because onDestroy may null saveHandler on the main thread
                // between the check and the send.
                Handler handler = saveHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                Handler handler = saveHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }

    }

    /**
     * Expects vCardInfo and its sex value to be non-null, since compareTo and equals are called on
     * them directly. Each optional row below is shown only when its card value is non-null and
     * non-empty, and hidden otherwise.
     */
    public final void fillViews() {
        nicknameText.setText(vCardInfo.getNickname());
        // '男' or '1' selects sex_man and '女' or '0' selects sex_woman. An empty value clears the
        // text, and any other value leaves the previous text in place.
        if (vCardInfo.getSex().compareTo("男") == 0
                || vCardInfo.getSex().equals("1")) {
            genderText.setText(context.getResources().getString(R.string.sex_man));
        } else if (vCardInfo.getSex().compareTo("女") == 0
                || vCardInfo.getSex().equals("0")) {
            genderText.setText(context.getResources().getString(R.string.sex_woman));
        } else if (vCardInfo.getSex().equals("")) {
            genderText.setText("");
        }

        locationText.setText(vCardInfo.getArea());
        // Attached here rather than in initView, so the row opens the nickname dialog only after a
        // card has been shown.
        privateSettingLayout.setOnClickListener(nicknameClickListener);

        TextView tvCompany = (TextView) this.findViewById(R.id.personal_company);
        TextView tvSuborg = (TextView) this.findViewById(R.id.personal_suborg);
        TextView tvEmpJob = (TextView) this.findViewById(R.id.personal_emp_job);
        TextView tvClassName = (TextView) this.findViewById(R.id.personal_class_name);
        TextView tvEmployedDate = (TextView) this.findViewById(R.id.personal_employed_date);
        TextView tvEmpSeniority = (TextView) this.findViewById(R.id.personal_emp_seniority);
        TextView tvCostCode = (TextView) this.findViewById(R.id.personal_cost_code);
        TextView tvGradeDepart = (TextView) this.findViewById(R.id.personal_grade_depart);
        TextView tvDepartment = (TextView) this.findViewById(R.id.personal_department);
        TextView tvPhoneNo = (TextView) this.findViewById(R.id.personal_phone_no);

        LinearLayout llCompany = (LinearLayout) this.findViewById(R.id.company);
        LinearLayout llCompSuborg = (LinearLayout) this.findViewById(R.id.suborg);
        LinearLayout llEmpJob = (LinearLayout) this.findViewById(R.id.emp_job);
        LinearLayout llClassName = (LinearLayout) this.findViewById(R.id.class_name);
        LinearLayout llEmployedDate = (LinearLayout) this.findViewById(R.id.employed_date);
        LinearLayout llEmpSeniority = (LinearLayout) this.findViewById(R.id.emp_seniority);
        LinearLayout llCostCode = (LinearLayout) this.findViewById(R.id.cost_code);
        LinearLayout llGradeDepart = (LinearLayout) this.findViewById(R.id.grade_depart);
        LinearLayout llDepartment = (LinearLayout) this.findViewById(R.id.department);
        LinearLayout llPhoneNo = (LinearLayout) this.findViewById(R.id.phone_no);
        //set value
        if ((vCardInfo.getOrganization() != null) && (!vCardInfo.getOrganization().isEmpty())) {
            llCompany.setVisibility(View.VISIBLE);
            tvCompany.setText(vCardInfo.getOrganization());
        } else {
            llCompany.setVisibility(View.GONE);
        }
        if ((vCardInfo.getCompany() != null) && (!vCardInfo.getCompany().isEmpty())) {
            tvSuborg.setText(vCardInfo.getCompany());
            llCompSuborg.setVisibility(View.VISIBLE);
        } else {
            llCompSuborg.setVisibility(View.GONE);
        }
        if ((vCardInfo.getHobby() != null) && (!vCardInfo.getHobby().isEmpty())) {
            tvEmpJob.setText(vCardInfo.getHobby());
            llEmpJob.setVisibility(View.VISIBLE);
        } else {
            llEmpJob.setVisibility(View.GONE);
        }
        if ((vCardInfo.getBirthday() != null) && (!vCardInfo.getBirthday().isEmpty())) {
            llClassName.setVisibility(View.VISIBLE);
            tvClassName.setText(vCardInfo.getBirthday());
        } else {
            llClassName.setVisibility(View.GONE);
        }
        // The school value is read as a start date. Slashes become dashes and the text is parsed
        // as yyyy-MM-dd; seniority is the whole days since then plus one, divided by 365 and
        // formatted with one decimal.
        if ((vCardInfo.getSchool() != null) && (!vCardInfo.getSchool().isEmpty())) {
            tvEmployedDate.setText(vCardInfo.getSchool());

            String empSeniority = "";
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
            Date nowDate = new java.util.Date();
            long seniority = 0;
            try {
                java.util.Date fdate = formatter.parse(vCardInfo.getSchool().replaceAll("/","-"));
                seniority = fdate.getTime();

                // For a start 730 whole days ago: 730 + 1 = 731, and 731 / 365 ≈ 2.003, which is
                // shown as 2.0. The integer division drops any partial day before the one is
                // added.
                long seniorityDays = (nowDate.getTime() - seniority)/(24*60*60*1000);
                seniorityDays = seniorityDays + 1;
                DecimalFormat df = new DecimalFormat("0.0");
                float result = seniorityDays/365.0f;
                empSeniority = df.format(result);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing failed, empSeniority is still empty, so the seniority text keeps its
            // previous value while both rows are still shown.
            if (!empSeniority.isEmpty()) {
                tvEmpSeniority.setText(empSeniority);
            }
            llEmployedDate.setVisibility(View.VISIBLE);
            llEmpSeniority.setVisibility(View.VISIBLE);

        } else {
            llEmployedDate.setVisibility(View.GONE);
            llEmpSeniority.setVisibility(View.GONE);
        }
        if ((vCardInfo.getProfession() != null) && (!vCardInfo.getProfession().isEmpty())) {
            tvCostCode.setText(vCardInfo.getProfession());
            llCostCode.setVisibility(View.VISIBLE);
        } else {
            llCostCode.setVisibility(View.GONE);
        }
        if ((vCardInfo.getHometown() != null) && (!vCardInfo.getHometown().isEmpty())) {
            tvGradeDepart.setText(vCardInfo.getHometown());
            llGradeDepart.setVisibility(View.GONE);
        } else {
            llGradeDepart.setVisibility(View.GONE);
        }
        if ((vCardInfo.getOrganizationUnit() != null) && (!vCardInfo.getOrganizationUnit().isEmpty())) {
            tvDepartment.setText(vCardInfo.getOrganizationUnit());
            llDepartment.setVisibility(View.VISIBLE);
        } else {
            llDepartment.setVisibility(View.GONE);
        }
        if ((vCardInfo.getContactMobile() != null) && (!vCardInfo.getContactMobile().isEmpty())) {
            tvPhoneNo.setText(vCardInfo.getContactMobile());
            llPhoneNo.setVisibility(View.VISIBLE);
        } else {
            llPhoneNo.setVisibility(View.GONE);
        }
    }

    /**
     * Opens an editable dialog prefilled with the current nickname. It does nothing until a card
     * with a nickname has loaded.
     */
    public View.OnClickListener nicknameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.trackClickStart(v);
            try {
                if (vCardInfo != null && vCardInfo.getNickname() != null) {
                    getLayoutInflater();
                    LayoutInflater factory = LayoutInflater.from(SettingsPersonalInfoActivity.this);

                    View view = factory.inflate(R.layout.set_nickname_dialog, null);

                    final EditText editText = (EditText) view.findViewById(R.id.editTextTextPersonName);
                    editText.setText(vCardInfo.getNickname());
                    // Sets a ByteLengthFilter built with 32 as the field's only input filter.
                    editText.setFilters(new ByteLengthFilter[]{new ByteLengthFilter(32)});

                    Button cancelButton = (Button) view.findViewById(R.id.button_dismiss);
                    Button submitButton = (Button) view.findViewById(R.id.button_confirm);
                    AlertDialog dialog = new AlertDialog.Builder(SettingsPersonalInfoActivity.this).create();
                    dialog.setView(view);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                    // Listeners are attached after show. The lambdas capture the dialog so that
                    // submit and cancel can dismiss it.
                    submitButton.setOnClickListener(v1 -> submitNicknameClick(editText, dialog, v1));
                    cancelButton.setOnClickListener(v12 -> dismissClick(dialog, v12));
                }
            } finally {
                ClickTracer.trackClickEnd();
            }
        }

        private void submitNicknameClick(EditText editText, AlertDialog dialog, View v1) {
            ClickTracer.trackClickStart(v1);
            try {
                submitNickname(editText, dialog, v1);
            } finally {
                ClickTracer.trackClickEnd();
            }
        }

        // An empty entry only shows nick_not_null and leaves the dialog open. A changed name
        // starts ProfileUpdateTask and closes the dialog, leaving the progress dialog for the task
        // path to close. An unchanged name shows vcard_nothing, closes the progress dialog at once
        // and keeps the dialog open.
        private void submitNickname(EditText editText, AlertDialog dialog, View v1) {
            String nickname = editText.getText().toString();
            if (nickname.length() > 0) {
                showProgressDialog(getResources().getString(R.string.wait_for_moment));
                if (vCardInfo != null && vCardInfo.getNickname() != null && !vCardInfo.getNickname().equals(nickname)) {
                    new Thread(new ProfileUpdateTask(ProfileField.nickName, nickname)).start();
                    dialog.dismiss();
                } else {
                    ToastUtil.show(getResources().getString(R.string.vcard_nothing));
                    dismissProgressDialog();
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.nick_not_null));
            }
        }

        private void dismissClick(AlertDialog dialog, View v12) {
            ClickTracer.trackClickStart(v12);
            try {
                dismissDialog(dialog, v12);
            } finally {
                ClickTracer.trackClickEnd();
            }
        }

        private void dismissDialog(AlertDialog dialog, View v12) {
            dialog.dismiss();
        }
    };

    /**
     * Main-thread end of the camera and confirmed-image threads. It closes the progress dialog
     * and, on what 1, passes tempHeadImg to startPhotoZoom.
     */
    public Handler uPLoaderImageHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == 1) {
                startPhotoZoom(getFileUri(tempHeadImg));
            }
        }

    };


    /**
     * showProgressDialog and dismissProgressDialog share the single DialogHelper created in
     * onCreate.
     */
    public final void showProgressDialog(String msg) {
        progressDialog.showProgressDialogWithKey("", msg, null, true);
    }

    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Receives ProfileUpdateTask's outcome on the main thread. Message 1 shows save_success and
     * refills the views from the updated card, 0 shows save_false, and both close the progress
     * dialog.
     */
    public Handler saveHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.save_false));
                    break;

                case 1:
                    ToastUtil.show(getResources().getString(R.string.save_success));
                    fillViews();
                    break;
            }
        }

    };

    /**
     * Opens PicturesViewActivity with jid and the current card as extras. The card extra is null
     * if no card has loaded yet.
     */
    public View.OnClickListener avatarClickListener = new View.OnClickListener() {
        // 个人头像点击
        public void onClick(View v) {
            ClickTracer.trackClickStart(v);
            try {
                Intent intent = new Intent(context, PicturesViewActivity.class);
                intent.putExtra("JID", jid);
                intent.putExtra("vcard", vCardInfo);
                startActivity(intent);
            } finally {
                ClickTracer.trackClickEnd();
            }
        }
    };


    /**
     * Starts the image picker with limitsize 1 and from head_image under request code 0, which
     * onActivityResult handles in its first case.
     */
    public View.OnClickListener pickImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.trackClickStart(v);
            try {
                Intent intent = new Intent();
                intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                intent.putExtra("limitsize", 1);
                intent.putExtra("from", "head_image");
                startActivityForResult(intent, 0);
            } finally {
                ClickTracer.trackClickEnd();
            }
        }
    };

    /**
     * Returns a new bitmap scaled to width by height, where each axis factor is the target size
     * over the source size. A 200 by 100 source with a 100 by 100 target gives factors 0.5 and
     * 1.0, so the result is 100 by 100. Passing true to createBitmap filters the pixels while
     * scaling.
     */
    public Bitmap big(Bitmap source, float width, float height) {

        int widthSum = source.getWidth();

        int heightSum = source.getHeight();

        Matrix matrix = new Matrix();

        matrix.postScale(width / widthSum, height / heightSum);

        // Bitmap生成的方法
        Bitmap resultBitmap = Bitmap.createBitmap(source, 0, 0, widthSum, heightSum, matrix, true);

        return resultBitmap;

    }
}
