package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.api.ObjectFactory;
import app.model2.CheckResult;
import app.model2.ContactsTele;
import app.model2.Counters;
import app.model2.LabelInfo;
import app.model2.OaStringInfo;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;

import java.util.List;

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
    public OaStringInfo findAccount(DefaultResultListener listener, String dateStr, String bz){
        return ObjectFactory.accountService(listener).findAccount(dateStr, bz);
    }
    public int updateByFlag(CallbackSource.ResultListener listener,String applyDate, String stuNo, String placeName, boolean loginFlag){
        return ObjectFactory.accountService(listener).removeItem(applyDate, stuNo, placeName, loginFlag);
    }
    /**
     * Nine Strings are forwarded in order: bz first, then s1 to s8. All share one type, so a
     * swapped argument still compiles.
     */
    public String composeText(DefaultResultListener listener, String bz, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8){
        return ObjectFactory.accountService(listener).composeSignature(bz, s1, s2, s3, s4, s5, s6, s7, s8);
    }
    /**
     * Eleven String parameters go through in the same order. A swapped pair is not caught at
     * compile time.
     */
    public String composeReport(DefaultResultListener listener,String term, String stuNo, String bz,String stuName,  String scoreItemIds, String values, String evalTasks, String input, String conids, String targetMap, String targetId2){
        return ObjectFactory.accountService(listener).encodeParams(term, stuNo, bz,stuName,  scoreItemIds, values,  evalTasks,  input,  conids,  targetMap,  targetId2);
    }
    public int countItems(DefaultResultListener listener,String s1, String s2){
        return ObjectFactory.accountService(listener).indexOfEntry(s1, s2);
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
    public boolean hasEntry(DefaultResultListener listener, String s){
        return ObjectFactory.accountService(listener).isEnabled(s);
    }
    public int lookupCode(CallbackSource.ResultListener listener, String yh){
        return ObjectFactory.accountService(listener).getUnreadTotal(yh);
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
    public Counters findByKey(CallbackSource.ResultListener listener, String yh, String mm, String r){
        return ObjectFactory.accountService(listener).findContactRecord(yh, mm, r);
    }
    public String buildKey(CallbackSource.ResultListener listener, String term, String stuNo, String bz, String classId, String roomId){
        return ObjectFactory.accountService(listener).buildRequestKey(term, stuNo, bz, classId, roomId);
    }
    public ValidatePwdResult getRecordByName(CallbackSource.ResultListener listener, String name, String p){
        return ObjectFactory.accountService(listener).openCursor(name, p);
    }
    public ValidatePwdResult getRecordByType(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig){
        return ObjectFactory.accountService(listener).openSession(preferenceConfig);
    }
    public boolean setEnabled(CallbackSource.ResultListener listener, PreferenceConfig preferenceConfig, boolean v){
        return ObjectFactory.accountService(listener).applyFlag(preferenceConfig, v);
    }
    public boolean removeEntry(DefaultResultListener listener, String userAccount, String userPwd){
        return ObjectFactory.accountService(listener).isMember(userAccount, userPwd);
    }

    /**
     * page, size and sortType are forwarded with no range or value checks in this wrapper.
     */
    public List<ContactsTele> listPage(CallbackSource.ResultListener listener, String s, int page, int size, String sortType){
        return ObjectFactory.accountService(listener).listMessages(s, page, size, sortType);
    }
    /**
     * maxPicCount is passed through unchecked.
     */
    public int deleteRows(DefaultResultListener listener, String s, int maxPicCount){
        return ObjectFactory.accountService(listener).countMessages(s, maxPicCount);
    }
    public boolean isReady(DefaultResultListener listener, String s1, String s2){
        return ObjectFactory.accountService(listener).hasPendingSync(s1, s2);
    }
    public int getCount(DefaultResultListener listener, String s1, String s2){
        return ObjectFactory.accountService(listener).deleteRecord(s1, s2);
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





}
