/*
 * Thin forwarding layer between account screens and the account service. Each method asks
 * ObjectFactory for an account service bound to a listener, makes one request and returns the
 * service's answer. The first group of methods takes the caller's listener. The later group takes
 * RequestParams and builds a fresh DefaultResultListener per call, and some of those methods
 * reshape the answer into SearchItem, ApiResponse, ValidateResult or String values. Only
 * validateAccount builds its request body itself: it sends it through RestClient and lets
 * AccountParser read the reply.
 */
package api.bridge;

import android.content.Context;

import app.account2.AccountParser;
import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.api.ObjectFactory;
import app.download.RestClient;
import app.model2.CheckResult;
import app.model2.ContactsTele;
import app.model2.Counters;
import app.model2.LabelInfo;
import app.model2.OaStringInfo;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.request.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.ApiResponse;
import model.BindDeviceBean;
import model.SearchItem;
import model.ValidateResult;
import org.json.JSONException;
import org.json.JSONObject;
import util.StringUtil;

/**
 * The class keeps no state of its own beyond the shared instance, so every call depends only on
 * its arguments and on what ObjectFactory hands back.
 */
public class AccountApi {

    /**
     * Holds the object getInstance creates, and stays null until the first getInstance call.
     */
    public static AccountApi instance =null;

    /**
     * The first call builds the object. Later calls return that same object, whatever Context they
     * pass, because the constructor keeps no Context.
     */
    public static AccountApi getInstance(Context context){
        if(instance == null) {
            instance = new AccountApi(context);
        }
        return instance;
    }

    /**
     * The Context is accepted but not read, so instances built here and through getInstance behave
     * alike.
     */
    public AccountApi(Context context) {
    }

    public OaStringInfo confirmVerificationCode(DefaultResultListener listener, String phoneCode, String userNo){
        // phoneCode and userNo are forwarded in that order, and the service's OaStringInfo is
        // returned as is.
        return ObjectFactory.accountService(listener).confirmVerificationCode(phoneCode, userNo);
    }
    public int validatePhoneCode(CallbackSource.ResultListener listener,String selranoNo, String phoneCode, String phoneNumber, boolean isBackend){
        // The isBackend flag travels unchanged with the three Strings. bindPhone and both
        // verify*Code methods below make this same call.
        return ObjectFactory.accountService(listener).validatePhoneCode(selranoNo, phoneCode, phoneNumber, isBackend);
    }
    /**
     * Nine Strings are forwarded in order. All share one type, so a
     * swapped argument still compiles.
     */
    public String registerAccount(DefaultResultListener listener, String nameInEnglish, String nickname, String gender, String country, String phoneNum, String password, String area, String headImage, String recommend){
        return ObjectFactory.accountService(listener).registerAccount(nameInEnglish, nickname, gender, country, phoneNum, password, area, headImage, recommend);
    }
    public String registerThirdPartyAccount(DefaultResultListener listener,String name, String nickName, String sex,String country,  String phoneNum, String password, String area, String headPath, String recommend, String thirdPartyType, String thirdPartyUuid){
        // Eleven Strings go through in signature order. The last two, thirdPartyType and
        // thirdPartyUuid, are what set this apart from registerAccount.
        return ObjectFactory.accountService(listener).registerThirdPartyAccount(name, nickName, sex,country,  phoneNum, password,  area,  headPath,  recommend,  thirdPartyType,  thirdPartyUuid);
    }
    public int changeSelranoNo(DefaultResultListener listener,String selranoNo, String userno){
        // selranoNo precedes userno here and in the service call.
        return ObjectFactory.accountService(listener).changeSelranoNo(selranoNo, userno);
    }

