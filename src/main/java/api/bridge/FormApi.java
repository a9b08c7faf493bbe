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
 * Facade over the phone-meeting service. Unlike most bridges, it keeps the Context from
 * construction, which listPttInfos passes on.
 */
public class FormApi {
    public Context context;
    public FormApi(Context context) {
        this.context = context;
    }
    /**
     * The lists and the map are forwarded by reference. This wrapper does not copy them or compare
     * the sizes of phones and phonesWithJid.
     */
    public MeetingResult addMemberContactMetting(CallbackSource.ResultListener listener, String conferenceIdentifier, List<String> jids, List<String> phones, List<String> phonesWithJid, Map<String, ArrayList<String>> phonesMap, boolean isUseGroup, String partnerJid){
        return ObjectFactory.phoneMeetingService(listener).addMemberContactMetting(conferenceIdentifier, jids, phones, phonesWithJid, phonesMap, isUseGroup, partnerJid);
    }
    public MeetingResult addMemberContactMetting(CallbackSource.ResultListener listener, String conferenceIdentifier, List<String> jids, List<String> phones, Map<String, ArrayList<String>> phonesMap){
        return ObjectFactory.phoneMeetingService(listener).addMemberContactMetting(conferenceIdentifier, jids, phones, phonesMap);
    }
    public String endConference(CallbackSource.ResultListener listener, String identity){
        return ObjectFactory.phoneMeetingService(listener).endConference(identity);
    }
    /**
     * notPtt is passed alongside amdGroup. The argument order matches the service
     * call exactly, and all three lists share a type.
     */
    public MeetingResult createContactMetting(CallbackSource.ResultListener listener, String conferenceIdentifier, String myNo, List<String> pptGroup, List<String> amdGroup, List<String> notPtt, Map<String, ArrayList<String>> phonesMap, String partnerJid){
        return ObjectFactory.phoneMeetingService(listener).createContactMetting(conferenceIdentifier, myNo, pptGroup,amdGroup, notPtt, phonesMap, partnerJid);
    }
    public MeetingResult createContactMetting(CallbackSource.ResultListener listener, String conferenceIdentifier, String myNo, List<String> pttGroup,  List<String> amdGroup, Map<String, ArrayList<String>> phonesMap){
        return ObjectFactory.phoneMeetingService(listener).createContactMetting(conferenceIdentifier, myNo, pttGroup,  amdGroup, phonesMap);
    }
    /**
     * pageNum comes before pageSize, and both are ints. They are forwarded unchecked, so a swapped
     * pair still compiles.
     */
    public List<ContactsTele> queryContacts(CallbackSource.ResultListener listener, String myName, String keyWords, int pageNum, int pageSize){
        return ObjectFactory.phoneMeetingService(listener).queryContacts(myName, keyWords, pageNum, pageSize);
    }
    /**
     * The Context used is the one given to the constructor, not one per call. A FormApi built with
     * a null Context passes null here.
     */
    public List<Contacts> listPttInfos(CallbackSource.ResultListener listener, String userName, String updateTime){
        return ObjectFactory.phoneMeetingService(listener).listPttInfos(userName,updateTime,context);
    }

    /**
     * Unlike listPttInfos, this takes the Context per call and ignores the stored one.
     */
    public List<PhoneConference> listConferencesInProgress(CallbackSource.ResultListener listener,String userAccount,Context context){
        return ObjectFactory.phoneMeetingService(listener).getPhoneConferences(userAccount,context);
    }
    public CallLimitInfo getCompetence(CallbackSource.ResultListener listener,String userAccount){
        return ObjectFactory.phoneMeetingService(listener).getCallLimit(userAccount);
    }
    public PhoneConference getConferenceStateInProgress(CallbackSource.ResultListener listener,String conferenceIdentifier){
        return ObjectFactory.phoneMeetingService(listener).getConferenceStateInProgress(conferenceIdentifier);
    }
    public List<ConferenceInfo> listPhoneHistories(CallbackSource.ResultListener listener,String civetno){
        return ObjectFactory.phoneMeetingService(listener).listPhoneHistories(civetno);
    }
    public String kickMemberContactMetting(CallbackSource.ResultListener listener,String conferenceIdentifier,String userName){
        return ObjectFactory.phoneMeetingService(listener).kickMemberContactMetting(conferenceIdentifier,userName);
    }
    public MeetingResult repeatCallConference(CallbackSource.ResultListener listener,PhoneConference object){
        return ObjectFactory.phoneMeetingService(listener).repeatCallConference(object);
    }
    public String updatePtts(CallbackSource.ResultListener listener,String userName,List<Contacts> contactData){
        return ObjectFactory.phoneMeetingService(listener).updatePtts(userName,contactData);
    }
    public String updateOwnerPhone(CallbackSource.ResultListener listener,String conferenceIdentifier,String ownerPhone){
        return ObjectFactory.phoneMeetingService(listener).updateOwnerPhone(conferenceIdentifier,ownerPhone);
    }

    /*
     * The phone-meeting calls of the meeting screens, on the meeting service's requests.
     */
    /** What the account may call (competence/). */

    public CallLimitInfo getCallLimit(CallbackSource.ResultListener listener, String account) {

        return ObjectFactory.phoneMeetingService(listener).getCallLimit(account);

    }

    /** The account's meetings in progress (ptt/getPhoneConferenceInProgressWithPower/). */

    public List<PhoneConference> getPhoneConferences(CallbackSource.ResultListener listener, String account, Context context) {

        return ObjectFactory.phoneMeetingService(listener).getPhoneConferences(account, context);

    }
}
