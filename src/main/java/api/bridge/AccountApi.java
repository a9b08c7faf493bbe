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
 * Thin facade over the account service. Every method fetches the service from ObjectFactory with
 * the caller's listener and returns its result unchanged. No state is kept here between calls.
 */
public class AccountApi {

    public static AccountApi instance =null;

    /**
     * Lazy singleton: only the first call creates the instance, and the Context given on later
     * calls is ignored. The field and constructor are public, so other instances can still be made
     * or the field replaced.
     */
    public static AccountApi getInstance(Context context){
        if(instance == null) {
            instance = new AccountApi(context);
        }
        return instance;
    }

    /**
     * The Context is accepted but not stored.
     */
    public AccountApi(Context context) {
    }

    /**
     * Listener types differ between methods here (DefaultResultListener or
     * CallbackSource.ResultListener). Pass the type each signature declares.
     */
    public OaStringInfo findAccount(DefaultResultListener listener, String dateStr, String email){
        return ObjectFactory.accountService(listener).findAccount(dateStr, email);
    }
    public int updateByFlag(CallbackSource.ResultListener listener,String applyDate, String stuNo, String placeName, boolean loginFlag){
        return ObjectFactory.accountService(listener).removeItem(applyDate, stuNo, placeName, loginFlag);
    }
    /**
     * Nine Strings are forwarded in order. All share one type, so a
     * swapped argument still compiles.
     */
    public String composeText(DefaultResultListener listener, String nameInEnglish, String nickname, String gender, String country, String phoneNum, String password, String area, String headImage, String recommend){
        return ObjectFactory.accountService(listener).composeSignature(nameInEnglish, nickname, gender, country, phoneNum, password, area, headImage, recommend);
    }
    /**
     * Eleven String parameters go through in the same order. A swapped pair is not caught at
     * compile time.
     */
    public String composeReport(DefaultResultListener listener,String term, String stuNo, String sex,String stuName,  String scoreItemIds, String values, String evalTasks, String input, String conids, String targetMap, String targetId2){
        return ObjectFactory.accountService(listener).encodeParams(term, stuNo, sex,stuName,  scoreItemIds, values,  evalTasks,  input,  conids,  targetMap,  targetId2);
    }
    public int countItems(DefaultResultListener listener,String selranoNo, String userno){
        return ObjectFactory.accountService(listener).indexOfEntry(selranoNo, userno);
    }

    public CheckResult findItem(CallbackSource.ResultListener listener, String stuNo){
        return ObjectFactory.accountService(listener).bindDevice(stuNo);
    }
    public Counters findRecord(CallbackSource.ResultListener listener, String userAccount, String userPassword){
        return ObjectFactory.accountService(listener).findGroupRecord(userAccount, userPassword);
    }
    public boolean checkEntry(DefaultResultListener listener, String type, String bizId, String categoryId, String taskId){
        return ObjectFactory.accountService(listener).changeMobile(type, bizId, categoryId, taskId);
    }
    public int indexOfItem(DefaultResultListener listener, int week, String bizId, String classId){
        return ObjectFactory.accountService(listener).checkValidResult(week, bizId,classId);
    }
    public boolean hasEntry(DefaultResultListener listener, String account){
        return ObjectFactory.accountService(listener).isEnabled(account);
    }
    public int lookupCode(CallbackSource.ResultListener listener, String account){
        return ObjectFactory.accountService(listener).getUnreadTotal(account);
    }
    /**
     * The timeout position differs between these two calls: readNumber takes it last, readText
     * takes it first.
     */
    public int readNumber(DefaultResultListener listener, String channel, int timeout){
        return ObjectFactory.accountService(listener).queryIntByKey(channel, timeout);
    }
    public String readText(DefaultResultListener listener, int timeout, String roomId, String userId){
        return ObjectFactory.accountService(listener).resolveName(timeout, roomId, userId);
    }
    public List<LabelInfo> listEntries(CallbackSource.ResultListener listener, String bizId, String classId, int grade){
        return ObjectFactory.accountService(listener).listItemsPage(bizId, classId, grade);
    }
    public Counters findByKey(CallbackSource.ResultListener listener, String accountNo, String password, String deviceId){
        return ObjectFactory.accountService(listener).findContactRecord(accountNo, password, deviceId);
    }
    public String buildKey(CallbackSource.ResultListener listener, String term, String stuNo, String year, String classId, String roomId){
        return ObjectFactory.accountService(listener).buildRequestKey(term, stuNo, year, classId, roomId);
    }
    public ValidatePwdResult getRecordByName(CallbackSource.ResultListener listener, String name, String deviceId){
        return ObjectFactory.accountService(listener).openCursor(name, deviceId);
    }
    public ValidatePwdResult getRecordByType(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig){
        return ObjectFactory.accountService(listener).openSession(preferenceConfig);
    }
    public boolean setEnabled(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig, boolean isAgree){
        return ObjectFactory.accountService(listener).applyFlag(preferenceConfig, isAgree);
    }
    public boolean removeEntry(DefaultResultListener listener, String userAccount, String userPwd){
        return ObjectFactory.accountService(listener).isMember(userAccount, userPwd);
    }

