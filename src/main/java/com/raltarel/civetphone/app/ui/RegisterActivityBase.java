/*
 * Collects a new account's name, nickname, gender, phone number with country code, password,
 * optional recommend code and optional head image. The register button validates these and hands
 * them to AccountApi on a worker thread. The outcome comes back as a message to registerHandler.
 * On success it asks the user to confirm sending a validation code to the phone, and that
 * request's outcome goes to sendCodeHandler, which opens ValidateCodeActivity and finishes this
 * screen. Picked, captured and cropped images arrive in onActivityResult under request codes 0, 1
 * and 2, and the chosen country and scanned recommend code arrive under 11 and 12.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import trace.ClickTracer;
import app.dialog.DialogHelper;
import logging.Logger;
import app.ui.view.AlertDialogView;
import app.util.FormValidator;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 单独注册界面
 * 
 */
public class RegisterActivityBase extends BaseActivity
{
    public NoShareEditText register_telphone;
    public NoShareEditText registessr_password_edit;
    
    public RelativeLayout areaLayout;
    public Button registerButton;
    public TextView phoneText;
    
    public TextView countryText;
    
    /**
     * The initial values here are replaced in init by resource strings. Request code 11 later sets
     * this to "+" followed by the picked code, and the value is prefixed to the phone number
     * whenever it is sent to the server.
     */
    public String countryCode = "+86";//国家代码
    public String countryName = "中国";//国家名称
    
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static RegisterActivityBase registerActivity;
    
    /**
     * Created in onCreate; its register and sendValidateCode calls are made only from worker
     * threads here.
     */
    public AccountApi registerService;//注册接口类
    
    /**
     * Recomputed from the male radio button on every register click before submission.
     */
    public String gender="男"; //性别
    /**
     * Stays null until register returns; the returned value is then passed to sendValidateCode and
     * forwarded to ValidateCodeActivity.
     */
    public String userNo = null;
    
    public RelativeLayout sexLayout;//性别选择布局
    public RadioButton sex_male;//男
    public RadioButton sex_female;//女
    public ImageView headImage;//头像
    
    public RelativeLayout recommendLayout;//推荐码布局对象
    public TextView recommendText;//推荐码文本
    
    public TextView nickNameTips;//昵称显示对象
    
    /**
     * Stays null unless a cropped image decodes successfully; it is passed to register as is, so
     * null means no head image.
     */
    public String headImagePath = null;
    
    public NoShareEditText first_name;
    public NoShareEditText register_edit_nickName;
    
    /**
     * Filled in triggerRegister only from a non-empty nickname field.
     */
    public String nickName = "";

    public String cameraPath;

    public TextView necessaryMark,star1,star2,star3;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so worker threads post their results here and all UI work happens on that thread.
     */
    public Handler registerHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
          // Every message marks the end of a request, so the progress dialog is closed before any
          // case is handled.
          dismissProgressDialog1();
          
