/*
 * Persists phone conference history in a per-company SQLite database through SQLiteTemplate, using
 * three tables: phoneConference with one row per conference id, participant with rows matched on
 * conf_uuid, selrano_no and phone_num, and phoneConferenceMerge, whose records chain successive
 * conferences held with the same set of selrano_no values. The merging insert methods build all
 * participant rows in memory and upsert the conference row. Only when that result is positive do
 * they compare the participants with those of the merge record that has the latest update_time,
 * then extend that record or write a new one, and finally batch-upsert the participants. The query
 * methods read merge records back, newest first, and attach each record's newest conference with
 * up to 15 participants. Every method uses the static database handle that the constructor sets,
 * so a manager must be constructed before any call.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.ConferenceInfo;
import app.model2.ConferenceParticipant;
import app.model2.LabeledValue;
import app.model2.PhoneConference;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;

/**
 * 电话会议数据操作类
 */
public class PhoneConferenceManager {

    /**
     * Shared by every instance and reassigned by each constructor call, so the most recently
     * constructed manager decides which database all instances read and write.
     */
    public static DatabaseManager database;

    /**
     * Created lazily by getInstance and stays null until its first call.
     */
    public static PhoneConferenceManager instance;

    /**
     * Used only to look up contact display names through ContacterManager when building merge
     * record titles.
     */
    public Context context;

    /**
     * Creates the manager on the first call only. Later calls return the same object and ignore
     * their context argument, so the database chosen at first construction stays in use unless the
     * public constructor is called again.
     */
    public static PhoneConferenceManager getInstance(Context context) {
        if (instance == null)
            instance = new PhoneConferenceManager(context);
        return instance;
    }

    public PhoneConferenceManager(Context context){
        // The name is the login company code with a prefix picked from the resolved web-service
        // URL. For company code C1 it is iteC1 when the URL contains qa in any letter case,
        // internalC1 when it contains 10.134, and C1 otherwise.
        String appDbName= "";
        // Only this first check lowercases the URL. The checks run in order, so a URL that matches
        // both markers gets the ite prefix.
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            appDbName = "ite" + SelranoUtil.getLoginConfig(context).getCompanyCode();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            appDbName = "internal" + SelranoUtil.getLoginConfig(context).getCompanyCode();
        } else{
            appDbName = SelranoUtil.getLoginConfig(context).getCompanyCode();
        }

        // The static field is overwritten here, which also changes the handle used by any manager
        // created earlier.
        database = DatabaseManager.getInstance(context,appDbName);