    /**
     * page, size and sortType are forwarded with no range or value checks in this wrapper.
     */
    public List<ContactsTele> listPage(CallbackSource.ResultListener listener, String selranoNo, int page, int size, String sortType){
        return ObjectFactory.accountService(listener).listMessages(selranoNo, page, size, sortType);
    }
    /**
     * maxPicCount is passed through unchecked.
     */
    public int deleteRows(DefaultResultListener listener, String nameInEnglish, int maxPicCount){
        return ObjectFactory.accountService(listener).countMessages(nameInEnglish, maxPicCount);
    }
    public boolean isReady(DefaultResultListener listener, String phoneNum, String userno){
        return ObjectFactory.accountService(listener).hasPendingSync(phoneNum, userno);
    }
    public int getCount(DefaultResultListener listener, String schoolCode, String localName){
        return ObjectFactory.accountService(listener).deleteRecord(schoolCode, localName);
    }
    public int getPriority(CallbackSource.ResultListener listener, String userAccount, String type){
        return ObjectFactory.accountService(listener).computeScore(userAccount, type);
    }
    public int getIndex(CallbackSource.ResultListener listener, String userAccount, int langType){
        return ObjectFactory.accountService(listener).selectFindWay(userAccount, langType);
    }
    public int getLevel(DefaultResultListener listener, String stuNo, String term, String classId, String evalType){
        return ObjectFactory.accountService(listener).countMatches(stuNo, term, classId, evalType);
    }

    /*
     * The calls the sign-in, registration and binding screens make, each on the account service
     * request that does it (see AccountParser for the endpoint of each).
     */
    /** Registration (account/registeredAccount/); returns the new account's number. */

    public String register(DefaultResultListener listener, String name, String nickName, String gender, String country, String phone, String password, String area, String headImage, String recommend) {

        return ObjectFactory.accountService(listener).composeSignature(name, nickName, gender, country, phone, password, area, headImage, recommend);

    }

    /** Sends the registration code to a phone (account/sendCodeTophoneForRegister/). */

    public boolean sendValidateCode(DefaultResultListener listener, String phone, String userNo) {

        return ObjectFactory.accountService(listener).hasPendingSync(phone, userNo);

    }

    /** Sends a code to the phone bound to an account (account/sendCodeTophone/). */

    public Counters sendVerifyCode(DefaultResultListener listener, String account, String phone) {

        return ObjectFactory.accountService(listener).findGroupRecord(account, phone);

    }

    public Counters resendValidateCode(DefaultResultListener listener, String account, String phone) {

        return ObjectFactory.accountService(listener).findGroupRecord(account, phone);

    }

    /** Checks a phone code and binds the phone (account/validatePhoneCodeJson/). */

