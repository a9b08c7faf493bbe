/*
 * Keeps the local address book in memory as two static lists of ContactGroup objects and watches
 * roster packets on the shared XMPP connection. onCreate resets ContactDao.contactMap and fills
 * privateGroups with one group per stored group name. It fills organizationGroups with up to three
 * groups in a fixed order, then registers rosterPacketListener when the session state is 0. The
 * static lists are only created in onCreate, so the static updateUser relies on this service
 * having been created first. buildContactInfo maps a VCard into a ContactInfo, filling some
 * missing fields with defaults from string resources.
 */
package com.raltarel.civetphone.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.app.service.ContactCache;
import app.store.ContactDao;
import com.raltarel.civetphone.db.GroupDao;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.util.PinyinHelper;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.ContactGroup;
import app.model2.ContactInfo;
import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 用于保持IM相关服务的后台Service，包括联系人更新等。
 */
public class IMContactService extends BaseChatService {
	
	/**
	 * 标识所有联系人是否都加载完毕
	 */
	public static boolean contactsReady = false;

	/**
	 * 私人的分组信息
	 */
	public static List privateGroups;

	/**
	 * 机构的分组信息
	 */
	public static List organizationGroups;

	/**
	 * 通知管理器
	 */
	private NotificationManager notificationManager;

	/**
	 * 联系人Table
	 */
	private ContactDao contactDao;
	
	
	/**
	 * 好友roster表的操作
	 */
	RosterDao rosterDao;
	
	/**
	 * 联系人组Table
	 */
	GroupDao groupDao;

	/**
	 * 联系人缓存
	 */
	ContactCache contactCache;

	/**
	 * 联系人列表
	 */
	List contacts;

	/**
	 * XMPPConnection Session
	 */
	ConnectionState session = null;

	/**
	 * Roster对象
	 */
	Roster roster = null;

	/**
	 * 当前用户
	 */
	String currentUser = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// New lists are made on every create, so code still holding the previous lists keeps stale
		// references.
		privateGroups = new ArrayList();
		organizationGroups = new ArrayList();
		contactCache = new ContactCache(appContext);
		session = ConnectionHelper.getConnectionState(appContext);
		
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		contactDao = ContactDao.getInstance(appContext);
		getAccount();
		rosterDao = RosterDao.getInstance(appContext);
		groupDao= GroupDao.getInstance(appContext);

		//初始化本地联系人map并加载本地机构分组通讯录
		ContactDao.contactMap = new HashMap();
		loadPrivateGroups();
		System.out.println("pell    IMContacterService    privateGroups   "+privateGroups.size());
		handler.sendEmptyMessage(0);
		loadOrganizationGroups();
		System.out.println("pell    IMContacterService    organizationGroups   "+organizationGroups.size());
		
		loadThread.start();
		
		// Accepts only RosterPacket instances, so the listener sees roster traffic and no messages
		// or presence.
		PacketFilter rosterFilter = new PacketFilter() {
			public boolean accept(Packet packet) {
				if (packet instanceof RosterPacket) {
					return true;
				} else {
					return false;
				}
			}
		};
		