    public CheckResult bindAccountDevice(CallbackSource.ResultListener listener, String userNo){
        // The service method is named bindDevice. The RequestParams overload bindDevice further
        // down narrows the same CheckResult to a BindDeviceBean.
        return ObjectFactory.accountService(listener).bindDevice(userNo);
    }
    public Counters sendCodeToPhone(CallbackSource.ResultListener listener, String selranoNo, String phoneNum){
        // The Counters result is returned as is. The RequestParams sendVerifyCode converts the
        // same answer into an ApiResponse.
        return ObjectFactory.accountService(listener).sendCodeToPhone(selranoNo, phoneNum);
    }
    public boolean changePassword(DefaultResultListener listener, String selranoNo, String password, String mailCode, String phoneCode){
        // Both codes are forwarded, mailCode before phoneCode. resetPwdByCode makes the same call
        // with a fresh listener.
        return ObjectFactory.accountService(listener).changePassword(selranoNo, password, mailCode, phoneCode);
    }
    public int checkValidResult(DefaultResultListener listener, int type, String username, String value){
        // verifyResetCode turns this int into text.
        return ObjectFactory.accountService(listener).checkValidResult(type, username,value);
    }
    public boolean removeOtherBindingAndActivationAccount(DefaultResultListener listener, String account){
        return ObjectFactory.accountService(listener).removeOtherBindingAndActivationAccount(account);
    }
    public int checkBindWay(CallbackSource.ResultListener listener, String account){
        // checkPhone and checkAccount make this same request with a fresh listener.
        return ObjectFactory.accountService(listener).checkBindWay(account);
    }
    /**
     * The type position differs between these two calls: sendCodeAccordingToType takes it last,
     * findPassword takes it first.
     */
    public int sendCodeAccordingToType(DefaultResultListener listener, String selranoNo, int sendWay){
        return ObjectFactory.accountService(listener).sendCodeAccordingToType(selranoNo, sendWay);
    }
    public String findPassword(DefaultResultListener listener, int type, String selranoNo, String code){
        // The type comes first, then selranoNo, then the code.
        return ObjectFactory.accountService(listener).findPassword(type, selranoNo, code);
    }
    public List<LabelInfo> getLoginHistory(CallbackSource.ResultListener listener, String selranoNo, String time, int pageSize){
        // time and pageSize pass through unchanged. fetchDeviceRecords is the same call with a
        // DefaultResultListener.
        return ObjectFactory.accountService(listener).getLoginHistory(selranoNo, time, pageSize);
    }
    public Counters findPasswordByBindPhone(CallbackSource.ResultListener listener, String identityNo, String userNo, String phoneNum){
        // The service takes identityNo first, then userNo. The int overload of verifyIdentity
        // below swaps account and identityNo into this order.
        return ObjectFactory.accountService(listener).findPasswordByBindPhone(identityNo, userNo, phoneNum);
    }
    public String validateAccountInfo(CallbackSource.ResultListener listener, String userNo, String identityNo, String date, String hometown, String recommendUser){
        return ObjectFactory.accountService(listener).validateAccountInfo(userNo, identityNo, date, hometown, recommendUser);
    }
    public ValidatePwdResult checkAccountDevice(CallbackSource.ResultListener listener, String selranoNo, String deviceId){
        // The service method is checkAccount, which is unrelated to this class's checkAccount.
        // That one calls checkBindWay.
        return ObjectFactory.accountService(listener).checkAccount(selranoNo, deviceId);
    }
    public ValidatePwdResult loginAuthentication(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig){
        return ObjectFactory.accountService(listener).loginAuthentication(preferenceConfig);
    }
    public boolean makeUserAgreement(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig, boolean isAgree){
        return ObjectFactory.accountService(listener).makeUserAgreement(preferenceConfig, isAgree);
    }
    public boolean resetPwd(DefaultResultListener listener, String selranoNo, String password){
        return ObjectFactory.accountService(listener).resetPwd(selranoNo, password);
    }

    /**
     * pageNum and pageSize are forwarded with no range checks in this wrapper.
     */
    public List<ContactsTele> searchUserByFN(CallbackSource.ResultListener listener, String keyWord, int pageNum, int pageSize, String selranoNo){
        return ObjectFactory.accountService(listener).searchUserByFN(keyWord, pageNum, pageSize, selranoNo);
    }
    /**
     * type is passed through unchecked.
     */
    public int openBindWithCivetno(DefaultResultListener listener, String selranoNo, int type){
        return ObjectFactory.accountService(listener).openBindWithCivetno(selranoNo, type);
    }
    public boolean sendCodeToPhoneForRegister(DefaultResultListener listener, String phoneNum, String userno){
        return ObjectFactory.accountService(listener).sendCodeToPhoneForRegister(phoneNum, userno);
    }
    public int sendPasswordToPhone(DefaultResultListener listener, String phone, String selranoNo){
        return ObjectFactory.accountService(listener).sendPasswordToPhone(phone, selranoNo);
    }
    public int sendCodeToInternetMail(CallbackSource.ResultListener listener, String selranoNo, String mail){
        return ObjectFactory.accountService(listener).sendCodeToInternetMail(selranoNo, mail);
    }
    public int selectFindWay(CallbackSource.ResultListener listener, String account, int type){
        return ObjectFactory.accountService(listener).selectFindWay(account, type);
    }
    public int validateAccountCode(DefaultResultListener listener, String userNo, String password, String uuid, String version){
        // This uses the service's validateAccount with a caller-supplied password and uuid. This
        // class's own validateAccount builds the request body itself.
        return ObjectFactory.accountService(listener).validateAccount(userNo, password, uuid, version);
    }

