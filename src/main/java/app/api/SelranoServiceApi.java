package app.api;

import java.util.List;

import app.model2.Counters;
import app.model2.CheckResult;
import app.model2.ValidatePwdResult;
import app.model2.PreferenceConfig;
import app.model2.ContactsTele;
import app.model2.LabelInfo;
import app.model2.OaStringInfo;

/**
 * A CallbackSource. Its many methods share one ResultListener set through setListener.
 */
public interface SelranoServiceApi extends CallbackSource {
	public int selectFindWay(String userId,int type);
	public CheckResult bindDevice(String userId);
	public int getUnreadTotal(String userId);
	public int countMatches(String userId,String userDomain,String lon,String lat);
	public int indexOfEntry(String userId, String expirationTime);
	public int deleteRecord(String UserId, String animsqlId);
	public List<ContactsTele> listMessages(String userId,int type,int newVersion,String userId2);
	public int countMessages(String userId, int oldVersion);
	public int checkValidResult(int type, String userId, String userLang);
	/**
	 * Eleven String parameters in a fixed order. The compiler cannot catch two swapped arguments.
	 */
	public String encodeParams(String userTime,String signature,String userLang,String result,String result2,String callback,String userDomain,String userNa,String pId,String clientAppId,String userId2);
	/**
	 * openSession and openCursor both return ValidatePwdResult but take different inputs.
	 */
	public ValidatePwdResult openSession(PreferenceConfig preferenceConfig);
	public Counters findContactRecord(String listMode, String user_id, String animsql_id);
	/**
	 * Nine String parameters. Their order must match the declaration exactly.
	 */
	public String composeSignature(String userTime,String signature,String simplify,String result,String result2,String callback,String userDomain,String userNa,String pId);
	public int queryIntByKey(String sysno, int flag);
	public boolean applyFlag(PreferenceConfig preferenceConfig, boolean finishFlag); 
	/**
	 * The first five parameters follow the same order as encodeParams.
	 */
	public String buildRequestKey(String userTime,String signature,String userLang,String result,String result2); 
	public ValidatePwdResult openCursor(String userId,String expirationTime);
	public int computeScore(String userId, String authHeader);
	public int removeItem(String userId, String tokenString, String expirationTime, boolean expirationFinishTime);
	public boolean hasPendingSync(String userId, String expirationTime);
	/**
	 * findContactRecord and findGroupRecord both return Counters.
	 */
	public Counters findGroupRecord(String lists,String first_char);
	public List<LabelInfo> listItemsPage(String userId,String userName,int ret);
	public OaStringInfo findAccount(String userId,String userName);
	public String resolveName(int flag, String userId, String pwd);
	public boolean changeMobile(String userId,String fromt,String endn,String fromtt);
	public boolean isEnabled(String skey);
	public boolean isMember(String tag, String user_id);

	ValidatePwdResult loginByCode(String deviceId, String phone, String code);

	String getAccountInfo(String selranoNo);

	String getHelpCenterInfo();
}
