/*
 * Sends contact and profile operations to the server and reads and saves vCards for the app's
 * single XMPP connection. Adding, renaming and deleting a contact all go through one
 * RosterDealController call that differs only in the operation word and one extra value. Each of
 * these stores its outcome in lastResult before returning it. fetchVCard combines the cached vCard
 * in VCardDao with the server's reply. setContactTop sends a raw roster IQ and blocks until the
 * server answers or the reply timeout passes.
 */
package com.raltarel.civetphone.app.service.openfire;

import app.store.ContacterManager;
import com.raltarel.civetphone.model.bean.User;
import model.SearchItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.api.DefaultResultListener;

import app.model2.BoundedHolder;
import app.model2.PreferenceConfig;

import app.roster.RosterIQ;
import app.roster.RosterItem;

import app.store.VCardDao;

import api.bridge.RosterDealController;
import api.bridge.VCardApi;

import app.util.SelranoUtil;
import util.StringUtil;

import logging.Logger;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

/**
 *
 *         联系人处理类
 */
public class ContactManager {
	/**
	 * Process-wide instance handed out by getInstance; it keeps the context of whichever caller
	 * created it first.
	 */
	public static ContactManager instance;
	public Context context;
	public boolean lastResult = false;
	/**
	 * Created once in the constructor and shared by the add, rename and delete calls below.
	 */
	public RosterDealController iqSender;
	
	public ContactManager(Context ctx)
	{
		context = ctx;
		iqSender = new RosterDealController(ctx);
	}
	//单例模式
	public static synchronized ContactManager getInstance(Context ctx)
	{
		// Only the first call uses its ctx. Every later call returns the same object and ignores
		// the ctx it is given.
		if (instance == null)
			instance = new ContactManager(ctx);
		return instance;
	}

    public boolean addContact(XmppConnection conn, ContactBean bean) throws XMPPException
    {
    	// Sends the "add" operation for the user part of the contact's jid, using the logged-in
    	// account's default title. The result is kept in lastResult, so that field always holds
    	// the outcome of the latest add, rename or delete.
    	lastResult = iqSender.dealRoster(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getDefaultTitle(),
				StringUtil.getUserPart(bean.getUserJid()),
				"add",	"");
    	Logger.log(Log.DEBUG, "sel====ContactManager===addRoster======flag====" + lastResult);
		return lastResult;
	}

	
	/**
	 * @方法 修改联系人姓名
	 *
	 * @return
	 *@throws org.jivesoftware.smack.XMPPException: XMPP连接默认异常，统一处理
	 */
	public boolean renameContact(XmppConnection conn, ContactBean bean)
			throws XMPPException {
		Logger.log(Log.DEBUG, "sel=======changeName=======");
		
		// Same request as addContact, but the operation is "updatename" and the contact's new name
		// goes in the last argument.
		lastResult = iqSender.dealRoster(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getDefaultTitle(),
				StringUtil.getUserPart(bean.getUserJid()),
				"updatename",	bean.getContactName());
		Logger.log(Log.DEBUG, "sel=======changeName=======flag====" + lastResult);
		return lastResult;	
	}
	
	public boolean changePassword2(XmppConnection conn, ContactBean bean)
			throws XMPPException {

		// Changes the logged-in account's password over the open connection, with the password
		// wrapped as CDATA. A server refusal surfaces as the XMPPException; otherwise the method
		// returns true.
		conn.getConnection().getAccountManager()
				.changePassword(StringUtil.wrapCdata(bean.getPassword()));
		return true;

	}
	