        this.context=context;
    }

    /**
     * Records a newly opened conference. The conference row gets status open with conf_id equal to
     * id, and every participant becomes a row with call_count 1. The conference joins the latest
     * merge record when both hold the same selrano_no set. Returns the participant batch result,
     * or the conference upsert result when that is not positive.
     */
    public int insertPhoneConference(String id, PhoneConference phoneConference){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        // Rows are collected first and written only after the conference upsert succeeds, so when
        // the conference write fails this call writes no participant rows.
        List<ContentValues> participantList=new ArrayList<ContentValues>();

        ContentValues pcValues = new ContentValues();
        pcValues.put("id", id);
        pcValues.put("conf_id", id);
        pcValues.put("owner", phoneConference.getOwnerJid());
        pcValues.put("status", "open");
        // The same timestamp is stored as create_time and as the merge record's update_time, which
        // is the column findLatestConferenceMerge and the paging queries order by.
        String createTime = DateUtil.formatDateDefault(new Date());
        pcValues.put("create_time", createTime);


        List<ConferenceParticipant> participants = phoneConference.getParticipants();
        ContentValues pValues=null;
        // phones holds each participant's selrano_no in input order, repeats included. members
        // builds the merge title with a trailing comma, for example "Ann,Bob,".
        List<String> phones = new ArrayList<>();
        StringBuilder members = new StringBuilder();
        for (ConferenceParticipant par:participants) {
            pValues = new ContentValues();
            pValues.put("conf_uuid", id);

            pValues.put("selrano_no", par.getParticipantName());

            // A type-3 participant with a non-empty phone is titled by that phone. Every other
            // participant is titled by the contact display name of its selrano_no with the default
            // domain added. For example, a type-3 entry with phone 555 adds "555," to the title.
            if (par.getPartnerType()==3 && par.getParticipantPhone()!=null && !"".equals(par.getParticipantPhone())) {
                members.append(par.getParticipantPhone());
                members.append(",");
            } else {
                members.append(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(par.getParticipantName())));
                members.append(",");
            }

            // Non-owner type-0 participants store their selrano number with the default domain as
            // phone_num. Owners and other types keep the phone they came with.
            if (par.getPartnerType()==0 && par.getIsOwner()!=1) {
                pValues.put("phone_num", StringUtil.addDefaultDomain(par.getParticipantName()));
            } else {
                pValues.put("phone_num", par.getParticipantPhone());
            }

            // phones collects selrano_no values, the same column findParticipantSelranoNos reads, so
            // the two lists can be compared directly.
            phones.add(par.getParticipantName());

            // Each row starts with status init and isdisplay 0. call_count 1 makes every stored
            // row count as one call when findCallStatistics and findPhoneParticipants sum
            // call_count.
            pValues.put("status", "init");
            pValues.put("participant_type", par.getPartnerType());
            pValues.put("isdisplay", 0);
            pValues.put("call_count", 1);
            pValues.put("isowner", par.getIsOwner());
            pValues.put("pttname", par.getGroupPartnerName());

            participantList.add(pValues);

        }

        // The conference row is keyed by id. A result of zero or less skips the merge step and the
        // participant write, and that result is returned as is.
        int i = template.upsertByKey("phoneConference", pcValues,"id");

        ContentValues cmValues=null;
        if (i>0) {

            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--phones-->"+phones);

            boolean isExist = false;
            // The new conference joins the latest merge record only when both hold the same set of
            // selrano_no values. Checking containsAll both ways ignores order and repeats, so [a, b,
            // a] matches [b, a].
            ConferenceInfo phoneConferenceMerge = findLatestConferenceMerge();

            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--phoneConferenceMerge-->"+phoneConferenceMerge);

            if (phoneConferenceMerge!=null) {

                // findParticipantSelranoNos returns at most 15 distinct selrano_no values. A
                // conference with more than 15 distinct participants therefore never matches, and
                // a new merge record is made.
                List<String> phonesFind = findParticipantSelranoNos(phoneConferenceMerge.getPhoneConferenceId());

                Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--phonesFind-->"+phonesFind);

                // A null phonesFind means the latest merge record's conference has no participant
                // rows, and it counts as no match.
                if (phonesFind!=null && phones.containsAll(phonesFind) && phonesFind.containsAll(phones)) {

                    isExist = true;
                }
            }
            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--isExist-->:"+isExist);

            // relate_conf_id chains conference ids with commas. For example, a matching latest
            // record holding c1,c2 and a new id c3 give c1,c2,c3. With no match the chain restarts
            // as c3.
            String relateConfIds = id;
            if (isExist) {
                Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--getRelateConfIds-->:"+phoneConferenceMerge.getRelatedConfIds());
                relateConfIds = (phoneConferenceMerge.getRelatedConfIds()+","+id);
            }
            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--repeat--relateConfIds-->:"+relateConfIds);

            // Reusing the record's _id moves its phoneconference_id to the new conference. Given
            // that newest id, findAllRelateConfIds and clearConferenceHistory then find the whole
            // chain.
            if (isExist) {
                cmValues = new ContentValues();
                cmValues.put("_id",phoneConferenceMerge.getRecordId());
                cmValues.put("phoneconference_id",id);

                cmValues.put("title",members.toString());
                cmValues.put("update_time",createTime);
                // getConferenceCount reads the stored count under the previous conference id
                // before this upsert moves phoneconference_id, so this call must stay ahead of the
                // write. A stored count of 2 becomes 3.
                cmValues.put("count",getConferenceCount(phoneConferenceMerge.getPhoneConferenceId())+1);
                cmValues.put("relate_conf_id", relateConfIds);

                template.upsertByKey("phoneConferenceMerge",cmValues,"_id");
            } else {
                // A new record gets the latest record's _id plus one, so 7 gives 8. When
                // findLatestConferenceMerge returned null, no _id is put. The count restarts at 1.
                cmValues = new ContentValues();
                if (phoneConferenceMerge!=null) {
                    cmValues.put("_id",phoneConferenceMerge.getRecordId()+1);
                }
                cmValues.put("phoneconference_id",id);

                cmValues.put("title",members.toString());
                cmValues.put("update_time",createTime);
                cmValues.put("count",1);
                cmValues.put("relate_conf_id", relateConfIds);

                template.upsertByKey("phoneConferenceMerge",cmValues,"_id");
            }
            // Participant rows are matched on conf_uuid, selrano_no and phone_num, so the same
            // selrano_no with a different number becomes a separate row. The method then returns
            // this batch result, not the conference upsert result.
            i = template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? and phone_num = ?", new String[]{"conf_uuid", "selrano_no", "phone_num"});
        }

        return i;
    }

    /**
     * Records a conference that has already ended. The conference row gets status close and no
     * conf_id, create_time keeps the conference's own time when it is non-empty, and phone_status
     * is stored on the merge record. Merging also needs the latest record's status to equal
     * phone_status, so the same participants with a different status start a new record.
     */
    public int insertPhoneConferenceCopy(String id, PhoneConference phoneConference,String phone_status){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        ContentValues pcValues = new ContentValues();
        pcValues.put("id", id);
        pcValues.put("owner", phoneConference.getOwnerJid());
        pcValues.put("status", "close");
        String createTime = DateUtil.formatDateDefault(new Date());
        // An incoming create time is kept as is. An empty or null one falls back to the current
        // time formatted by DateUtil.
        if (phoneConference.getCreateTime()!=null && !"".equals(phoneConference.getCreateTime())) {
            createTime = phoneConference.getCreateTime();
        }
        pcValues.put("create_time", createTime);

        // Unlike insertPhoneConference, the conference row is written before the participant rows
        // are built. The positive-result gate for the merge and participant writes works the same
        // way.
        int i = template.upsertByKey("phoneConference", pcValues,"id");

        List<ContentValues> participantList=new ArrayList<ContentValues>();
        List<ConferenceParticipant> participants = phoneConference.getParticipants();
        List<String> phones = new ArrayList<>();
        StringBuilder members = new StringBuilder();
        for (ConferenceParticipant par:participants) {
            ContentValues pValues = new ContentValues();
            pValues.put("conf_uuid", id);

            pValues.put("selrano_no", par.getParticipantName());

            if (par.getPartnerType()==3 && !"".equals(par.getParticipantPhone())) {
                members.append(par.getParticipantPhone());
                members.append(",");
            } else {
                members.append(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(par.getParticipantName())));
                members.append(",");
            }

            Logger.log(Log.DEBUG,"hm0821---insertPhoneConferenceCopy--members-->"+members+" ,  id : "+id);

            if (par.getPartnerType()==0 && par.getIsOwner()!=1) {
                pValues.put("phone_num", StringUtil.addDefaultDomain(par.getParticipantName()));
            } else {
                pValues.put("phone_num", par.getParticipantPhone());
            }

            phones.add(par.getParticipantName());

            pValues.put("status", "init");
            pValues.put("participant_type", par.getPartnerType());
            pValues.put("isdisplay", 0);
            pValues.put("call_count", 1);
            pValues.put("isowner", par.getIsOwner());
            pValues.put("pttname", par.getGroupPartnerName());

            participantList.add(pValues);

        }

        ContentValues cmValues;
        if (i>0) {

            Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--phones-->"+phones);

            boolean isExist = false;
            ConferenceInfo phoneConferenceMerge = findLatestConferenceMerge();

            Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--phoneConferenceMerge-->"+phoneConferenceMerge);

            if (phoneConferenceMerge!=null) {

                List<String> phonesFind = findParticipantSelranoNos(phoneConferenceMerge.getPhoneConferenceId());

                Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--phonesFind-->"+phonesFind);

                // phone_status is dereferenced only after both containsAll checks pass, and at
                // that point it must be non-null.
                if (phonesFind!=null && phones.containsAll(phonesFind) && phonesFind.containsAll(phones)
                        && phone_status.equals(phoneConferenceMerge.getStatus())) {

                    isExist = true;
                }
            }

            String relateConfIds = id;
            if (isExist) {
                relateConfIds = (phoneConferenceMerge.getRelatedConfIds()+","+id);
            }
            Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--phones  isExist-->"+isExist+" ----relateConfIds-->"+relateConfIds);

            if (isExist) {

                cmValues = new ContentValues();
                cmValues.put("_id", phoneConferenceMerge.getRecordId());
                cmValues.put("phoneconference_id", id);

                cmValues.put("title", members.toString());
                cmValues.put("update_time", createTime);
                cmValues.put("count", getConferenceCount(phoneConferenceMerge.getPhoneConferenceId())+1);
                // Writes phone_status onto the reused record so that the next merge compares
                // against it.
                cmValues.put("status", phone_status);
                cmValues.put("relate_conf_id", relateConfIds);

                int ixclgg =  template.upsertByKey("phoneConferenceMerge", cmValues, "_id");

                Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--have data in db ix-->"+ixclgg);

            } else {
                cmValues = new ContentValues();
                if (phoneConferenceMerge!=null) {
                    cmValues.put("_id",phoneConferenceMerge.getRecordId()+1);
                }
                cmValues.put("phoneconference_id",id);

                cmValues.put("title",members.toString());
                cmValues.put("update_time",createTime);
                cmValues.put("count",1);
                cmValues.put("status", phone_status);
                cmValues.put("relate_conf_id", relateConfIds);

                // This branch writes through upsert rather than upsertByKey, and its result is
                // only logged. The method returns the participant batch result.
                int ixclg =  template.upsert("phoneConferenceMerge",cmValues,"_id");
                Logger.log(Log.DEBUG,"phone---insertPhoneConferenceCopy--no data in db ix-->"+ixclg);
            }
            i = template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? and phone_num = ?", new String[]{"conf_uuid", "selrano_no", "phone_num"});
        }
        return i;
    }


    /**
     * Adds participant rows to an existing conference without touching the conference or merge
     * tables. Each source maps to a fixed participant_type: phoneJids 0, singlePhoneMap 3,
     * crossCenterList 1 and groupPhoneMap 2. Every row is non-owner with status init and isdisplay
     * 0, and call_count is not set here. Null or empty sources are skipped.
     */
    public int insertParticipants(String conferenceId,List<String> phoneJids,HashMap<String,String> singlePhoneMap,List<String> crossCenterList,Map<String,ArrayList<String>> groupPhoneMap){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        List<ContentValues> participantList=new ArrayList<>();

        ContentValues pValues = null;
        if (phoneJids!=null && phoneJids.size()>0) {
            for (String phone : phoneJids) {
                pValues = new ContentValues();
                pValues.put("conf_uuid", conferenceId);

                // selrano_no keeps only the user part while phone_num carries the default domain.
                // This is the same pair insertPhoneConference writes for non-owner type-0
                // participants.
                pValues.put("selrano_no", StringUtil.getUserPart(phone));
                pValues.put("phone_num", StringUtil.addDefaultDomain(phone));
                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", "");
                pValues.put("participant_type", 0);
                pValues.put("isdisplay", 0);

                participantList.add(pValues);
            }
        }

        if (singlePhoneMap!=null && singlePhoneMap.size()>0) {
            for (Map.Entry<String, String> entry : singlePhoneMap.entrySet()) {
                String selranoNo = entry.getKey();
                String phoneNum = entry.getValue();

                pValues = new ContentValues();
                pValues.put("conf_uuid", conferenceId);

                // The user part of the key becomes selrano_no. The value is stored both as
                // phone_num and as pttname, which findParticipantPttName later returns.
                pValues.put("selrano_no", StringUtil.getUserPart(selranoNo));
                pValues.put("phone_num", phoneNum);
                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", phoneNum);
                pValues.put("participant_type", 3);
                pValues.put("isdisplay", 0);

                participantList.add(pValues);
            }
        }

        if (crossCenterList!=null && crossCenterList.size()>0) {
            for (String phoneNum : crossCenterList) {
                pValues = new ContentValues();
                pValues.put("conf_uuid", conferenceId);

                // A cross-center number serves as its own selrano_no, so phone_num and selrano_no
                // are equal for type-1 rows.
                pValues.put("selrano_no", phoneNum);
                pValues.put("phone_num", phoneNum);
                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", "");
                pValues.put("participant_type", 1);
                pValues.put("isdisplay", 0);

                participantList.add(pValues);
            }
        }

        if (groupPhoneMap!=null && groupPhoneMap.size()>0) {
            // Each groupPhoneMap key is stored as the selrano_no of every number under it, giving
            // one row per number.
            for (String sdk : groupPhoneMap.keySet()) {

                for (String phoneNum : groupPhoneMap.get(sdk)) {
                    pValues = new ContentValues();
                    pValues.put("conf_uuid", conferenceId);

                    pValues.put("selrano_no", sdk);
                    // Spaces and hyphens are stripped, so "12 34-56" is stored as "123456". This
                    // cleaned value is part of the row match key.
                    pValues.put("phone_num", phoneNum.replaceAll(" ", "").replaceAll("-", ""));
                    pValues.put("status", "init");
                    pValues.put("isowner", 0);
                    pValues.put("pttname", "");
                    pValues.put("participant_type", 2);
                    pValues.put("isdisplay", 0);

                    participantList.add(pValues);
                }

            }
        }

        // All four sources go out in one batch, matched on the same three columns that the insert
        // methods use.
        return template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? and phone_num = ?", new String[]{"conf_uuid", "selrano_no", "phone_num"});

    }

    /**
     * Same as insertParticipants with no type-3 map.
     */
    public int insertParticipantList(String conferenceId,List<String> phoneJids,List<String> crossCenterList,Map<String,ArrayList<String>> groupPhoneMap){
        return insertParticipants(conferenceId,phoneJids,null,crossCenterList,groupPhoneMap);
    }

    /**
     * Inserts every given record through insertAll without an _id and without checking for records
     * already stored.
     */
    public void insertConferenceMerges(List<ConferenceInfo> confList){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        List<ContentValues> cmList=new ArrayList<>();
        ContentValues cmValues=null;

        for (ConferenceInfo cm:confList) {
            cmValues = new ContentValues();

            cmValues.put("phoneconference_id",cm.getPhoneConferenceId());
            cmValues.put("title",cm.getTitle());
            cmValues.put("update_time",cm.getUpdateTime());
            cmValues.put("count",cm.getCount());
            cmValues.put("status", cm.getStatus());
            cmValues.put("relate_conf_id", cm.getRelatedConfIds());

            cmList.add(cmValues);
        }

        template.insertAll("phoneConferenceMerge",cmList);
    }

    /**
     * Rewrites the phone number of the owner row only, and only when its current phone_num equals
     * UId. When nothing matches, no row changes.
     */
    public void updatePhoneNum(String conId, String newPhoneNum, String UId) {
        Logger.log(Log.DEBUG, "yyh  phone update num--conid->"+conId+"   ---phone-->"+newPhoneNum);

        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        String sql = "update participant set phone_num = ? where conf_uuid= ? and isowner = 1 and phone_num = ?;";
        template.executeWithArgs(sql, new String[]{newPhoneNum,conId,UId});

    }

    /**
     * Changes only the status of the conference row with this id. The value map also repeats the
     * id. Returns update2's result.
     */
    public int updateConferenceStatus(String id, String status){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        ContentValues pcValues = new ContentValues();
        pcValues.put("id", id);
        pcValues.put("status", status);

        return template.update2("phoneConference", pcValues, "id = ?", new String[]{id});
    }

    /**
     * 将非发起人的内部参与者号码重置为带默认域的账号
     */
    public int normalizeParticipantPhones(){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        String sql = "select conf_uuid, selrano_no, phone_num from participant where isowner=0 and participant_type=0;";

        // The mapper keeps only conf_uuid and selrano_no, the two columns needed to rebuild and
        // match each row.
        List<ConferenceParticipant> participants = template.queryList(new SQLiteTemplate.RowMapper<ConferenceParticipant>() {
            @Override
            public ConferenceParticipant mapRow(Cursor cursor, int rowNum) {
                ConferenceParticipant vip = new ConferenceParticipant();
                vip.setConferenceIdentifier(cursor.getString(cursor.getColumnIndex("conf_uuid")));
                vip.setParticipantName(cursor.getString(cursor.getColumnIndex("selrano_no")));
                return vip;
            }
        }, sql,null);

        List<ContentValues> participantList = new ArrayList<>();
        int i = 0;
        if (participants!=null && participants.size()>0) {
            for (ConferenceParticipant conferenceParticipant : participants) {
                ContentValues pValues = new ContentValues();
                pValues.put("conf_uuid", conferenceParticipant.getConferenceIdentifier());

                pValues.put("selrano_no", conferenceParticipant.getParticipantName());
                pValues.put("phone_num", StringUtil.addDefaultDomain(conferenceParticipant.getParticipantName()));

                participantList.add(pValues);
            }
            // Rows are matched on conf_uuid and selrano_no only, because phone_num is the column
            // being rewritten. For example, selrano_no "u1" gets phone_num "u1" plus the default
            // domain. Returns 0 when no non-owner type-0 rows exist.
            return template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? ", new String[]{"conf_uuid", "selrano_no"});
        }

        return i;
    }

    /**
     * Empties all three tables with unconditional deletes. Other tables, such as contacter_info,
     * are not touched.
     */
    public void clearAll() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        template.execute("delete from phoneConference ");
        template.execute("delete from participant ");
        template.execute("delete from phoneConferenceMerge ");
    }

    /**
     * Keeps only the conferences whose ids are listed and deletes every other row in the three
     * tables. A null list returns without deleting anything.
     */
    public void deleteExcept(final List<String> ids) {
        if(ids == null){
            return;
        }

        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        String argsString = "conf_uuid != ? ";
        String argsString2 = "id != ? ";
        String argsString3 = "phoneconference_id != ? ";
        String[] args = new String[ids.size()];

        // Each id adds one != ? clause joined by and. For ids [a, b] the participant condition
        // becomes conf_uuid != ? and conf_uuid != ? with args [a, b]. One args array serves all
        // three tables because each condition has one placeholder per id.
        for(int i = 0; i < ids.size(); i++){
            if(i > 0){
                argsString = argsString + "and conf_uuid != ? ";
                argsString2 = argsString2 + "and id != ? ";
                argsString3 = argsString3 + "and phoneconference_id != ? ";
            }
            args[i] = ids.get(i);
        }

        String condition = argsString;
        template.deleteWithLog("participant", condition, args);
        condition = argsString2;
        template.deleteWithLog("phoneConference", condition, args);
        // Merge records are matched on phoneconference_id, the newest conference of each chain, so
        // a record survives only when that newest id is listed.
        condition = argsString3;
        template.deleteWithLog("phoneConferenceMerge", condition, args);

    }

    /**
     * Passes no related ids, so clearConferenceHistory reads the chain from the merge record.
     */
    public void clearPhoneHistory(String id) {
        clearConferenceHistory(id,null);
    }

    /**
     * id is the phoneconference_id of a merge record, which is its newest conference. The method
     * deletes the participant and conference rows of every conference in the chain, then the merge
     * record itself.
     */
    public void clearConferenceHistory(String id, String relateIds) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        List<String> conferenceIds;
        if (relateIds!=null) {
            // The given chain is split on commas without trimming. "c1,c2" gives [c1, c2], while
            // "c1, c2" keeps the space in " c2".
            conferenceIds = new ArrayList<>(Arrays.asList(relateIds.split(",")));
            Logger.log(Log.DEBUG,"hm0818---InProgressActivityCopy.clear All phone history  000  conferenceIds:" + conferenceIds);
        } else {
            // When the lookup yields null, the loop is skipped and only the merge record delete
            // below runs.
            conferenceIds = findAllRelateConfIds(id);
        }

        if (conferenceIds!=null) {
            for (String conferenceIdentifier : conferenceIds) {
                String condition = "conf_uuid = ?";
                template.deleteWithLog("participant", condition, new String[]{conferenceIdentifier});
                condition = "id = ?";
                template.deleteWithLog("phoneConference", condition, new String[]{conferenceIdentifier});
            }
        }

        // Runs in every case, after the per-conference deletes.
        String condition = "phoneconference_id = ? ";
        template.deleteWithLog("phoneConferenceMerge", condition, new String[]{id});

    }

    public List<LabeledValue> findCallStatistics() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        // Sums call_count per non-owner selrano_no and phone_num pair across all conferences,
        // highest first. Returns null when there are none.
        String sql = "select selrano_no,phone_num,participant_type,sum(call_count) as allcount from participant where isowner=0  group by selrano_no,phone_num order by allcount desc;";
        // The mapper stores participant_type as size, selrano_no as label, phone_num as value and
        // the summed call_count as index. participant_type is not grouped, so SQLite takes it from
        // an arbitrary row of each group. For rows (u1, p1), (u1, p1) and (u2, p2), each with
        // call_count 1, u1 comes first with index 2, then u2 with index 1.
        List<LabeledValue> catatics = template.queryList(new SQLiteTemplate.RowMapper<LabeledValue>() {
            @Override
            public LabeledValue mapRow(Cursor cursor, int rowNum) {
                LabeledValue vip = new LabeledValue();
                vip.setSize(cursor.getInt(cursor.getColumnIndex("participant_type")));
                vip.setLabel(cursor.getString(cursor.getColumnIndex("selrano_no")));
                vip.setValue(cursor.getString(cursor.getColumnIndex("phone_num")));
                vip.setIndex(cursor.getInt(cursor.getColumnIndex("allcount")));
                return vip;
            }
        }, sql,null);

        if(catatics != null && catatics.size() > 0){
            return catatics;
        }

        return null;

    }

    /**
     * 查询非发起人的参与者及累计呼叫次数（排除离职人员）
     */
    public List<ConferenceParticipant> findPhoneParticipants() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // The join removes a fixed domain suffix from contacter_info.JID before comparing it with
        // selrano_no. The left join keeps participants with no contact, and ifnull turns their
        // missing job_status into '', so the two job_status exclusions do not drop them. Type
        // filters: 0 needs a non-null phone, 3 always passes, 2 needs a non-empty phone, and 1
        // excludes the literal text 'phone_num'. Grouping on lower(selrano_no) merges entries that
        // differ only in letter case.
        String sql = "select lower(p.selrano_no) as selrano_no,p.phone_num,p.participant_type,sum(p.call_count) as allcount,p.pttname, p.isowner, c.job_status from participant p " +
                "left join contacter_info c on replace(c.JID,'@ecomopenfire','') = p.selrano_no  where p.isowner=0 and ((p.participant_type=0 and  p.phone_num is not null ) or p.participant_type=3 " +
                "or (p.participant_type=2 and p.phone_num is not null and p.phone_num !='') or (p.participant_type=1 and p.phone_num is not null and p.phone_num !='phone_num')) " +
                "and ifnull(c.job_status,'') != '\u96e2\u8077' and ifnull(c.job_status,'') != '\u79bb\u804c' " +
                "group by lower(p.selrano_no),p.phone_num order by allcount desc;";
        // Both jid and participant name receive the lowercased selrano_no, and the summed call
        // count is passed to onPhoneStatusChanged. seq is 2 here, while findDisplayParticipants
        // uses 1.
        List<ConferenceParticipant> conferences = template.queryList(new SQLiteTemplate.RowMapper<ConferenceParticipant>() {
            @Override
            public ConferenceParticipant mapRow(Cursor cursor, int rowNum) {
                ConferenceParticipant conference = new ConferenceParticipant();
                conference.setPartnerType(cursor.getInt(cursor.getColumnIndex("participant_type")));
                conference.setGroupPartnerName(cursor.getString(cursor.getColumnIndex("pttname")));
                conference.setJid(cursor.getString(cursor.getColumnIndex("selrano_no")));
                conference.setParticipantName(cursor.getString(cursor.getColumnIndex("selrano_no")));
                conference.setParticipantPhone(cursor.getString(cursor.getColumnIndex("phone_num")));
                conference.onPhoneStatusChanged(cursor.getInt(cursor.getColumnIndex("allcount")));
                conference.setSeq(2);
                return conference;
            }

        }, sql, null);

        if (conferences != null && conferences.size() > 0) {
            return conferences;
        }
        return null;
    }

    /**
     * Collects the newest conference id of every merge record whose status is the text -1 or 2,
     * with a null id mapped to "". Returns null rather than an empty list when nothing matches.
     */
    public List<String> findAbnormalConferenceIds() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        String sql = "select phoneconference_id from phoneConferenceMerge where status = '-1' or status = '2' ";
        List<String> conferenceIds = template.queryList(new SQLiteTemplate.RowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                return cursor.getString(cursor.getColumnIndex("phoneconference_id"))!=null?cursor.getString(cursor.getColumnIndex("phoneconference_id")):"";
            }
        }, sql, null);

        if(conferenceIds != null && conferenceIds.size() > 0){
            return conferenceIds;
        }
        return null;
    }

    /**
     * Looks up the merge record whose phoneconference_id is id and splits its relate_conf_id on
     * commas. For c1,c2,c3 this gives [c1, c2, c3] as a modifiable list. When the value is null,
     * the method returns null.
     */
    public List<String> findAllRelateConfIds(final String id) {
        Logger.log(Log.DEBUG,"hm0818---findAllRelateConfIdsByLatestId  id : "+id);

        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        String sql = "select relate_conf_id from  phoneConferenceMerge where phoneconference_id = ?";
        String string = template.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                Logger.log(Log.DEBUG,"hm0818---findAllRelateConfIdsByLatestId  string 00000 ");
                String string=cursor.getString(cursor.getColumnIndex("relate_conf_id"));
                Logger.log(Log.DEBUG,"hm0818---findAllRelateConfIdsByLatestId  string : "+string);
                return string;
            }
        }, sql, new String[]{id});
        Logger.log(Log.DEBUG,"hm0818---findAllRelateConfIdsByLatestId  relateIdString : "+string);

        List<String> conferenceIds = null;
        if(string != null){
            conferenceIds = new ArrayList<>(Arrays.asList(string.split(",")));
        }
        Logger.log(Log.DEBUG,"hm0818---findAllRelateConfIdsByLatestId  conferenceIds : "+conferenceIds);

        return conferenceIds;
    }

    /**
     * 查询所有电话会议及其参与者
     */
    public List<PhoneConference> findAllConferences() {
        // Reads every conference row, with conf_id mapped to topic and end_time to description.
        // Each mapped row runs a further findParticipants query, capped at 15 participants, and
        // leaves participants unset when there are none. Returns null when the table is empty.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from phoneConference";
        List<PhoneConference> conferences = template.queryList(new SQLiteTemplate.RowMapper<PhoneConference>() {
            @Override
            public PhoneConference mapRow(Cursor cursor, int rowNum) {
                PhoneConference conference = new PhoneConference();
                conference.setConferenceIdentifier(cursor.getString(cursor.getColumnIndex("id")));
                conference.setTopic(cursor.getString(cursor.getColumnIndex("conf_id")));
                conference.setOwnerJid(cursor.getString(cursor.getColumnIndex("owner")));
                conference.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                conference.setDescription(cursor.getString(cursor.getColumnIndex("end_time")));
                conference.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                List<ConferenceParticipant> participants = findParticipants(conference.getConferenceIdentifier());
                if (participants != null) {
                    conference.setParticipants(participants);
                }
                return conference;
            }
        }, sql, null);

        if (conferences != null && conferences.size() > 0) {
            return conferences;
        }
        return null;

    }

    /**
     * 按更新时间倒序查询所有合并会议记录
     */
    public List<ConferenceInfo> findConferenceMerges(final String type) {
        // Reads every merge record, newest update_time first, and gives each one its newest
        // conference through findConferenceById. Unlike the paged query it reads no _id, and it
        // sets status and relate_conf_id only when they are non-null. Returns null when the table
        // is empty.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from  phoneConferenceMerge  order by update_time desc";
        List<ConferenceInfo> confList = template.queryList(new SQLiteTemplate.RowMapper<ConferenceInfo>() {
            @Override
            public ConferenceInfo mapRow(Cursor cursor, int rowNum) {
                ConferenceInfo phone = new ConferenceInfo();
                phone.setPhoneConferenceId(cursor.getString(cursor.getColumnIndex("phoneconference_id")));
                phone.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                phone.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                phone.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                if (cursor.getString(cursor.getColumnIndex("status"))!=null) {
                    phone.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                }
                if (cursor.getString(cursor.getColumnIndex("relate_conf_id"))!=null) {
                    phone.setRelatedConfIds(cursor.getString(cursor.getColumnIndex("relate_conf_id")));
                }
                return phone;
            }
        }, sql, null);
        List<ConferenceInfo> phoneConferenceMergeBeanNewList = new ArrayList<>();
        if (confList != null && confList.size() > 0) {

            for (int i = 0; i < confList.size(); i++) {
                ConferenceInfo phone = confList.get(i);
                phone.setRelatedInfo(findConferenceById(phone.getPhoneConferenceId()));
                phoneConferenceMergeBeanNewList.add(phone);
            }
            return phoneConferenceMergeBeanNewList;
        }
        return null;

    }

    /**
     * 分页查询早于指定更新时间的合并会议记录
     */
    public List<ConferenceInfo> findConferenceMergePage(final String type, String updateTime, int pageSize) {
        // Pages through merge records newest first. Pass the update_time of the last record
        // already loaded; a null or empty updateTime gives the first page. The comparison is
        // strict, so records whose update_time equals the cursor are not returned. The page size
        // is bound as text, so 20 becomes "20".
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from phoneConferenceMerge where update_time < ? order by update_time DESC limit 0 , ? ";
        String[] args = new String[]{updateTime,pageSize+""};

        if (updateTime==null || "".equals(updateTime)) {
            sql = "select * from phoneConferenceMerge order by update_time DESC limit 0 , ? ";
            args = new String[]{pageSize+""};
        }

        List<ConferenceInfo> confList = template.queryList(new SQLiteTemplate.RowMapper<ConferenceInfo>() {
            @Override
            public ConferenceInfo mapRow(Cursor cursor, int rowNum) {
                ConferenceInfo phone = new ConferenceInfo();
                phone.setPhoneConferenceId(cursor.getString(cursor.getColumnIndex("phoneconference_id")));
                phone.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                phone.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                phone.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                phone.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
                phone.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                phone.setRelatedConfIds(cursor.getString(cursor.getColumnIndex("relate_conf_id")));
                return phone;
            }
        }, sql, args);
        List<ConferenceInfo> phoneConferenceMergeBeanNewList = new ArrayList<>();
        if (confList != null && confList.size() > 0) {

            for (int i = 0; i < confList.size(); i++) {
                ConferenceInfo phone = confList.get(i);
                phone.setRelatedInfo(findConferenceById(phone.getPhoneConferenceId()));
                phoneConferenceMergeBeanNewList.add(phone);

                Logger.log(Log.DEBUG,"PhoneConferenceManager.findConferenceMergeInProgressCopy----item : "+phone.toString());
            }
            return phoneConferenceMergeBeanNewList;
        }
        return null;

    }

    /**
     * 查询会议中已删除的参与者
     * @param conferenceIdentifier 会议ID
     */
    public List<String> findDeletedParticipants(final String conferenceIdentifier) {
        // Returns the selrano numbers of the rows marked deleted in one conference, one per
        // selrano_no and at most 15. Unlike the other finders it never returns null, only an empty
        // list when nothing matches.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select conf_uuid,selrano_no, phone_num,status,isowner,participant_type,pttname  from participant where conf_uuid = ? and status = 'deleted'  group by conf_uuid,selrano_no order by conf_uuid desc limit 0,15";
        List<String> participants = template.queryList(new RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                return cursor.getString(cursor.getColumnIndex("selrano_no"));
            }
        }, sql, new String[]{conferenceIdentifier});
        Logger.log(Log.DEBUG, "do====PhoneConferenceManager.findDeletedParticipantByConfUUid "+participants);
        if (participants != null && participants.size() > 0) {
            return participants;
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the phone number of one participant in one conference.
     */
    public String findParticipantPhone(String conferenceIdentifier, final String selranoNo){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        // When several rows share conf_uuid and selrano_no with different phone_num values, only one
        // value comes back.
        String sql = "select phone_num from participant where conf_uuid = ? and selrano_no = ?;";
        String nickName = template.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                String nickName = cursor.getString(cursor.getColumnIndex("phone_num"));
                return nickName;
            }

        }, sql, new String[]{conferenceIdentifier, selranoNo});

        return nickName;
    }

    /**
     * Returns the pttname of one participant. Rows written by insertParticipants and
     * insertPhoneConferenceMembers hold the phone number for type 3 and "" for every other type.
     */
    public String findParticipantPttName(String conferenceIdentifier, final String selranoNo){
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        String sql = "select pttname from participant where conf_uuid = ? and selrano_no = ?;";
        String nickName = template.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                String nickName = cursor.getString(cursor.getColumnIndex("pttname"));
                return nickName;
            }

        }, sql, new String[]{conferenceIdentifier, selranoNo});

        return nickName;
    }

    /**
     * 电话会议模块
     * @param conferenceIdentifier 会议ID
     */
    public PhoneConference findConferenceById(final String conferenceIdentifier) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // The max(id) aggregate makes the query return a single row. Because id is compared
        // exactly, that row is the conference itself when it exists. An aggregate without group by
        // still yields one row when nothing matches, with every other column null.
        String sql = "select *,max(id) from  phoneConference where id=?";

        PhoneConference phoneConference =  template.rawQueryObject(new SQLiteTemplate.RowMapper<PhoneConference>() {
            @Override
            public PhoneConference mapRow(Cursor cursor, int rowNum) {
                PhoneConference phone = new PhoneConference();
                phone.setConferenceIdentifier(cursor.getString(cursor.getColumnIndex("id")));
                phone.setOwnerJid(cursor.getString(cursor.getColumnIndex("owner")));
                phone.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
                phone.setDescription(cursor.getString(cursor.getColumnIndex("end_time")));
                phone.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                List<ConferenceParticipant> participants = findParticipants(phone.getConferenceIdentifier());
                if (participants != null) {
                    phone.setParticipants(participants);
                }
                return phone;
            }

        }, sql, new String[]{conferenceIdentifier});

        return phoneConference;
    }

    /**
     * 电话会议模块
     */
    public ConferenceInfo findLatestConferenceMerge() {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

        // SQLite fills the bare columns of a max() query from the row holding the maximum, so this
        // reads the merge record with the greatest update_time. On an empty table the aggregate
        // still yields one row whose columns are null.
        String sql="select *,max(update_time) from  phoneConferenceMerge";

        return template.rawQueryObject(new SQLiteTemplate.RowMapper<ConferenceInfo>() {
            @Override
            public ConferenceInfo mapRow(Cursor cursor, int i) {
                ConferenceInfo phone = new ConferenceInfo();
                phone.setPhoneConferenceId(cursor.getString(cursor.getColumnIndex("phoneconference_id")));
                phone.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                phone.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                phone.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                phone.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
                phone.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                phone.setRelatedConfIds(cursor.getString(cursor.getColumnIndex("relate_conf_id")));
                return phone;
            }
        },sql,null);

    }

    /**
     * 电话会议模块
     * @param conferenceIdentifier 会议ID
     */
    public List<ConferenceParticipant> findDisplayParticipants(String conferenceIdentifier) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // The mapper reads columns by their position in this select list: 0 conf_uuid, 1
        // selrano_no, 2 status, 3 isowner, 4 participant_type, 5 pttname. Reordering the list
        // changes which values it reads. Rows with isdisplay of at least 0 are kept, one per
        // selrano_no and at most 15, higher isdisplay first.
        String sql = "select conf_uuid,selrano_no,status,isowner,participant_type,pttname  from participant where conf_uuid = ? and isdisplay >=0  group by conf_uuid,selrano_no order by isdisplay desc  limit 0,15;";
        List<ConferenceParticipant> participants = template.queryList(new RowMapper<ConferenceParticipant>() {
            @Override
            public ConferenceParticipant mapRow(Cursor cursor, int i) {
                ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                conferenceParticipant.setConferenceIdentifier(cursor.getString(0));
                // jid gets the default domain while participant name keeps the stored selrano_no.
                // No phone number is read here.
                conferenceParticipant.setJid(StringUtil.addDefaultDomain(cursor.getString(1)));
                conferenceParticipant.setSeq(1);
                conferenceParticipant.setParticipantName(cursor.getString(1));
                conferenceParticipant.setStatus(cursor.getString(2));
                conferenceParticipant.setIsOwner(cursor.getInt(3));
                conferenceParticipant.setPartnerType(cursor.getInt(4));
                conferenceParticipant.setGroupPartnerName(cursor.getString(5));
                return conferenceParticipant;
            }
        }, sql, new String[]{conferenceIdentifier});
        if(participants != null && participants.size() > 0){
            return participants;
        }
        return null;
    }

    /**
     * 电话会议模块
     * @param conferenceIdentifier 会议ID
     */
    public List<ConferenceParticipant> findParticipants(final String conferenceIdentifier) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // Returns at most 15 participants, one per selrano_no, or null when there are none. When a
        // selrano_no has several phone numbers, which phone_num appears is not fixed.
        String sql = "select conf_uuid,selrano_no, phone_num,status,isowner,participant_type,pttname  from participant where conf_uuid = ?  group by conf_uuid,selrano_no order by conf_uuid desc limit 0,15";
        List<ConferenceParticipant> participants = template.queryList(new RowMapper<ConferenceParticipant>() {
            @Override
            public ConferenceParticipant mapRow(Cursor cursor, int rowNum) {
                ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                conferenceParticipant.setConferenceIdentifier(cursor.getString(cursor.getColumnIndex("conf_uuid")));
                conferenceParticipant.setParticipantName(cursor.getString(cursor.getColumnIndex("selrano_no")));
                conferenceParticipant.setParticipantPhone(cursor.getString(cursor.getColumnIndex("phone_num")));
                conferenceParticipant.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                conferenceParticipant.setIsOwner(cursor.getInt(cursor.getColumnIndex("isowner")));
                conferenceParticipant.setGroupPartnerName(cursor.getString(cursor.getColumnIndex("pttname")));
                conferenceParticipant.setPartnerType(cursor.getInt(cursor.getColumnIndex("participant_type")));
                return conferenceParticipant;
            }
        }, sql, new String[]{conferenceIdentifier});
        // Returning null when there are no rows lets findAllConferences and findConferenceById
        // leave participants unset.
        if (participants != null && participants.size() > 0) {
            return participants;
        }
        return null;
    }



    /**
     * @param conferenceIdentifier 会议ID
     */
    public List<String> findParticipantSelranoNos(final String conferenceIdentifier) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // Only selrano_no is read, giving at most 15 distinct values.
        String sql = "select conf_uuid,selrano_no,group_concat(phone_num) phone_num,status,isowner,participant_type,pttname  from participant where conf_uuid = ?  group by conf_uuid,selrano_no order by conf_uuid desc limit 0,15";
        List<String> participants = template.queryList(new RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                return cursor.getString(cursor.getColumnIndex("selrano_no"));
            }
        }, sql, new String[]{conferenceIdentifier});
        // The insert methods treat a null result here as no match.
        if (participants != null && participants.size() > 0) {
            return participants;
        }
        return null;
    }


    /**
     * @param conferenceIdentifier 会议ID
     */
    public int getConferenceCount(String conferenceIdentifier) {
        // Returns the count of the merge record whose newest conference is conferenceIdentifier.
        // The result is unboxed with intValue, so a record must exist for that id. The insert
        // methods pass only the id of the latest merge record.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select phoneconference_id, title, update_time, count from  phoneConferenceMerge where phoneconference_id = ?";
        int count = template.rawQueryObject(new RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor, int rowNum) {
                return cursor.getInt(cursor.getColumnIndex("count"));
            }
        }, sql, new String[]{conferenceIdentifier}).intValue();
        return count;
    }

    /**
     * 查询合并会议记录的条数
     */
    public int countConferenceMerges() {
        // countEntries with a null selection counts every merge record.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        return template.countEntries("phoneConferenceMerge", null, null);
    }

    /**
     * Stores a conference as given. Status and create time come from the conference, and the
     * current time is used when its create time is null. No merge record is read or written.
     * Returns the participant batch result, or the conference upsert result when that is not
     * positive.
     */
    public int insertAsyncPhoneConference(String id, PhoneConference phoneConference) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);
        List<ContentValues> participantList = new ArrayList<>();

        ContentValues pcValues = new ContentValues();
        pcValues.put("id", id);
        pcValues.put("conf_id", id);
        pcValues.put("owner", phoneConference.getOwnerJid());
        pcValues.put("status", phoneConference.getStatus());
        String createTime = DateUtil.formatDateDefault(new Date());
        pcValues.put("create_time", phoneConference.getCreateTime()!=null?phoneConference.getCreateTime():createTime);
        List<ConferenceParticipant> participants = phoneConference.getParticipants();

        for (ConferenceParticipant par : participants) {
            ContentValues pValues = new ContentValues();
            pValues.put("conf_uuid", id);

            pValues.put("selrano_no", par.getParticipantName());
            if (par.getPartnerType() == 0 && par.getIsOwner() != 1) {
                pValues.put("phone_num", StringUtil.addDefaultDomain(par.getParticipantName()));
            } else {
                // Owners and non-type-0 participants keep their phone, except that null or the
                // literal text "null" is stored as "". An empty phone is kept as is.
                if (par.getParticipantPhone() != null && !"null".equals(par.getParticipantPhone())) {
                    pValues.put("phone_num", par.getParticipantPhone());
                } else {
                    pValues.put("phone_num", "");
                }
            }
            pValues.put("status", "init");
            pValues.put("participant_type", par.getPartnerType());
            pValues.put("isdisplay", 0);
            pValues.put("call_count", 1);
            pValues.put("isowner", par.getIsOwner());
            pValues.put("pttname", par.getGroupPartnerName());

            participantList.add(pValues);
        }
        int i = template.upsertByKey("phoneConference", pcValues, "id");

        Logger.log(Log.DEBUG, "PhoneConferenceManager.insertAsyncPhoneConference  i="+i);

        if(i > 0){
            i = template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? and phone_num = ?", new String[]{"conf_uuid", "selrano_no", "phone_num"});
            Logger.log(Log.DEBUG, "PhoneConferenceManager.insertAsyncPhoneConference  insertParticipantResult="+i);
        }

        return i;
    }


    /**
     * The initiator row always comes first, with isowner 1, type 0 and phone initiatorPhoneNum.
     * Then come selranoNumbers as type 0, withPhoneMap as type 3, phoneMembers as type 1 and
     * selectPhoneMap as type 2. The merge step then works as in insertPhoneConference.
     */
    public int insertPhoneConferenceMembers(String id, String initiatorName, String initiatorPhoneNum, List<String> selranoNumbers, HashMap<String, String> withPhoneMap, List<String> phoneMembers, Map<String, ArrayList<String>> selectPhoneMap) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database,false);

        List<ContentValues> participantList=new ArrayList<>();
        List<String> phones = new ArrayList<>();
        StringBuilder members = new StringBuilder();


        ContentValues pcValues = new ContentValues();
        pcValues.put("id", id);
        // The owner column and the initiator's selrano_no both hold the user part of
        // initiatorName, and no conf_id is written.
        pcValues.put("owner", StringUtil.getUserPart(initiatorName));
        pcValues.put("status", "open");
        String createTime = DateUtil.formatDateDefault(new Date());
        pcValues.put("create_time", createTime);

        ContentValues pValues = new ContentValues();
        pValues.put("conf_uuid", id);
        pValues.put("selrano_no", StringUtil.getUserPart(initiatorName));
        pValues.put("phone_num", initiatorPhoneNum);

        phones.add(StringUtil.getUserPart(initiatorName));

        // The initiator's display name is looked up with initiatorName as given, without adding
        // the default domain.
        members.append(ContacterManager.getInstance(context).getDisplayName(initiatorName));
        members.append(",");

        pValues.put("status", "init");
        pValues.put("isowner", 1);
        pValues.put("pttname", "");
        pValues.put("participant_type", 0);
        pValues.put("isdisplay", 0);
        pValues.put("call_count", 1);

        participantList.add(pValues);

        if (selranoNumbers != null && selranoNumbers.size() > 0) {
            for (String selranoNo:selranoNumbers) {
                pValues = new ContentValues();
                pValues.put("conf_uuid", id);

                pValues.put("selrano_no", StringUtil.getUserPart(selranoNo));
                // As in insertParticipants, selrano_no holds the user part and phone_num the
                // number with the default domain. The user part also joins phones for the merge
                // comparison.
                pValues.put("phone_num", StringUtil.addDefaultDomain(selranoNo));

                phones.add(StringUtil.getUserPart(selranoNo));

                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", "");
                pValues.put("participant_type", 0);
                pValues.put("isdisplay", 0);
                pValues.put("call_count", 1);

                members.append(ContacterManager.getInstance(context).getDisplayName(selranoNo)).append(",");

                participantList.add(pValues);
            }
        }

        if (withPhoneMap!=null && withPhoneMap.size()>0) {
            for (Map.Entry<String, String> entry : withPhoneMap.entrySet()) {
                String key = entry.getKey();
                String wert = entry.getValue();

                pValues = new ContentValues();
                pValues.put("conf_uuid", id);

                pValues.put("selrano_no", StringUtil.getUserPart(key));
                pValues.put("phone_num", wert);

                phones.add(StringUtil.getUserPart(key));

                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", wert);
                pValues.put("participant_type", 3);
                pValues.put("isdisplay", 0);
                pValues.put("call_count", 1);

                // The title shows the mapped phone when it is non-empty, otherwise the display
                // name of the key with the default domain added.
                if (wert!=null && !"".equals(wert)) {
                    members.append(wert);
                    members.append(",");
                } else {
                    members.append(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(key)));
                    members.append(",");
                }

                participantList.add(pValues);
            }
        }

        if (phoneMembers!=null && phoneMembers.size()>0) {

            for (String crossCenter:phoneMembers) {
                pValues = new ContentValues();
                pValues.put("conf_uuid", id);

                pValues.put("selrano_no", crossCenter);
                pValues.put("phone_num", crossCenter);

                // A cross-center number joins phones as is, which matches the selrano_no stored
                // for it.
                phones.add(crossCenter);

                pValues.put("status", "init");
                pValues.put("isowner", 0);
                pValues.put("pttname", "");
                pValues.put("participant_type", 1);
                pValues.put("isdisplay", 0);
                pValues.put("call_count", 1);
                members.append(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(crossCenter)));
                members.append(",");

                participantList.add(pValues);
            }

        }

        if (selectPhoneMap!=null && selectPhoneMap.size()>0) {
            for (String sdk:selectPhoneMap.keySet()) {
                for (String phoneNum:selectPhoneMap.get(sdk)) {
                    pValues = new ContentValues();
                    pValues.put("conf_uuid", id);

                    pValues.put("selrano_no", sdk);
                    pValues.put("phone_num", phoneNum.replaceAll(" ", "").replaceAll("-", ""));

                    phones.add(phoneNum.replaceAll(" ", "").replaceAll("-", ""));

                    pValues.put("status", "init");
                    pValues.put("isowner", 0);
                    pValues.put("pttname", "");
                    pValues.put("participant_type", 2);
                    pValues.put("isdisplay", 0);
                    pValues.put("call_count", 1);
                    // One title entry is added per number, so a key with two numbers appears twice
                    // in the title.
                    members.append(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(sdk)));
                    members.append(",");

                    participantList.add(pValues);
                }
            }
        }

        // As in insertPhoneConference, a conference upsert result of zero or less skips the merge
        // and participant writes and is returned.
        int i = template.upsertByKey("phoneConference", pcValues,"id");

        ContentValues cmValues=null;
        if (i>0) {

            boolean isExist = false;

            ConferenceInfo phoneConferenceMerge = findLatestConferenceMerge();

            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--phoneConferenceMerge-->"+phoneConferenceMerge);

            if (phoneConferenceMerge!=null) {

                Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--phones-->"+phones);
                List<String> phonesFind = findParticipantSelranoNos(phoneConferenceMerge.getPhoneConferenceId());

                Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--phonesFind-->"+phonesFind);

                if (phonesFind!=null && phones.containsAll(phonesFind) && phonesFind.containsAll(phones)) {

                    isExist = true;
                }
            }
            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--isExist-->"+isExist);

            String relateConfIds = id;
            if (isExist) {
                Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--getRelateConfIds-->"+phoneConferenceMerge.getRelatedConfIds());
                relateConfIds = (phoneConferenceMerge.getRelatedConfIds()+","+id);
            }
            Logger.log(Log.DEBUG,"hm0818---phone---insertPhoneConference--relateConfIds-->"+relateConfIds);

            if (isExist) {
                cmValues = new ContentValues();
                cmValues.put("_id",phoneConferenceMerge.getRecordId());
                cmValues.put("phoneconference_id",id);

                cmValues.put("title",members.toString());
                cmValues.put("update_time",createTime);
                // The stored count is read under the previous id before this upsert moves
                // phoneconference_id.
                cmValues.put("count",getConferenceCount(phoneConferenceMerge.getPhoneConferenceId())+1);
                cmValues.put("relate_conf_id", relateConfIds);

                template.upsertByKey("phoneConferenceMerge",cmValues,"_id");
            } else {
                cmValues = new ContentValues();
                if (phoneConferenceMerge!=null) {
                    cmValues.put("_id",phoneConferenceMerge.getRecordId()+1);
                }
                cmValues.put("phoneconference_id",id);

                cmValues.put("title",members.toString());
                cmValues.put("update_time",createTime);
                cmValues.put("count",1);
                cmValues.put("relate_conf_id", relateConfIds);

                template.upsertByKey("phoneConferenceMerge",cmValues,"_id");
            }

            i = template.upsertBatch("participant", participantList, "conf_uuid = ?  and selrano_no =? and phone_num = ?", new String[]{"conf_uuid", "selrano_no", "phone_num"});
        }
        return i;
    }

    /**
     * Same as insertPhoneConferenceMembers with no type-3 map.
     */
    public int insertPhoneConferenceMembersNoMap(String id, String initiatorName, String initiatorPhoneNum, List<String> selranoNumbers, List<String> phoneMembers, Map<String, ArrayList<String>> selectPhoneMap) {
        return insertPhoneConferenceMembers(id,initiatorName,initiatorPhoneNum,selranoNumbers,null,phoneMembers,selectPhoneMap);
    }

    /*
     * The names the meeting history screens use.
     */
    public List<PhoneConference> findPhoneConferences() {

        // Returns every conference with up to 15 participants each, or null when there are none.
        return findAllConferences();

    }

    /**
     * Returns the newest conference ids of merge records with status -1 or 2, or null when there
     * are none.
     */
    public List<String> findNoAnswerConferenceIds() {

        return findAbnormalConferenceIds();

    }

    /**
     * Delegates to findConferenceMergePage. Pass the update_time of the last loaded record to
     * fetch the next page.
     */
    public List<ConferenceInfo> loadConferenceMerges(String type, String updateTime, int pageSize) {

        return findConferenceMergePage(type, updateTime, pageSize);

    }

    /**
     * Each record is inserted as a new row.
     */
    public void saveConferenceMerges(List<ConferenceInfo> merges) {

        insertConferenceMerges(merges);

    }

    /** Deletes a meeting of the history and the meetings merged into it. */

    public void deleteConferenceMerge(String id) {

        // With no related ids given, the chain is read from the merge record whose newest
        // conference is id.
        clearConferenceHistory(id, null);

    }
}