		// With any other state the roster listener is never registered for this service's life.
		if (session.state == 0) {
			session.connection.addPacketListener(rosterPacketListener, rosterFilter);
		}
		
		
	}

	private Thread loadThread = new Thread() {
		public void run() {
		}
	};
	
	public static  void setContactsReady(boolean contactsReady) {
		IMContactService.contactsReady = contactsReady;
	}

	PacketListener rosterPacketListener = new PacketListener() {

		/**
		 * 通讯录更新信息处理
		 */
		@Override
		public void processPacket(Packet packet) {
		}
	};
	
	RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesAdded(Collection<String> addresses) {

		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {

		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {

		}

		@Override
		public void presenceChanged(Presence presence) {

		}
	};
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * 加载私有通讯录分组
	 */
	final void loadPrivateGroups() {
		// Clearing first makes a repeated call rebuild the list instead of appending duplicate
		// groups.
		privateGroups.clear();
		List letters = contactDao.getGroupNames();
		
		// Groups keep the order returned by getGroupNames; an empty result leaves privateGroups
		// empty.
		for(int i=0;i<letters.size();i++){
			List contacts = contactDao.getContactsInGroup((String) letters.get(i));
			ContactGroup group = new ContactGroup((String) letters.get(i), contacts);
			privateGroups.add(group);
		}
	}

	/**
	 * 加载机构通讯录分组
	 */
	final void loadOrganizationGroups() {
		organizationGroups.clear();

		/*
		 * 从本地数据库中取出本机构联系人信息
		 */
		HashMap resultMap = contactDao.getGroupMap();
		// Each key is optional and a missing one skips its group, so the list holds zero to three
		// groups, always ordered higher level, same level, subordinate.
		if (resultMap.get("managergroup") != null) {
			ContactGroup managergroup = new ContactGroup(appContext.getResources().getString(R.string.higher_level),
					(List) resultMap.get("managergroup"));
			organizationGroups.add(managergroup);
		}
		
		if (resultMap.get("equalgroup") != null) {
			ContactGroup equalgroup = new ContactGroup(appContext.getResources().getString(R.string.same_level),
					(List) resultMap.get("equalgroup"));
			organizationGroups.add(equalgroup);
		}
		if (resultMap.get("underlinggroup") != null) {
			ContactGroup underlinggroup = new ContactGroup(appContext.getResources().getString(R.string.subordinate),
					(List) resultMap.get("underlinggroup"));
			organizationGroups.add(underlinggroup);
		}
	}

	@Override
	public void onDestroy() {
		// session is assigned in onCreate and not null-checked here, so this relies on onCreate
		// having completed.
		if (session.connection != null) {
			session.connection.removePacketListener(rosterPacketListener);
		}
		// Clearing the static lists empties them for every holder, including later updateUser
		// calls.
		privateGroups.clear();
		organizationGroups.clear();
		contactCache = null;
		System.out.println("pell   IMContacterService  onDestroy  ");
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public static void updateUser(User user) {
		String userJid = user.getJid();
		// Stays as the header when the pinyin conversion or substring throws, for example on a
		// null or empty name.
		String header = "#";
		try {
			// Only the first pinyin letter is kept, upper-cased with the English locale: a name
			// whose pinyin starts with zhang gives the header Z.
			header = PinyinHelper
					.toPinyin(user.getName()).substring(0, 1).toUpperCase(
							Locale.ENGLISH);
		} catch (Exception e) {

		}
		for (int i = 0; i < privateGroups.size(); i++) {
			String group = ((ContactGroup) privateGroups.get(i))
					.getName().toUpperCase(Locale.ENGLISH);
			// Compared without case, so a group stored as z still matches header Z.
			if (header.equalsIgnoreCase(group)) {
				List contactList = ((ContactGroup) privateGroups.get(i))
						.getMembers();
				for (int j = 0; j < contactList.size(); j++) {
					// Members are cast to User, so each member of a matching group must be a User;
					// every entry with the same JID is replaced, not just the first.
					if (((User) contactList.get(j)).getJid().equals(
							userJid)) {
						contactList.set(j, user);
					}
				}
				// The group is rebuilt under the upper-cased name, so a group named z becomes Z
				// after an update.
				ContactGroup cGroup = new ContactGroup(group,
						contactList);
				privateGroups.set(i, cGroup);
			}
		}
	}
	
	public final ContactInfo buildContactInfo(VCard vCard, String jid) {
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setJid(jid);
		contactInfo.setOrganization(vCard.getOrganization());
		contactInfo.setOrganizationUnit(vCard.getOrganizationUnit());
		contactInfo.setDesc(vCard.getField("DESC"));
		contactInfo.setFirstName(vCard.getFirstName());
		contactInfo.setNickName(vCard.getNickName());
		// SEX and AREA fall back to localized resource strings when the vCard lacks them; the
		// other fields stay null when absent.
		contactInfo.setSex(vCard
				.getField("SEX") == null ? appContext
				.getResources().getString(R.string.sex_man) : vCard
				.getField("SEX"));
		contactInfo.setArea(vCard
				.getField("AREA") == null ? appContext.getResources()
				.getString(R.string.country_normal_name) : vCard
				.getField("AREA"));
		contactInfo.setMobile(vCard.getField("MOBILE"));
		// Email comes from the custom INTERNETMAIL field, while emailHome uses the VCard's own
		// home email accessor.
		contactInfo.setEmail(vCard.getField("INTERNETMAIL"));
		contactInfo.setEmailHome(vCard.getEmailHome());
		return contactInfo;
	}
}