    /*
     * The calls the sign-in, registration and binding screens make, each on the account service
     * request that does it (see AccountParser for the endpoint of each).
     */
    /** Registration (account/registeredAccount/); returns the new account's number. */

    public String register(DefaultResultListener listener, String name, String nickName, String gender, String country, String phone, String password, String area, String headImage, String recommend) {

        // Same service call and argument order as registerAccount above; only the parameter names
        // differ.
        return ObjectFactory.accountService(listener).registerAccount(name, nickName, gender, country, phone, password, area, headImage, recommend);

    }

    /** Sends the registration code to a phone (account/sendCodeTophoneForRegister/). */

    public boolean sendValidateCode(DefaultResultListener listener, String phone, String userNo) {

        // Identical to sendCodeToPhoneForRegister.
        return ObjectFactory.accountService(listener).sendCodeToPhoneForRegister(phone, userNo);

    }

    /** Sends a code to the phone bound to an account (account/sendCodeTophone/). */

    public Counters sendVerifyCode(DefaultResultListener listener, String account, String phone) {

        // This overload and the RequestParams sendVerifyCode share a name and differ only in the
        // first parameter's type. A literal null first argument therefore cannot pick between them
        // and does not compile.
        return ObjectFactory.accountService(listener).sendCodeToPhone(account, phone);

    }

    /**
     * Makes exactly the request sendVerifyCode makes, so a resend is just a second send.
     */
    public Counters resendValidateCode(DefaultResultListener listener, String account, String phone) {

        return ObjectFactory.accountService(listener).sendCodeToPhone(account, phone);

    }

    /** Checks a phone code and binds the phone (account/validatePhoneCodeJson/). */

    public int bindPhone(DefaultResultListener listener, String account, String code, String phone, boolean backend) {

        // The account is passed in the selranoNo position of validatePhoneCode.
        return ObjectFactory.accountService(listener).validatePhoneCode(account, code, phone, backend);

    }

    /** Sends the confirmation code to a mail address (account/sendCodeToInternetMail/). */

    public int bindEmail(DefaultResultListener listener, String account, String email) {

        // Same request as sendCodeToInternetMail.
        return ObjectFactory.accountService(listener).sendCodeToInternetMail(account, email);

    }

    /** Opens or closes (type -1) the mail binding (account/openBindWithCivetno/). */

    public int unbindEmail(DefaultResultListener listener, String account, int type) {

        return ObjectFactory.accountService(listener).openBindWithCivetno(account, type);

    }

    /** The devices the account signed in on (account/loginHistory/). */

    public List<LabelInfo> fetchDeviceRecords(DefaultResultListener listener, String account, String time, int pageSize) {

        // Same as getLoginHistory, with the account as selranoNo.
        return ObjectFactory.accountService(listener).getLoginHistory(account, time, pageSize);

    }

    /** Finds users by name (account/v2/searchUserByFN/). */

    public List<ContactsTele> findUsers(DefaultResultListener listener, String keyword, int page, int pageSize, String account) {

        // Same as searchUserByFN. The RequestParams variant searchUsers wraps the results instead.
        return ObjectFactory.accountService(listener).searchUserByFN(keyword, page, pageSize, account);

    }

    /**
     * params is not read. Paging values go to the service unchanged.
     */
    public List<SearchItem> searchUsers(RequestParams params, String keyword, int page, int pageSize, String account) {

        // A new DefaultResultListener is made for this one call, so no caller listener hears about
        // it.
        List<ContactsTele> found = ObjectFactory.accountService(new DefaultResultListener()).searchUserByFN(keyword, page, pageSize, account);

        // A null list from the service comes back as null, not as an empty list, so callers must
        // check for both.
        if (found == null) {

            return null;

        }

        // One SearchItem is built per contact, in the service's order. For example, three contacts
        // give three items, and an empty list gives an empty list.
        List<SearchItem> items = new ArrayList<SearchItem>();

        for (ContactsTele contact : found) {

            items.add(new SearchItem(contact));

        }

        return items;

    }