	public boolean deleteContact(XmppConnection conn, ContactBean bean)
			throws XMPPException {
		// Same request as addContact, with the "delete" operation and no extra value.
		lastResult = iqSender.dealRoster(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getDefaultTitle(),
				StringUtil.getUserPart(bean.getUserJid()),
				"delete",	"");
		return lastResult;
	}

	
	/**
	 * 获取用户VCard
	 * @param uniqueId
	 * @return
	 */
	public BoundedHolder<VCardInfo> fetchVCard(String uniqueId, Context ctx)
	{
		
		// Reads the cached copy first. Its signature goes with the server request, or null when
		// nothing is cached.
		VCardDao dao = VCardDao.getInstance(ctx);
		VCardInfo localVCard = dao.queryVCardInfo(uniqueId);
		String signature = localVCard == null ? null : localVCard.getSignature();

		VCardApi api = new VCardApi(ctx);
		BoundedHolder<VCardInfo> holder = api.getVCard(new DefaultResultListener(), uniqueId, signature, SelranoUtil.getLoginConfig(ctx).getDefaultTitle());
		// A null reply from the API is passed on as null, and the cached copy is not used.
		if (holder == null)
		{
			return null;
		}
		if (localVCard != null)
		{
			// If the reply's limit is 502 and a cached copy exists, the cached VCardInfo becomes
			// the returned value. Any other limit keeps the server's value, and with no cached
			// copy the holder is returned as it came.
			int limit = holder.getLimit();
			if (limit == 502)
				holder.setValue(localVCard);
		}
		return holder;
	}

	public boolean unsubscribe(XmppConnection conn, ContactBean bean) throws XMPPException
    {
        // Sends an unsubscribed presence to the contact and returns true without waiting for any
        // reply.
        sendPresence(conn, Presence.Type.unsubscribed, bean.getUserJid());
        return true;
    }

    public String getNickName(String jid) {
        return ContacterManager.getInstance(context).getNickName(jid);
    }

    public User getUser(String jid) {
        return ContacterManager.getInstance(context).getUser(jid);
    }

    /** True when the contact is on the block list. */
    public boolean isBlocked(String jid) {
        return ContacterManager.getInstance(context).isPullback(jid);
    }

    /** The user's own (private) contacts. */
    public List<User> getFriends() {
        return ContacterManager.getInstance(context).getAllPrivateContacts();
    }

    /**
     * The contacts whose name or jid holds the (lower-case) key: type 0 searches the private
     * contacts, any other type the company directory.
     */
    public ArrayList<SearchItem> search(String key, int type) {
        // Only the users' names and jids are lower-cased, not the key. A key with capitals
        // therefore never matches, so callers must pass it in lower case. Locale.ENGLISH keeps the
        // lowering the same on every device locale. Example: key "li" matches the name "Lily" and
        // the jid "li@host".
        List<User> users = type == 0 ? ContacterManager.getInstance(context).getAllPrivateContacts()
                : ContacterManager.getInstance(context).getAllOrgContactList();
        ArrayList<SearchItem> found = new ArrayList<SearchItem>();
        // A null list gives an empty result, not null.
        if (users == null) {
            return found;
        }
        for (User user : users) {
            // A null name or jid is matched and stored as "". The name is used for both the name
            // and the nickname of the result.
            String name = user.getName() == null ? "" : user.getName();
            String jid = user.getJid() == null ? "" : user.getJid();
            if (name.toLowerCase(Locale.ENGLISH).contains(key) || jid.toLowerCase(Locale.ENGLISH).contains(key)) {
                SearchItem item = new SearchItem();
                item.setJid(jid);
                item.setName(name);
                item.setNickName(name);
                found.add(item);
            }
        }
        return found;
    }

    /** The name the app shows for the contact (see ContacterManager.getDisplayName). */
    public String getDisplayName(String jid) {
        return ContacterManager.getInstance(context).getDisplayName(jid);
    }

