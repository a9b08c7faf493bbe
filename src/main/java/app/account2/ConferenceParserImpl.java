/*
 * Sends conference and contact requests to the main server through RestClient and turns the
 * replies into model objects. Each public ChatApi method follows the same path: it builds a JSON
 * or XML request string, sends it with putToMain or getFromMain, and passes the raw reply to one
 * of the parse methods further down. Those parse methods use DOM, XmlPullParser or org.json,
 * depending on the endpoint. Most failures end in a null, empty or default return after the stack
 * trace is printed. Several methods also report I/O failures through the shared errorListener, so
 * setListener has to run before them. parseHistories also folds neighbouring history entries that
 * have the same members into one row with a count.
 */
package app.account2;

import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.api.CallbackSource;
import app.api.ChatApi;
import app.api.DefaultResultListener;
import app.contact.MessageParser;
import app.download.RestClient;
import logging.Logger;
import app.model2.CallLimitInfo;
import app.model2.ConferenceInfo;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.ContactsTele;
import app.model2.MeetingResult;
import app.model2.PhoneConference;
import app.store.ContacterManager;
import app.store.PhoneConferenceManager;
import app.util.SelranoUtil;
import util.StringUtil;

/**
 * The only instance state is errorListener. Besides it, the class touches shared state only
 * through the singleton managers and, in parseConferencesInProgress, through the login settings.
 */
public class ConferenceParserImpl implements ChatApi {

    /**
     * Receives numeric failure codes from updatePtts, both createContactMetting overloads,
     * listPttInfos, endConference and queryContacts. Those methods call onResult on it with no
     * null check, so setListener must have run before any of them can reach its IOException
     * branch.
     */
    public CallbackSource.ResultListener errorListener;

    /**
     * Invites partners to an existing conference by sending JSON to ptt/inviteParticipant. The
     * partner array is built in a fixed order: jids as type 0, then phones as type 1, then
     * phonesMap entries as type 2. Returns the parsed reply, or null on an IOException or
     * JSONException. This overload does not report failures to errorListener.
     */
    @Override
    public MeetingResult addMemberContactMetting(String conferenceIdentifier, List<String> jids, List<String> phones, Map<String, ArrayList<String>> phonesMap) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("conferenceIdentifier", conferenceIdentifier);

            JSONArray partnerArray = new JSONArray();
            // One variable is reused across the loops, but each entry gets a fresh JSONObject
            // before it is added, so earlier array entries are not changed.
            JSONObject partnerObj = null;

