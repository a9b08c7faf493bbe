package app.api;

import java.util.List;

import location.AttendanceResult;

/**
 * A CallbackSource. listFriends returns AttendanceResult entries for three String inputs.
 */
public interface FriendListApi extends CallbackSource {
	public List<AttendanceResult> listFriends(String userName,String date,String domainUrl);
}
