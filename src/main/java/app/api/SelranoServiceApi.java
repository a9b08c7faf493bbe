/*
 * Declares the account calls: registration, login and device binding, verification codes by phone
 * or mail, password recovery and change, account lookup, login history and help text. Most checks
 * return an int status, others boolean or String, and the login paths return ValidatePwdResult.
 * Implementations get their ResultListener through the inherited setListener.
 */
package app.api;

import java.util.List;

import app.model2.Counters;
import app.model2.CheckResult;
import app.model2.ValidatePwdResult;
import app.model2.PreferenceConfig;
import app.model2.ContactsTele;
import app.model2.LabelInfo;
import app.model2.OaStringInfo;

public interface SelranoServiceApi extends CallbackSource {
	public int selectFindWay(String account,int type);
	public CheckResult bindDevice(String userNo);
	public int checkBindWay(String account);
	public int validateAccount(String userNo,String password,String uuid,String version);
	public int changeSelranoNo(String selranoNo, String userno);
	public int sendPasswordToPhone(String phone, String selranoNo);
	public List<ContactsTele> searchUserByFN(String keyWord,int pageNum,int pageSize,String selranoNo);
	public int openBindWithCivetno(String selranoNo, int type);
	public int checkValidResult(int type, String username, String value);
	/**
	 * Adds thirdPartyType and thirdPartyUuid after the nine fields registerAccount takes in the
	 * same order; both return a String.
	 */
	public String registerThirdPartyAccount(String name,String nickName,String sex,String country,String phoneNum,String password,String area,String headPath,String recommend,String thirdPartyType,String thirdPartyUuid);
	/**
	 * loginAuthentication and checkAccount both return ValidatePwdResult but take different inputs.
	 */
	public ValidatePwdResult loginAuthentication(PreferenceConfig account);
	public Counters findPasswordByBindPhone(String identityNo, String userNo, String phoneNum);
	public String registerAccount(String nameInEnglish,String nickname,String gender,String country,String phoneNum,String password,String area,String headImage,String recommend);
	public int sendCodeAccordingToType(String selranoNo, int sendWay);
	/**
	 * Takes the same PreferenceConfig type as loginAuthentication.
	 */
	public boolean makeUserAgreement(PreferenceConfig config, boolean isAgree); 
	public String validateAccountInfo(String userNo,String identityNo,String date,String hometown,String recommendUser); 
	public ValidatePwdResult checkAccount(String selranoNo,String deviceId);
	public int sendCodeToInternetMail(String selranoNo, String mail);
	public int validatePhoneCode(String selranoNo, String phoneCode, String phoneNumber, boolean isBackend);
	public boolean sendCodeToPhoneForRegister(String phoneNum, String userNo);
	/**
	 * findPasswordByBindPhone and sendCodeToPhone both return Counters.
	 */
	public Counters sendCodeToPhone(String selranoNo,String phoneNum);
	/**
	 * Pages by time and pageSize rather than by page number, unlike searchUserByFN.
	 */
	public List<LabelInfo> getLoginHistory(String selranoNo,String time,int pageSize);
	public OaStringInfo confirmVerificationCode(String phoneCode,String userNo);
	public String findPassword(int type, String selranoNo, String code);
	/**
	 * Takes both a mailCode and a phoneCode next to the new password.
	 */
	public boolean changePassword(String selranoNo,String password,String mailCode,String phoneCode);
	public boolean removeOtherBindingAndActivationAccount(String account);
	public boolean resetPwd(String identifier, String password);

	/**
	 * These last three members omit public, but interface methods are public anyway, so callers
	 * see no difference.
	 */
	ValidatePwdResult loginByCode(String deviceId, String phone, String code);

	String getAccountInfo(String selranoNo);

	String getHelpCenterInfo();
}
