/*
 * Implements PersonalInfoApi by sending requests through RestClient and turning the replies into
 * app model objects. Most methods send a JSON body, or in a few cases a hand-built XML body, read
 * the integer "resultCode" from a JSON reply, and treat 200 as success. The public parse and check
 * methods at the end of the class do the reply handling. The only shared state is errorHandler,
 * which several methods use to report IOExceptions as numeric codes, so setListener should run
 * before any of those methods. Failures are caught and logged, and the method then returns false,
 * an empty string, 0 or null instead of throwing.
 */
package app.account2;

import model.OrganizationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.api.PersonalInfoApi;
import app.download.RestClient;
import app.model2.BoundedHolder;
import app.model2.CategoryInfo;
import app.model2.ConferenceInfo2;
import app.model2.ContactCard;
import app.model2.ListItemConfig;
import app.model2.UserGroup;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;

import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;

import selrano.config.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelranoServerApi implements PersonalInfoApi {

    /**
     * Starts null and is set only by setListener. Each IOException handler that reports errors
     * maps ClientProtocolException to 1001, ConnectTimeoutException to 1007 and any other
     * IOException to 1002.
     */
    public CallbackSource.ResultListener errorHandler;

    @Override
    public boolean sendScreenShotMsg(String imagePath, String messageTo, String messageFrom) {
        boolean result = false;
        String responseStr = "";
        ArrayList<File> files = new ArrayList<File>();
        String compressFilePath = "";
        try {
            Logger.log(Log.DEBUG, "encrypt===========iamgePathssss>>>>>=" + imagePath);

            if (imagePath == null || imagePath.length() == 0) {
                Logger.log(Log.DEBUG, "encrypt iamgepath==null");
                return false;
            }

            // mkdirs runs before the copy, so the copy can be written even on the first run.
            File dir = new File(AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File srcFile = new File(imagePath);

            if (srcFile.exists()) {
                Logger.log(Log.DEBUG, "encrypt======fileexit=====>>>>>");
                Logger.log(Log.DEBUG, "encrypt  srcFile--->" + srcFile.length());
            }

            Logger.log(Log.DEBUG, "encrypt======imagePath=====>>>>>=" + imagePath);

            // The copy keeps the source's file name. When the source already sits in this folder,
            // the paths are equal, no copy is made, and the source file itself is rewritten and
            // later cleaned up.
            compressFilePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator + srcFile.getName();

            Logger.log(Log.DEBUG, "encrypt======compressFilePath=====responseStr>>>>>=" + compressFilePath);

            File compressFile = new File(compressFilePath);

            if (!imagePath.equals(compressFilePath)) {
                Logger.log(Log.DEBUG, "encrypt  srcFile--->" + srcFile.length());
                ImageUtils.copyFile(srcFile, compressFile);
                Logger.log(Log.DEBUG, "encrypt  compressfileszie--->" + compressFile.length());
            }

            // Rewrite the copy as an upright PNG whose longer side is at most 960 px,
            // unless the aspect ratio is extreme; failures here keep the copy as it is
            FileOutputStream outStream = null;
            try {
                int rotation = ImageUtils.readExifRotation(compressFilePath);
                Bitmap bitmap = ImageUtils.decodeFileBitmap(compressFilePath);
                if (rotation != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                }
                int orgWidth = bitmap.getWidth();
                int orgHeight = bitmap.getHeight();
                // Example: a 1920x1080 image gives a ratio of about 1.78, so it is scaled to
                // 960x540, because 1080*960/1920 is 540. A 3000x1000 image has a ratio of 3, so it
                // is skipped and the file is left as it was copied, without the rotation.
                double ratio = (float) orgWidth / orgHeight;
                if (ratio < 2.5 && (1 / ratio) < 2.5) {
                    int longer = 960;
                    int width = orgWidth;
                    int height = orgHeight;
                    if (orgWidth >= orgHeight && orgWidth >= longer) {
                        width = longer;
                        height = orgHeight * longer / orgWidth;
                    } else if (orgHeight >= orgWidth && orgHeight >= longer) {
                        width = orgWidth * longer / orgHeight;
                        height = longer;
                    }
                    // Images already under 960 px keep their size but still pass through here, so
                    // they are re-encoded as PNG. createScaledBitmap may return the same object,
                    // which is why the source is recycled only when the two bitmaps differ.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, width,
                            height, true);
                    if (bitmap != thumbBitmap) {
                        bitmap.recycle();
                    }
                    if (thumbBitmap != null) {
                        outStream = new FileOutputStream(compressFile);
                        thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        thumbBitmap.recycle();
                        outStream.flush();
                    }
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (outStream != null) {
                    // close can throw IOException. That exception goes to the outer handler, which
                    // reports it through errorHandler and skips the upload.
                    outStream.close();
                }
            }

            // File.length is 0 for a missing file, so a failed copy leaves the list empty. The
            // request is then sent with only messageTo and messageFrom.
            if (compressFile.length() > 0) {

                Logger.log(Log.DEBUG, "encrypt  filelist add---->" + compressFile.length());
                files.add(compressFile);
            } else {
                Logger.log(Log.DEBUG, "encrypt  filelist cant add---->" + compressFile.length());
            }
            ArrayList<RestClient.FormParam> params = new ArrayList<RestClient.FormParam>();
            params.add(new RestClient.FormParam("messageTo", messageTo));
            params.add(new RestClient.FormParam("messageFrom", messageFrom));
            Logger.log(Log.DEBUG, "encrypt  messageTo---->" + messageTo + "--messageFrom-->" + messageFrom);

            ArrayList<RestClient.FileParam> uploads = new ArrayList<RestClient.FileParam>();
            if (files.size() > 0) {
                params.add(new RestClient.FormParam("filetype", "image"));
                params.add(new RestClient.FormParam("grouptype", "1"));
                params.add(new RestClient.FormParam("remind", ""));
                for (int ind = 0; ind < files.size(); ind++) {
                    // Parts are numbered from 1, so a single file is sent as "filebody1".
                    uploads.add(new RestClient.FileParam("filebody" + Integer.toString(ind + 1), files.get(ind)));
                }
            }

            Logger.log(Log.DEBUG, "encrypt 2222" + "responseStr--->");

            responseStr = RestClient.uploadFiles("message/sendScreenShotMsg", uploads, params);
            Logger.log(Log.DEBUG, "encrypt 3333" + "responseStr--->" + responseStr);

            result = isSendResultOk(responseStr);

            Logger.log(Log.DEBUG, "encrypt result--->" + result);

        } catch (IOException ioe) {
            if (ioe instanceof ClientProtocolException){
                Logger.log(Log.DEBUG, "encrypt CLIENT_PROTOCOL_EXCEPTION");
                errorHandler.onError(1001, null);
            }else if (ioe instanceof ConnectTimeoutException){
                Logger.log(Log.DEBUG, "encrypt CONNECT_TIMEOUT");
                errorHandler.onError(1007, null);
            }else{
                Logger.log(Log.DEBUG, "encrypt ioexception");
                errorHandler.onError(1002, null);
            }
            Logger.log(Log.DEBUG, "encrypt ioexception ee ---->" + ioe.toString());
            ioe.printStackTrace();
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "encrypt exception");
            e.printStackTrace();
        }
        // responseStr starts as "", so cleanup also runs after a caught exception. It is skipped
        // only when uploadFiles itself returned null.
        if (responseStr != null) {
            for (int ind = files.size() - 1; ind >= 0; ind--) {
                ImageUtils.deleteFile(files.get(ind));
            }
        }
        Logger.log(Log.DEBUG, "encrypt  responsester---->" + responseStr);
        Logger.log(Log.DEBUG, "encrypt  result---->" + result);
        return result;
    }

    @Override
    public String updateConference(String sourceNo, ConferenceInfo2 target, String action) {
        String updateTime = "";
        Logger.log(Log.DEBUG, "jun   conferenceInfo.getNickname()==>>     " + target.getNickname());
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("selranoNo", sourceNo);
                jo.put("confId", target.getId());
                jo.put("action", action);
                jo.put("nickname", target.getNickname());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log(Log.DEBUG, "jun   conferenceInfo.getLastMsgTime()==>>     " + target.getLastMsgTime());
            String requestBody = jo.toString();
            Logger.log(Log.DEBUG, "jun   requestBody==>>     " + requestBody);
            String content = RestClient.putToMain("chat/updateConference/", requestBody);
            Logger.log(Log.DEBUG, "jun   content==>>     " + content);
            JSONObject result = new JSONObject(content);
            // A reply with any other resultCode leaves updateTime empty, and no error is reported.
            if (result.getInt("resultCode") == 200) {
                JSONObject results = result.getJSONObject("results");
                updateTime = results.getString("updateTime");
            }

        }  catch (IOException ioe) {
            if (ioe instanceof ClientProtocolException){
                errorHandler.onError(1001, null);
            }else if (ioe instanceof ConnectTimeoutException){
                errorHandler.onError(1007, null);
            }else{
                errorHandler.onError(1002, null);
            }
            ioe.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return updateTime;
    }

    @Override
    public boolean updateConferenceStatus(String userNo,
                                        String conferenceId,
                                        int status,
                                        String publicSrv,
                                        String notify) {
        String responseStr = null;
        boolean result = false;
        StringBuilder body = new StringBuilder();
        // Each value is joined straight between its tags, and status is written as its decimal
        // text.
        body.append("<xml>")
                .append("<publicsrv>" + publicSrv + "</publicsrv>")
                .append("<No>" + userNo + "</No>")
                .append("<ConferenceID>" + conferenceId + "</ConferenceID>")
                .append("<Status>" + status + "</Status>")
                .append("<Notify>" + notify + "</Notify>")
                .append("</xml>");

        String requestBody = body.toString();
        Logger.log(Log.DEBUG, "lij    muc !=====requestBody=     " + requestBody);
        try {
            // An IOException leaves responseStr null, so the method returns false. errorHandler is
            // not called here.
            responseStr = RestClient.postToSecondary("RecConference", requestBody);
            Logger.log(Log.DEBUG, "lij    muc !=====content=     " + responseStr);

        } catch (IOException e) {
            e.printStackTrace();
        }
        result = responseStr != null && "true".equalsIgnoreCase(responseStr.trim()) ? true : false;
        return result;
    }


    @Override
    public boolean updatePersonalInfo(String from, SettingsPersonalInfoActivity.ProfileField field, String value) {
        boolean result = false;
        try {

            JSONObject jo = new JSONObject();
            try {
                jo.put("userno", from);
                jo.put(field.toString(), value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log(Log.DEBUG, "jun  UpdateVCard   request  ==>" + jo.toString());
            String content = RestClient.putToMain("account/updateVcard/", jo.toString());
            JSONObject joBack = new JSONObject(content);

            Logger.log(Log.DEBUG, "jun  UpdateVCard   content  ==>" + content);
            int resultCode = joBack.getInt("resultCode");
            if (resultCode == 200) {
                result = true;
            }

        } catch (HttpHostConnectException he) {
            he.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String sendReplyMsg(String address, String userName, String messageContent) {
        String content = null;
        try {

            StringBuilder body = new StringBuilder();
            body.append("<messageInfo>")
                    .append("<messageContent>" + StringUtil.wrapCdata(messageContent) + "</messageContent>")
                    .append("<userName>" + userName + "</userName>")
                    .append("<messageTo>" + address + "</messageTo>")
                    .append("</messageInfo>");

            String requestBody = body.toString();
            Logger.log(Log.DEBUG, "yyhmsg ----------------- requestBody : " + requestBody);
            content = RestClient.putToMain("sendReplyMsg/", requestBody);
            Logger.log(Log.DEBUG, "yyhmsg ----------------- content : " + content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public ContactCard getLauncherImg() {
        String content;
        ContactCard card = new ContactCard();
        try {
            content = RestClient.getFromMain("client/getLauncherImg", "");
            Logger.log(Log.DEBUG, "yyh start adv content-->" + content);
            JSONObject result = new JSONObject(content);
            if (result.getInt("resultCode") == 200) {
                JSONObject itemObj = result.getJSONObject("results");
                itemObj = itemObj.getJSONObject("result");
                {
                    card.setZip(itemObj.getString("url"));//图片地址
                    card.setCity(itemObj.getString("startTime"));
                    card.setPhone(itemObj.getString("endTime"));
                    card.setEmail(itemObj.getString("comment"));
                    card.setStreet(itemObj.getString("times"));
                    card.setName(itemObj.getString("actionURI"));
                    return card;
                }
            }
        } catch (HttpHostConnectException he) {
            he.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BoundedHolder<VCardInfo> loadVCardInfo(String who, String lastTime, String ver) {

        try {
            JSONObject jo = new JSONObject();
            jo.put("selranoNo", StringUtil.getUserPart(who));
            jo.put("time", lastTime);

            String content = RestClient.putToMain("account/getVCardWithTime/", jo.toString());
            return parseVCard(content, who);
        } catch (HttpHostConnectException he) {
            he.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public CategoryInfo getAllFrameworkFriendWithTime(String sourceNo, String updateTime) {
        try {
            JSONObject jo = new JSONObject();
            try {
                jo.put("selranoNo", sourceNo);
                jo.put("time", updateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String content = RestClient.putToMain("account/getAllFrameworkFriendWithTime/", jo.toString());

            return parseFrameworkGroups(content);
        } catch (HttpHostConnectException he) {
            he.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<ConferenceInfo2> getConferenceListByTime(String lastId, String lastVer, String lastTime) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("selranoNo", lastId);
            // fall back to a fixed start time when none is given
            if (StringUtil.hasValue(lastTime)) {
                jo.put("lastTime", lastTime);
            } else
            {
                jo.put("lastTime", "2015-05-30 12:12:12");
            }
            String content = RestClient.putToMain("chat/getConferenceListByTime/", jo.toString());
            List<ConferenceInfo2> ConferenceInfoList = parseConferenceList(content, lastVer);
            return ConferenceInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public List<ListItemConfig> getChatBgImgByTime(String version) {
        List<ListItemConfig> result = null;
        try {
            String time = null;

            Logger.log(Log.DEBUG, "jun     time   ==>>>    " + time);
            // version is passed as getFromMain's second argument. Only IOException is caught here.
            // A non-200 reply makes parseChatBackgrounds return null, so the caller can get null
            // without errorHandler being called.
            String content = RestClient.getFromMain("media/getChatBgImgByTime/", version);
            Logger.log(Log.DEBUG, "jun     content   ==>>>    " + content);

            result = parseChatBackgrounds(content);

        } catch (IOException ioe) {
            if (ioe instanceof ClientProtocolException){
                errorHandler.onError(1001, null);
            }else if (ioe instanceof ConnectTimeoutException){
                errorHandler.onError(1007, null);
            }else{
                errorHandler.onError(1002, null);
            }
            ioe.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean sendBroadcastToOrgLevel(String id, String orgId, String content, List<String> jids) {
        boolean result = false;
        try {
            JSONObject jo = new JSONObject();

            try {
                jo.put("messageFrom", id);
                jo.put("orgLevel", orgId);
                jo.put("messageContent", content);

                JSONArray ja = new JSONArray();
                // A null jids list throws inside the inner try. That exception is only logged, so
                // the request is sent without messageUsers. Each jid is reduced to its user part
                // by StringUtil.getUserPart.
                for (String jid : jids) {
                    ja.put(StringUtil.getUserPart(jid));
                }

                jo.put("messageUsers", ja);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestBody = jo.toString();
            Logger.log(Log.DEBUG, "qiang==============requestBody : " + requestBody);
            String responseStr = RestClient.putToMain("message/sendBroadcastToOrgLevel/", requestBody);
            Logger.log(Log.DEBUG, "qiang==============content : " + responseStr);
            result = isResultSuccess(responseStr);

        } catch (IOException ioe) {
            if (ioe instanceof ClientProtocolException){
                errorHandler.onError(1001, null);
            }else if (ioe instanceof ConnectTimeoutException){
                errorHandler.onError(1007, null);
            }else{
                errorHandler.onError(1002, null);
            }
            ioe.printStackTrace();
        }
        return result;
    }

    @Override
    public int sendRecallMsg(String messageId, String roomId, String userno) {
        StringBuilder body = new StringBuilder();
        body.append("<messageInfo>")
                .append("<messageId>" + messageId + "</messageId>")
                .append("<roomId>" + roomId + "</roomId>")
                .append("<userno>" + userno + "</userno>")
                .append("</messageInfo>");

        String requestBody = body.toString();
        try {
            Logger.log(Log.DEBUG, "liangmsg ----------------- requestBody : " + requestBody);
            String content = RestClient.putToMain("sendRecallMsg/", requestBody);
            Logger.log(Log.DEBUG, "liangmsg ----------------- content : " + content);
            JSONObject result = new JSONObject(content);
            return result.getInt("resultCode");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setListener(CallbackSource.ResultListener listener) {
        if (listener != null){
            errorHandler = listener;
        }else {
            errorHandler = new DefaultResultListener();
        }
    }

    /**
     * The holder's limit always receives the reply's resultCode, and the card is set as its value
     * only for 200. Each key is optional and copied only when present. Several keys land in fields
     * with unrelated names, such as CLASS to birthday, TITLE to hobby, GRADE to website, HIREDATE
     * to school, LEAVEDATE to address, COST_CODE to profession, GRADE_DEPART to hometown and
     * updateTime to signature. A JSON error returns null.
     */
    public final BoundedHolder<VCardInfo> parseVCard(String json, String who){
        try {
            Logger.log(Log.DEBUG, "zeng7788=====parseVcard======content=====" + json);
            JSONObject jo = new JSONObject(json);
            final int resultCode = jo.getInt("resultCode");
            BoundedHolder<VCardInfo> timeResult = new BoundedHolder<VCardInfo>();
            timeResult.setLimit(resultCode);
            if (resultCode == 200) {
                JSONObject model = jo.getJSONObject("results");
                VCardInfo vCardInfo = new VCardInfo();
                vCardInfo.setJid(StringUtil.normalizeJid(who));
                if (model.has("FN")) {
                    vCardInfo.setFirstName(model.getString("FN"));
                }
                if (model.has("NICKNAME")) {
                    vCardInfo.setNickname(model.getString("NICKNAME"));
                }

                if (model.has("DESC")) {
                    vCardInfo.setIntroduction(model.getString("DESC"));
                }
                if (model.has("USERID")) {
                    vCardInfo.setSuperNotesEmail(model.getString("USERID"));
                }
                if (model.has("ORGNAME")) {
                    vCardInfo.setOrganization(model.getString("ORGNAME"));
                }
                if (model.has("ORGUNIT")) {
                    vCardInfo.setOrganizationUnit(model.getString("ORGUNIT"));
                }
                if (model.has("AREA")) {
                    vCardInfo.setArea(model.getString("AREA"));
                }
                if (model.has("VIP")) {
                    String vip = model.getString("VIP");
                    // Only the exact string "true" gives 1. Any other value, including "TRUE",
                    // gives 0.
                    vCardInfo.setIsVip("true".equals(vip) ? 1 : 0);
                }
                if (model.has("CIVETID")) {
                    vCardInfo.setSelranoId(model.getString("CIVETID"));
                }
                if (model.has("hasPtt")) {
                    String hasPtt = model.getString("hasPtt");
                    vCardInfo.setHasPtt(hasPtt == null ? 1 : Integer.valueOf(hasPtt));
                }
                // This check runs after the lowercase key, so HASPTT wins when both keys are
                // present. A non-numeric value throws NumberFormatException, which the
                // JSONException handler below does not catch.
                if (model.has("HASPTT")) {
                    String hasPtt = model.getString("HASPTT");
                    vCardInfo.setHasPtt(hasPtt == null ? 1 : Integer.valueOf(hasPtt));
                }
                if (model.has("INTERNETMAIL")) {
                    String emailSuper = model.getString("INTERNETMAIL");
                    vCardInfo.setContactEmail(emailSuper);
                }
                if (model.has("HEAD")) {
                    String headStr = model.getString("HEAD");
                    vCardInfo.setHeadType(headStr);
                }
                if (model.has("SEX")) {
                    String sexStr = model.getString("SEX");
                    vCardInfo.setSex(sexStr);
                }
                if (model.has("updateTime")) {
                    String signature = model.getString("updateTime");
                    vCardInfo.setSignature(signature);
                }
                if (model.has("MOBILE")) {
                    String mobileStr = model.getString("MOBILE");
                    vCardInfo.setContactMobile(mobileStr);
                }

                if (model.has("CLASS")) {
                    String birthdayStr = model.getString("CLASS");
                    vCardInfo.setBirthday(birthdayStr);
                }
                if (model.has("TITLE")) {
                    String hobbyStr = model.getString("TITLE");
                    vCardInfo.setHobby(hobbyStr);
                }
                if (model.has("GRADE")) {
                    String websiteStr = model.getString("GRADE");
                    vCardInfo.setWebsite(websiteStr);
                }

                if (model.has("SUBORG")) {
                    String companyStr = model.getString("SUBORG");
                    vCardInfo.setCompany(companyStr);
                }
                if (model.has("JOB_STATUS")) {
                    String jobStatusStr = model.getString("JOB_STATUS");
                    // "-1" or either of the two fixed strings maps to the first fixed string. Any
                    // other present value maps to the second.
                    if ("-1".equals(jobStatusStr) || "\u96e2\u8077".equals(jobStatusStr) || "\u79bb\u804c".equals(jobStatusStr)) {
                        vCardInfo.setJobStatus("\u96e2\u8077");
                    } else {
                        vCardInfo.setJobStatus("\u5728\u8077");
                    }
                }

                if (model.has("HIREDATE")) {
                    String school = model.getString("HIREDATE");
                    vCardInfo.setSchool(school);
                }

                if (model.has("LEAVEDATE")) {
                    String address = model.getString("LEAVEDATE");
                    vCardInfo.setAddress(address);

                }

                if (model.has("COST_CODE")) {
                    String userNo = model.getString("COST_CODE");
                    vCardInfo.setProfession(userNo);
                }

                if (model.has("GRADE_DEPART")) {
                    String addressRight = model.getString("GRADE_DEPART");
                    vCardInfo.setHometown(addressRight);
                }


                if (model.has("COUNTRY")) {
                    String country = model.getString("COUNTRY");
                    vCardInfo.setCountry(country);
                }
                timeResult.setValue(vCardInfo);
            }
            return timeResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when resultCode is not 200. If an entry fails to parse, the loop stops and the
     * entries read so far are returned, or an empty list if the reply itself could not be read.
     */
    public final List<ConferenceInfo2> parseConferenceList(String content, String lastId) {
        List<ConferenceInfo2> ConferenceInfoList = new ArrayList<ConferenceInfo2>();
        try {
            JSONObject result;
            result = new JSONObject(content);
            if (result.getInt("resultCode") != 200) {
                return null;
            }
            JSONObject item = result.getJSONObject("results");
            JSONArray Conferences = item.getJSONArray("conferences");
            for (int i = 0; i < Conferences.length(); i++) {
                Object obj = Conferences.get(i);
                String conference = obj.toString();
                // Each element is turned back into text and parsed again as its own JSONObject, so
                // an element that is not an object fails here.
                JSONObject conferenceJsonObj = new JSONObject(conference);

                ConferenceInfo2 conferenceInfo = new ConferenceInfo2();
                conferenceInfo.setId(conferenceJsonObj.getString("confId"));
                conferenceInfo.setNickname(conferenceJsonObj.getString("nickname"));
                // The server's lastTime is kept in the note field. lastMsgTime is instead stamped
                // with the device's current time, formatted to milliseconds.
                conferenceInfo.setNote(conferenceJsonObj.getString("lastTime"));
                conferenceInfo.setLastMsgTime(DateUtil.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));
                conferenceInfo.setOccupants(null);
                conferenceInfo.setSaveToContacts(conferenceJsonObj.getInt("isactive"));
                ConferenceInfoList.add(conferenceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ConferenceInfoList;
    }

    /**
     * Builds an OrganizationInfo from results, with one UserGroup per entry in "Orgs". Returns
     * null for a non-200 reply or a JSON error before the 200 check. A JSON error after that check
     * returns the partly filled group, whose items are not yet set.
     */
    public CategoryInfo parseFrameworkGroups(String content) {
        CategoryInfo group = null;
        try {
            JSONObject result;
            result = new JSONObject(content);
            if (result.getInt("resultCode") == 200) {
                group = new OrganizationInfo();
                List<UserGroup> items = new ArrayList<UserGroup>();

                JSONObject value = result.getJSONObject("results");
                group.setId(value.getString("orgId"));
                // The first key found among updateTime, updateTime1 and updatetime becomes the
                // title.
                if (value.has("updateTime")) {
                    group.setTitle(value.getString("updateTime"));
                } else if (value.has("updateTime1")) {
                    group.setTitle(value.getString("updateTime1"));
                } else if (value.has("updatetime")) {
                    group.setTitle(value.getString("updatetime"));
                }
                if (value.has("action")) {
                    // A non-integer "action" is logged and skipped, so the rest of the parse
                    // continues.
                    try {
                        group.setCount(value.getInt("action"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray orgs = value.getJSONArray("Orgs");

                for (int i = 0; i < orgs.length(); i++) {
                    JSONObject org = (JSONObject) orgs.get(i);
                    String groupName = org.getString("titleId");
                    Logger.log(Log.DEBUG, "zjh-----parserFrameworkGroupNew-----groupName----" + groupName);
                    JSONArray members = org.getJSONArray("members");
                    List<User> users = new ArrayList<User>();

                    for (int j = 0; j < members.length(); j++) {
                        JSONObject member = (JSONObject) members.get(j);
                        User user = new User();

                        // The user number is lowercased before StringUtil.addDefaultDomain. For
                        // example, "AB12" becomes the jid built from "ab12".
                        user.setJid(StringUtil.addDefaultDomain(member.getString("userNo").toLowerCase()));
                        String name = member.getString("username");
                        user.setName(name);
                        // The display name is also stored as the avatar, and the "head" value goes
                        // into remark.
                        user.setAvatar(name);

                        user.setRemark(member.getString("head"));
                        int isactive = member.getInt("isactive");// 是否有效
                        // Only isactive equal to 1 gives the roster type both. Every other value
                        // gives none.
                        user.setItemType(isactive == 1 ? RosterPacket.ItemType.both : RosterPacket.ItemType.none);

                        users.add(user);
                    }
                    if (org.has("canBroadcast")) {
                        int canBroadcast = org.getInt("canBroadcast");
                    }
                    // Orgs with no members are left out of the result.
                    if (users.size() != 0) {
                        UserGroup userGroup = new UserGroup(groupName,users);
                        items.add(userGroup);
                    }
                }
                group.setItems(items);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Returns null when resultCode is not 200. If an entry fails to parse, the entries read so far
     * are returned.
     */
    public List<ListItemConfig> parseChatBackgrounds(String content) {
        List<ListItemConfig> ChatBackgroundsList = new ArrayList<ListItemConfig>();
        ListItemConfig chatBackground = null;

        try {
            JSONObject result = new JSONObject(content);

            if (result.getInt("resultCode") != 200) {
                return null;
            }
            JSONObject chatBgs = result.getJSONObject("results");
            JSONArray chatBgList = chatBgs.getJSONArray("chatBgs");

            for (int i = 0; i < chatBgList.length(); i++) {
                String chatBg = chatBgList.get(i).toString();
                JSONObject chatBgJsonObj = new JSONObject(chatBg);
                chatBackground = new ListItemConfig();

                String file_url = chatBgJsonObj.getString("thumbnail");
                String originUrl = chatBgJsonObj.getString("original");

                Logger.log(Log.DEBUG, "jun   file_url     " + file_url);

                // Example: a thumbnail ending in "/bg/sky.jpg" gives the file name "sky.jpg", the
                // extension ".jpg" and the subtitle "sky-large.jpg". The split happens at the
                // first dot, so "sky.min.jpg" gives ".min.jpg" and "sky-large.min.jpg". A name
                // with no dot makes substring throw, and the list stops at that entry.
                String fileName = file_url.split("/")[file_url.split("/").length - 1];
                String bgContentStr = fileName.substring(fileName.indexOf("."), fileName.length());
                String bgTitleStr = fileName.substring(0, fileName.indexOf("."));
                bgTitleStr = bgTitleStr + "-large" + bgContentStr;

                // The thumbnail URL goes to title, the original URL to iconUrl and the extension
                // to desc. url is set to an empty string and sortOrder to 0.
                chatBackground.setTitle(file_url);
                chatBackground.setSubtitle(bgTitleStr);
                chatBackground.setUrl("");
                chatBackground.setIconUrl(originUrl);
                chatBackground.setDesc(bgContentStr);
                chatBackground.setSortOrder(0);

                chatBackground.setType(chatBgJsonObj.getInt("isactive"));
                chatBackground.setExtra(chatBgJsonObj.getString("opTime"));

                ChatBackgroundsList.add(chatBackground);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ChatBackgroundsList;
    }

    /**
     * Returns true only when the response parses, has a resultCode of 200 and has a "results"
     * object. Any JSON error returns false.
     */
    public boolean isSendResultOk(String content) {
        JSONObject result;
        int resultCode = 0;
        try {
            result = new JSONObject(content);
            resultCode = result.getInt("resultCode");
            JSONObject results = result.getJSONObject("results");
            return resultCode == 200;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Unlike isSendResultOk, this does not require a "results" object. Only resultCode 200
     * matters, and any exception, such as unparsable content, gives false.
     */
    public final boolean isResultSuccess(String content) {
        boolean result = false;
        try {
            JSONObject resultJson = new JSONObject(content);
            int resultCode = resultJson.getInt("resultCode");
            result = (resultCode == 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
