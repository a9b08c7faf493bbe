/*
 * Implements the account service API by turning each call into a request to the main server
 * through RestClient, usually a JSON or small XML body sent with putToMain or a path segment sent
 * with getFromMain, and then reading the reply with a matching public parse method. Transport
 * failures are not thrown: each request method catches them, reports an error code to the shared
 * listener field and returns a fallback value such as null, false, 0, -1, -2, 500 or an empty
 * string. The listener must be set with setListener before any request runs, because error paths
 * and some response paths call it directly. applyServerSettings also writes server flags into the
 * saved login config.
 */
package app.account2;

import model.BindDeviceBean;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import app.api.SelranoServiceApi;
import app.api.DefaultResultListener;
import app.api.CallbackSource.ResultListener;
import app.contact.MessageParser;
import app.download.RestClient;
import app.download.RestClient.FileParam;
import app.download.RestClient.FormParam;
import logging.Logger;
import app.model2.CheckResult;
import app.model2.Counters;
import app.model2.ContactsTele;
import app.model2.LabelInfo;
import app.model2.OaStringInfo;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser implements SelranoServiceApi {
	
	/**
	 * Receives error codes, and some response codes, from the request methods. setListener
	 * replaces null with a DefaultResultListener, but assigning this public field directly
	 * bypasses that.
	 */
	public ResultListener listener;

	/**
	 * Delegates to registerThirdPartyAccount with an empty third-party type and uuid, so the same
	 * avatar compression, multipart upload and userno parsing apply.
	 */
	@Override
	public String registerAccount(final String nameInEnglish, final String nickname, final String gender,
								   final String country, final String phoneNum, final String password,
								   final String area, final String headImage, final String recommend) {
		return registerThirdPartyAccount(nameInEnglish, nickname, gender, country, phoneNum, password, area, headImage, recommend, "", "");
	}
	
	/**
	 * Sends the credentials, device UUID and version as JSON and returns the code from
	 * applyServerSettings, which is 0 when the reply is not a 200 or cannot be parsed. A
	 * host-connect failure is reported as 1002 by its own catch, which comes first because
	 * HttpHostConnectException is itself an IOException.
	 */
	@Override
	public int validateAccount(final String userNo, final String password, final String uuid, final String version) {
		int result = 0;
		try {
			JSONObject object = new JSONObject();
			// A put failure only prints the trace, so the request still goes out with whatever
			// keys were already added.
			try {
				object.put("userno", userNo);
				object.put("password", password);
				object.put("deviceUUID", uuid);
				object.put("versionName", version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String requestBody=object.toString();
			Logger.log(Log.DEBUG, "qrs    validateAccount   requestBody :  ");
			String content = RestClient.putToMain("account/validateAccount", requestBody);

			Logger.log(Log.DEBUG, "kai    validateAccount   content :  "+content);
			result = applyServerSettings(content);
		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			// Maps the exception type to a code: a protocol error gives 1001, a connect timeout
			// 1007 and any other I/O failure 1002. The same mapping recurs in the request methods
			// below.
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads results.code from a 200 reply. For each optional flag that is present, it loads the
	 * login config, sets that one field and saves it again, so flags missing from the reply keep
	 * their stored values. A non-200 reply is reported as onResponse(1000) and returns 0. A parse
	 * failure also returns 0 without a listener call, and any flags applied before the failure
	 * stay saved.
	 */
	public final int applyServerSettings(String content) {
		int code = 0;
		try {
			JSONObject jObject = new JSONObject(content);
			if (jObject.getInt("resultCode") == 200) {
				JSONObject results = jObject.getJSONObject("results");
				code = results.getInt("code");
				if (results.has("background_location")) {
					boolean bgLocation = results.getBoolean("background_location");
					PreferenceConfig config = SelranoUtil.getLoginConfig(AppContext.getAppContext());
					config.setBackgroundLocation(bgLocation);
					SelranoUtil.saveLoginConfig(AppContext.getAppContext(), config);
				}
				if (results.has("dynatrace")) {
					boolean dynatraceEnabled = results.getBoolean("dynatrace");
					PreferenceConfig config = SelranoUtil.getLoginConfig(AppContext.getAppContext());
					config.setDynatraceEnabled(dynatraceEnabled);
					SelranoUtil.saveLoginConfig(AppContext.getAppContext(), config);
					// The branch reads the config back after saving, so it follows the value just
					// stored. When that value is true it runs the g.p_2 calls with the config's
					// default title; otherwise it calls g.p_2.j().
					if (SelranoUtil.getLoginConfig(AppContext.getAppContext()).isDynatraceEnabled()) {
						g.p_2.b(j.s_2.e().g(j.g_2.USER_BEHAVIOR).f(true).d());
						g.p_2.n((Application) AppContext.getAppContext(),
								new j.h_2("YOUR_DYNATRACE_APP_ID",
								"https://beacon.example:9999/mbeacon/YOUR_DYNATRACE_ENVIRONMENT_ID")
								.i(true).c(true).h(true).a());
						g.p_2.g(config.getDefaultTitle());
						Logger.log(Log.DEBUG, "Dynatrace.startup--reconnet---identifyUser--" + config.getDefaultTitle());
					} else {
						g.p_2.j();
					}
				}
				if (results.has("fqqLink")) {
					String fqqLink = results.getString("fqqLink");
					PreferenceConfig config = SelranoUtil.getLoginConfig(AppContext.getAppContext());
					config.setFqqLink(fqqLink);
					SelranoUtil.saveLoginConfig(AppContext.getAppContext(), config);
				}
				if (results.has("isInRushHour")) {
					boolean inRushHour = results.getBoolean("isInRushHour");
					PreferenceConfig config = SelranoUtil.getLoginConfig(AppContext.getAppContext());
					config.setInRushHour(inRushHour);
					SelranoUtil.saveLoginConfig(AppContext.getAppContext(), config);
				}
			} else {
				listener.onResponse(1000, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Returns the top-level resultCode, or 500 when the content cannot be parsed or has no integer
	 * resultCode, so a server 500 and an unreadable reply look the same.
	 */
	public final int parseResultCode(String content) {
		int resultCode=500;
		try {
			JSONObject jObject = new JSONObject(content);
			resultCode = jObject.getInt("resultCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Puts the identifier under civetno and the password after StringUtil.decryptIfEnabled, and
	 * returns true only for a 200 reply. A JSONException while building the body skips the request
	 * and returns false without notifying the listener.
	 */
	@Override
	public boolean resetPwd(String identifier, final String password) {
		boolean result = false;
		try {

			JSONObject object = new JSONObject();
			object.put("civetno", identifier);
			object.put("password", StringUtil.decryptIfEnabled(password, true));
			String requestBody=object.toString();
			Logger.log(Log.DEBUG, "requestBody :resetPassWord>>>>>>requestBody>>>>>>>>> ");
			String content = RestClient.putToMain("account/resetPwd", requestBody);
			Logger.log(Log.DEBUG, "requestBody :resetPassWord>>>>>>response content>>>>>>>>> "+content);
			result = parseResetResult(content);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}
		return result;
	}
	
	

	/**
	 * True only when resultCode is 200; malformed JSON gives false.
	 */
	public final boolean parseResetResult(String response) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(response) ;
			int resultCode = jsonObject.getInt("resultCode");
			if(resultCode == 200)
				result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the Counters from parseFindPwdResult. A host-connect failure is only printed, with
	 * no listener call, and the method then returns null.
	 */
	@Override
	public Counters findPasswordByBindPhone(final String identityNo, final String userNo, final String phoneNum) {
		Counters counters = null;
		try {
			JSONObject object = new JSONObject();
			object.put("identityno", identityNo);
			object.put("userno", userNo);
			object.put("phonenum", phoneNum);
			String content = RestClient.putToMain("account/findPasswordByValidateAccountInfoAndBindPhone", object.toString());
			counters = parseFindPwdResult(content);

			if(counters == null){
				listener.onResponse(1000, null);
			}
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return counters;
	}
	
	/**
	 * Stores resultCode in min and results.timeout in max. For
	 * {"resultCode":200,"results":{"timeout":90}} the result is min 200 and max 90. An empty or
	 * null reply skips the first branch and fails in the JSON parse; that failure is caught, so
	 * Counters comes back with its default fields.
	 */
	public final Counters parseFindPwdResult(String content){
		Counters counters = new Counters();
		//兼容服务器异常情况，返回结果不为json
		if (content != null && !content.isEmpty() && !MessageParser.isJsonValid(content)) {
			counters.setMin(200);
			counters.setMax(60);
			Logger.log(Log.DEBUG, "--vic--AccountParserImp--parserIdentifyFindPwdResult--Code=200timeout=60");
			return counters;
		}
		int code = 0;
		int timeout = 0;
		try {
			JSONObject jsObject = new JSONObject(content);
			code = jsObject.getInt("resultCode");
			counters.setMin(code);
			// Only a 500 code skips the results object. Any other non-200 code still requires
			// results, and without it max keeps its default.
			if (500 != code) {
				JSONObject results = jsObject.getJSONObject("results");
				if (results.has("timeout")) {
					timeout = results.getInt("timeout");
					counters.setMax(timeout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log(Log.DEBUG, "--vic--AccountParserImp--parserIdentifyFindPwdResult--Code=" + code + "timeout=" + timeout);

		return counters;
	}

	/**
	 * Sends an XML body rather than JSON to the sendCodeTophone path. A host-connect failure is
	 * printed without a listener call and returns null.
	 */
	@Override
	public Counters sendCodeToPhone(final String selranoNo, final String phoneNum) {
		Counters  counters = null;
		try {
			// Both values are XML-escaped.
			// A null argument is written as the text null, since escapeXml returns null and
			// concatenation renders it.
			String size ="<accountInfo><phonenum>"+escapeXml(phoneNum)+"</phonenum><civetno>"+escapeXml(selranoNo)+"</civetno></accountInfo>";
			String content = RestClient.putToMain("account/sendCodeTophone/",size);
			counters = parseSendPhoneCode(content);

			if(counters == null){
				listener.onResponse(1000, null);
			}
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}  catch (NumberFormatException e) {
			listener.onError(1002, null);
		}

		return counters;
	}
	
	/**
	 * For JSON replies, a 200 copies results.status into current and results.timeout into max,
	 * then sets min to 200. Any other resultCode sets min to 500 and leaves current and max at
	 * their defaults. For {"resultCode":200,"results":{"status":1,"timeout":60}} the result is min
	 * 200, current 1 and max 60.
	 */
	public final Counters parseSendPhoneCode(String sentPhoneCode){
		Counters counters=new Counters();
            //添加服务器返回数字
			if (sentPhoneCode != null && !sentPhoneCode.isEmpty() && MessageParser.isJsonValid(sentPhoneCode) == false) {
				counters.setMin(200);
				// Non-JSON replies must be a bare integer. For "45" the result is min 200, current
				// 45 and max 60. Other text throws NumberFormatException out of this method, and
				// sendCodeToPhone reports it as 1002.
				counters.setCurrent(Integer.parseInt(sentPhoneCode));
				counters.setMax(60);
				return counters;
			}

		try {
			JSONObject jObject = new JSONObject(sentPhoneCode);
			int result = jObject.getInt("resultCode");
			Logger.log(Log.DEBUG, "kai=======================resultCode="+result);
			if(result == 200){
				JSONObject results=jObject.getJSONObject("results");
				if(results.has("status"))
				    counters.setCurrent(results.getInt("status"));
	            if(results.has("timeout"))
	         	   counters.setMax(results.getInt("timeout"));
				// min is set last on this path, so a 200 reply without a results object throws
				// before this line and min keeps its default.
				counters.setMin(200);
			} else {
				counters.setMin(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counters;
	}
	
	/**
	 * Sends the username, the numeric type and a fixed source of selrano, and returns
	 * parseResultCode's value. Transport failures also return 500, so 500 covers a server 500, an
	 * unreadable reply and a failed request alike.
	 */
	@Override
	public int sendCodeAccordingToType(String selranoNo, int sendWay) {
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("username", selranoNo);
				object.put("type", sendWay);
				object.put("source", "selrano");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String content = RestClient.putToMain("account/sendCodeAccordingTotype/", object.toString());
			return parseResultCode(content);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} 
		return 500;
	}

	/**
	 * Builds a GET path of the type, a slash and the decrypted account, and expects the whole
	 * reply to be an integer. Any failure, including non-numeric text, returns 0.
	 */
	@Override
	public int selectFindWay(String account, int type) {
		try {
			String size = type + "/" + StringUtil.decryptBlowfish(account);
			return Integer.parseInt(RestClient.getFromMain("account/selectFindWay/", size));
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns null on a transport failure; otherwise it returns the result of parseCheckAccount,
	 * which catches its own parse errors and so is never null.
	 */
	@Override
	public ValidatePwdResult checkAccount(final String selranoNo, final String deviceId) {
		ValidatePwdResult validateResult = null;
		
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("civetno", selranoNo);
				object.put("deviceUUID", deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String content = RestClient.putToMain("account/checkAccount", object.toString());

			Logger.log(Log.DEBUG, "kai    content      "+content);
			validateResult = parseCheckAccount(content);

		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					Logger.log(Log.DEBUG,"validatePassword===================CONNECT_TIMEOUT");
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 


		return validateResult;
	}
	
	/**
	 * On 200 the result code is results.validateCode; on any other resultCode it is 500.
	 * validateCode is read before needAgree, so if the reply cannot be parsed or a 200 reply lacks
	 * an integer validateCode, the result keeps all its default fields.
	 */
	public final ValidatePwdResult parseCheckAccount(String content){
		ValidatePwdResult result = new ValidatePwdResult();
		try {
			JSONObject jObject = new JSONObject(content);
			int resultCode = jObject.getInt("resultCode");
			if(resultCode == 200){
				JSONObject results = jObject.getJSONObject("results");
				int validateCode = results.getInt("validateCode");
				if(results.has("needAgree")){
					result.setNeedAgree(results.getBoolean("needAgree"));
				}
				result.setResultCode(validateCode);
			}else{
				result.setResultCode(500);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends an XML body with the numeric bind type and the escaped selranoNo, and reads a
	 * plain-text boolean reply without regard to case. true gives 1 and false gives -1. Anything
	 * else, null included, reports 1002 and returns 0, and transport failures also return 0.
	 */
	@Override
	public int openBindWithCivetno(String selranoNo, int type) {
		int resultCode = 0;
		try {
			String size="<accountInfo><bindtype>"+type+"</bindtype><civetno>"+escapeXml(selranoNo)+"</civetno></accountInfo>";
			Logger.log(Log.DEBUG, "requestBody : "+size);
			String content = RestClient.putToMain("account/openBindWithCivetno/",size);
			Logger.log(Log.DEBUG, "content------------------>"+content);
			if("true".equalsIgnoreCase(content)){
				resultCode = 1;
			}else if("false".equalsIgnoreCase(content)){
				resultCode = -1;
			}else{
				listener.onError(1002, null);
			}
			
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/**
	 * Only type 1 (findPasswordByPhone) and type -1 (findPasswordByMail) send a request, each as a
	 * GET of the code, a slash and the decrypted selranoNo. Any other type returns null without a
	 * request. The raw reply is returned unparsed. A failure returns an empty string, which is
	 * distinct from the null returned for an unknown type.
	 */
	@Override
	public String findPassword(int type, final String selranoNo, final String code) {
		String result = null;
		try {
			if(type == 1){
				String size=code+"/"+StringUtil.decryptBlowfish(selranoNo);
				result  = RestClient.getFromMain("account/findPasswordByPhone/",size);
			}else if(type == -1){
				String size=code+"/"+StringUtil.decryptBlowfish(selranoNo);
				result = RestClient.getFromMain("account/findPasswordByMail/",size);
			}
			return result;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} 
		return "";
	}

	/**
	 * Passes the reply to parseSuccess. HttpHostConnectException has no catch of its own here, so
	 * it falls into the IOException mapping and is reported as 1002.
	 */
	@Override
	public boolean sendCodeToPhoneForRegister(final String phoneNum, final String userNo) {
		try {
			JSONObject object = new JSONObject();
			try {
				// True only on resultCode 200; transport failures return false.
				object.put("phonenum", phoneNum);
				object.put("userno", userNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean result = false;
			String content = RestClient.putToMain("account/sendCodeTophoneForRegister/", object.toString());
			result = parseSuccess(content);

			return result;
		}  catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * True only when the reply is JSON with resultCode 200; non-JSON text gives false.
	 */
	public final boolean parseSuccess(String content) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(content) ;
			int resultcode = jsonObject.getInt("resultCode");
			if(resultcode == 200){
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds the login body from the saved config: getServer is the account, getDescription the
	 * password after decryptIfEnabled, getToken the device UUID, getPath the third-party type and
	 * getPrefix the third-party uuid. parseLoginAuth sets result code 0 when the reply cannot be
	 * parsed, and that 0 is reported here as onResponse(1000). Transport failures return null.
	 */
	@Override
	public ValidatePwdResult loginAuthentication(PreferenceConfig account) {
		ValidatePwdResult validateResult = null;
		
		try {
			JSONObject object = new JSONObject();
			Logger.log(Log.DEBUG,"do====checkPsw====AccountParserImp.loginAuthenticationByJson===password00==") ;
			String password = StringUtil.decryptIfEnabled(account.getDescription(), true);
			Logger.log(Log.DEBUG,"do====checkPsw====AccountParserImp.loginAuthenticationByJson===password11==") ;

			try {

				// A non-empty getPath selects third-party login. civetno and password are then
				// sent as empty strings, and the body identifies the user only through the
				// third-party fields.
				if(account.getPath().length() > 0) {
					object.put("civetno", "");
					object.put("password", "");
				}else {
					object.put("civetno", account.getServer());
					object.put("password", password);
				}

				object.put("deviceUUID", account.getToken());
				// The version comes from the package manager. If that lookup fails, the inner
				// catch also skips thirdPartyType and thirdPartyUuid, because they are put after
				// it.
				object.put("selranoVersion", AppContext.getAppContext().getPackageManager().
						getPackageInfo(AppContext.getAppContext().getPackageName(), 0).versionName);
				object.put("thirdPartyType", account.getPath());
				object.put("thirdPartyUuid", account.getPrefix());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Logger.log(Log.DEBUG, "kai    Account      "+account.getServer());

			String content = RestClient.putToMain("account/loginAuthenticationByJson", object.toString());

			Logger.log(Log.DEBUG, "kai    content      ");
			validateResult = parseLoginAuth(content);
			if(validateResult.getResultCode() == 0){
				listener.onResponse(1000, null);
			}
			
		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			}else{
				if(e instanceof ConnectTimeoutException){
					Logger.log(Log.DEBUG,"validatePassword===================CONNECT_TIMEOUT");
					listener.onError(1007, null);
				}else{
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 


		return validateResult;
	}

	/**
	 * On 200 it copies validateCode into the result code, plus the optional fields; when a field
	 * is absent it defaults to an empty string or to the result's own default. On 500 it copies
	 * validateCode and errorMsg. Any other resultCode leaves the result untouched. Any parse
	 * failure, including a missing required key, sets the result code to 0, even if some fields
	 * were set before the failure.
	 */
	public final ValidatePwdResult parseLoginAuth(String response) {
		ValidatePwdResult result = new ValidatePwdResult();
		try {
			JSONObject jsObject = new JSONObject(response);
			int resultCode = jsObject.getInt("resultCode");
			if(resultCode == 200) {
				JSONObject jsObject2 = jsObject.getJSONObject("results");
				int validateCode = jsObject2.getInt("validateCode");
				String account = "";
				if(jsObject2.has("civetno")){
					account = jsObject2.getString("civetno");
				}
				String errorMsg = "";
				if(jsObject2.has("errorMsg")){
                     errorMsg = jsObject2.getString("errorMsg");
				}
				String orgId = "";
				if(jsObject2.has("orgId")){
					orgId = jsObject2.getString("orgId");
				}
				// needsafelogin is stored with setAttempts only when present; the local default of
				// 0 is never written.
				int needSafeLogin = 0;
				if(jsObject2.has("needsafelogin")){
					needSafeLogin = jsObject2.getInt("needsafelogin");
					result.setAttempts(needSafeLogin);
				}

				result.setResultCode(validateCode);
				result.setSelranoNo(account);
				result.setErrorMsg(errorMsg);
				result.setOrgId(orgId);
				// isNull is also true for a missing key, so the password is read only when the key
				// is present and not JSON null.
				if(!jsObject2.isNull("password")){
					result.setPassWord(jsObject2.getString("password"));
				}
				if(jsObject2.has("needAgree"))
					result.setNeedAgree(jsObject2.getBoolean("needAgree"));

				if(jsObject2.has("background_location"))
					result.setBgLocation((jsObject2.getBoolean("background_location")));

				if(jsObject2.has("dynatrace"))
					result.setSipEnabled(jsObject2.getBoolean("dynatrace"));

				// A sip value that is not an object throws here and resets the result code to 0.
				// When it is an object, num, pwd, ip and port are each copied if present, and port
				// must be an integer.
				JSONObject sipParam = null;
				if(jsObject2.has("sip"))
					sipParam = jsObject2.getJSONObject("sip");
				if(jsObject2.has("fqqLink"))
					result.setFqqLink(jsObject2.getString("fqqLink"));
				if(jsObject2.has("isInRushHour"))
					result.setInRushHour(jsObject2.getBoolean("isInRushHour"));

				if(sipParam != null) {
					if(sipParam.has("num")) {
						result.setSipNum(sipParam.getString("num"));
					}if(sipParam.has("pwd")) {
						result.setSipPwd(sipParam.getString("pwd"));
					}
					if(sipParam.has("ip")) {
						result.setSipIp(sipParam.getString("ip"));
					}
					if(sipParam.has("port")) {
						result.setSipPort(sipParam.getInt("port"));
					}
				}

			}else if(resultCode == 500) {
				JSONObject jsObject2 = jsObject.getJSONObject("results");
				int validateCode = jsObject2.getInt("validateCode");
				String errorMsg = jsObject2.getString("errorMsg");
				result.setResultCode(validateCode);
				result.setErrorMsg(errorMsg);
			}
		}catch (Exception e) {
			e.printStackTrace();
			result.setResultCode(0);
		}
		return result;
	}
	
	/**
	 * Sends the userno and returns parseSuccess's verdict. An I/O failure returns false after the
	 * usual code mapping.
	 */
	@Override
	public boolean removeOtherBindingAndActivationAccount(final String account) {
		try  {
			JSONObject object = new JSONObject();
			try {
				object.put("userno", account);
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean result = false;
			String content = RestClient.putToMain("account/removeOtherBindingAndActivationAccount/", object.toString());

			result = parseSuccess(content);

			return result;
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 注册时候解析json 串的
	 */
	public final String parseUserNo(String content) {
		// Returns results.userno only for resultCode 200. Any other code, or malformed JSON,
		// returns null, and registerThirdPartyAccount passes that null back as its own result.
		String user=null;
		try {
			
			JSONObject jObject = new JSONObject(content);
			int resultCode = jObject.getInt("resultCode");
			if(resultCode == 200){
				user = jObject.getJSONObject("results").getString("userno") ;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return user;
	}

	/**
	 * Collects device details from the saved config token and android.os.Build, sends them as JSON
	 * and returns the result of parseDeviceInfo, which is null when the reply cannot be parsed.
	 * Transport failures also return null, and only the IOException path notifies the listener.
	 */
	@Override
	public CheckResult bindDevice(final String userNo) {
		CheckResult checkResult = null;

		// Device fields fall back to Unknown when null or empty. selranoVersion has no fallback and
		// stays null if the package lookup fails.
		String deviceId = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getToken();
		String osName = "Android";
		String osVersion = Build.VERSION.RELEASE;

		String deviceModel = Build.MODEL;

		String source = "selrano";
		String selranoVersion = null;
		PackageManager manager = AppContext.getAppContext().getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(AppContext.getAppContext().getPackageName(), 0);
			selranoVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		deviceId = verifyEmpty(deviceId);
		osVersion = verifyEmpty(osVersion);
		deviceModel = verifyEmpty(deviceModel);

		try {
			JSONObject identifyInfoJson = new JSONObject();
			identifyInfoJson.put("username", userNo);
			identifyInfoJson.put("deviceUUID", deviceId);
            identifyInfoJson.put("osName", osName);
			identifyInfoJson.put("osVersion", osVersion);
			identifyInfoJson.put("deviceModel", deviceModel);
			identifyInfoJson.put("source", source);
			// A null selranoVersion removes the key, so the body then has no selranoVersion field.
			identifyInfoJson.put("selranoVersion",selranoVersion);
			String requestBody = identifyInfoJson.toString();
			Logger.log(Log.DEBUG,"mno --identifyInfo requestBody "+identifyInfoJson.toString());
			String content = RestClient.putToMain("account/bindDevice", requestBody);

			checkResult = parseDeviceInfo(content);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkResult;
	}
    /**
     * Returns Unknown for null or an empty string; whitespace-only values pass through unchanged.
     */
    public final String verifyEmpty(String value) {
        return (value != null && !value.equals("")?value:"Unknown");
    }

	/**
	 * Always records resultCode, and on 200 copies each optional results field that is present
	 * into a BindDeviceBean. A JSONException, such as a missing resultCode or a 200 reply without
	 * results, discards the partly filled object and returns null.
	 */
	public CheckResult parseDeviceInfo(String content) {
		CheckResult checkResult = new BindDeviceBean();
		try {
			JSONObject jObject = new JSONObject(content);
			int resultCode = jObject.getInt("resultCode");
			checkResult.setResultCode(resultCode);
			if(resultCode == 200){
				JSONObject results = jObject.getJSONObject("results");
				if(results.has("osName"))
					checkResult.setOsName(results.getString("osName"));
				if(results.has("osVersion"))
					checkResult.setOsVersion(results.getString("osVersion"));
				if(results.has("source"))
					checkResult.setSource(results.getString("source"));
				if(results.has("deviceUUID"))
					checkResult.setDeviceUUID(results.getString("deviceUUID"));
				if(results.has("deviceModel"))
					checkResult.setDeviceModel(results.getString("deviceModel"));
				if(results.has("selranoVersion"))
					checkResult.setSelranoVersion(results.getString("selranoVersion"));
				if(results.has("username"))
					checkResult.setUsername(results.getString("username"));
				if(results.has("errorMsg"))
					checkResult.setErrorMsg(results.getString("errorMsg"));
			}
		} catch (JSONException e) {
			checkResult = null;
			e.printStackTrace();
		}
		return checkResult;
	}

	/**
	 * A host-connect failure prints the trace without a listener call and also returns 0, so a 0
	 * result alone does not show which failure happened.
	 */
	@Override
	public int sendCodeToInternetMail(final String selranoNo, final String mail)
	{
		int result = 0;
		try  {
            // mail is wrapped in CDATA while selranoNo is escaped. The reply must be a bare integer.
            // 0 is reported as onResponse(1000) and non-numeric text as error 1002, and both
            // return 0.
            String s="<accountInfo><internetmail>"+ StringUtil.wrapCdata(mail)+"</internetmail><civetno>"+escapeXml(selranoNo)+"</civetno></accountInfo>";
			Logger.log(Log.DEBUG, "requestBody : "+s);
			String content = RestClient.putToMain("account/sendCodeToInternetMail/", s);
			Logger.log(Log.DEBUG, "dan ------ content : " + content);
            result = Integer.parseInt(content);
            if(result == 0) {
				listener.onResponse(1000, null);
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		}  catch (NumberFormatException e) {
			listener.onError(1002, null);
		}
		return result;
	}
	
	/**
	 * Sends the keyword and paging values to the v2 search path and returns parseUserList's list,
	 * which is null for a non-200 reply. Transport failures also return null, each reported to the
	 * listener.
	 */
	@Override
	public List<ContactsTele> searchUserByFN(final String keyWord, int pageNum, int pageSize, final String selranoNo) {
		List<ContactsTele> tmpList = null;
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("pageSize", pageSize);
				object.put("pageNum", pageNum);
				object.put("keyWord", keyWord);
				object.put("selranoNo", selranoNo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String requsbody = object.toString();
			Logger.log(Log.DEBUG, "kai  =====requestBody====="+requsbody);
			String content = RestClient.putToMain("account/v2/searchUserByFN/", requsbody);

			Logger.log(Log.DEBUG, "kai    content      "+content);

			tmpList = parseUserList(content);
			
		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		
		return tmpList;
	}
	
	/**
	 * Builds one ContactsTele per entry and lower-cases userNo. It keeps only entries whose
	 * account passes StringUtil.hasValue, so entries without userNo are dropped. userName, userOrg
	 * and head are required; if one is missing, the loop stops and the list holds only the entries
	 * before it. Malformed JSON gives an empty list, not null.
	 */
	public final List<ContactsTele> parseUserList(String content) {
		List<ContactsTele> tmpList=new ArrayList<ContactsTele>();
		try {
			JSONObject jObject = new JSONObject(content);
			int result = jObject.getInt("resultCode");
			Logger.log(Log.DEBUG, "tim=======================resultCode=" + result);
			if (result != 200) {
				return null;
			}
			JSONObject results = jObject.getJSONObject("results");
			JSONArray user = results.getJSONArray("users");
			for (int i = 0; i < user.length(); i++) {
				// Each element is parsed again from its string form. An element that is not an
				// object throws and ends the loop.
				JSONObject object = new JSONObject(user.get(i).toString());
				ContactsTele tele = new ContactsTele();
				String account = "";
				if(object.has("userNo")){
					account = object.getString("userNo").toLowerCase();
					tele.setSelranoNo(account);
				}
				tele.setPName(object.getString("userName"));
				tele.setBusinessGroup(object.getString("userOrg"));
				// The head value is stored through setEmail.
				tele.setEmail(object.getString("head"));
				if(object.has("status")){
					tele.setJobStatus(object.getInt("status"));
				}

				if(StringUtil.hasValue(account))
					tmpList.add(tele);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpList;
	}
	
	/**
	 * Returns the value of parseConfirmationResult, which is null for any resultCode other than
	 * 200 or 300 and for replies that cannot be parsed.
	 */
	@Override
	public OaStringInfo confirmVerificationCode(String phoneCode, String userNo) {
		OaStringInfo tmpInfo = null;
		try {
			JSONObject object = new JSONObject();
			try {
				// Null on a transport failure.
				object.put("phonecode", phoneCode);
				object.put("userno", userNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String content = RestClient.putToMain("account/confirmationVerificationCode/", object.toString());
			tmpInfo = parseConfirmationResult(content);

			Logger.log(Log.DEBUG, "tim=================validateCode======content="+content);
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		return tmpInfo;
	}

	/**
	 * results is read before the code is checked, so a reply without a results object returns null
	 * even for 200. A 200 gives an OaStringInfo with an empty name and id. A 300 fills value from
	 * headPath, name from otherUserno and id from otherName. If a key is missing in that branch,
	 * the object comes back with only the fields set before it.
	 */
	public final OaStringInfo parseConfirmationResult(String sentPhoneCode) {
		OaStringInfo result = null;
		try {
			JSONObject json = new JSONObject(sentPhoneCode);
			int resultCode = json.getInt("resultCode");
			JSONObject results = json.getJSONObject("results");
			if(resultCode == 200){
				result = new OaStringInfo();
				result.setName("");
				result.setId("");
			}else if(resultCode == 300){
				result = new OaStringInfo();
				result.setValue(results.getString("headPath"));
				result.setName(results.getString("otherUserno"));
				result.setId(results.getString("otherName"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns isTrueResult's verdict on the raw reply, so only the exact text true counts.
	 * Transport failures return false.
	 */
	@Override
	public boolean changePassword(final String selranoNo, final String password, final String mailCode, final String phoneCode) {
		boolean result = false;
    	try {
    		// password is wrapped in CDATA and the other values are escaped.
    		String requestBody = "<accountInfo><civetno>"+escapeXml(selranoNo)+"</civetno><password>"+StringUtil.wrapCdata(password)+"</password><mailcode>"+escapeXml(mailCode)+"</mailcode><phonecode>"+escapeXml(phoneCode)+"</phonecode></accountInfo>";
    		Logger.log(Log.DEBUG, "requestBody :ray>>>>>>>>>>>>>>> ");
    		String content = RestClient.putToMain("account/changePassword",requestBody);
    		result = isTrueResult(content);
    	} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		return result;
	}
    
	/**
	 * Replaces the five XML special characters, so "a<b&c" becomes "a&lt;b&amp;c". Null stays
	 * null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Compares case-sensitively, unlike openBindWithCivetno, so True, or true with surrounding
	 * whitespace, gives false. content must not be null, because equals is called on it.
	 */
	public final boolean isTrueResult(String content) {
		boolean result = false;
      		if(content.equals("true")){
      			result = true;
      		}
		return result;
	}

	@Override
    public int changeSelranoNo(String selranoNo,String userno) {
    	// -1 on a transport or parse failure; otherwise the value from parseChangeSelranoNo.
    	int resultCode = -1;
    	try {  
    		// The path is userno/decrypted selranoNo. The log below shows the value before
    		// decryption.
    		String size=userno+"/"+StringUtil.decryptBlowfish(selranoNo);
        	Logger.log(Log.DEBUG, "kai      selranoNo    "+userno+"/"+selranoNo);
    		String content = RestClient.getFromMain("account/changeSelranoNo/",size);
    		Logger.log(Log.DEBUG, "kai  content   "+content);

    		resultCode = parseChangeSelranoNo(content);
    	} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (JSONException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Maps resultCode 200 to 0 and otherwise returns results.action, so a non-200 code itself is
	 * never returned. For {"resultCode":400,"results":{"action":3}} the value is 3. It throws
	 * JSONException instead of catching it, and changeSelranoNo reports that as 1002 and returns
	 * -1.
	 */
	public final int parseChangeSelranoNo(String content) throws JSONException {
		int resultCode = 0;
		JSONObject json=new JSONObject(content);
		resultCode = json.getInt("resultCode");
		if(resultCode==200){
			resultCode=0;
		}else{
			resultCode=json.getJSONObject("results").getInt("action");
		}
		
		return resultCode;
	}

	/**
	 * Sends the identity details as JSON and hands back the reply text unparsed, so callers must
	 * read any resultCode themselves.
	 */
	@Override
	public String validateAccountInfo(final String userNo, final String identityNo, final String date, final String hometown, final String recommendUser)
	{
		try {
			JSONObject identifyInfoJson = new JSONObject();
			// Returns the raw reply, or an empty string on failure.
			identifyInfoJson.put("userno", userNo);
			identifyInfoJson.put("identityno", identityNo);
			identifyInfoJson.put("date", date);
			identifyInfoJson.put("hometown", hometown);
			identifyInfoJson.put("recomendUser", recommendUser);
			String requestBody = identifyInfoJson.toString();
			Logger.log(Log.DEBUG,"mno --identifyInfo requestBody "+identifyInfoJson.toString());
			String content = RestClient.putToMain("account/validateAccountInfoByJSON", requestBody);
			return content;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends the config's default title as username, its token as deviceId and the agreement flag.
	 * Returns true only for a 200 reply; transport failures return false after notifying the
	 * listener.
	 */
	@Override
	public boolean makeUserAgreement(PreferenceConfig config, boolean isAgree) {
		boolean result = false;
		
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("username",config.getDefaultTitle());
				object.put("deviceId",config.getToken());
				object.put("isAgree",isAgree);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Logger.log(Log.DEBUG, "kai    makeUserAgreement---account      "+config.getServer());

			String content = RestClient.putToMain("account/makeUserAgreement", object.toString());

			Logger.log(Log.DEBUG, "kai    makeUserAgreement---content      "+content);
			result = parseAgreementResult(content);
			
		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * Catches every exception, so null or non-JSON content gives false.
	 */
	public final boolean parseAgreementResult(String content){
		boolean result=false;
		try {
			JSONObject json=new JSONObject(content);
			int code= json.getInt("resultCode");
			if(code == 200){
				result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Copies the avatar at headPath into the app's account image folder under a compress_ prefix,
	 * recompresses that copy as JPEG and uploads it with the form fields as a multipart request.
	 * The result is the userno from parseUserNo. Every avatar step is best-effort: if the copy or
	 * decode fails, the request still goes out, carrying the file part only when the copy exists.
	 */
	@Override
	public String registerThirdPartyAccount(String name, String nickName, String sex, String country, String phoneNum, final String password,
							   String area, String headPath, String recommend, final String thirdPartyType, final String thirdPartyUuid) {
		String user = null;
		try {
			Bitmap bitmap = null;
			File copyNoCompFile = null;
            try {
				File file = new File(headPath);
				// The folder is created when it is missing, and the copy is named compress_
				// followed by the source file's name.
				String compressSdcardPath = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + File.separator;
				File compressFile = new File(compressSdcardPath);
				if (!compressFile.exists()) {
					compressFile.mkdirs();
				}
				compressSdcardPath = compressSdcardPath + "compress_" + file.getName();
				copyNoCompFile = new File(compressSdcardPath);
				try {
					ImageUtils.copyFile(file,copyNoCompFile);
					bitmap = ImageUtils.decodeFileBitmap(compressSdcardPath);
					int maxSize = 100;
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					int quality = 80;
					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
						// Quality drops by 5 from 80 until the JPEG is at most 100 KiB or quality
						// reaches 5, which is at most 15 extra passes. Integer division by 1024
						// lets an image slightly over 100 KiB pass; for example, 103,300 bytes
						// gives 100.
						while ((outStream.toByteArray().length / 1024) > maxSize && quality > 5){
							outStream.reset();
							quality = quality - 5;
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
						}
						try {
							// The compressed bytes overwrite the copy, so the uploaded file is the
							// compressed version whenever a bitmap was decoded.
							FileOutputStream fileOutputStream = new FileOutputStream(copyNoCompFile);
							try {
								fileOutputStream.write(outStream.toByteArray());
								fileOutputStream.flush();
							} finally {
								fileOutputStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
            ArrayList<FormParam> formParams = new ArrayList<FormParam>();
            formParams.add(new FormParam("firstName",name));
            formParams.add(new FormParam("nickName",nickName));
            formParams.add(new FormParam("sex",sex));
            formParams.add(new FormParam("password",password));
            // The country argument is sent in the phonecode field.
            formParams.add(new FormParam("phonecode",country));
            formParams.add(new FormParam("area",area));
            formParams.add(new FormParam("phonenum",phoneNum));
			formParams.add(new FormParam("recommend",recommend));
			formParams.add(new FormParam("filetype","image"));
			formParams.add(new FormParam("thirdPartyType",thirdPartyType));
			formParams.add(new FormParam("thirdPartyUuid",thirdPartyUuid));

			FileParam fileParam = null;
			// When the copy is missing, fileParam stays null and is passed to uploadFile as null.
			if(copyNoCompFile != null && copyNoCompFile.exists()){
				fileParam =   new FileParam("filebody1", copyNoCompFile);
			}
			 
			String content = RestClient.uploadFile("account/registeredAccount/", fileParam,
					formParams);
			user = parseUserNo(content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Sends the account, a time value and the page size, and returns parseLoginHistory's list.
	 * Transport failures return null after notifying the listener.
	 */
	@Override
	public List<LabelInfo> getLoginHistory(final String selranoNo, final String time, int pageSize) {
		List<LabelInfo> tmpList=null;
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("selranoNo", selranoNo);
				object.put("time", time);
				object.put("pageSize", pageSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String requestBody = object.toString();
			
			String content = RestClient.putToMain("account/loginHistory/", requestBody);
			Logger.log(Log.DEBUG, "tim=======================requestBody=" + requestBody);

			Logger.log(Log.DEBUG, "tim=======================content=" + content);
			tmpList = parseLoginHistory(content);
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		
		return tmpList;
	}
	
	/**
	 * Reads a top-level code and a top-level history array, not resultCode and results as the
	 * other parsers do. history is read before code is checked, so a reply without it gives an
	 * empty list whatever the code. Each entry maps osName to name, model to mail and creatTime to
	 * phone. A missing key stops the loop and keeps the entries already added.
	 */
	public final List<LabelInfo> parseLoginHistory(String content) {
		List<LabelInfo> tmpList=new ArrayList<LabelInfo>();
		try {
			JSONObject object = new JSONObject(content);
			int code = object.getInt("code");
			JSONArray user = object.getJSONArray("history");
			LabelInfo info=null;
			if(code==200){
				for (int i = 0; i < user.length(); i++) {
					JSONObject obj = new JSONObject(user.get(i).toString());
					info=new LabelInfo();
					info.setName(obj.getString("osName"));
					info.setMail(obj.getString("model"));
					info.setPhone(obj.getString("creatTime"));
					tmpList.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmpList;
	}

	/**
	 * GETs the path made of the decrypted account and parses the whole reply as an integer. Every
	 * failure returns -2, including a host-connect failure, which is only printed.
	 */
	@Override
	public int checkBindWay(final String account) {
		
		int result = -2;
		
		try {
			Logger.log(Log.DEBUG, "kai      selranoNo    "+account);
			String content = RestClient.getFromMain("account/checkBindWay/",StringUtil.decryptBlowfish(account));

			Logger.log(Log.DEBUG, "kai      content    "+content);

			result = Integer.parseInt(content);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * isBackend adds the string true, not a boolean, and only when the flag is set, so a false
	 * flag leaves the key out. Returns parsePhoneCodeResult's value when a reply arrives and 0 on
	 * a transport failure, so 0 means the request did not complete while -2 means the reply was
	 * not recognised.
	 */
	@Override
	public int validatePhoneCode(String selranoNo, String phoneCode, String phoneNumber, boolean isBackend) {
		int sendResult = 0;
		
		try {
			JSONObject object = new JSONObject();
			try {
				object.put("selranoNo", selranoNo);
				object.put("phoneCode", phoneCode);
				object.put("phoneNumber", phoneNumber);
				if (isBackend) {
					object.put("isBackend", "true");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			String requestBody = object.toString();
			Logger.log(Log.DEBUG, "kai  =====requestBody====="+requestBody);
			String sentPhoneCode = RestClient.putToMain("account/validatePhoneCodeJson/", requestBody);
			Logger.log(Log.DEBUG, "kai    content      "+sentPhoneCode);
			sendResult = parsePhoneCodeResult(sentPhoneCode);
		} catch (HttpHostConnectException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			}else{
				if(e instanceof ConnectTimeoutException){
					listener.onError(1007, null);
				}else{
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} 
		
		return sendResult;
	}
	
	/**
	 * results must be a top-level integer here, not an object. For {"resultCode":200,"results":1}
	 * the value is 1. A non-200 code, any other results value or a parse failure gives -2.
	 */
	public final int parsePhoneCodeResult(String sentPhoneCode){
		int result=-2;
		try {
			JSONObject jObject = new JSONObject(sentPhoneCode);

			int resultCode=jObject.getInt("resultCode");
			int results=jObject.getInt("results");
			Logger.log(Log.DEBUG, "kai=======================resultCode="+resultCode);
			if(resultCode == 200 && results == 1)
				result = 1;//校验码正确
			else if(resultCode == 200 && results == -1)
				result = -1;//校验码错误
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the username, type, value and a fixed source of selrano, and returns the reply's
	 * resultCode. -1 stands for both an unparsable reply and any transport failure.
	 */
	@Override
	public int checkValidResult(int type, String username, String value) {
		try {
			JSONObject object = new JSONObject();
			try {
	            object.put("username", username);
	            object.put("type",type);
	            object.put("value",value);
	            object.put("source", "selrano");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String content  = RestClient.putToMain("account/checkValidResult/", object.toString());
			int code = parseCheckValidResult(content);
			return code;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Catches every exception, so null or non-JSON content gives -1.
	 */
	public final int parseCheckValidResult(String content){
		int resultCode = -1;
		try {
			JSONObject jObject = new JSONObject(content);
			resultCode = jObject.getInt("resultCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/** Signs in with a code sent to the phone. */
	@Override
	public ValidatePwdResult loginByCode(String deviceId, String phone, String code) {
		try {
			JSONObject object = new JSONObject();
			object.put("phonenum", phone);
			object.put("code", code);
			object.put("deviceUUID", deviceId);
			// Reuses parseLoginAuth, so the reply has the same shape as a password login and a
			// parse failure gives result code 0. Unlike loginAuthentication, it does not call
			// onResponse(1000) in that case. Transport and body-building failures return null.
			return parseLoginAuth(RestClient.putToMain("account/loginByCode", object.toString()));
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The account's details as the server's JSON. */
	@Override
	public String getAccountInfo(String selranoNo) {
		try {
			// selranoNo is sent as given, without the decryption that some other GET paths apply.
			// Every I/O failure is reported as 1002, with no protocol or timeout distinction, and
			// gives an empty string.
			return RestClient.getFromMain("account/getAccountInfo/", selranoNo);
		} catch (IOException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return "";
	}

	/** The help centre's entries as the server's JSON. */
	@Override
	public String getHelpCenterInfo() {
		try {
			// Passes an empty path segment. Failures report 1002 and return an empty string.
			return RestClient.getFromMain("account/getHelpCenterInfo/", "");
		} catch (IOException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A null argument installs a DefaultResultListener, so the field is non-null after any call
	 * here; before the first call it is null.
	 */
	@Override
	public void setListener(ResultListener listener) {
		if (listener != null) {
			this.listener = listener;
		} else {
			this.listener = new DefaultResultListener() ;
		}
	}

	/**
	 * A host-connect failure is printed only, with no listener call, and returns 0 like every
	 * other failure.
	 */
	@Override
	public int sendPasswordToPhone(final String phone, String selranoNo) {
		int resultCode = 0;
		try {  
			// The path is selranoNo/phone, sent as given without decryption. The reply must
			// be a bare integer; 0 on any failure.
			String size = selranoNo + "/" + phone;
			String content = RestClient.getFromMain("account/sendPasswordToPhone/",size);
			resultCode = Integer.parseInt(content);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if(e instanceof ClientProtocolException){
				listener.onError(1001, null);
			} else {
				if (e instanceof ConnectTimeoutException) {
					listener.onError(1007, null);
				} else {
					listener.onError(1002, null);
				}
			}
			e.printStackTrace();
		} catch (NumberFormatException e) {
			listener.onError(1002, null);
			e.printStackTrace();
		}
		return resultCode;
	}
	
}
