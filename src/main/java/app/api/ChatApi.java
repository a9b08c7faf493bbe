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
 * A CallbackSource for chat and group sessions. Most creation methods return MeetingResult.
 */
public interface ChatApi extends CallbackSource {
	/**
	 * Takes inviteList before kickList. createGroup and startChat take kickList first, so check
	 * argument order at each call.
	 */
	public MeetingResult createGroupChat(String myid, String type, List<String> inviteList, List<String> successMsg, List<String> kickList, Map<String, ArrayList<String>> userMsg, String orderNo);
	public String getAvatarUrl(String conferenceIdentifier, String userName);
	public List<ConferenceInfo> listMembers(String civetno);
	public PhoneConference findConversation(String identity);
	public List<ContactsTele> listChatMessages(String myName, String keyWords, int pageNum, int pageSize);
	public MeetingResult createGroup(String publicId, List<String> meetingNoMap, List<String> kickList, List<String> inviteList, Map<String, ArrayList<String>> userMsg, boolean destroy_time, String orderNo);
	/**
	 * listConversations and listLocalContacts need an Android Context.
	 */
	public List<PhoneConference> listConversations(String checkNo, Context context);
	public MeetingResult addMemberContactMetting(String lStr, List<String> kickList, List<String> inviteList, Map<String, ArrayList<String>> cfg);
	public String getDisplayName(String identity);
	public String getNickname(String conferenceIdentifier, String ownerPhone);
	public CallLimitInfo loadChatInfo(String conferenceIdentifier);
	public String buildMemberString(String userName, List<Contacts> contactData);
	/**
	 * Takes inviteList then kickList, like createGroupChat.
	 */
	public MeetingResult createChatSession( String uid, String displayName, List<String> inviteList, List<String> kickList, Map<String, ArrayList<String>> userMsg);
	public MeetingResult openConversation(PhoneConference phoneConference);
	public List<Contacts> listLocalContacts(String userName, String updateTime, Context context);
}