            // Only the user part of each jid is sent. A type 0 entry carries a jid and no phone
            // array.
            if (jids != null)
                for (String jid : jids) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 0);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            // Each phone becomes a type 1 entry. Its "phone" array holds the string with every
            // "operation" substring removed, while "jid" keeps the string unchanged. For example,
            // "operation123" is sent as phone ["123"] with jid "operation123".
            if (phones != null)
                for (int i = 0; i < phones.size(); i++) {
                    JSONArray jsonArrayTemp = new JSONArray();
                    jsonArrayTemp.put(phones.get(i).replace("operation", ""));
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 1);
                    partnerObj.put("phone", jsonArrayTemp);
                    partnerObj.put("jid", phones.get(i));
                    partnerArray.put(partnerObj);
                }

            // Each map key becomes the jid of one type 2 entry, whose phone array holds all
            // numbers listed for that key, in list order. Null keys and null lists are skipped. An
            // empty list still produces an entry with an empty phone array. Entries follow the
            // map's key iteration order.
            if (phonesMap != null)
                for (String key : phonesMap.keySet()) {
                    JSONArray phoneNumArray = new JSONArray();
                    if (key != null && phonesMap.get(key) != null) {
                        for (String phone : phonesMap.get(key)) {
                            phoneNumArray.put(phone);
                        }
                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 2);
                        partnerObj.put("phone", phoneNumArray);
                        partnerObj.put("jid", key);
                        partnerArray.put(partnerObj);
                    }
                }

            // The partner key is always present, even as an empty array when all three inputs are
            // null.
            requestBody.put("partner", partnerArray);

            String requestBodyTemp = requestBody.toString();
            Logger.log(Log.DEBUG, "pttqiang   addMemberContactMetting  requestBody    " + requestBodyTemp);
            // The reply body is passed to parseConferenceResult unchanged. That method returns
            // null when the body cannot be parsed as an XML document.
            String responseBody = RestClient.putToMain("ptt/inviteParticipant", requestBodyTemp);
            Logger.log(Log.DEBUG, "pttqiang   addMemberContactMetting  content    " + responseBody);

            return parseConferenceResult(responseBody);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Uses the same endpoint and partner order as the overload above, with three differences.
     * phones are sent as jid-only type 3 entries. phonesWithJid supplies the type 1 entries.
     * isUseGroup together with partnerJid decides which jid those type 1 entries carry.
     */
    @Override
    public MeetingResult addMemberContactMetting(String conferenceIdentifier, List<String> jids, List<String> phones, List<String> phonesWithJid, Map<String, ArrayList<String>> phonesMap, boolean isUseGroup, String partnerJid) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("conferenceIdentifier", conferenceIdentifier);

            JSONArray partnerArray = new JSONArray();
            JSONObject partnerObj = null;

            if (jids != null)
                for (String jid : jids) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 0);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            // Each string in phones is reduced to its user part and sent with no phone array, the
            // same shape as type 0 but with partnerType 3.
            if (phones != null)
                for (String jid : phones) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 3);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            if (phonesWithJid != null && isUseGroup && partnerJid != null) {
                // With a partnerJid every phone is sent under that jid.
                for (int i = 0; i < phonesWithJid.size(); i++) {
                    JSONArray jsonArrayTemp = new JSONArray();
                    jsonArrayTemp.put(phonesWithJid.get(i).replace("operation", ""));
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 1);
                    partnerObj.put("phone", jsonArrayTemp);
                    // Here partnerJid is reduced to its user part. Every phone therefore shares
                    // one jid, so three numbers give three type 1 entries with the same jid.
                    partnerObj.put("jid", StringUtil.getUserPart(partnerJid));
                    partnerArray.put(partnerObj);
                }
            } else if (phonesWithJid != null) {
                for (int i = 0; i < phonesWithJid.size(); i++) {
                    JSONArray jsonArrayTemp = new JSONArray();
                    jsonArrayTemp.put(phonesWithJid.get(i).replace("operation", ""));
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 1);
                    partnerObj.put("phone", jsonArrayTemp);
                    partnerObj.put("jid", phonesWithJid.get(i));
                    partnerArray.put(partnerObj);
                }
            }

            // Same rules as the first overload: null keys or null lists are skipped, and numbers
            // are sent without removing spaces.
            if (phonesMap != null)
                for (String key : phonesMap.keySet()) {
                    JSONArray phoneNumArray = new JSONArray();
                    if (key != null && phonesMap.get(key) != null) {
                        for (String phone : phonesMap.get(key)) {
                            phoneNumArray.put(phone);
                        }
                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 2);
                        partnerObj.put("phone", phoneNumArray);
                        partnerObj.put("jid", key);
                        partnerArray.put(partnerObj);
                    }
                }

            requestBody.put("partner", partnerArray);

            String requestBodyTemp = requestBody.toString();
            Logger.log(Log.DEBUG, "pttqiang   addMemberContactMetting  requestBody    " + requestBodyTemp);
            String responseBody = RestClient.putToMain("ptt/inviteParticipant", requestBodyTemp);
            Logger.log(Log.DEBUG, "pttqiang   addMemberContactMetting  content    " + responseBody);

            return parseConferenceResult(responseBody);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uploads a contact list as XML to account/updatePtts/ and returns the raw reply text, or null
     * when the request fails with an IOException. Only the name and area fields pass through
     * escapeXml. userName, number and country code are inserted as they are. A null or empty list
     * still sends the wrapper with just civetno.
     */
    @Override
    public String updatePtts(String userName, List<Contacts> contactData) {
        StringBuffer requestBody = new StringBuffer("<pttInfos>" + "<civetno>" + userName + "</civetno>");
        StringBuffer contactInfoSb = new StringBuffer();

        String resultData = null;

        if (contactData != null && contactData.size() > 0) {
            // Each contact becomes one pttInfo element. Its child elements are always written in
            // the same order: phoneName, phoneNum, phoneCty, rank, type, area, status.
            for (Iterator<Contacts> iterator = contactData.iterator(); iterator.hasNext(); ) {
                contactInfoSb.append("<pttInfo>");
                Contacts dbData = iterator.next();

                contactInfoSb.append("<phoneName>" + StringUtil.escapeXml(dbData.getContactName())
                        + "</phoneName>");
                contactInfoSb.append("<phoneNum>" + dbData.getContactNum()
                        + "</phoneNum>");
                contactInfoSb.append("<phoneCty>" + dbData.getCountryCode()
                        + "</phoneCty>");
                contactInfoSb.append("<rank>" + dbData.getRankId() + "</rank>");
                contactInfoSb.append("<type>" + dbData.getType() + "</type>");
                contactInfoSb.append("<area>" + StringUtil.escapeXml(dbData.getContactArea())
                        + "</area>");
                // The boolean contact state is sent as 1 for true and 0 for false.
                if (dbData.getContactState())
                    contactInfoSb.append("<status>1</status>");
                else
                    contactInfoSb.append("<status>0</status>");

                contactInfoSb.append("</pttInfo>");
            }
        }

        // The closing tag is appended after the loop, so the body stays balanced whether or not
        // any pttInfo was written.
        requestBody.append(contactInfoSb.toString() + "</pttInfos>");

        String requestBodyTemp = requestBody.toString();
        Logger.log(Log.DEBUG, "qiang requestBody    " + requestBodyTemp);

        try {
            String responseBody = RestClient.putToMain("account/updatePtts/",
                    requestBodyTemp);
            Logger.log(Log.DEBUG, "qiang   saveORupdateContactWay  content " + responseBody);
            resultData = responseBody;
        } catch (IOException e) {
            // 1001: protocol error, 1007: connect timeout, 1002: other I/O failure
            if (e instanceof ClientProtocolException)
                errorListener.onResult(1001, null);
            else if (e instanceof ConnectTimeoutException)
                errorListener.onResult(1007, null);
            else
                errorListener.onResult(1002, null);
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Creates a new conference by sending JSON to ptt/createConferenceByJson. The user part of
     * conferenceIdentifier fills both ownerName and ownerJID, and myNo becomes ownerPhone.
     * pttGroup gives type 0 entries, amdGroup gives type 1 entries with "operation" removed from
     * the phone, and phonesMap gives type 2 entries. The reply goes to parseCreateResult, which
     * also reads the new conference identifier.
     */
    @Override
    public MeetingResult createContactMetting(String conferenceIdentifier, String myNo, List<String> pttGroup, List<String> amdGroup, Map<String, ArrayList<String>> phonesMap) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("ownerName", StringUtil.getUserPart(conferenceIdentifier));
            requestBody.put("ownerJID", StringUtil.getUserPart(conferenceIdentifier));
            requestBody.put("ownerPhone", myNo);

            JSONArray partnerArray = new JSONArray();
            JSONObject partnerObj;

            if (pttGroup != null)
                for (String jid : pttGroup) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 0);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            if (amdGroup != null)
                for (int i = 0; i < amdGroup.size(); i++) {
                    JSONArray jsonArrayTemp = new JSONArray();
                    jsonArrayTemp.put(amdGroup.get(i).replace("operation", ""));
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 1);
                    partnerObj.put("phone", jsonArrayTemp);
                    partnerObj.put("jid", amdGroup.get(i));
                    partnerArray.put(partnerObj);
                }

            // Unlike addMemberContactMetting, this loop has no null check. Every key must map to a
            // non-null list, and each number has all spaces removed, so "12 34" is sent as "1234".
            if (phonesMap != null)
                for (String key : phonesMap.keySet()) {
                    JSONArray phoneNumArray = new JSONArray();
                    for (String phone : phonesMap.get(key)) {
                        phoneNumArray.put(phone.replaceAll(" ", ""));
                    }
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 2);
                    partnerObj.put("phone", phoneNumArray);
                    partnerObj.put("jid", key);
                    partnerArray.put(partnerObj);
                }

            requestBody.put("partner", partnerArray);

            String requestBodyTemp = requestBody.toString();
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting  requestBody  " + requestBodyTemp);
            String responseBody = RestClient.putToMain("ptt/createConferenceByJson", requestBodyTemp);
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting  content  " + responseBody);

            // Returns null when the reply is not an XML document, and also after either exception,
            // because the catch blocks fall through to the final return.
            return parseCreateResult(responseBody);

        } catch (IOException e) {
            // Uses the same codes as updatePtts.
            if (e instanceof ClientProtocolException)
                errorListener.onResult(1001, null);
            else if (e instanceof ConnectTimeoutException)
                errorListener.onResult(1007, null);
            else
                errorListener.onResult(1002, null);
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same endpoint and owner fields as the other createContactMetting overload. Here amdGroup is
     * sent as jid-only type 3 entries, and notPtt supplies the type 1 phone entries. The result is
     * kept in a local variable so the method has a single return. It stays null when either
     * exception occurs.
     */
    @Override
    public MeetingResult createContactMetting(String conferenceIdentifier, String myNo, List<String> pptGroup, List<String> amdGroup, List<String> notPtt, Map<String, ArrayList<String>> phonesMap, String partnerJid) {
        MeetingResult result = null;
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("ownerName", StringUtil.getUserPart(conferenceIdentifier));
            requestBody.put("ownerJID", StringUtil.getUserPart(conferenceIdentifier));
            requestBody.put("ownerPhone", myNo);

            JSONArray partnerArray = new JSONArray();
            JSONObject partnerObj;

            if (pptGroup != null)
                for (String jid : pptGroup) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 0);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            if (amdGroup != null)
                for (String jid : amdGroup) {
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 3);
                    partnerObj.put("jid", StringUtil.getUserPart(jid));
                    partnerArray.put(partnerObj);
                }

            if (notPtt != null)
                for (int i = 0; i < notPtt.size(); i++) {
                    JSONArray jsonArrayTemp = new JSONArray();
                    // Only the copy placed in the phone array has "operation" removed. The
                    // fallback jid below keeps the raw string.
                    jsonArrayTemp.put(notPtt.get(i).replace("operation", ""));
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 1);
                    partnerObj.put("phone", jsonArrayTemp);
                    // With a partnerJid every phone is sent under that jid, otherwise under its own.
                    if (partnerJid != null)
                        partnerObj.put("jid", partnerJid);
                    else
                        partnerObj.put("jid", notPtt.get(i));
                    partnerArray.put(partnerObj);
                }

            if (phonesMap != null)
                for (String key : phonesMap.keySet()) {
                    JSONArray phoneNumArray = new JSONArray();
                    // Each key needs a non-null list, and spaces are removed from every number, as
                    // in the first overload.
                    for (String phone : phonesMap.get(key)) {
                        phoneNumArray.put(phone.replaceAll(" ", ""));
                    }
                    partnerObj = new JSONObject();
                    partnerObj.put("partnerType", 2);
                    partnerObj.put("phone", phoneNumArray);
                    partnerObj.put("jid", key);
                    partnerArray.put(partnerObj);
                }

            requestBody.put("partner", partnerArray);

            String requestBodyTemp = requestBody.toString();
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting  requestBody  " + requestBodyTemp);
            String responseBody = RestClient.putToMain("ptt/createConferenceByJson", requestBodyTemp);
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting  content  " + responseBody);

            result = parseCreateResult(responseBody);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onResult(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onResult(1007, null);
            } else {
                errorListener.onResult(1002, null);
            }
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Asks the server to remove one participant by sending XML to ptt/kickParticipantRequest. Both
     * values are placed into the XML without escaping. Returns the text of the reply's first
     * Result element. It returns "" when the request throws an IOException, and null when the
     * reply cannot be parsed as XML.
     */
    @Override
    public String kickMemberContactMetting(String conferenceIdentifier, String userName) {
        String requestBody = "";
        StringBuffer requestBodyBuffer = new StringBuffer("<Conference>" + "<conferenceIdentifier>"
                + conferenceIdentifier + "</conferenceIdentifier>");
        requestBodyBuffer.append("<participant>" + "<jid>" + userName + "</jid></participant>");
        requestBodyBuffer.append("</Conference>");
        requestBody = requestBodyBuffer.toString();
        String result = "";
        String responseBody;
        try {
            Logger.log(Log.DEBUG, "pttqiang   kickMemberContactMetting   requestBody    " + requestBody);
            responseBody = RestClient.putToMain("ptt/kickParticipantRequest", requestBody);
            Logger.log(Log.DEBUG, "pttqiang   kickMemberContactMetting   content    " + responseBody);
            result = parseResultCode(responseBody);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the live state of one conference from ptt/getParticipantState/. Every Exception is
     * caught, including runtime errors from parsing, so the caller receives either a
     * PhoneConference or null.
     */
    @Override
    public PhoneConference getConferenceStateInProgress(String identity) {
        String responseBody;
        PhoneConference meeting = null;

        try {
            Logger.log(Log.DEBUG, "ContactWayParserImp.getConferenceStateInProgress  confID : " + identity);
            responseBody = RestClient.getFromMain("ptt/getParticipantState/", identity);
            Logger.log(Log.DEBUG, "ContactWayParserImp.getConferenceStateInProgress  response content : " + responseBody);
            meeting = parseConferenceState(responseBody);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "ContactWayParserImp.getConferenceStateInProgress  e : " + e.toString());
            e.printStackTrace();
        }

        return meeting;
    }

    /**
     * Fetches call limits from competence/. There are three possible outcomes: a filled
     * CallLimitInfo, null passed straight through from parseConferenceLimit (for a "500" code or
     * bad JSON), or a CallLimitInfo(-1) when anything throws.
     */
    @Override
    public CallLimitInfo getCallLimit(String conferenceIdentifier) {
        String responseContent;

        try {
            responseContent = RestClient.getFromMain("competence/", conferenceIdentifier);
            return parseConferenceLimit(responseContent);

        } catch (HttpHostConnectException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The -1 here only marks that the request or parse threw. A successful parse builds its
        // own CallLimitInfo instead.
        return new CallLimitInfo(-1);
    }

    /**
     * Requests a user's contact list as XML from account/getPttByCivetno/, sending civetno and the
     * updateTime value unescaped. Each kept entry is stamped with userName as its jid by
     * parsePttInfos. Returns null on an IOException after reporting a code to errorListener.
     */
    @Override
    public List<Contacts> listPttInfos(String userName, String updateTime, Context context) {
        String requestBody;
        StringBuffer requestBodyBuffer = new StringBuffer("<accountInfo>" + "<civetno>");
        requestBodyBuffer.append(userName);
        requestBodyBuffer.append("</civetno>" + "<date>");
        requestBodyBuffer.append(updateTime);
        requestBodyBuffer.append("</date></accountInfo>");
        requestBody = requestBodyBuffer.toString();
        List<Contacts> returnData = null;
        String responseBody;
        Logger.log(Log.DEBUG, "qiang  civetno  " + userName + "  updatetime " + updateTime);
        try {
            responseBody = RestClient.putToMain("account/getPttByCivetno/", requestBody);
            returnData = parsePttInfos(responseBody, userName);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onResult(1001,
                        null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onResult(1007, null);
            } else {
                errorListener.onResult(1002, null);
            }
            e.printStackTrace();
        }

        return returnData;
    }

    /**
     * Fetches the conferences now in progress for checkNo. The empty list created first is
     * replaced by the parser's result, which is null when the reply has no conference array. The
     * method itself returns null after an IOException. Parsing also stores the returned power
     * value in the login settings.
     */
    @Override
    public List<PhoneConference> getPhoneConferences(String checkNo, Context context) {
        List<PhoneConference> history = new ArrayList<PhoneConference>();
        String responseBody;
        try {
            responseBody = RestClient.getFromMain(
                    "ptt/getPhoneConferenceInProgressWithPower/", checkNo);

            Logger.log(Log.DEBUG, "phonemetting---  content-->" + responseBody);
            history = parseConferencesInProgress(responseBody, context);
            Logger.log(Log.DEBUG, "phonemetting---  parser return -->" + history);
            return history;
        } catch (HttpHostConnectException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log(Log.DEBUG, "phonemetting--catch exception--->");

        return null;
    }

    /**
     * Requests call history by sending {"ownerJID": civetno} to ptt/phonehistories. Every
     * Exception is caught, so the result is null only when building the body or sending the
     * request fails. Otherwise parseHistories supplies a list, possibly empty, and never null.
     */
    @Override
    public List<ConferenceInfo> listPhoneHistories(String civetno) {
        String responseBody;

        List<ConferenceInfo> historyList = null;

        try {
            JSONObject object = new JSONObject();
            object.put("ownerJID", civetno);
            String requestBodyTemp = object.toString();
            Logger.log(Log.DEBUG, "ContactWayParserImp.getNewestConferencesFromServer  requestBodyTemp : "
                    + requestBodyTemp);

            responseBody = RestClient.putToMain("ptt/phonehistories", requestBodyTemp);
            Logger.log(Log.DEBUG, "ContactWayParserImp.getNewestConferencesFromServer  responseBody : " + responseBody);
            historyList = parseHistories(responseBody);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return historyList;
    }

    /**
     * Ends a conference through getFromMain with ptt/endConference/ and the identity string.
     * Returns the first Result text from the reply. It returns "" after an IOException, which is
     * also reported to errorListener, and null for a reply that is not XML.
     */
    @Override
    public String endConference(String identity) {
        String result = "";
        String requestBody = identity;
        String responseBody;
        try {
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting   cancelContactMetting  requestBody     " + requestBody);
            responseBody = RestClient.getFromMain("ptt/endConference/", requestBody);
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting   cancelContactMetting  content     " + responseBody);
            result = parseResultCode(responseBody);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onResult(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onResult(1007, null);
            } else {
                errorListener.onResult(1002, null);
            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts a new conference from a stored PhoneConference and reuses the create endpoint. The
     * owner participant (isOwner 1) fills the owner fields, and every other participant becomes
     * one partner entry according to its type. Any Exception, including a null conference or a
     * null participant list, leaves the result null.
     */
    @Override
    public MeetingResult repeatCallConference(PhoneConference phoneConference) {
        MeetingResult result = null;
        try {
            JSONObject requestBody = new JSONObject();
            JSONArray partnerArray = new JSONArray();
            JSONObject partnerObj = null;

            Logger.log(Log.DEBUG, "ContactWayParserImpl.repeatCallConference  phoneConference : " + phoneConference.toString());
            Logger.log(Log.DEBUG, "ContactWayParserImpl.repeatCallConference  participantSize : " + phoneConference.getParticipants().size());

            for (ConferenceParticipant participant : phoneConference.getParticipants()) {
                if (participant.getIsOwner() != 1) {
                    // This check stands apart from the chain below. A type 0 participant matches
                    // none of the chain's branches, so each participant adds at most one entry.
                    // Types outside 0 to 3 add nothing.
                    if (participant.getPartnerType() == 0) {
                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 0);
                        partnerObj.put("jid", participant.getParticipantName());
                        partnerArray.put(partnerObj);
                    }

                    if (participant.getPartnerType() == 3) {
                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 3);
                        partnerObj.put("jid", participant.getParticipantName());
                        partnerArray.put(partnerObj);
                    } else if (participant.getPartnerType() == 1) {
                        JSONArray jsonArrayTemp = new JSONArray();
                        jsonArrayTemp.put(participant.getParticipantPhone());
                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 1);
                        partnerObj.put("phone", jsonArrayTemp);
                        partnerObj.put("jid", participant.getParticipantName());
                        partnerArray.put(partnerObj);
                    } else if (participant.getPartnerType() == 2) {
                        JSONArray phoneArray = new JSONArray();
                        // Type 2 phones are stored as one comma-joined string and split back into
                        // the array here without trimming. For example, "111,222" becomes
                        // ["111","222"], and "111, 222" keeps the space in " 222".
                        String[] temp = participant.getParticipantPhone().split(",");
                        for (int i = 0; i < temp.length; i++) {
                            phoneArray.put(temp[i]);
                        }
                        Logger.log(Log.DEBUG, "ContactWayParserImpl.repeatCallConference  phone :" + phoneArray.toString());

                        partnerObj = new JSONObject();
                        partnerObj.put("partnerType", 2);
                        partnerObj.put("phone", phoneArray);
                        partnerObj.put("jid", participant.getParticipantName());
                        partnerArray.put(partnerObj);
                    }
                } else {
                    Logger.log(Log.DEBUG, "ContactWayParserImpl.repeatCallConference  participant : " + participant.toString());
                    // ownerName gets the full participant name and ownerJID only its user part. If
                    // several participants are marked as owner, each put overwrites the previous
                    // values, so the last one wins. If none is marked, the owner keys are left
                    // out.
                    requestBody.put("ownerName", participant.getParticipantName());
                    requestBody.put("ownerJID", StringUtil.getUserPart(participant.getParticipantName()));
                    requestBody.put("ownerPhone", participant.getParticipantPhone());
                }
            }

            requestBody.put("partner", partnerArray);

            String requestBodyTemp = requestBody.toString();
            Logger.log(Log.DEBUG, "pttqiang   createContactMetting  requestBody  " + requestBodyTemp);
            String responseBody = RestClient.putToMain("ptt/createConferenceByJson", requestBodyTemp);
            result = parseCreateResult(responseBody);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Changes the owner's phone for a conference by sending XML to ptt/changeOwnerPhoneRequest.
     * The result comes from parseErrorMessage: "200" on success, otherwise the server's errorMsg
     * text or result code. It returns "" after an IOException.
     */
    @Override
    public String updateOwnerPhone(String conferenceIdentifier, String ownerPhone) {
        String result = "";
        StringBuffer requestBodyBuffer = new StringBuffer("<Conference>" + "<conferenceIdentifier>"
                + conferenceIdentifier + "</conferenceIdentifier>");
        requestBodyBuffer.append("<ownerPhone>" + ownerPhone + "</ownerPhone>");
        requestBodyBuffer.append("</Conference>");
        String requestBody = requestBodyBuffer.toString();
        String responseBody;

        try {
            Logger.log(Log.DEBUG, "pttqiang   updateOwnerPhone   requestBody    " + requestBody);
            responseBody = RestClient.putToMain("ptt/changeOwnerPhoneRequest", requestBody);
            Logger.log(Log.DEBUG, "pttqiang   updateOwnerPhone   content    " + responseBody);
            result = parseErrorMessage(responseBody);
            Logger.log(Log.DEBUG, "pttqiang   updateOwnerPhone   result    " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Searches contacts page by page by sending XML to ptt/queryContacts. keyWords is wrapped in
     * CDATA so search text with markup characters does not break the body, while myName and the
     * page numbers are inserted directly. Returns null on an IOException (reported to
     * errorListener) or when the pull parser fails.
     */
    @Override
    public List<ContactsTele> queryContacts(String myName, String keyWords, int pageNum, int pageSize) {
        StringBuffer contactInfoSb = new StringBuffer("<PhoneContact><key>");
        contactInfoSb.append(StringUtil.wrapCdata(keyWords));
        contactInfoSb.append("</key><civetno>");
        contactInfoSb.append(myName);
        contactInfoSb.append("</civetno><pagenum>");
        contactInfoSb.append(pageNum);
        contactInfoSb.append("</pagenum><pagesize>");
        contactInfoSb.append(pageSize);
        contactInfoSb.append("</pagesize></PhoneContact>");

        List<ContactsTele> arrayList = null;
        String requestBody = contactInfoSb.toString();
        String responseBody;
        try {
            Logger.log(Log.DEBUG, "PhoneContact===================================requestBody" + requestBody);

            responseBody = RestClient.putToMain("ptt/queryContacts", requestBody);

            Logger.log(Log.DEBUG, "PhoneContact============================content" + responseBody);

            arrayList = parseContacts(responseBody);

        } catch (IOException e) {

            if (e instanceof ClientProtocolException)
                errorListener.onResult(1001, null);
            else if (e instanceof ConnectTimeoutException)
                errorListener.onResult(1007, null);
            else
                errorListener.onResult(1002, null);
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * A null argument is replaced by a DefaultResultListener, so the later onResult calls always
     * have a target once this has run.
     */
    @Override
    public void setListener(CallbackSource.ResultListener resultListener) {
        if (resultListener != null) {
            this.errorListener = resultListener;
        } else {
            this.errorListener = new DefaultResultListener();
        }
    }

    // Builds a MeetingResult from an invite response.
    public MeetingResult parseConferenceResult(String result) {
        // Returns null when the reply cannot be parsed as an XML document.
        Document doc = MessageParser.parseXmlDocument(result);

        if (doc == null)
            return null;

        MeetingResult ms = new MeetingResult();
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        // Get result.
        NodeList resultList = root.getElementsByTagName("Result");
        // The reply must contain a Result element, since item(0) is read without checking whether
        // it exists.
        ms.setResult(resultList.item(0).getTextContent());
        List<String> jidList = new ArrayList<String>();
        NodeList participantList = root.getElementsByTagName("participant");
        // The loop runs once per participant element, but it indexes the document-wide list of jid
        // elements. For example, with 2 participants and jid texts "a", "" and "b", only the first
        // two jids are checked and the list becomes ["a"]. Empty texts are dropped.
        for (int i = 0; i < participantList.getLength(); i++) {
            NodeList jidNodeList = doc.getElementsByTagName("jid");
            if (jidNodeList.item(i).getTextContent() != null && !"".equals(jidNodeList.item(i).getTextContent()))
                jidList.add(jidNodeList.item(i).getTextContent());
        }
        ms.setJids(jidList);
        return ms;
    }

    /**
     * Returns the text of the first Result element, or null when the reply is not XML. As above, a
     * reply without a Result element is not handled.
     */
    public String parseResultCode(String result) {
        Document doc = MessageParser.parseXmlDocument(result);

        if (doc == null)
            return null;

        doc.getDocumentElement().normalize();
        Element conference = doc.getDocumentElement();

        // Get result.
        NodeList resultList = conference.getElementsByTagName("Result");
        String resultCode = resultList.item(0).getTextContent();

        return resultCode;
    }

    /**
     * Returns null when no document is parsed. Returns an empty list when "count" is missing or
     * "0". Each field is read by index from a document-wide list of its tag, so the i-th pttInfo
     * must hold exactly one of each tag, in the same order. rank and type must be integers;
     * otherwise NumberFormatException leaves this method, and listPttInfos catches only
     * IOException.
     */
    public List<Contacts> parsePttInfos(String content, String civetnoresult) {
        Document doc;
        // An empty list is returned when count is missing or "0", or when every entry has type -1.
        List<Contacts> arrayList = new ArrayList<Contacts>();
        doc = MessageParser.parseXmlDocument(content);
        if (doc == null)
            return null;

        doc.getDocumentElement().normalize();
        Element pttInfos = doc.getDocumentElement();

        // Get result.
        NodeList countList = pttInfos.getElementsByTagName("count");

        // The count text is only compared with "0". The loop is bounded by the number of pttInfo
        // elements, not by the value of count.
        if (countList != null && countList.getLength() > 0
                && !countList.item(0).getTextContent().equals("0")) {
            NodeList pttInfoList = pttInfos.getElementsByTagName("pttInfo");
            for (int i = 0; i < pttInfoList.getLength(); i++) {
                Logger.log(Log.DEBUG, "Bibyb ::  i ++> " + i);
                Contacts ct = new Contacts();
                NodeList phoneNameList = doc
                        .getElementsByTagName("phoneName");
                String pName = phoneNameList.item(i).getTextContent();
                ct.setContactName(pName);

                NodeList phoneNumList = doc
                        .getElementsByTagName("phoneNum");
                ct.setContactNum(phoneNumList.item(i).getTextContent());

                NodeList phoneCtyList = doc
                        .getElementsByTagName("phoneCty");
                ct.setCountryCode(phoneCtyList.item(i).getTextContent());

                NodeList rankList = doc
                        .getElementsByTagName("rank");
                String rankId = rankList.item(i).getTextContent();
                // Rank and type are set on the contact before the type -1 check. A skipped contact
                // is simply discarded, so setting these fields first has no effect on it.
                ct.setRankId(Integer.valueOf(rankId));

                NodeList typeList = doc
                        .getElementsByTagName("type");
                String type = typeList.item(i).getTextContent();

                ct.setType(Integer.valueOf(type));
                NodeList areaList = doc
                        .getElementsByTagName("area");
                String area = areaList.item(i).getTextContent();

                ct.setContactArea(area);
                NodeList stateList = doc
                        .getElementsByTagName("status");
                String state = stateList.item(i).getTextContent();

                Logger.log(Log.DEBUG, "Bibyb ::  state ++> " + state);
                // Entries of type -1 are skipped.
                if (Integer.valueOf(typeList.item(i).getTextContent()) != -1) {
                    if ("1".equals(state)) {
                        ct.setContactState(true);
                    } else {
                        ct.setContactState(false);
                    }
                    // Every kept contact gets the civetno passed in by the caller as its jid, not
                    // a value read from the reply.
                    ct.setJid(civetnoresult);

                    // The update time also comes from the i-th date element in the whole document,
                    // so each kept entry needs a date element at the same position.
                    NodeList updatetimeList = doc
                            .getElementsByTagName("date");
                    String updateTime = updatetimeList.item(i).getTextContent();
                    ct.setUpdateTime(updateTime);

                    arrayList.add(ct);
                }

            }
        }

        return arrayList;
    }

    /**
     * Streams the reply with a pull parser. A PhoneContact start tag begins a new ContactsTele,
     * the ptt_no, ptt_name, ptt_bg and ptt_bu tags fill its fields, and the PhoneContact end tag
     * adds it to the list. Tags before the first PhoneContact are ignored because contact is still
     * null. Returns an empty list when no PhoneContact appears, and null on any parser or I/O
     * failure, even if some contacts were already read.
     */
    public final List<ContactsTele> parseContacts(String xmlInfo) {
        ContactsTele contact = null;
        List<ContactsTele> contacts = new ArrayList<ContactsTele>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlInfo));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("PhoneContact".equals(name))
                            contact = new ContactsTele();
                        if (contact != null) {
                            if ("ptt_no".equals(name))
                                contact.setSelranoNo(parser.nextText());
                            if ("ptt_name".equals(name))
                                contact.setPName(parser.nextText());
                            if ("ptt_bg".equals(name))
                                contact.setBusinessGroup(parser.nextText());
                            if ("ptt_bu".equals(name))
                                contact.setDepartment(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the PhoneContact end tag matters. The end tags of the field
                        // elements are consumed by nextText.
                        if ("PhoneContact".equals(parser.getName()) && contact != null) {
                            contacts.add(contact);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            contacts = null;
        } catch (IOException e) {
            e.printStackTrace();
            contacts = null;
        }

        return contacts;
    }

    // for Result Object
    public MeetingResult parseCreateResult(String result) {
        Logger.log(Log.DEBUG, "pptqiang     parsercreateresult--->" + result);
        // Returns null when the reply cannot be parsed as an XML document.
        Document doc = MessageParser.parseXmlDocument(result);
        if (doc == null)
            return null;

        MeetingResult ms = new MeetingResult();
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        // Get result.
        NodeList resultList = root.getElementsByTagName("Result");
        // The conferenceIdentifier element is optional, and the meeting id is set only when one
        // exists. The Result element is required and is read without a check.
        NodeList resultList2 = root.getElementsByTagName("conferenceIdentifier");
        if (resultList2.getLength() > 0) {
            ms.setMeetingId(resultList2.item(0).getTextContent());
        }
        ms.setResult(resultList.item(0).getTextContent());
        List<String> jidList = new ArrayList<String>();
        NodeList participantList = root.getElementsByTagName("participant");
        Logger.log(Log.DEBUG, "pptqiang     parsercreateresult---participant>"
                + participantList);
        // Jids are collected the same way as in parseConferenceResult: the first N jid elements of
        // the whole document, where N is the participant count, skipping empty texts.
        for (int i = 0; i < participantList.getLength(); i++) {
            NodeList jidNodeList = doc.getElementsByTagName("jid");
            if (jidNodeList.item(i).getTextContent() != null
                    && !"".equals(jidNodeList.item(i).getTextContent()))
                jidList.add(jidNodeList.item(i).getTextContent());
        }
        ms.setJids(jidList);
        Logger.log(Log.DEBUG, "ptt qiang --metresult-->" + ms);
        return ms;
    }

    /**
     * Reads one conference's live state from JSON. conf_id is stored as the topic and end_time as
     * the description. For type 3 participants, the phone and name come from the local
     * PhoneConferenceManager when it has them, and type 2 phones are trimmed. Any missing required
     * key raises JSONException, and the method then returns null rather than a half-filled object.
     */
    public final PhoneConference parseConferenceState(String content) {
        PhoneConference meetingStatus = null;
        PhoneConferenceManager manager = PhoneConferenceManager.getInstance(AppContext.getAppContext());

        try {
            JSONObject jsonObject = new JSONObject(content);
            meetingStatus = new PhoneConference();
            meetingStatus.setConferenceIdentifier(jsonObject.getString("conferenceIdentifier"));
            meetingStatus.setTopic(jsonObject.getString("conf_id"));
            meetingStatus.setCreateTime(jsonObject.getString("create_time"));
            Logger.log(Log.DEBUG, "phone query create time--->" + meetingStatus.getCreateTime()
                    + " crete timessss---->" + jsonObject.getString("create_time"));
            meetingStatus.setDescription(jsonObject.getString("end_time"));
            Logger.log(Log.DEBUG, "phone query end time--->" + meetingStatus.getDescription()
                    + " end timessss---->" + jsonObject.getString("end_time"));

            meetingStatus.setStatus(jsonObject.getString("status"));

            JSONArray participantArray = jsonObject.getJSONArray("participant");
            List<ConferenceParticipant> participants = new ArrayList<ConferenceParticipant>();
            JSONObject participantObj;
            for (int j = 0; j < participantArray.length(); j++) {
                participantObj = participantArray.getJSONObject(j);
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setIsOwner(participantObj.getInt("isowner"));
                participant.setStatus(participantObj.getString("status"));
                participant.setParticipantPhone(participantObj.getString("phone_num"));
                participant.setParticipantName(participantObj.getString("civetno"));
                int partnerType = participantObj.getInt("participant_type");
                Logger.log(Log.DEBUG, "phone query partnerType--->" + partnerType +
                        ",  status : " + participantObj.getString("status"));
                // Two store lookups run for each type 3 participant, keyed by conference
                // identifier and civetno. A null result leaves the phone_num value from the reply,
                // or leaves the group partner name unset.
                if (partnerType == 3) {
                    String partnerPhone = null;
                    String partnerName = null;
                    partnerPhone = manager.findParticipantPhone(jsonObject.getString("conferenceIdentifier"), participantObj.getString("civetno"));
                    partnerName = manager.findParticipantPttName(jsonObject.getString("conferenceIdentifier"), participantObj.getString("civetno"));
                    Logger.log(Log.DEBUG, "phone query phoneNum--->" + partnerType + ",  selranoNo : " + participantObj.getString("civetno"));
                    if (partnerPhone != null) {
                        participant.setParticipantPhone(partnerPhone);
                    }
                    if (partnerName != null) {
                        participant.setGroupPartnerName(partnerName);
                    }
                } else if (partnerType == 2) {
                    if (participantObj.has("phone_num")) {
                        String partnerPhone = participantObj.getString("phone_num");
                        // drop the leading 9 of long numbers
                        if (partnerPhone.startsWith("9") && partnerPhone.length() > 11) {
                            partnerPhone = partnerPhone.substring(1);
                        }
                        participant.setParticipantPhone(partnerPhone);
                    }
                }
                // The type is set last, after the branches above have used it to pick the phone
                // and name.
                participant.setPartnerType(partnerType);
                participants.add(participant);
            }
            meetingStatus.setParticipants(participants);
        } catch (JSONException e) {
            e.printStackTrace();
            meetingStatus = null;
        }

        return meetingStatus;
    }

    /**
     * Parses the call limit reply. For resultCode "200", the results and competence values are
     * read as strings and parsed again as nested JSON. vcgrade becomes the int status, and
     * totalAmount and residualAmount are passed on as strings, with residualAmount going into the
     * used argument. A "500" code returns null. A JSONException also gives null.
     */
    public final CallLimitInfo parseConferenceLimit(String content) {
        CallLimitInfo callLimit = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String resultCode = jsonObject.getString("resultCode");
            if (resultCode.equals("200")) {
                String results = jsonObject.getString("results");
                JSONObject jsonObj2 = new JSONObject(results);
                String competence = jsonObj2.getString("competence");
                JSONObject jsonObj3 = new JSONObject(competence);
                String status = jsonObj3.getString("vcgrade");
                String total = jsonObj3.getString("totalAmount");
                String used = jsonObj3.getString("residualAmount");
                // The status stays -1 when vcgrade is not a valid integer. The total and used
                // strings are still kept in that case.
                int s = -1;
                try {
                    s = Integer.parseInt(status);
                } catch (Exception e) {
                    Logger.log(Log.ERROR, "do====ContactWayParserImpl parse int failed");
                    e.printStackTrace();
                }

                callLimit = new CallLimitInfo(s, total, used);
            } else if (resultCode.equals("500")) {
                return null;
            }

            Logger.debug("ContactWayParserImpl.parserConferenceLimit  calllimit",
                    content);
            Logger.debug("ContactWayParserImpl.parserConferenceLimit  status==" + callLimit.getStatus() + "total" + callLimit.getTotal() + "used" + callLimit.getUsed());

        } catch (JSONException e) {
            e.printStackTrace();
            callLimit = null;
        }

        return callLimit;
    }

    public final List<PhoneConference> parseConferencesInProgress(String content,
                                                                Context context) {
        List<PhoneConference> meetingStatus = null;
        PhoneConference meeting = null;
        JSONArray jsonArray;
        JSONObject jsonObject;
        JSONObject participantObj;
        try {
            meetingStatus = new ArrayList<PhoneConference>();
            jsonObject = new JSONObject(content);
            // power is read before the conference check, so it is stored even when the method then
            // returns null for a missing conference array.
            int power = jsonObject.getInt("power");

            // The value is written twice: into the in-memory login config and into the saved
            // setting "ptt_power".
            SelranoUtil.getLoginConfig(context).setPttPower(power);

            SelranoUtil.saveLoginSetting(context, "ptt_power",
                    power);
            // A missing or JSON-null conference key returns null instead of an empty list. The
            // caller receives that null as well.
            if (!jsonObject.isNull("conference")) {
                jsonArray = jsonObject.getJSONArray("conference");
            } else {
                return null;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                meeting = new PhoneConference();
                meeting.setConferenceIdentifier(jsonArray.getJSONObject(i).getString("conferenceIdentifier"));
                meeting.setTopic(jsonArray.getJSONObject(i).getString("conf_id"));
                meeting.setStatus(jsonArray.getJSONObject(i).getString("status"));

                List<ConferenceParticipant> participants = new ArrayList<ConferenceParticipant>();
                for (int j = 0; j < jsonArray.getJSONObject(i)
                        .getJSONArray("participant").length(); j++) {
                    // The participant array is looked up again on every pass. Each participant
                    // needs isowner, status, phone_num, civetno, participant_type and isdisplay,
                    // or the whole parse returns null.
                    participantObj = jsonArray.getJSONObject(i).getJSONArray("participant").getJSONObject(j);
                    ConferenceParticipant participant = new ConferenceParticipant();
                    participant.setIsOwner(participantObj.getInt("isowner"));
                    participant.setStatus(participantObj.getString("status"));
                    participant.setParticipantPhone(participantObj.getString("phone_num"));
                    participant.setParticipantName(participantObj.getString("civetno"));
                    Logger.log(Log.DEBUG, "phone  parser  name--->" + participantObj.getString("civetno")
                            + "    phone num----->" + participantObj.getString("phone_num"));
                    participant.setPartnerType(participantObj.getInt("participant_type"));
                    participant.onRankUpdated(participantObj.getInt("isdisplay"));
                    participants.add(participant);
                }
                meeting.setParticipants(participants);
                meetingStatus.add(meeting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            meetingStatus = null;
        }

        return meetingStatus;
    }

    /**
     * Returns "200" unchanged on success. For any other Result text it returns the first errorMsg
     * element's text when one exists, and otherwise the Result text itself. It returns null when
     * the reply is not XML.
     */
    public String parseErrorMessage(String result) {
        Document doc = MessageParser.parseXmlDocument(result);

        if (doc == null)
            return null;

        MeetingResult ms = new MeetingResult();
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        // Get result.
        NodeList resultList = root.getElementsByTagName("Result");
        String message = resultList.item(0).getTextContent();
        if (!"200".equals(message)) {
            NodeList errorMsgList = root.getElementsByTagName("errorMsg");
            if (errorMsgList.item(0) != null) {
                message = errorMsgList.item(0).getTextContent();
            } else {
                message = resultList.item(0).getTextContent();
            }
        }

        return message;
    }

    /**
     * Turns the history reply into display rows. The "result" field holds JSON as a string and is
     * parsed again, and only resultCode 200 produces rows. Entries are walked from last to first,
     * and each builds a ConferenceInfo with a PhoneConference, a title of display names and a
     * member key. When the next entry walked has the same member set, it replaces the previous row
     * and raises the count. Any exception ends the walk and returns the rows built so far, so the
     * method never returns null.
     */
    public List<ConferenceInfo> parseHistories(String content) {
        List<ConferenceInfo> historyList = new ArrayList<ConferenceInfo>();
        ConferenceInfo conferenceInfo = null;
        String topic = "";

        // These values carry over between loop passes. lastConferenceIdentifier holds the meeting
        // status of the row that most recently started a new group, and count holds that group's
        // running total.
        boolean isNew = true;
        String lastConferenceIdentifier = "";
        int count = 0;
        PhoneConference meeting = null;

        // Never holds more than one entry: the member key of the previous history entry, mapped to
        // its count as a string. It is cleared before every put.
        LinkedHashMap<String, String> membersTitleMerge = new LinkedHashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(content);
            int resultCode = 0;
            String result = jsonObject.getString("result");
            JSONObject resultObj = new JSONObject(result);

            // A missing resultCode stays 0, which skips the histories and returns an empty list.
            if (resultObj.has("resultCode")) {
                resultCode = resultObj.getInt("resultCode");
            }

            if (resultCode == 200) {
                JSONArray historiesArray = resultObj.getJSONArray("histories");
                Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse historiesArray.length() : "
                        + historiesArray.length());
                JSONObject history;
                JSONObject participantObj;
                JSONArray participants;
                // Walk the histories from the last entry to the first.
                for (int i = historiesArray.length() - 1; i >= 0; i--) {
                    String historyStr = historiesArray.get(i).toString();
                    Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse history : " + historyStr);
                    Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse participantObj -------我是分割线----------------- ");
                    ConferenceParticipant participant;
                    StringBuilder title = new StringBuilder();
                    StringBuilder members = new StringBuilder();

                    conferenceInfo = new ConferenceInfo();
                    history = new JSONObject(historyStr);
                    // conf_uuid serves as the topic, the phone conference id, the related ids and
                    // each participant's remark.
                    topic = history.getString("conf_uuid");
                    meeting = new PhoneConference();
                    List<ConferenceParticipant> participantList = new ArrayList<ConferenceParticipant>();

                    String ownerJid = "";
                    String ownerPhone = "";
                    if (history.has("participants")) {
                        participants = history.getJSONArray("participants");
                        for (int j = 0; j < participants.length(); j++) {
                            participant = new ConferenceParticipant();
                            String participantStr = participants.get(j).toString();
                            participantObj = new JSONObject(participantStr);
                            Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse participantObj : " + participantObj.toString());

                            participant.setRemark(topic);
                            int partnerType = participantObj.getInt("participant_type");
                            // Without fn, the phone stays unset and the title gets whatever
                            // getParticipantPhone returns. For a null String, StringBuilder
                            // appends "null".
                            if (partnerType == 3) {
                                participant.setParticipantName(participantObj.getString("selrano_no"));
                                if (participantObj.has("fn")) {
                                    participant.setParticipantPhone(participantObj.getString("fn"));
                                    participant.setGroupPartnerName(participantObj.getString("fn"));
                                }
                                title.append(participant.getParticipantPhone());
                                title.append(",");
                            } else if (partnerType == 1) {
                                if (participantObj.has("phone_num")) {
                                    String phoneNumber = participantObj.getString("phone_num");
                                    Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse phoneNum : " + phoneNumber);
                                    Logger.log(Log.DEBUG, "getNewestConferencesFromServer  parserHistoryResponse phoneNum name: " + participant.getParticipantName());
                                    // phone_num is present but empty, so selrano_no (without a
                                    // leading 9) fills both name and phone.
                                    if ("".equals(phoneNumber)) {
                                        // drop a leading 9 from the number
                                        if (participantObj.getString("selrano_no").startsWith("9"))
                                            participant.setParticipantName(participantObj.getString("selrano_no").substring(1));
                                        else
                                            participant.setParticipantName(participantObj.getString("selrano_no"));
                                        participant.setParticipantPhone(participant.getParticipantName());
                                    } else {
                                        participant.setParticipantName(phoneNumber);
                                        participant.setParticipantPhone(phoneNumber);
                                    }
                                    // For an owner, the raw selrano_no and phone_num replace the
                                    // values set just above, and the leading 9 is kept.
                                    if (participantObj.has("isowner") && participantObj.getBoolean("isowner")) {
                                        participant.setParticipantName(participantObj.getString("selrano_no"));
                                        participant.setParticipantPhone(participantObj.getString("phone_num"));
                                    }
                                } else {
                                    // Type 1 without phone_num falls back on selrano_no when it is
                                    // present. The error log is written in both cases.
                                    if (participantObj.has("selrano_no")) {
                                        if (participantObj.getString("selrano_no").startsWith("9"))
                                            participant.setParticipantName(participantObj.getString("selrano_no").substring(1));
                                        else
                                            participant.setParticipantName(participantObj.getString("selrano_no"));
                                        participant.setParticipantPhone(participant.getParticipantName());
                                    }
                                    Logger.log(Log.ERROR, "getNewestConferencesFromServer  parserHistoryResponse participantObj type is 1 but no phone_num");
                                }
                                // The display name is looked up by the participant name with the
                                // default domain added, whichever branch filled that name.
                                participant.setGroupPartnerName("");
                                String displayName = ContacterManager.getInstance(AppContext.getAppContext()).getDisplayName(StringUtil.addDefaultDomain(participant
                                        .getParticipantName()));
                                title.append(displayName);
                                title.append(",");
                            } else if (partnerType == 2) {
                                participant.setParticipantName(participantObj.getString("selrano_no"));
                                if (participantObj.has("phone_num")) {
                                    participant.setParticipantPhone(participantObj.getString("phone_num"));
                                }
                                participant.setGroupPartnerName("");
                                String displayName = ContacterManager.getInstance(AppContext.getAppContext()).getDisplayName(StringUtil.addDefaultDomain(participant
                                        .getParticipantName()));
                                title.append(displayName);
                                title.append(",");
                            } else if (partnerType == 0) {
                                participant.setParticipantName(participantObj.getString("selrano_no"));
                                // getBoolean here needs isowner to be present. If it is absent,
                                // the resulting JSONException ends the parse with the rows built
                                // so far.
                                if (participantObj.getBoolean("isowner")) {
                                    if (participantObj.has("phone_num")) {
                                        participant.setParticipantPhone(participantObj.getString("phone_num"));
                                    }
                                }
                                String displayName;
                                // A name given in the reply as fn is preferred over the local
                                // contact lookup.
                                if (participantObj.has("fn")) {
                                    displayName = participantObj.getString("fn");
                                } else {
                                    displayName = ContacterManager.getInstance(AppContext.getAppContext())
                                            .getDisplayName(StringUtil.addDefaultDomain(participant.getParticipantName()));
                                }
                                participant.setGroupPartnerName("");
                                title.append(displayName);
                                title.append(",");
                            }
                            // Builds the merge key. For type 1, phone_num is used only when it
                            // differs from selrano_no and is longer than 11 characters; otherwise
                            // selrano_no is used. Either way a leading 9 is dropped. For example,
                            // phone_num "912345678901" (12 characters) adds "12345678901,".
                            if (partnerType == 1) {
                                String phoneNum = "";
                                if (participantObj.has("phone_num")) {
                                    phoneNum = participantObj.getString("phone_num");
                                }
                                // selrano_no is required for type 1 here. If it is missing, the
                                // parse ends with the rows built so far.
                                String civetno = participantObj.getString("selrano_no");
                                // For example, phone_num "12345" is only 5 characters, so
                                // selrano_no is used for the key, and a phone_num equal to
                                // selrano_no also falls back to selrano_no.
                                if (civetno != null && !(civetno.equals(phoneNum) || phoneNum.length() <= 11)) {
                                    if (phoneNum.startsWith("9")) {
                                        members.append(phoneNum.substring(1));
                                        members.append(",");
                                    } else {
                                        members.append(phoneNum);
                                        members.append(",");
                                    }
                                } else {
                                    if (civetno.startsWith("9")) {
                                        members.append(civetno.substring(1));
                                        members.append(",");
                                    } else {
                                        members.append(civetno);
                                        members.append(",");
                                    }
                                }

                            } else {
                                // For every type other than 1, the key uses selrano_no with a
                                // leading 9 removed.
                                if (participantObj.getString("selrano_no").startsWith("9")) {
                                    members.append(participantObj.getString("selrano_no").substring(1));
                                    members.append(",");
                                } else {
                                    members.append(participantObj.getString("selrano_no"));
                                    members.append(",");
                                }
                            }

                            participant.setPartnerType(partnerType);
                            // An owner is stored with isOwner 1 and its type forced to 0,
                            // overriding the type set just above. The owner's selrano_no and
                            // phone_num also go to the meeting. If several participants are
                            // owners, the last one wins.
                            if (participantObj.has("isowner")) {
                                if (participantObj.getBoolean("isowner") == true) {
                                    ownerJid = participantObj.getString("selrano_no");
                                    if (participantObj.has("phone_num")) {
                                        ownerPhone = participantObj.getString("phone_num");
                                    }
                                    participant.setIsOwner(1);
                                    participant.setPartnerType(0);
                                } else {
                                    participant.setIsOwner(0);
                                }
                            }
                            participantList.add(participant);
                        }
                    }

                    meeting.setTopic(topic);
                    meeting.setOwnerJid(ownerJid);
                    meeting.setOwnerPhone(ownerPhone);
                    meeting.setCreateTime(history.getString("create_time"));
                    meeting.setParticipants(participantList);

                    // String.split drops the trailing empty piece, so "a,b," gives [a, b]. An
                    // entry with no participants gives [""].
                    List<String> memberNamesCurrent = new ArrayList<String>(Arrays.asList(members.toString()
                            .split(",")));
                    Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse 222  membersTitleMerge.size() : " + membersTitleMerge.size());
                    if (membersTitleMerge.size() > 0) {
                        // 拿map中最后一条，判断成员是否与当前一条相同，不同的话就当新的会话来添加
                        LinkedList<String> keyList = new LinkedList<String>(membersTitleMerge.keySet());
                        String lastkey = keyList.getLast();
                        LinkedList<String> valueList = new LinkedList<String>(membersTitleMerge.values());
                        String s = valueList.getLast();
                        Logger.log(Log.DEBUG, "hm0822---parserHistoryResponse 111  lastkey : [ " + lastkey + "] , lastValue : " + s);
                        List<String> memberNames = new ArrayList<String>(Arrays.asList(lastkey.split(",")));
                        Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse 222  memberNames : " + memberNames.toString());
                        Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse 222  memberNamesCurrent : " + memberNamesCurrent.toString());
                        // Checking containsAll in both directions compares the keys as sets, so
                        // order and repeats are ignored. For example, "a,b," matches "b,a,".
                        if (memberNamesCurrent.containsAll(memberNames)
                                && memberNames.containsAll(memberNamesCurrent)) {
                            isNew = false;
                            try {
                                // The stored count is the previous total, so the count grows by
                                // one for each further entry with the same members. For example,
                                // three matching entries in a row give counts 1, 2 and 3 on the
                                // surviving row.
                                count = Integer.parseInt(s) + 1;
                            } catch (Exception e) {
                                Logger.log(Log.ERROR, "do====ContactWayParserImpl parse int failed");
                                e.printStackTrace();
                                count = -1;
                            }
                            membersTitleMerge.clear();
                            membersTitleMerge.put(members.toString(), count + "");
                        } else {
                            isNew = true;
                            count = 1;
                            membersTitleMerge.clear();
                            membersTitleMerge.put(members.toString(), "1");
                        }
                    } else {
                        isNew = true;
                        count = 1;
                        membersTitleMerge.clear();
                        membersTitleMerge.put(members.toString(), "1");
                    }

                    Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse membersTitle.toString() : " + title.toString());
                    Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse isNew : " + isNew);
                    String status = history.getString("status");
                    // The numeric status is mapped to a status name. Any value not listed,
                    // including a missing mapping, is treated as "close".
                    switch (status) {
                        case "3":
                            meeting.setStatus("init");
                            break;
                        case "1":
                            meeting.setStatus("open");
                            break;
                        case "2":
                            meeting.setStatus("interrupt");
                            break;
                        case "0":
                            meeting.setStatus("close");
                            break;
                        case "-1":
                            meeting.setStatus("exception");
                            break;
                        default:
                            meeting.setStatus("close");
                            break;
                    }
                    conferenceInfo.setPhoneConferenceId(topic);
                    conferenceInfo.setUpdateTime(history.getString("create_time"));
                    // The row status defaults to "0". It becomes "1" only on a merged row whose
                    // group started with an open meeting.
                    conferenceInfo.setStatus("0");
                    conferenceInfo.setTitle(title.toString());
                    conferenceInfo.setRelatedConfIds(topic);
                    conferenceInfo.setMeeting(meeting);

                    Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse size : " + historyList.size() + ", isNew:" + isNew);
                    // Same members as the previous entry: replace that entry and carry its count.
                    if (!isNew) {
                        // The list holds at least one row here, because the merge map is only
                        // filled in a pass that goes on to add a row.
                        historyList.remove(historyList.size() - 1);
                        // lastConferenceIdentifier changes only when a new group starts, so it
                        // holds the status of the group's first entry in walk order. For example,
                        // if A is open and B is closed with the same members, one row remains: it
                        // has B's fields, the status "open", a row status of "1" and a count of 2.
                        if (lastConferenceIdentifier.equals("open")) {
                            meeting.setStatus(lastConferenceIdentifier);
                            conferenceInfo.setMeeting(meeting);
                            conferenceInfo.setStatus("1");
                        }
                        conferenceInfo.setCount(count);
                    } else {
                        lastConferenceIdentifier = meeting.getStatus();
                        conferenceInfo.setCount(1);
                    }

                    Logger.log(Log.DEBUG, "hm0819---parserHistoryResponse after  size : " + historyList.size());
                    // A row is added in both cases, so the list stays in walk order, with the last
                    // server entry first.
                    historyList.add(conferenceInfo);
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing required key, stops the walk. The rows built before
            // it are still returned.
            Logger.log(Log.ERROR, "getNewestConferencesFromServer  parserHistoryResponse e : " + e.toString());
        }
        return historyList;
    }

}