    public int bindPhone(DefaultResultListener listener, String account, String code, String phone, boolean backend) {

        return ObjectFactory.accountService(listener).removeItem(account, code, phone, backend);

    }

    /** Sends the confirmation code to a mail address (account/sendCodeToInternetMail/). */

    public int bindEmail(DefaultResultListener listener, String account, String email) {

        return ObjectFactory.accountService(listener).computeScore(account, email);

    }

    /** Opens or closes (type -1) the mail binding (account/openBindWithCivetno/). */

    public int unbindEmail(DefaultResultListener listener, String account, int type) {

        return ObjectFactory.accountService(listener).countMessages(account, type);

    }

    /** The devices the account signed in on (account/loginHistory/). */

    public List<LabelInfo> fetchDeviceRecords(DefaultResultListener listener, String account, String cyxNo, int pageSize) {

        return ObjectFactory.accountService(listener).listItemsPage(account, cyxNo, pageSize);

    }

    /** Finds users by name (account/v2/searchUserByFN/). */

    public List<ContactsTele> findUsers(DefaultResultListener listener, String keyword, int page, int pageSize, String account) {

        return ObjectFactory.accountService(listener).listMessages(keyword, page, pageSize, account);

    }

    public List<SearchItem> searchUsers(RequestParams params, String keyword, int page, int pageSize, String account) {

        List<ContactsTele> found = ObjectFactory.accountService(new DefaultResultListener()).listMessages(keyword, page, pageSize, account);

        if (found == null) {

            return null;

        }

        List<SearchItem> items = new ArrayList<SearchItem>();

        for (ContactsTele contact : found) {

            items.add(new SearchItem(contact));

        }

        return items;

    }

    /** Sends a code by the chosen way (account/sendCodeAccordingTotype/). */

    public int requestVerifyCode(RequestParams params, String account, int type) {

        return ObjectFactory.accountService(new DefaultResultListener()).queryIntByKey(account, type);

    }

    public int sendResetCode(RequestParams params, String account, int type) {

        return ObjectFactory.accountService(new DefaultResultListener()).queryIntByKey(account, type);

    }

    /** Checks a code sent for a password reset (account/checkValidResult/); the result code as text. */

    public String verifyResetCode(RequestParams params, int type, String account, String code) {

        return String.valueOf(ObjectFactory.accountService(new DefaultResultListener()).checkValidResult(type, account, code));

    }

    /** Sets a new password with the code sent to the mail or the phone (account/changePassword). */

    public boolean resetPwdByCode(RequestParams params, String account, String password, String mailCode, String phoneCode) {

        return ObjectFactory.accountService(new DefaultResultListener()).changeMobile(account, password, mailCode, phoneCode);

    }

    /** Sets a new password (account/resetPwd). */

    public boolean setInitialPwd(RequestParams params, String account, String password) {

        return ObjectFactory.accountService(new DefaultResultListener()).isMember(account, password);

    }

    /** Checks a phone code (account/validatePhoneCodeJson/). */

    public int verifyActivateCode(RequestParams params, String account, String code, String phone, boolean backend) {

        return ObjectFactory.accountService(new DefaultResultListener()).removeItem(account, code, phone, backend);

    }

    public int verifyPhoneCode(RequestParams params, String account, String code, String phone, boolean backend) {

        return ObjectFactory.accountService(new DefaultResultListener()).removeItem(account, code, phone, backend);

    }

    /** Sends a code to a phone (account/sendCodeTophone/): the status and the wait. */

    public ApiResponse sendVerifyCode(RequestParams params, String account, String phone) {

        Counters counters = ObjectFactory.accountService(new DefaultResultListener()).findGroupRecord(account, phone);

        return counters == null ? null : new ApiResponse(counters.getCurrent(), counters.getMax());

    }

    public ApiResponse sendActivateCode(RequestParams params, String account, String phone) {

        return sendVerifyCode(params, account, phone);

    }