    public boolean saveVCard(XmppConnection conn, VCardInfo vCard) {
		try {
			// Copies the app's vCard fields into a Smack VCard, using custom fields for the values
			// that have no standard setter.
			VCard vCardSM = new VCard();
			vCardSM.setOrganization(vCard.getOrganization());
			vCardSM.setOrganizationUnit(vCard.getOrganizationUnit());
			vCardSM.setField("DESC", vCard.getIntroduction());
			vCardSM.setFirstName(vCard.getFirstName());
			
			// A null or empty nickname falls back to the first name.
			if(!"".equals(vCard.getNickname()) && vCard.getNickname() != null){
				vCardSM.setNickName(vCard.getNickname());	
			}else{
				vCardSM.setNickName(vCard.getFirstName());
			}
			
			// A null sex or area is replaced by a default string from the app resources, so these
			// two fields are never sent as null.
			vCardSM.setField(
					"SEX",
					vCard.getSex() == null ? context.getResources().getString(
							R.string.sex_man) : vCard.getSex());
			vCardSM.setField(
					"AREA",
					vCard.getArea() == null ? context.getResources().getString(
							R.string.country_normal_name) : vCard.getArea());
			vCardSM.setField("MOBILE", vCard.getContactMobile());
			vCardSM.setEmailHome(vCard.getSuperNotesEmail());
			vCardSM.setField("INTERNETMAIL", vCard.getContactEmail());
			vCardSM.setField("VIP", vCard.getIsVip() == 1 ? "true" : "false");
			vCardSM.setAvatar(vCard.getHeadImage());
			vCardSM.setField("HEAD", vCard.getHeadType());
			vCardSM.setField("CIVETID", vCard.getSelranoId());
			// When the connection is down, nothing is saved and the method returns false.
			if (conn.isConnected())
			{
				vCardSM.save(conn.getConnection());
				PreferenceConfig setting = SelranoUtil.getLoginConfig(context);
				// The stored nickname is changed only when it is already set and differs from the
				// new nickname. If it was never set, it stays unset.
				if (setting.getCustomTitle() != null
						&& !setting.getCustomTitle().equals(
								vCard.getNickname()))
				{
					setting.setCustomTitle(vCard.getNickname());
					SelranoUtil.saveLoginSetting(context, "nickname",
							setting.getCustomTitle());
				}
				return true;
			}
		} catch (XMPPException e) {
			// A failed save is logged and reported as false.
			e.printStackTrace();
			Logger.log(Log.DEBUG, "wex ----------------saveVcard  XMPPException "
					+ e.getLocalizedMessage());
		}
		return false;
	}

    public void sendPresence(XmppConnection conn, Presence.Type type, String jid)
    {
        // Fire-and-forget presence: no reply is awaited.
        Presence presence = new Presence(type);
        presence.setTo(jid);
		conn.getConnection().sendPacket(presence);
    }
    
    /**
     * @方法 设置好友置顶、免打扰
     *
     * @param conn
     * @param bean
     * @return
     * @throws XMPPException
     *             boolean
     */
    public boolean setContactTop(XmppConnection conn, ContactBean bean) throws XMPPException
    {
        // Builds a roster SET with one item for the contact. The item carries either the pinned
        // flag or the do-not-disturb flag.
        RosterIQ iq = new RosterIQ();
        iq.setType(IQ.Type.SET);
        RosterItem item = new RosterItem();
        item.setJid(bean.getUserJid());
        // The setToTop action sets the stickie value. Every other action sets the notice value.
        // Both take bean.getStatus().
        if (ContactBean.ContactAction.setToTop == bean.getAction())
        {
            item.setStickie(bean.getStatus());
        }
        else
        {
            item.setNotice(bean.getStatus());
        }
        iq.getItems().add(item);
        // The collector is created before the IQ is sent, so a fast reply cannot arrive before
        // anyone is listening for its packet id.
        PacketFilter filter = new PacketIDFilter((iq.getPacketID()));
        PacketCollector collector = conn.getConnection().createPacketCollector(filter);
        conn.getConnection().sendPacket(iq);

        // Blocks for up to the configured reply timeout and yields null if no reply comes in time.
        RosterIQ response = (RosterIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

        // Stop queuing results
        collector.cancel();

        // A timeout and a server error reply both become XMPPException, so true means the server
        // accepted the change.
        if (response == null)
        {
            throw new XMPPException("No response from the server.");
        }
        if (response.getType() == IQ.Type.ERROR)
        {
            throw new XMPPException(response.getError());
        }
        return true;
    }

};
