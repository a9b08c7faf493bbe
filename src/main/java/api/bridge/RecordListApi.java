package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import location.AttendanceResult;

import java.util.List;

public class RecordListApi {
    /**
     * Forwards bjdm, hddm and userAccount, in that order, to the record list service.
     */
    public List<AttendanceResult> listRecords(CallbackSource.ResultListener listener, String bjdm, String hddm, String userAccount) {
        return ObjectFactory.recordListService(listener).listFriends(bjdm, hddm, userAccount);
    }

    public List<AttendanceResult> fetchLocations(CallbackSource.ResultListener listener, String account, String time, String domainUrl) {

        return listRecords(listener, account, time, domainUrl);

    }
}
