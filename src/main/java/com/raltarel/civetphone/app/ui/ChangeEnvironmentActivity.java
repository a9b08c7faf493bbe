/*
 * Lets a user view and switch the server environment the app talks to. On creation the activity
 * binds its eleven host fields, disables them, fills them from the live AppConstant values and
 * highlights the matching environment button. Tapping a preset reloads the fields from
 * ConfigProperty for that environment index and keeps them read-only, while the custom button
 * makes them editable. Confirm turns the fields into JSON and passes the text through
 * StringUtil.decryptBlowfish. The result is written to a file in the app's files directory, the
 * XMPP host is stored in preferences, and the process ends so the next launch reads the new
 * settings.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;

import selrano.config.AppConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtil;
import logging.Logger;
import trace.ClickTracer;

/**
 * 环境切换界面
 */
public class ChangeEnvironmentActivity extends Activity implements View.OnClickListener {

	/**
	 * Host fields of the form, assigned in bindViews; the methods that read or fill them
	 * dereference them without null checks, so they assume bindViews has already run.
	 */
	public EditText xmppHost;
	public EditText webServiceHost;
	public EditText webServiceInterface;
	public EditText subscribeHost;
	public EditText fileHost;
	public EditText selranoWebHost;
	public EditText mallHost;
	public EditText oaHost;
	public EditText signHost;
	public EditText xmppDomain;
	public EditText xmppPort;
	
	public Button confirmButton;
	/**
	 * Container made visible by showEditMode(1) once a preset is tapped.
	 */
	public View layoutEnvironment;
	
