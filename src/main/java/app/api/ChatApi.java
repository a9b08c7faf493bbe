/*
 * Declares the phone-meeting calls: creating a meeting, adding and kicking members, ending it,
 * redialing, reading its state, call limits and history, and searching or syncing PTT contacts.
 * Results come back directly, as MeetingResult for creation and member changes or as plain Strings
 * for updates. Implementations get their ResultListener through the inherited setListener.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model2.CallLimitInfo;
import app.model2.ConferenceInfo;
import app.model2.Contacts;
import app.model2.ContactsTele;
import app.model2.MeetingResult;
import app.model2.PhoneConference;

/**
 * A CallbackSource for phone meetings. Most creation methods return MeetingResult.
 */
public interface ChatApi extends CallbackSource {
	/**
	 * This createContactMetting overload adds notPtt and partnerJid to the arguments of the
	 * five-argument overload further down.
	 */
	public MeetingResult createContactMetting(String conferenceIdentifier, String myNo, List<String> pptGroup, List<String> amdGroup, List<String> notPtt, Map<String, ArrayList<String>> phonesMap, String partnerJid);
	public String kickMemberContactMetting(String conferenceIdentifier, String userName);
	public List<ConferenceInfo> listPhoneHistories(String civetno);
	public PhoneConference getConferenceStateInProgress(String identity);
	public List<ContactsTele> queryContacts(String myName, String keyWords, int pageNum, int pageSize);
	/**
	 * This seven-argument overload adds phonesWithJid, isUseGroup and partnerJid to the
	 * four-argument addMemberContactMetting.
	 */
	public MeetingResult addMemberContactMetting(String conferenceIdentifier, List<String> jids, List<String> phones, List<String> phonesWithJid, Map<String, ArrayList<String>> phonesMap, boolean isUseGroup, String partnerJid);
	/**
	 * getPhoneConferences and listPttInfos need an Android Context.
	 */
	public List<PhoneConference> getPhoneConferences(String checkNo, Context context);
	public MeetingResult addMemberContactMetting(String conferenceIdentifier, List<String> jids, List<String> phones, Map<String, ArrayList<String>> phonesMap);
	public String endConference(String identity);
	public String updateOwnerPhone(String conferenceIdentifier, String ownerPhone);
	public CallLimitInfo getCallLimit(String conferenceIdentifier);
	public String updatePtts(String userName, List<Contacts> contactData);
	public MeetingResult createContactMetting( String conferenceIdentifier, String myNo, List<String> pttGroup, List<String> amdGroup, Map<String, ArrayList<String>> phonesMap);
	/**
	 * Takes the PhoneConference type that getConferenceStateInProgress and getPhoneConferences
	 * return.
	 */
	public MeetingResult repeatCallConference(PhoneConference phoneConference);
	public List<Contacts> listPttInfos(String userName, String updateTime, Context context);
}
