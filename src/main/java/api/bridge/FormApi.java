package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.CallLimitInfo;
import app.model2.Contacts;
import app.model2.ContactsTele;
import app.model2.ConferenceInfo;
import app.model2.MeetingResult;
import app.model2.PhoneConference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facade over the form service. Unlike most bridges, it keeps the Context from construction, which
 * listUsers passes on.
 */
public class FormApi {
    public Context context;
    public FormApi(Context context) {
        this.context = context;
    }
    /**
     * The lists and the map are forwarded by reference. This wrapper does not copy them or compare
     * the sizes of personIds and personNames.
     */
    public MeetingResult submitForm(CallbackSource.ResultListener listener, String id, List<String> answerIds, List<String> personIds, List<String> personNames, Map<String, ArrayList<String>> groupIdNamesMap, boolean isSave, String startTime){
        return ObjectFactory.formService(listener).createGroup(id, answerIds, personIds, personNames, groupIdNamesMap, isSave, startTime);
    }
    public MeetingResult submitRequest(CallbackSource.ResultListener listener, String id, List<String> personIds, List<String> personNames, Map<String, ArrayList<String>> groupIdNamesMap){
        return ObjectFactory.formService(listener).addMemberContactMetting(id, personIds, personNames, groupIdNamesMap);
    }
    public String getSessionKey(CallbackSource.ResultListener listener, String identity){
        return ObjectFactory.formService(listener).getDisplayName(identity);
    }
    /**
     * noConnPersonNames is passed alongside personNames. The argument order matches the service
     * call exactly, and all three lists share a type.
     */
    public MeetingResult uploadForm(CallbackSource.ResultListener listener, String conferenceId, String userId, List<String> personIds, List<String> personNames, List<String> noConnPersonNames, Map<String, ArrayList<String>> groupIdNamesMap, String content1){
        return ObjectFactory.formService(listener).createGroupChat(conferenceId, userId, personIds,personNames, noConnPersonNames, groupIdNamesMap, content1);
    }
    public MeetingResult sendBatch(CallbackSource.ResultListener listener, String conferenceId, String userId, List<String> inviteeIds,  List<String> inviteeNames, Map<String, ArrayList<String>> csIdsMap){
        return ObjectFactory.formService(listener).createChatSession(conferenceId, userId, inviteeIds,  inviteeNames, csIdsMap);
    }
    /**
     * limit comes before offset, and both are ints. They are forwarded unchecked, so a swapped
     * pair still compiles.
     */
    public List<ContactsTele> listMessages(CallbackSource.ResultListener listener, String conferenceId, String userId, int limit, int offset){
        return ObjectFactory.formService(listener).listChatMessages(conferenceId, userId, limit, offset);
    }
    /**
     * The Context used is the one given to the constructor, not one per call. A FormApi built with
     * a null Context passes null here.
     */
    public List<Contacts> listUsers(CallbackSource.ResultListener listener, String userName, String type){
        return ObjectFactory.formService(listener).listLocalContacts(userName,type,context);
    }

    /**
     * Unlike listUsers, this takes the Context per call and ignores the stored one.
     */
    public List<PhoneConference> listNotices(CallbackSource.ResultListener listener,String userAccount,Context context){
        return ObjectFactory.formService(listener).listConversations(userAccount,context);
    }
    public CallLimitInfo getProfile(CallbackSource.ResultListener listener,String userAccount){
        return ObjectFactory.formService(listener).loadChatInfo(userAccount);
    }
    public PhoneConference getFriend(CallbackSource.ResultListener listener,String userAccount){
        return ObjectFactory.formService(listener).findConversation(userAccount);
    }
    public List<ConferenceInfo> listTags(CallbackSource.ResultListener listener,String civetno){
        return ObjectFactory.formService(listener).listMembers(civetno);
    }
    public String getPreference(CallbackSource.ResultListener listener,String type,String userName){
        return ObjectFactory.formService(listener).getAvatarUrl(type,userName);
    }
    public MeetingResult sendMessage(CallbackSource.ResultListener listener,PhoneConference object){
        return ObjectFactory.formService(listener).openConversation(object);
    }
    public String buildQuery(CallbackSource.ResultListener listener,String userAccount,List<Contacts> contactsList){
        return ObjectFactory.formService(listener).buildMemberString(userAccount,contactsList);
    }
    public String getValue(CallbackSource.ResultListener listener,String type,String value){
        return ObjectFactory.formService(listener).getNickname(type,value);
    }

    /*
     * The phone-meeting calls of the meeting screens, on the meeting service's requests.
     */
    /** What the account may call (competence/). */

    public CallLimitInfo getCallLimit(CallbackSource.ResultListener listener, String account) {

        return ObjectFactory.formService(listener).loadChatInfo(account);

    }

    /** The account's meetings in progress (ptt/getPhoneConferenceInProgressWithPower/). */

    public List<PhoneConference> getPhoneConferences(CallbackSource.ResultListener listener, String account, Context context) {

        return ObjectFactory.formService(listener).listConversations(account, context);

    }
}