	/**
	 * Name of the file written under the app's files directory; writeEnvironmentFile replaces its
	 * contents on each successful confirm.
	 */
	public static final String environmentFileName = "environment_json.txt";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_environment);
		// bindViews ends by calling showCurrentEnvironment, so the form shows the active
		// environment as soon as the layout is set.
		bindViews();
	}
	
	public final void showCurrentEnvironment(){
		xmppHost.setText(AppConstant.mediaHost);
		webServiceHost.setText(AppConstant.selranoBaseUrl);
		// The interface field is the web service URL with the base URL stripped out. For example,
		// base "B" and URL "B" + "selranoOA/" shows "selranoOA/".
		webServiceInterface.setText(AppConstant.webServiceUrl.replace(AppConstant.selranoBaseUrl, ""));
		subscribeHost.setText(AppConstant.apiBaseUrl);
		fileHost.setText(AppConstant.fileServerHost);
		selranoWebHost.setText(AppConstant.secondaryHost);
		mallHost.setText(AppConstant.webBaseUrl);
		// The mall and OA fields both show webBaseUrl, and loadEnvironmentHosts likewise fills
		// both from the same getMallServerHost call.
		oaHost.setText(AppConstant.webBaseUrl);
		signHost.setText(AppConstant.productBaseUrl);
		xmppDomain.setText(AppConstant.xmppServerName);
		// The port is derived from AppContext.ConfigEnvType, not from any value shown in the other
		// fields.
		xmppPort.setText("" + ConfigProperty.resolveXmppPort(AppContext.ConfigEnvType));
		
		// A preset is highlighted only when both the XMPP host and the interface suffix match it;
		// for example, host qa.host.example with suffix civetmongo/ lights the _ite button. Any
		// other pair, including a preset host with a different suffix, falls through to the custom
		// button.
		if(AppConstant.mediaHost.equals("prod.host.example") && AppConstant.webServiceUrl.replace(AppConstant.selranoBaseUrl, "").equals("selranoOA/")){
			findViewById(R.id._official).setBackgroundColor(getResources().getColor(R.color.main_color_one));
		}else if(AppConstant.mediaHost.equals("qa.host.example") && AppConstant.webServiceUrl.replace(AppConstant.selranoBaseUrl, "").equals("civetmongo/")){
			findViewById(R.id._ite).setBackgroundColor(getResources().getColor(R.color.main_color_one));
		}else if(AppConstant.mediaHost.equals("alt.host.example") && AppConstant.webServiceUrl.replace(AppConstant.selranoBaseUrl, "").equals("selranoOA/")){
			findViewById(R.id._oye).setBackgroundColor(getResources().getColor(R.color.main_color_one));
		}else{
			findViewById(R.id._diy).setBackgroundColor(getResources().getColor(R.color.main_color_one));
		}
	}
	
	public final void bindViews(){
		findViewById(R.id._oye).setOnClickListener(this);
		findViewById(R.id._official).setOnClickListener(this);
		findViewById(R.id._ite).setOnClickListener(this);
		findViewById(R.id._diy).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		// This id has no case in onClick, so taps on the container reach the default branch and do
		// nothing.
		layoutEnvironment = findViewById(R.id.layout_environment);
		layoutEnvironment.setOnClickListener(this);
		
		xmppHost = (EditText) findViewById(R.id.XMPP_Host);
		webServiceHost = (EditText) findViewById(R.id.WebService_Host);
		webServiceInterface = (EditText) findViewById(R.id.WebService_Interface);
		subscribeHost = (EditText) findViewById(R.id.Subscribe_Host);
		fileHost = (EditText) findViewById(R.id.File_Host);
		selranoWebHost = (EditText) findViewById(R.id.SelranoWeb_Host);
		mallHost = (EditText) findViewById(R.id.Mall_Host);
		oaHost = (EditText) findViewById(R.id.OA_Host);
		signHost = (EditText) findViewById(R.id.Sign_Host);
		xmppDomain = (EditText) findViewById(R.id.XMPP_Domain);
		xmppPort = (EditText) findViewById(R.id.XMPP_Port);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		
		// Fields start read-only; only the custom option in setEnvironmentSelection passes true to
		// re-enable them.
		xmppHost.setEnabled(false);
		webServiceHost.setEnabled(false);
		webServiceInterface.setEnabled(false);
		subscribeHost.setEnabled(false);
		fileHost.setEnabled(false);
		selranoWebHost.setEnabled(false);
		mallHost.setEnabled(false);
		oaHost.setEnabled(false);
		signHost.setEnabled(false);
		xmppDomain.setEnabled(false);
		xmppPort.setEnabled(false);
		
		// Runs last because it writes into the fields looked up above.
		showCurrentEnvironment();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 保存Xmpp Host地址到本地
	 */
	public final void saveEnvironmentAndRestart(){
		String xmpp_Host = xmppHost.getText().toString();
		String webService_Host = webServiceHost.getText().toString();
		String webService_Interface = webServiceInterface.getText().toString();
		String subscribe_Host = subscribeHost.getText().toString();
		String file_Host = fileHost.getText().toString();
		String selranoWeb_Host = selranoWebHost.getText().toString();
		String mall_Host = mallHost.getText().toString();
		String oa_Host = oaHost.getText().toString();
		String sign_Host = signHost.getText().toString();
		String xmpp_Domain = xmppDomain.getText().toString();
		String xmpp_Port = xmppPort.getText().toString();
		
		// Only the XMPP host, web service host and interface are required; the other eight fields
		// may be empty and are saved as empty strings.
		if(!(TextUtils.isEmpty(xmpp_Host) || TextUtils.isEmpty(webService_Host) || TextUtils.isEmpty(webService_Interface))){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("XMPP_Host", xmpp_Host);
				jsonObject.put("WebService_Host", webService_Host);
				jsonObject.put("WebService_Interface", webService_Interface);
				jsonObject.put("Subscribe_Host", subscribe_Host);
				jsonObject.put("File_Host", file_Host);
				jsonObject.put("SelranoWeb_Host", selranoWeb_Host);
				jsonObject.put("Mall_Host", mall_Host);
				jsonObject.put("OA_Host", oa_Host);
				jsonObject.put("Sign_Host", sign_Host);
				jsonObject.put("XMPP_Domain", xmpp_Domain);
				jsonObject.put("XMPP_Port", xmpp_Port);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The JSON text goes through StringUtil.decryptBlowfish, and its return value is
				// what reaches the file; an exception here skips the write, but the preference
				// save and process exit below still run.
				String encrypted = StringUtil.decryptBlowfish(jsonObject.toString());
				writeEnvironmentFile(encrypted);
				Logger.log(Log.DEBUG, "do==Test-Test10==Encrypt=ChangeEnvironmentActivity==Blowfish===");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The XMPP host is also kept under xmpp_host; commit writes synchronously, so the
			// value is stored before System.exit ends the process.
			SharedPreferences prefs = getSharedPreferences("fsc_login_set", 4);
			if (prefs != null) {
				SharedPreferences.Editor Ed = prefs.edit();
				Ed.putString("xmpp_host", xmpp_Host);
				Ed.commit();
			}
			
			ToastUtil.showToast("\u4fdd\u5b58\u6210\u529f\uff0c\u91cd\u542fSelrano");
			// 退出进程，重启后读取新环境配置
			System.exit(0);
		}else{
			// Nothing is written and the process keeps running, so the user can correct the fields
			// and confirm again.
			ToastUtil.showToast("Host Url \u4e0d\u80fd\u4e3a\u7a7a");
		}
	}
	
	/**
	 * 环境选项
	 * @param enable	是否可编辑
	 */
	public final void setEnvironmentSelection(boolean enable, int environmentIndex){
		xmppHost.setEnabled(enable);
		webServiceHost.setEnabled(enable);
		webServiceInterface.setEnabled(enable);
		subscribeHost.setEnabled(enable);
		fileHost.setEnabled(enable);
		selranoWebHost.setEnabled(enable);
		mallHost.setEnabled(enable);
		oaHost.setEnabled(enable);
		signHost.setEnabled(enable);
		xmppDomain.setEnabled(enable);
		xmppPort.setEnabled(enable);
		
		// Index mapping used by onClick: 1 is _official, 2 is _ite, 13 is _oye and 4 is the custom
		// option.
		if(environmentIndex == 4){	//自定义
			findViewById(R.id._diy).setBackgroundColor(getResources().getColor(R.color.main_color_one));
			
			// The custom choice keeps whatever is already typed and refills from the live
			// AppConstant values only when the XMPP host field is empty.
			if(TextUtils.isEmpty(xmppHost.getText())){
				showCurrentEnvironment();
			}
			
		}else{	//其他
			// Every button is reset to the unselected color before the chosen one is highlighted;
			// an index with no case leaves none highlighted but still loads hosts for that index.
			findViewById(R.id._oye).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
			findViewById(R.id._official).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
			findViewById(R.id._ite).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
			findViewById(R.id._diy).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
			switch (environmentIndex) {
			case 1:
				findViewById(R.id._official).setBackgroundColor(getResources().getColor(R.color.main_color_one));
				break;
			case 2:
				findViewById(R.id._ite).setBackgroundColor(getResources().getColor(R.color.main_color_one));
				break;

			case 13:
				findViewById(R.id._oye).setBackgroundColor(getResources().getColor(R.color.main_color_one));
				break;
			default:
				break;
			}
			
			loadEnvironmentHosts(environmentIndex);
		}
		
	}
	
	/**
	 * Fills each field from ConfigProperty for the given index, except the port, which comes from
	 * AppContext.ConfigEnvType and so stays the same whichever preset is chosen.
	 */
	public final void loadEnvironmentHosts(int environmentIndex){
		xmppHost.setText(ConfigProperty.getXMPPHostName(environmentIndex));
		webServiceHost.setText(ConfigProperty.getServerHost(environmentIndex));
		webServiceInterface.setText(ConfigProperty.resolveNativeWsUrl(environmentIndex));
		subscribeHost.setText(ConfigProperty.getSubServerHost(environmentIndex));
		fileHost.setText(ConfigProperty.getFDFSHost(environmentIndex));
		selranoWebHost.setText(ConfigProperty.getWebSelranoServerHost(environmentIndex));
		mallHost.setText(ConfigProperty.getMallServerHost(environmentIndex));
		oaHost.setText(ConfigProperty.getMallServerHost(environmentIndex));
		signHost.setText(ConfigProperty.resolveSignHost(environmentIndex));
		xmppDomain.setText(ConfigProperty.getXMPPServerName(environmentIndex));
		xmppPort.setText("" + ConfigProperty.resolveXmppPort(AppContext.ConfigEnvType));
	}
	
	public final void showEditMode(int visible){
		// Only the value 1 has an effect; any other value leaves the container's visibility and
		// the button text unchanged.
		if(visible == 1){
			layoutEnvironment.setVisibility(View.VISIBLE);
			confirmButton.setText("\u786e\u8ba4(\u4fee\u6539\u5e76\u91cd\u542fapp\u751f\u6548)");
		}
	}
	
	@SuppressWarnings("resource")
	public final void writeEnvironmentFile(String strContent){

		// The path is built from the application context rather than this activity, so it always
		// points at the app's files directory.
		String env_path = AppContext.getAppContext().getFilesDir() + File.separator + environmentFileName;  // 获取文件路径
		Logger.log(Log.DEBUG, "do====ChangeEnvironmentActivity.save.path:" + env_path);
		
		File file = new File(env_path);
		// A failed createNewFile is only logged; the FileOutputStream below opens the file anyway
		// and truncates any earlier content.
		if(!file.exists()){
			try {
				boolean flag = file.createNewFile();	//创建文件
				Logger.log(Log.DEBUG, "do====ChangeEnvironmentActivity.writeToFile createNewFile :"+flag);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else{
			Logger.log(Log.DEBUG, "do====ChangeEnvironmentActivity.writeToFile file exists true");
		}
				
		FileOutputStream stream = null;
		try {
            stream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            stream.write(strContent.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream stays null when the constructor threw, so there is nothing to close.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onClick(View v) {
		// ClickTracer brackets each click, and the finally block ends the trace even if a handler
		// throws.
		ClickTracer.onClickStart(v);
		try {
			switch (v.getId()) {
				case R.id._oye:
					setEnvironmentSelection(false, 13);
					showEditMode(1);
					break;
				case R.id._official:
					setEnvironmentSelection(false, 1);
					showEditMode(1);
					break;
        		case R.id._ite:
        			setEnvironmentSelection(false, 2);
        			showEditMode(1);
        			break;
				case R.id._diy:
					// The custom option enables editing but does not call showEditMode, so the
					// container stays hidden unless a preset was tapped earlier.
					setEnvironmentSelection(true, 4);
					v.setBackgroundColor(getResources().getColor(R.color.main_color_one));
					break;
				case R.id.confirm_btn:
					saveEnvironmentAndRestart();
					// When the required fields are filled, saveEnvironmentAndRestart ends the
					// process and this call is not reached; it runs only after the empty-field
					// toast.
					AppConstant.resetEnvironment();
					break;
				default:
					break;
			}
		} finally {
			ClickTracer.onClickEnd();
		}
	}
}