    /** Sends a code by the chosen way (account/sendCodeAccordingTotype/). */

    public int requestVerifyCode(RequestParams params, String account, int type) {

        // requestVerifyCode and sendResetCode make the identical request with a fresh listener
        // each.
        return ObjectFactory.accountService(new DefaultResultListener()).sendCodeAccordingToType(account, type);

    }

    public int sendResetCode(RequestParams params, String account, int type) {

        return ObjectFactory.accountService(new DefaultResultListener()).sendCodeAccordingToType(account, type);

    }

    /** Checks a code sent for a password reset (account/checkValidResult/); the result code as text. */

    public String verifyResetCode(RequestParams params, int type, String account, String code) {

        // The service's int code is returned as its decimal text, for example 1 becomes "1", so
        // callers compare Strings.
        return String.valueOf(ObjectFactory.accountService(new DefaultResultListener()).checkValidResult(type, account, code));

    }

    /** Sets a new password with the code sent to the mail or the phone (account/changePassword). */

    public boolean resetPwdByCode(RequestParams params, String account, String password, String mailCode, String phoneCode) {

        // Same request as changePassword, on a fresh listener.
        return ObjectFactory.accountService(new DefaultResultListener()).changePassword(account, password, mailCode, phoneCode);

    }

    /** Sets a new password (account/resetPwd). */

    public boolean setInitialPwd(RequestParams params, String account, String password) {

        // Same request as resetPwd.
        return ObjectFactory.accountService(new DefaultResultListener()).resetPwd(account, password);

    }

    /** Checks a phone code (account/validatePhoneCodeJson/). */

    public int verifyActivateCode(RequestParams params, String account, String code, String phone, boolean backend) {

        // Same request as bindPhone. verifyPhoneCode below is identical to this one.
        return ObjectFactory.accountService(new DefaultResultListener()).validatePhoneCode(account, code, phone, backend);

    }

    public int verifyPhoneCode(RequestParams params, String account, String code, String phone, boolean backend) {

        return ObjectFactory.accountService(new DefaultResultListener()).validatePhoneCode(account, code, phone, backend);

    }

    /** Sends a code to a phone (account/sendCodeTophone/): the status and the wait. */

    public ApiResponse sendVerifyCode(RequestParams params, String account, String phone) {

        // This is the overload the send*Code wrappers below all reach.
        Counters counters = ObjectFactory.accountService(new DefaultResultListener()).sendCodeToPhone(account, phone);

        // A null Counters becomes a null ApiResponse. Otherwise getCurrent and getMax become the
        // ApiResponse's first and second constructor arguments.
        return counters == null ? null : new ApiResponse(counters.getCurrent(), counters.getMax());

    }

    public ApiResponse sendActivateCode(RequestParams params, String account, String phone) {

        // This one, sendBindCode and sendBindPhoneCode all reduce to the same sendVerifyCode
        // request.
        return sendVerifyCode(params, account, phone);

    }

    public ApiResponse sendBindCode(RequestParams params, String account, String phone) {

        return sendVerifyCode(params, account, phone);

    }

    public ApiResponse sendBindPhoneCode(RequestParams params, String account, String phone) {

        return sendVerifyCode(params, account, phone);

    }

    public int sendPhoneCode(RequestParams params, String account, String identityNo, String phone) {

        // Only account and phone reach the request.
        ApiResponse response = sendVerifyCode(params, account, phone);

        // When no answer came back, the result is 0. Otherwise it is the code the ApiResponse
        // reports.
        return response == null ? 0 : response.getCode();

    }

    /**
     * Here phone is declared before account, but sendVerifyCode takes account first. The swap
     * happens in the call below, so callers follow this method's order.
     */
    public int sendLoginCode(RequestParams params, String phone, String account) {

        ApiResponse response = sendVerifyCode(params, account, phone);

        return response == null ? 0 : response.getCode();

    }

    /** How the account's phone is bound (account/checkBindWay/). */

    public int checkPhone(RequestParams params, String phone, String account) {

        // Only the account is forwarded to checkBindWay.
        return ObjectFactory.accountService(new DefaultResultListener()).checkBindWay(account);

    }

    /** Checks that the phone is the account's and sends it a sign-in code (account/sendPasswordToPhone/account/phone). */

