/*
 * Builds a User for a JID from local stores, and also gives the system status bar height.
 * resolveUser picks a source by JID kind: subscriptions come from CollectDao, and group and plain
 * JIDs come from ContacterManager. VCardDao fills in the name and remark when the contact has no
 * remark.
 */
package app.util;

import util.StringUtil;
import android.content.Context;
import android.text.TextUtils;

import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.model2.SortableEntry;
import app.store.CollectDao;
import app.store.ContacterManager;
import app.store.VCardDao;

public class UserResolver {
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the framework's status_bar_height dimension by name. An id of 0 means it is
		// absent, and then 0 is returned.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	public static User resolveUser(Context context,String jid) {
		// A blank JID returns null; every other path returns a non-null User.
		if(StringUtil.isBlank(jid)) return null;
		User contacter = null;
		if (StringUtil.isSubscribe(jid)) {
			SortableEntry entry = CollectDao.getInstance(context).getSubscription(jid);
			contacter = new User();
			if (entry != null) {
				contacter.setName(entry.getName());
				contacter.setRemark(entry.getSummary());
			} else {
				contacter.setName(jid);
			}
		} else {
			String name = "";
			
			if (StringUtil.isGroupChat(jid)) {
				// For a group JID, the middle segment becomes the fallback name, and the last
				// segment, with the default domain added, is the JID looked up.
				name = StringUtil.getMiddlePathSegment(jid);
				jid = StringUtil.getLastPathSegment(jid);
				jid = StringUtil.addDefaultDomain(jid);
				contacter = ContacterManager.getInstance(context).getUser(jid);
			} else {
				name = StringUtil.getUserPart(jid);
				contacter = ContacterManager.getInstance(context).getUser(jid);
			}
			String str = "";
			if (contacter == null || TextUtils.isEmpty(contacter.getRemark())) {
				VCardInfo vcardInfo = VCardDao.getInstance(context).getVCardInfo(jid);
				if (vcardInfo != null) {
					name = vcardInfo.getFirstName();
					str = vcardInfo.getHeadType();
				}
				if (contacter == null) {
					contacter = new User();
					contacter.setName(name);
				}
				// The remark becomes the vCard head type, or an empty string when there is no
				// vCard; this happens only when the remark was empty or no contact was found.
				contacter.setRemark(str);
			}
		}
		return contacter;
	}

	public static User getUser(Context context, String jid) {
		return resolveUser(context, jid);
	}
}
