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
	public int selectFindWay(String account,int type);
	public CheckResult bindDevice(String userNo);
	public int getUnreadTotal(String account);
	public int countMatches(String phoneNumber,String password,String uuid,String version);
	public int indexOfEntry(String selranoNo, String userno);
	public int deleteRecord(String schoolCode, String localName);
	public List<ContactsTele> listMessages(String selranoNo,int state,int page,String key);
	public int countMessages(String nameInEnglish, int type);
	public int checkValidResult(int type, String username, String value);
	/**
	 * Eleven String parameters in a fixed order. The compiler cannot catch two swapped arguments.
	 */
	public String encodeParams(String name,String nickName,String sex,String country,String phoneNum,String password,String area,String headPath,String recommend,String thirdPartyType,String thirdPartyUuid);
	/**
	 * openSession and openCursor both return ValidatePwdResult but take different inputs.
	 */
	public ValidatePwdResult openSession(PreferenceConfig account);
	public Counters findContactRecord(String accountNo, String password, String deviceId);
	/**
	 * Nine String parameters. Their order must match the declaration exactly.
	 */
	public String composeSignature(String nameInEnglish,String nickname,String gender,String country,String phoneNum,String password,String area,String headImage,String recommend);
	public int queryIntByKey(String selranoNo, int sendWay);
	public boolean applyFlag(PreferenceConfig config, boolean isAgree); 
	/**
	 * The first five parameters follow the same order as encodeParams.
	 */
	public String buildRequestKey(String identityNo,String sex,String year,String month,String day); 
	public ValidatePwdResult openCursor(String selranoNo,String deviceId);
	public int computeScore(String selranoNo, String mail);
	public int removeItem(String selranoNo, String phoneCode, String phoneNumber, boolean isBackend);
	public boolean hasPendingSync(String id, String account);
	/**
	 * findContactRecord and findGroupRecord both return Counters.
	 */
	public Counters findGroupRecord(String nameInEnglish,String nickname);
	public List<LabelInfo> listItemsPage(String selranoNo,String cyxNo,int type);
	public OaStringInfo findAccount(String phone,String email);
	public String resolveName(int type, String spaceTelephone, String zipCode);
	public boolean changeMobile(String loginName,String loginPass,String currentPwd,String mobilePre);
	public boolean isEnabled(String account);
	public boolean isMember(String identifier, String password);

	ValidatePwdResult loginByCode(String deviceId, String phone, String code);

	String getAccountInfo(String selranoNo);

	String getHelpCenterInfo();
}
