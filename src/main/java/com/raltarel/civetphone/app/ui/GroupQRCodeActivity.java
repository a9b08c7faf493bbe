/*
 * Shows a group's QR code, its subject and up to four member avatars, and offers a link that opens
 * the scanner. onCreate takes roomid and subject from the Intent and calls init(), which fills the
 * views from ConferenceDao and the contact stores and hides the code when the group's flags equal
 * 1. init() then lowercases and encrypts the user part of roomId with a config key. A worker
 * thread builds the QR bitmap from the login selrano id and that encrypted roomId and posts it to
 * messageHandler, which dismisses the progress dialog and shows the image. Opening the scanner
 * goes through a CAMERA permission check under request code 52, and both back paths finish with
 * result code 1215.
 */
package com.raltarel.civetphone.app.ui;

import app.file.CryptoUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.HeadLayout;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.model2.ConferenceInfo2;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.PermissionUtil;
import app.util.QrCodeUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

/**
 * 群二维码显示页面
 *
 */
@SuppressLint("ResourceAsColor")
public class GroupQRCodeActivity extends BaseActivity {

    /** 二维码图像显示ImageView */
    public ImageView qrCodeImage;
    
    public HeadLayout headLt;

    /**
     * Second avatar layout, filled with the same heads as headLt; init makes both visible.
     */
    public HeadLayout headLtQR;

    /** 群ID，加密后作为二维码字符串 */
    public String roomId;
    
    /**
     * Active member jids of the room from ConferenceDao; only the first four feed the avatar
     * layouts.
     */
    public List<String> memberIds = new ArrayList<String>();

    /** 群主题 */
    public String subject;

    /** 昵称 */
    public TextView nicknameText;

    public TextView selranoIdText;
    /** 点击打开扫一扫 */
    public TextView myCodeText;
    public TextView bottomText;
    public TextView inviteHintText;
    public RelativeLayout qrCodeLayout;
    
    /**
     * Conference flags: it stays 0 when roomId is null or no ConferenceInfo2 is stored, and the
     * value 1 swaps the QR code for the invite-only hint.
     */
    public int joinMode = 0;

    public ImageView headImage;