            switch (msg.what)
            {
                // Sent by triggerRegister when register returned a non-null userNo; it asks the
                // user to confirm the phone number before a code is sent.
                case 1:
                    {
                        AlertDialogView ad = new AlertDialogView(context);
                        ad.setTitle(getResources().getString(R.string.confirm_telPhone));
                        ad.setCenterBack("havetitle");
                        ad.setCenterMessage(getResources().getString(R.string.send_code) + register_telphone.getText().toString());
                        // Kept in a field so the close button below dismisses this same dialog
                        // instance.
                        newAlertDialogUtil = new DialogHelper(RegisterActivityBase.this);
                        ad.setTwoButtons(context.getResources().getString(R.string.close), context.getResources().getString(R.string.confirm), new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                ClickTracer.onClickStart(v);
                                try
                                {
                                    newAlertDialogUtil.dismiss();
                                }
                                finally
                                {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        }, new View.OnClickListener()
                        {//点击发送验证码
                            public void onClick(View v)
                            {
                                ClickTracer.onClickStart(v);
                                try
                                {
                                    // Closing before showing keeps only one progress dialog on
                                    // screen.
                                    dismissProgressDialog1();
                                    showProgressDialog(context.getResources().getString(R.string.processing));
                                    
                                    // Without a network no thread is started, and the user gets
                                    // the I/O error toast instead.
                                    if (SystemUtil.isNetworkAvailable(context))
                                    {
                                        new Thread()
                                        {
                                            public void run()
                                            {
                                                boolean isSuccess;
                                                
                                                // Blocks until the server answers. The target is the
                                                // country code joined directly to the digits, so
                                                // "+86" and "1234567" become "+861234567".
                                                isSuccess = registerService.sendValidateCode(new DefaultResultListener(), countryCode + register_telphone.getText().toString(), userNo);
                                                
                                                if (isSuccess)
                                                {
                                                    // The thread only posts a code; views are touched
                                                    // later in sendCodeHandler on the handler's thread.
                                                    sendCodeHandler.sendEmptyMessage(1);
                                                }
                                                else
                                                {
                                                    sendCodeHandler.sendEmptyMessage(-1);
                                                }
                                            }
                                        }.start();
                                    }
                                    else
                                    {
                                        dismissProgressDialog1();
                                        ToastUtil.show(getResources().getString(R.string.io_exception));
                                    }
                                }
                                finally
                                {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        });
                        
                        newAlertDialogUtil.show(ad, false);
                    }
                    break;
                // register returned null.
                case 0:
                    ToastUtil.show(getResources().getString(R.string.register_fail));
                    break;
                case -10:
                    ToastUtil.showWarning(getResources().getString(R.string.validate_fail));
                    break;
                // 校验通过后，提交注册  
                case 10:
                {
                    triggerRegister();
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * Code 1 means the validation code was sent. The number is passed both with and without the
     * country code, together with userNo and the password. finish then removes this form from the
     * back stack.
     */
    public Handler sendCodeHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            dismissProgressDialog1();
            
            if (msg.what == 1)
            {
                Intent intent = new Intent();
                
                intent.setClass(context, ValidateCodeActivity.class);
                intent.putExtra("phoneNum", countryCode + register_telphone.getText().toString());
                intent.putExtra("phone", register_telphone.getText().toString());
                intent.putExtra("userNo", userNo);
                intent.putExtra("passWord", registessr_password_edit.getText().toString());
                startActivity(intent);
                
                ToastUtil.show(getResources().getString(R.string.send_success));
                finish();
            }
            else
            {
                ToastUtil.show(getResources().getString(R.string.send_fail));
            }
        }
    };

    /**
     * inSampleSize 4 decodes each dimension at a quarter, so a 1000x800 file becomes 250x200, with
     * one sixteenth of the pixels. BitmapFactory returns null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String imagePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }
    /** 初始化控件对象  */
    public void init()
    {
        // Every lookup needs the layout set by setContentView, which onCreate calls before init.
        necessaryMark = (TextView) findViewById(R.id.tv_necessary);
        star1 = (TextView) findViewById(R.id.tv_star1);
        star2 = (TextView) findViewById(R.id.tv_star2);
        star3 = (TextView) findViewById(R.id.tv_star3);

        first_name = (NoShareEditText) findViewById(R.id.register_firstname);
        headImage = (ImageView) findViewById(R.id.register_head);
        register_edit_nickName = (NoShareEditText) findViewById(R.id.register_edit);
        sex_male = (RadioButton) findViewById(R.id.sex_man);
        sex_female = (RadioButton) findViewById(R.id.sex_woman);
        countryText = (TextView) findViewById(R.id.register_country);
        register_telphone = (NoShareEditText) findViewById(R.id.register_telphone);
        areaLayout = (RelativeLayout) findViewById(R.id.register_area);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_choose);
        recommendLayout = (RelativeLayout) findViewById(R.id.register_recommend);

        registessr_password_edit = (NoShareEditText) findViewById(R.id.registessr_password_edit);
        phoneText = (TextView) findViewById(R.id.register_phone_text);
        registerButton = (Button) findViewById(R.id.register_button);
        recommendText = (TextView) findViewById(R.id.registessr_recommend_tv);
        nickNameTips = (TextView) findViewById(R.id.nick_name_tips);
        // Overrides the field initializers so that the labels and the submitted values come from
        // resources.
        countryName = getResources().getString(R.string.country_normal_name);
        countryCode = getResources().getString(R.string.country_normal_code);

        nickNameTips.setVisibility(View.GONE);
        headImage.setVisibility(View.VISIBLE);
        areaLayout.setVisibility(View.VISIBLE);
        sexLayout.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.VISIBLE);

        phoneText.setText(countryCode);
        countryText.setText(countryName);

        recommendText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ClickTracer.onClickStart(v);
                try
                {
                    // Request code 52 ties this check to onRequestPermissionsResult, which repeats
                    // the scanner launch below once the camera permission is granted.
                    boolean camerapermission = PermissionUtil.checkPermission(RegisterActivityBase.this, Manifest.permission.CAMERA, 52);
                    if (camerapermission)
                    {
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivityBase.this, ZBarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "identity");
                        bundle.putString("hideSendBtn", "zbar");
                        intent.putExtra("isFinish", true);
                        intent.putExtras(bundle);
                        // Request code 12 is handled in onActivityResult, which writes the scanned
                        // user part into recommendText.
                        startActivityForResult(intent, 12);
                    }
                }
                finally
                {
                    ClickTracer.onClickEnd();
                }

            }
        });
        // “注册”按钮事件处理
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ClickTracer.onClickStart(v);
                try
                {
                    // Checks run in order: name, nickname, phone, password, password rule, then
                    // the number format for one country code. The first failure shows a toast and
                    // returns without submitting.
                    if (first_name.getText().toString().equals(""))
                    {
                        ToastUtil.show(getResources().getString(R.string.no_name_blank));
                        return;
                    }

                    if (register_edit_nickName.getText().toString().equals(""))
                    {
                        ToastUtil.show(getResources().getString(R.string.nick_not_null));
                        return;
                    }

                    // Female whenever the male button is unchecked, including the case where
                    // neither button is checked.
                    gender = "男";
                    if (!sex_male.isChecked())
                    {
                        gender = "女";
                    }

                    if (register_telphone.getText().toString().equals(""))
                    {
                        ToastUtil.show(getResources().getString(R.string.phone_not_null));
                        return;
                    }

                    if (registessr_password_edit.getText().toString().equals(""))
                    {
                        ToastUtil.show(getResources().getString(R.string.password_cannot_be_empty));
                        return;
                    }
                    // A false result stops submission here.
                    Boolean flag=FormValidator.checkPassword(context, null, registessr_password_edit, getResources().getString(R.string.default_pwd));
                    if(!flag){
                        return;
                    }
                    // For the "+886" code the number must be digits only, with a nonzero first
                    // digit: "912345678" passes and "0912345678" is rejected.
                    if (countryCode.equals("+886"))
                    {
                        if (!register_telphone.getText().toString().matches("^[1-9]\\d*$"))
                        {
                            ToastUtil.show(getResources().getString(R.string.phone_eidt_errormsg));
                            return;
                        }
                    }
                    triggerRegister();
                }
                finally
                {
                    ClickTracer.onClickEnd();
                }
            }
        });

        areaLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ClickTracer.onClickStart(v);
                try
                {
                    Intent intent = new Intent(context, CountryCodeActivity.class);
                    intent.putExtra("from", "register");
                    // The chosen country returns under request code 11.
                    startActivityForResult(intent, 11);
                }
                finally
                {
                    ClickTracer.onClickEnd();
                }

            }
        });

        headImage.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                ClickTracer.onClickStart(view);
                try
                {
                    Intent intent = new Intent();
                    intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                    // Limits the chooser to a single image; the selection returns under request
                    // code 0.
                    intent.putExtra("limitsize", 1);
                    intent.putExtra("from", "head_image");
                    intent.putExtra("onlyImage",true);
                    startActivityForResult(intent,0);
                }
                finally
                {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }
    
    /**
     * Returns true when the password does not match 6 to 32 ASCII letters and digits that include
     * at least one digit, one lowercase and one uppercase letter. "Abc123" is not weak, "abc123"
     * is weak for lacking an uppercase letter, and "Abc12!" is weak because of the "!".
     */
    public boolean isWeakPassword(String password)
    {
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9]{6,32}$");
        
        Matcher matcher = pattern.matcher(password);
        
        return !matcher.matches();
    }
    
    /**
     * 提交注册信息后注册处理方法
     */
    public final void triggerRegister()
    {
        // Shown before the network check, so the else branch below closes it again.
        showProgressDialog(context.getResources().getString(R.string.processing));
        if (SystemUtil.isNetworkAvailable(context))
        {
            new Thread()
            {
                public void run()
                {
                    /* 提交注册信息及头像信息 */
                    String recommendCode = recommendText.getText().toString();
                    // If the field still shows the scan prompt, nothing was scanned and an empty
                    // recommend code is sent.
                    if (recommendCode.equals(getResources().getString(R.string.scan_QRCode)))
                    {
                        recommendCode = "";
                    }
                    // An empty field leaves nickName at its previous value.
                    if (!register_edit_nickName.getText().toString().equals(""))
                    {
                        nickName = register_edit_nickName.getText().toString();
                    }
                    
                    // Blocks until the server replies. The result is stored in the field because
                    // the confirm dialog and sendCodeHandler read it later.
                    userNo = registerService.register(new DefaultResultListener(), first_name.getText().toString(), nickName, gender, countryCode, register_telphone.getText().toString(), registessr_password_edit.getText().toString(), countryName,  headImagePath, recommendCode);
                    
                    if (userNo != null)
                    {
                        registerHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        registerHandler.sendEmptyMessage(0);
                    }
                }
            }.start();
        }
        else
        {
            dismissProgressDialog1();
            ToastUtil.show(getResources().getString(R.string.io_exception));
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every request code to trace which result path runs.
        Logger.log(Log.DEBUG, "kai==============onActivityResult==============requestCode == " + requestCode);
        switch (requestCode)
        {
            // Result from the image chooser started by the head image click.
            case 0://照片
                // On result code 503 the image file is processed off the main thread. tempHeadImg
                // is reused when already set, and is otherwise built from the "saveCameraPath"
                // extra. uPLoaderImageHandle then starts the crop on the main thread.
                if(resultCode == 503)
                {
                    showProgressDialog(getResources().getString(R.string.wait_for_moment));
                    
                    new Thread()
                    {
                        public void run()
                        {
                            if(null==tempHeadImg){
                                cameraPath = data.getStringExtra("saveCameraPath");
                                tempHeadImg = new File(cameraPath);
                            }
                            modifyImageOrientation(getFileUri(tempHeadImg), ImageUtils.accountImgDir, tempImgName);
                            
                            uPLoaderImageHandle.sendEmptyMessage(1);
                        };
                    }.start();
                }
                else
                {
                    // Any other result reads the "image" list and uses its first entry. A missing
                    // intent, a missing list, an empty list or an empty path starts no crop.
                    ArrayList<String> imagePath = new ArrayList<String>();
                    if (data != null)
                    {
                        imagePath = data.getStringArrayListExtra("image");
                    }
                    String path ="";
                    if (imagePath != null && imagePath.size()>0)
                    {
                        path = imagePath.get(0);
                    }
                
                
                if (path != null && !path.equals(""))
                {
                    startPhotoZoom(getFileUri(new File(path)));
                }
                
                }
                break;
            // Camera capture result. -1 is Activity.RESULT_OK, and any other result is ignored.
            // The file is processed on a worker thread before the crop starts.
            case 1://拍照
                if (resultCode == -1)
                {
                    showProgressDialog(getResources().getString(R.string.wait_for_moment));
                    
                    new Thread()
                    {
                        public void run()
                        {
                            modifyImageOrientation(getFileUri(new File(tempImgFilePath)), ImageUtils.accountImgDir, tempImgName);
                            tempHeadImg = new File(tempImgFilePath);
                            
                            uPLoaderImageHandle.sendEmptyMessage(1);
                        };
                    }.start();
                    
                }
                break;
            // Crop result. The image is read from cutLocation rather than from the intent, which
            // is only checked for null.
            case 2:
                if (data != null)
                {
                    File f = new File(cutLocation);
                    if (f.exists())
                    {
                        Bitmap bitmap = decodeSampledBitmap(cutLocation);
                        
                        if (bitmap != null)
                        {
                            // Updated only after a successful decode, so a failed crop keeps the
                            // previous head image.
                            headImagePath = cutLocation;
                            headImage.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            // The picker's code comes without the plus sign, so "86" becomes "+86". With no data,
            // the previous country is kept.
            case 11:
                if (data == null)
                {
                    return;
                }
                
                Bundle extra = data.getExtras();
                countryCode = "+" + extra.getString("countryCode");
                countryName = extra.getString("countryName");

                countryText.setText(countryName);
                phoneText.setText(countryCode);
                
                break;
            // Shows the part that StringUtil.getUserPart extracts from the scanned friendJID as
            // the recommend code.
            case 12:
                if (data == null)
                {
                    return;
                }
                String friendJID = data.getStringExtra("friendJID");
                recommendText.setText(StringUtil.getUserPart(friendJID));
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Receives code 1 from both image-processing threads in onActivityResult and starts the crop
     * on the main thread after closing the progress dialog.
     */
    public Handler uPLoaderImageHandle = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog1();
            if(msg.what == 1){
              Logger.log(Log.DEBUG, "kai==================startPhotoZoom==========");
              startPhotoZoom(getFileUri(tempHeadImg));
            }
        };
    };
    
    /**
     * Order matters: the layout must exist before init looks up views, and registerService must
     * exist before any click can submit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initTopBar(getResources().getString(R.string.register_selrano_account));
        registerService = new AccountApi(this);
        registerActivity = this;
        init();
        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // On a grant this launches the same scanner as the recommend text click, with the same
            // request code 12. Otherwise, on API 23 and later, a dialog explains the camera
            // permission.
            case 52:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivityBase.this, ZBarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "identity");
                    bundle.putString("hideSendBtn", "zbar");
                    intent.putExtra("isFinish", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 12);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                }
                break;
        }
        
       
    }
    
    /**
     * Each call builds a new helper and replaces the previous reference. Back closes the dialog
     * and consumes the key, but it does not stop a running worker thread, whose handler still
     * receives the result.
     */
    public void showProgressDialog(String message)
    {
        
        newAlertDialogUtil1 = null;
        newAlertDialogUtil1 = new DialogHelper(this);
        newAlertDialogUtil1.showProgress("", message, new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dismissProgressDialog1();
                    return true;
                }
                
                return false;
            }
        });
    }
    
    /**
     * Opens the single-image chooser, whose result returns under request code 0.
     */
    private View.OnClickListener listener1 = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View view)
        {
            ClickTracer.onClickStart(view);
            try
            {
                newAlertDialogUtil.dismiss();
                Intent intent=new Intent();
                intent.setClass(context, MultiChoiceImageActivity.class);
                intent.putExtra("limitsize", 1);
                intent.putExtra("from", "chat");
                startActivityForResult(intent,0);
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
            
        }
    };
    
    /**
     * Closes the shared dialog before starting camera capture through selectPicsFromCamera.
     */
    private View.OnClickListener listener2 = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View view)
        {
            ClickTracer.onClickStart(view);
            try
            {
                newAlertDialogUtil.dismiss();
                selectPicsFromCamera();
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
            
        }
    };

}
