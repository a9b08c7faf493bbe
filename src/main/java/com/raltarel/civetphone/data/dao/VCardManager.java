package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.VCardInfo;

import java.util.HashMap;
import java.util.List;

import app.database.SQLiteTemplate;
import app.model2.PreferenceConfig;
import app.store.VCardDao;
import app.store.VCardRemoteManager;
import app.util.SelranoUtil;

/**
 * The stored profile cards (vcard_info, see VCardDao) under the names the screens and services
 * use, with the lookups by phone and the fall-back to the server's card.
 */
public class VCardManager extends VCardDao {

	public static VCardManager manager;

	/** The same cache as VCardDao.vcardCache, under the names the screens use. */
	public static HashMap<String, VCardInfo> vCardCache = vcardCache;
	public static HashMap<String, VCardInfo> cacheVcards = vcardCache;

	public VCardManager(Context context) {
		super(context);
	}

	public static VCardManager getInstance(Context context) {
		if (manager == null) {
			manager = new VCardManager(context);
		}
		return manager;
	}

	public VCardInfo getVCard(String jid) {
		return getVCardInfo(jid);
	}

	public VCardInfo getVCardByJid(String jid) {
		return getVCardInfo(jid);
	}

	/** The stored card, else the server's (which is then stored). */
	public VCardInfo loadVCardByJid(String jid) {
		VCardInfo card = queryVCardInfo(jid);
		if (card == null || card.getJid() == null) {
			VCardInfo remote = VCardRemoteManager.getInstance(context, SelranoUtil.getLoginConfig(context)).getRemoteVCardInfo(jid);
			if (remote != null) {
				saveVCardInfo(remote);
				vcardCache.put(jid, remote);
				return remote;
			}
		}
		return card;
	}

	/** The stored card whose mobile number matches, or null. */
	public VCardInfo getVCardByPhone(String phone) {
		if (phone == null || phone.length() == 0) {
			return null;
		}
		String jid = SQLiteTemplate.newInstance(database, false).rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(android.database.Cursor cursor, int rowNum) {
				return cursor.getString(0);
			}
		}, "select JID from vcard_info where contactmobile like ?", new String[]{"%" + phone + "%"});
		return jid == null ? null : getVCardInfo(jid);
	}

	public VCardInfo findByTel(String tel) {
		return getVCardByPhone(tel);
	}

	public void saveVCard(VCardInfo card) {
		saveVCardInfo(card);
	}

	public int saveVCardInfos(List<VCardInfo> cards) {
		return insertVCardInfos(cards);
	}

	/** Sets one column of a stored card (e.g. "contactemail", "contactmobile"). */
	public void updateField(String column, String value, String jid) {
		updateVCardField(column, value, jid);
	}

	/** Keeps a changed password in the stored sign-in settings. */
	public void updateAccount(String password) {
		PreferenceConfig config = SelranoUtil.getLoginConfig(context);
		config.setPassword(password);
		SelranoUtil.saveLoginConfig(context, config);
	}
}