    /**
     * Assigned in onCreate before init(), which uses it for the member ids and the conference
     * info.
     */
    public ConferenceDao roomManager;

    
    public View.OnClickListener scanListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
        	    // When the CAMERA permission check returns false, opening the scanner is left to
        	    // onRequestPermissionsResult under request code 52.
        	    if(PermissionUtil.checkPermission(GroupQRCodeActivity.this, Manifest.permission.CAMERA, 52)){
	                Intent intent = new Intent(context, ZBarActivity.class);
	                intent.putExtra("hideSendBtn", "zbar");
	                startActivity(intent);
        	    }
            } finally {
                ClickTracer.exit();
            }
        }
    };
    public View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                if (v.getId() == R.id.title_back) {
                    // When appContext tracks fewer than two activities, the main activity is
                    // started before this one finishes.
                    if(appContext.getActivityList().size()<2){
                        Intent loginIntent = new Intent(context, SelranoMainActivity.class);
                        startActivity(loginIntent);
                    }
                    GroupQRCodeActivity.this.setResult(1215);
                    GroupQRCodeActivity.this.finish();
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

        
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if(requestCode == 52){
                // An empty grant array counts as a denial; the explanatory permission dialog is
                // shown only on API 23 and above.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(context, ZBarActivity.class);
                    intent.putExtra("hideSendBtn", "zbar");
                    startActivity(intent);
                }else{
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }
            }
        }

    /**
     * 初始化页面
     */
    public final void init() {
        backButton = (ImageButton) findViewById(R.id.title_back);
        if (backButton != null) {
            backButton.setOnClickListener(backListener);
        }
        myCodeText = (TextView) findViewById(R.id.my_code);
        myCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        myCodeText.getPaint().setAntiAlias(true);
        myCodeText.setOnClickListener(scanListener);

        selranoIdText = (TextView) findViewById(R.id.civetidTV);
        selranoIdText.setText(getResources().getString(R.string.chat_theme));
        selranoIdText.setTextColor(getResources().getColor(R.color.gray));
        selranoIdText.setTextSize(13);

        nicknameText = (TextView) findViewById(R.id.nicknameTV);
        nicknameText.setTextColor(getResources().getColor(R.color.black));
        nicknameText.setTextSize(20);
        // Only an empty string is replaced with the not-set text; any other subject is shown as
        // given.
        String subjectS = subject;
        if("".equals(subjectS))
            subjectS = getResources().getString(R.string.not_set_theme);

        nicknameText.setText(subjectS);

        bottomText = (TextView) findViewById(R.id.buttom_text);
        bottomText.setText(getResources().getString(R.string.group_qr_code));
        ConferenceDao.getInstance(context).getConfInfo(roomId);
        memberIds = roomManager.getActiveJids(roomId);

        headImage = (ImageView) findViewById(R.id.headImg);
        headImage.setVisibility(View.GONE);
        
        headLt = (HeadLayout) findViewById(R.id.head_layout);
        headLtQR = (HeadLayout) findViewById(R.id.head_layout_QR);
 
        headLtQR.setVisibility(View.VISIBLE);
        headLt.setVisibility(View.VISIBLE);
        
        // Caps the avatars at four: with 2 members size is 2, and with 9 members it is 4.
        int size = 4;
        if(memberIds.size() < 4)
            size = memberIds.size();
        
        Map<String, String> heads = new HashMap<String, String>();
        for(int i = 0 ; i < size ; i++){
            String jid = memberIds.get(i);
            // Each jid gets the server domain added before the user and vcard lookups, and the map
            // is keyed by that full jid.
            jid = StringUtil.addDomain(jid, AppConstant.xmppServerName);
            
            String url = null;
            User user = ContacterManager.getInstance(context).getUser(jid);
            // A non-empty contact remark is taken as the avatar source; otherwise the vcard's head
            // type is used, and url stays null when neither exists.
            if(user != null && !TextUtils.isEmpty(user.getRemark())) {
                url = user.getRemark();
            }else {
                VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(jid);
                if (vCardInfo != null) {
                    url = vCardInfo.getHeadType();
                }
            }
            heads.put(jid, url);
        }
        headLt.showHeads(heads, R.drawable.pin_person_nophoto_96);
        headLtQR.showHeads(heads, R.drawable.pin_person_nophoto_96);

        qrCodeImage = (ImageView) findViewById(R.id.qrcodeImg);
        inviteHintText = (TextView)findViewById(R.id.invite_enter_only);
        qrCodeLayout = (RelativeLayout)findViewById(R.id.qrcode_layout);
        if(roomId != null ){
            ConferenceInfo2 conferenceInfo2 = roomManager.getConfInfo(roomId);
            if(conferenceInfo2 != null){
                joinMode = conferenceInfo2.getFlags();
            }
        }
        // 仅限邀请加入的群不显示二维码
        if(joinMode == 1){
            qrCodeLayout.setVisibility(View.GONE);
            inviteHintText.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            myCodeText.setVisibility(View.GONE);
        }else {
            qrCodeLayout.setVisibility(View.VISIBLE);
            inviteHintText.setVisibility(View.GONE);
            bottomText.setVisibility(View.VISIBLE);
            myCodeText.setVisibility(View.VISIBLE);
        }
        getResources().getDrawable(R.drawable.icon_room);
 
        // The domain part is dropped and the id lowercased before encryption, so the encrypted
        // text depends only on the lowercased user part.
        roomId = StringUtil.getUserPart(roomId);
        roomId = roomId.toLowerCase(Locale.ENGLISH);
        String enkey = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
        try {
            roomId = CryptoUtil.encrypt(roomId, enkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown before the thread starts, and messageHandler dismisses it on either
        // outcome.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        new Thread(){
            public void run() {
                // The QR image is built off the UI thread from the login selrano id and the
                // encrypted roomId. The bitmap returns as a Parcelable in the message Bundle.
                Bitmap bitmap=QrCodeUtil.createQrCode(getLoginConfig().getSelranoId(),getRoomId(GroupQRCodeActivity.this));
                Message message = new Message();//通过Handler发送消息
                
                // A null bitmap posts what 0, which shows a failure toast instead of an image.
                if(bitmap!=null){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("qRBitmap", bitmap);
                    message.setData(bundle);
                    message.what=1;
                }else{
                    message.what=0;
                }
                messageHandler.sendMessage(message);
            };
        }.start();
        
    }

    /**
     * Static accessor that the worker thread uses to read roomId after init() has replaced it with
     * its encrypted form.
     */
    public static String getRoomId(GroupQRCodeActivity groupQRCodeActivity) {
    	return groupQRCodeActivity.roomId;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        SystemUtil.setScreenBrightness(this, 125);
        initTopBar(getResources().getString(R.string.group_qrcode_title));
        Intent intent = getIntent();
        // Missing extras leave roomId and subject null.
        if(intent.getStringExtra("roomid") != null){
            roomId = intent.getStringExtra("roomid");
        }
        if(intent.getStringExtra("subject") != null){
            subject = intent.getStringExtra("subject");
        }
        
        roomManager = ConferenceDao.getInstance(context);
        init();
    }

    public void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Creates a new DialogHelper on each call and stores it in newAlertDialogUtil; the back key
     * only dismisses the dialog and is consumed, so it does not close the activity.
     */
    public void showProgressDialog(String msg) {
        AlertDialogView dialogView = new AlertDialogView(context);
        dialogView.setCenterProgressDialog(msg);
        newAlertDialogUtil = new DialogHelper(GroupQRCodeActivity.this);
        newAlertDialogUtil.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int key, KeyEvent keyEvent) {
                if (key == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                }
                return false;
            }
        }, true);
    }

    /**
     * Runs on the UI thread; the bitmap is rescaled for screen density and set as the ImageView's
     * background drawable, not as its source image.
     */
    public Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(android.os.Message msg) {
            //等待对话框消失
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.getmessage_false));
                    break;
                case 1:
                    //获取返回的图片
                    Bundle data = msg.getData();
                    Bitmap b = data.getParcelable("qRBitmap");
                    
                    b=ImageUtils.scaleForDensity(b);
                    
                    //将二维码设置到layout中
                    getQrCodeImage(GroupQRCodeActivity.this).setBackground(new BitmapDrawable(getResources(), b));
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, finishes the page; repeats from a held
        // key go to super, and this path never starts the main activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回
            GroupQRCodeActivity.this.setResult(1215);
            GroupQRCodeActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Static accessor used by messageHandler to reach the QR ImageView found in init().
	 */
	public static ImageView getQrCodeImage(GroupQRCodeActivity groupQRCodeActivity) {
		return groupQRCodeActivity.qrCodeImage;
	}

}
