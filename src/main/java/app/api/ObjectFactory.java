package app.api;

import app.account2.AccountInfoClient;
import app.account2.AccountParser;
import app.account2.BackupClient;
import app.account2.BlackListClient;
import app.account2.CloseLocationParser;
import app.account2.ConferenceParserImpl;
import app.account2.FaceRecordParser;
import app.account2.FileInfoParser;
import app.account2.FriendCircleService2;
import app.account2.FriendGroupParser;
import app.account2.FriendListClient;
import app.account2.GroupChatSettingParser;
import app.account2.LocationClient2;
import app.account2.LoginClient;
import app.account2.MapChangeParser;
import app.account2.MapEnterParser;
import app.account2.PublicSrvMessageApi;
import app.account2.PublicSrvSortApi;
import app.account2.PushMailRequest;
import app.account2.SelranoServerApi;
import app.account2.TokenClient;
import app.account2.VCardClient;
import app.account2.VersionClient;

/**
 * Hands the api.bridge facades a web-service client for each call, with the caller's listener
 * set on it. A new client is built per call, so listeners never leak between callers.
 */
public class ObjectFactory {

	public static SelranoServiceApi accountService(CallbackSource.ResultListener listener) {
		return with(new AccountParser(), listener);
	}

	public static PresenceApi closeLocationService(CallbackSource.ResultListener listener) {
		return with(new CloseLocationParser(), listener);
	}

	public static LocationCheckApi mapChangeService(CallbackSource.ResultListener listener) {
		MapChangeParser service = new MapChangeParser();
		service.setListener(listener);
		return service;
	}

	public static NearbyApi mapEnterService(CallbackSource.ResultListener listener) {
		return with(new MapEnterParser(), listener);
	}

	public static VCardApi collectService(CallbackSource.ResultListener listener) {
		return with(new VCardClient(), listener);
	}

	public static KeyExchangeApi publicSrvMessageService(CallbackSource.ResultListener listener) {
		return with(new PublicSrvMessageApi(), listener);
	}

	public static ChatApi phoneMeetingService(CallbackSource.ResultListener listener) {
		return with(new ConferenceParserImpl(), listener);
	}

	public static SettingsApi publicSrvSortService(CallbackSource.ResultListener listener) {
		return with(new PublicSrvSortApi(), listener);
	}

	public static ContactQueryApi faceService(CallbackSource.ResultListener listener) {
		return with(new FaceRecordParser(), listener);
	}

	public static ValidationApi loginService(CallbackSource.ResultListener listener) {
		return with(new LoginClient(), listener);
	}

	public static RemoteIdApi pushMailService(CallbackSource.ResultListener listener) {
		return with(new PushMailRequest(), listener);
	}

	public static FileApi groupChatSettingService(CallbackSource.ResultListener listener) {
		return with(new GroupChatSettingParser(), listener);
	}

	public static ContactSyncApi blacklistService(CallbackSource.ResultListener listener) {
		return with(new BlackListClient(), listener);
	}

	public static AccountInfoApi oaService(CallbackSource.ResultListener listener) {
		return with(new AccountInfoClient(), listener);
	}

	public static LocationApi locationService(CallbackSource.ResultListener listener) {
		return with(new LocationClient2(), listener);
	}

	public static FriendListApi attendanceLocationService(CallbackSource.ResultListener listener) {
		return with(new FriendListClient(), listener);
	}

	public static MySettingsApi sysInfoService(CallbackSource.ResultListener listener) {
		return with(new MySettingsParser(), listener);
	}

	public static MessageApi friendGroupService(CallbackSource.ResultListener listener) {
		return with(new FriendGroupParser(), listener);
	}

	public static ResultSourceApi fileInfoService(CallbackSource.ResultListener listener) {
		FileInfoParser service = new FileInfoParser();
		service.setListener(listener);
		return service;
	}

	public static AccountApi latestBackupService(CallbackSource.ResultListener listener) {
		return with(new BackupClient(), listener);
	}

	public static ContactApi versionService(CallbackSource.ResultListener listener) {
		return with(new VersionClient(), listener);
	}

	public static ServerApi friendCircleService(CallbackSource.ResultListener listener) {
		return with(new FriendCircleService2(), listener);
	}

	public static TokenApi tokenService(CallbackSource.ResultListener listener) {
		return with(new TokenClient(), listener);
	}

	public static PersonalInfoApi vcardService(CallbackSource.ResultListener listener) {
		return with(new SelranoServerApi(), listener);
	}

	private static <T extends CallbackSource> T with(T service, CallbackSource.ResultListener listener) {
		service.setListener(listener);
		return service;
	}
}