    public ApiResponse sendBindCode(RequestParams params, String account, String phone) {

        return sendVerifyCode(params, account, phone);

    }

    public ApiResponse sendBindPhoneCode(RequestParams params, String account, String phone) {

        return sendVerifyCode(params, account, phone);

    }

    public int sendPhoneCode(RequestParams params, String account, String identityNo, String phone) {

        ApiResponse response = sendVerifyCode(params, account, phone);

        return response == null ? 0 : response.getCode();

    }

    public int sendLoginCode(RequestParams params, String phone, String account) {

        ApiResponse response = sendVerifyCode(params, account, phone);

        return response == null ? 0 : response.getCode();

    }

    /** How the account's phone is bound (account/checkBindWay/). */

    public int checkPhone(RequestParams params, String phone, String account) {

        return ObjectFactory.accountService(new DefaultResultListener()).getUnreadTotal(account);

    }

    /** Checks that the phone is the account's and sends it a sign-in code (account/sendPasswordToPhone/account/phone). */

    public int checkPhoneAccount(RequestParams params, String phone, String account) {

        return ObjectFactory.accountService(new DefaultResultListener()).deleteRecord(phone, account);

    }

    /** Checks an identity (account/validateAccountInfoByJSON); the server's JSON reply. */

    public String verifyIdentity(RequestParams params, String identityNo, String sex, String year, String month, String day) {

        return ObjectFactory.accountService(new DefaultResultListener()).buildRequestKey(identityNo, sex, year, month, day);

    }

    /** Checks an account's identity number for a password reset; the result code of the reply. */

    public int verifyIdentity(RequestParams params, String account, String identityNo, String phone) {

        Counters counters = ObjectFactory.accountService(new DefaultResultListener()).findContactRecord(identityNo, account, phone);

        return counters == null ? 0 : counters.getCurrent();

    }

    /**
     * Checks an account before activation (account/validateAccount, the body countMatches sends):
     * the answer's code as the parser reads it, with the account's country; 1002 when no answer
     * is read.
     */

    public ValidateResult validateAccount(RequestParams params, String account, String clientInfo) {

        ValidateResult result = new ValidateResult(1002, account);
        try {
            String content = RestClient.putToMain("account/validateAccount", new JSONObject().put("userno", account).put("password", "")
                    .put("deviceUUID", StringUtil.getDeviceId(AppContext.getAppContext())).put("versionName", clientInfo).toString());
            result.setCountry(new JSONObject(content).getJSONObject("results").getString("country"));
            result.setCode(((AccountParser) ObjectFactory.accountService(new DefaultResultListener())).applyServerSettings(content));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /** Signs in with a code sent to the phone (account/loginByCode). */

    public ValidateResult loginByCode(RequestParams params, String deviceId, String phone, String code) {

        ValidatePwdResult result = ObjectFactory.accountService(new DefaultResultListener()).loginByCode(deviceId, phone, code);

        return result == null ? null : new ValidateResult(result);

    }

    /** The account's details (account/getAccountInfo/): the server's JSON reply. */

    public String getAccountInfo(RequestParams params, String account) {

        return ObjectFactory.accountService(new DefaultResultListener()).getAccountInfo(account);

    }

    /** The help centre's entries (account/getHelpCenterInfo): the server's JSON reply. */

    public String getHelpCenterInfo(RequestParams params) {

        return ObjectFactory.accountService(new DefaultResultListener()).getHelpCenterInfo();

    }

    /** Binds this device to the account (account/bindDevice). */

    public BindDeviceBean bindDevice(RequestParams params, String account) {

        CheckResult result = ObjectFactory.accountService(new DefaultResultListener()).bindDevice(account);

        return result instanceof BindDeviceBean ? (BindDeviceBean) result : null;

    }

    /** Checks the account's sign-in way (account/checkBindWay/). */

    public int checkAccount(RequestParams params, String account) {

        return ObjectFactory.accountService(new DefaultResultListener()).getUnreadTotal(account);

    }
}
