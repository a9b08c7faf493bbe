/*
 * Fetches attendance location records for a user and date from ObjectFactory's attendance location
 * service.
 */
package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import location.AttendanceResult;

import java.util.List;

public class RecordListApi {
    /**
     * Forwards userName, date and domainUrl, in that order, to the attendance location service.
     */
    public List<AttendanceResult> getLocations(CallbackSource.ResultListener listener, String userName, String date, String domainUrl) {
        return ObjectFactory.attendanceLocationService(listener).getLocations(userName, date, domainUrl);
    }

    public List<AttendanceResult> fetchLocations(CallbackSource.ResultListener listener, String account, String time, String domainUrl) {

        // A renamed entry point: account becomes userName and time becomes date, with the order
        // unchanged.
        return getLocations(listener, account, time, domainUrl);

    }
}
