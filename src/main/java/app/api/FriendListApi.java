package app.api;

import java.util.List;

import location.AttendanceResult;

/**
 * A CallbackSource. getLocations returns the check-in points (AttendanceResult entries) of a user on a date.
 */
public interface FriendListApi extends CallbackSource {
	public List<AttendanceResult> getLocations(String userName,String date,String domainUrl);
}