    public int checkPhoneAccount(RequestParams params, String phone, String account) {

        // The phone goes first, matching sendPasswordToPhone's order.
        return ObjectFactory.accountService(new DefaultResultListener()).sendPasswordToPhone(phone, account);

    }

    /** Checks an identity (account/validateAccountInfoByJSON); the server's JSON reply. */

    public String verifyIdentity(RequestParams params, String userNo, String identityNo, String date, String hometown, String recommendUser) {

        // The five Strings keep their order, and the service's reply text is returned unparsed.
        return ObjectFactory.accountService(new DefaultResultListener()).validateAccountInfo(userNo, identityNo, date, hometown, recommendUser);

    }

    /** Checks an account's identity number for a password reset; the result code of the reply. */

    public int verifyIdentity(RequestParams params, String account, String identityNo, String phone) {

        // The account and identityNo arrive in the opposite order from what
        // findPasswordByBindPhone takes, and they are reordered here.
        Counters counters = ObjectFactory.accountService(new DefaultResultListener()).findPasswordByBindPhone(identityNo, account, phone);

        // When the service returns nothing, the result is 0. Otherwise it is the Counters' current
        // value.
        return counters == null ? 0 : counters.getCurrent();

    }

    /**
     * Checks an account before activation (account/validateAccount, the body validateAccount sends):
     * the answer's code as the parser reads it, with the account's country; 1002 when no answer
     * is read.
     */

    public ValidateResult validateAccount(RequestParams params, String account, String clientInfo) {

        // The result starts at 1002 with the account set. If the request or the JSON reading
        // throws before setCode runs, the caller gets it with that code.
        ValidateResult result = new ValidateResult(1002, account);
        try {
            // The body carries userno, password, deviceUUID (from StringUtil.getDeviceId on the
            // application context) and versionName = clientInfo. It is sent with putToMain to the
            // account/validateAccount path.
            String content = RestClient.putToMain("account/validateAccount", new JSONObject().put("userno", account).put("password", "")
                    .put("deviceUUID", StringUtil.getDeviceId(AppContext.getAppContext())).put("versionName", clientInfo).toString());
            // The country is read before the code. So a reply without a "results" object throws
            // here and leaves both the country unset and the code at 1002.
            result.setCountry(new JSONObject(content).getJSONObject("results").optString("country"));
            // The cast requires that the account service be an AccountParser. Only IOException and
            // JSONException are caught below, so other failures reach the caller.
            result.setCode(((AccountParser) ObjectFactory.accountService(new DefaultResultListener())).applyServerSettings(content));
        } catch (IOException | JSONException e) {
            // Caught failures are only printed, and the method still returns the partly filled
            // result.
            e.printStackTrace();
        }
        return result;

    }

    /** Signs in with a code sent to the phone (account/loginByCode). */

    public ValidateResult loginByCode(RequestParams params, String deviceId, String phone, String code) {

        // The deviceId comes first, then the phone and the code, as loginByCode expects.
        ValidatePwdResult result = ObjectFactory.accountService(new DefaultResultListener()).loginByCode(deviceId, phone, code);

        // A null service answer stays null. Otherwise the ValidatePwdResult is wrapped in a
        // ValidateResult.
        return result == null ? null : new ValidateResult(result);

    }

    /** The account's details (account/getAccountInfo/): the server's JSON reply. */

    public String getAccountInfo(RequestParams params, String account) {

        // The reply text goes back as is.
        return ObjectFactory.accountService(new DefaultResultListener()).getAccountInfo(account);

    }

    /** The help centre's entries (account/getHelpCenterInfo): the server's JSON reply. */

    public String getHelpCenterInfo(RequestParams params) {

        // The only input is the fresh listener.
        return ObjectFactory.accountService(new DefaultResultListener()).getHelpCenterInfo();

    }

    /** Binds this device to the account (account/bindDevice). */

    public BindDeviceBean bindDevice(RequestParams params, String account) {

        CheckResult result = ObjectFactory.accountService(new DefaultResultListener()).bindDevice(account);

        // A null result, or a CheckResult that is not a BindDeviceBean, gives null. The caller
        // cannot tell these two cases apart.
        return result instanceof BindDeviceBean ? (BindDeviceBean) result : null;

    }

    /** Checks the account's sign-in way (account/checkBindWay/). */

    public int checkAccount(RequestParams params, String account) {

        // Same request as checkPhone, without the unused phone argument.
        return ObjectFactory.accountService(new DefaultResultListener()).checkBindWay(account);

    }
}
