/*
 * Manages friend groups and refuse sets on the main server, building XML bodies by string
 * concatenation and sending them with RestClient. Save, rename and add calls judge success by a
 * literal "true" reply through parseBooleanResult. The two fetch calls parse XML replies via
 * MessageParser.parseXmlDocument into PagedItemInfo or AddressTriple lists. IOException handlers
 * report through the listener field, mapping ClientProtocolException to 1001,
 * ConnectTimeoutException to 1007 and others to 1002, so setListener must run first.
 * HttpHostConnectException is caught earlier and only printed.
 */
package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.MessageApi;
import app.contact.MessageParser;
import app.download.RestClient;
import logging.Logger;
import app.model2.AddressTriple;
import app.model2.PagedItemInfo;
import util.StringUtil;

public class FriendGroupParser implements MessageApi{
	/**
	 * Set only by setListener; null until then.
	 */
	public ResultListener listener;

	@Override
	public boolean saveOrUpdateMyGroup(String myjid, ArrayList<String> groupname,
			ArrayList<Integer> adtype, ArrayList<String> otherjid) {
		String requestBody;
		boolean m_bPostSucess = false;
		try{
		
			String strMyRefusesetsReq = "<myRefusesets>" + "<myjid>" + myjid
					+ "</myjid>";
			// The loop runs over otherjid, so groupname and adtype need at least as many entries;
			// a shorter list throws IndexOutOfBoundsException, which no catch here handles. Group
			// names are wrapped with StringUtil.wrapCdata, while myjid and the result of
			// StringUtil.getUserPart are inserted as given.
			for (int i = 0; i < otherjid.size(); i++) {
				String strGroupName = groupname.get(i);
				int nadtype = adtype.get(i);
				String strotherjid = StringUtil.getUserPart(otherjid.get(i));
				strMyRefusesetsReq += "<myRefuseset>"
						+ "<groupname>"
						+ StringUtil.wrapCdata(strGroupName)
						+ "</groupname>"
						+ "<adtype>"
						+ nadtype
						+ "</adtype>"
						+ "<otherjid>"
						+ strotherjid
						+ "</otherjid>"
						+ "</myRefuseset>";
			}
			strMyRefusesetsReq += "</myRefusesets>";
			requestBody = strMyRefusesetsReq;
			Logger.log(Log.DEBUG, "devB  requestBody :PostFriendsGroupInfo>>>>> "
					+ requestBody);
			String content = RestClient.putToMain(
					"mysetting/mygroup/saveOrUpdateMyGroup/", requestBody);
			m_bPostSucess = parseBooleanResult(content);
			Logger.log(Log.DEBUG, "devB :PostFriendsGroupInfo  content-->>>>> "
					+ content + "  m_bPostSucess--->" + m_bPostSucess);

		} catch (HttpHostConnectException e) {// 服務器異常
			// HttpHostConnectException is an IOException subclass, so catching it first keeps a
			// refused connection away from the listener; the method then returns false.
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}
		return m_bPostSucess;
	}

	@Override
	public ArrayList<PagedItemInfo> getMyRefusesets(String myjid,
			int mytype, int setType, String date) {
		String requestBody = null;
		// Starts as an empty list, which a refused connection leaves unchanged. Any other
		// IOException sets it to null, and an unparseable reply also yields null through
		// parseRefuseSets.
		ArrayList<PagedItemInfo> result = new ArrayList<PagedItemInfo>();
		try {
			Logger.log(Log.DEBUG, myjid + "===" + mytype + "====" + setType + "==="
					+ date);
			requestBody = "<mySettingInfo>" + "<myjid>" + myjid + "</myjid>"
					+ "<mytype>" + mytype + "</mytype>" + "<settype>" + setType
					+ "</settype>" + "<date>" + date + "</date>"
					+ "</mySettingInfo>";
			Logger.log(Log.DEBUG, "requestBody : " + requestBody);
			String resultbody = RestClient.putToMain(
					"mysetting/getMyRefusesetBySelranoNo/", requestBody);
			result = parseRefuseSets(resultbody);

		} catch (HttpHostConnectException e) {// 服務器異常
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pairs the s-th myRefusesetInfo with the s-th id, mytype, myrefusejid, mydate and isactive
	 * elements found anywhere in the document, not only inside that entry. id goes to onRefresh,
	 * mytype to setLevel, myrefusejid to setUrl, mydate to onSelected and isactive to onScrolled.
	 * A missing element or non-numeric text throws at runtime and is not caught. Returns null when
	 * the XML does not parse, and an empty list when it has no entries.
	 */
	public final ArrayList<PagedItemInfo> parseRefuseSets(String resultbody) {
		ArrayList<PagedItemInfo> fslist = new ArrayList<PagedItemInfo>();
		Document dest = MessageParser.parseXmlDocument(resultbody);
		if (dest == null) // 解析出错
		{
			return null;
		}
		dest.getDocumentElement().normalize();
		NodeList myRefuseset = dest.getElementsByTagName("myRefusesetInfo");
		NodeList id, mytype, myrefusejid, mydate, isactive;
		for (int s = 0; s < myRefuseset.getLength(); s++) {
			PagedItemInfo fs = new PagedItemInfo();
			id = dest.getElementsByTagName("id");
			fs.onRefresh(Integer.parseInt(id.item(s).getTextContent()));
			mytype = dest.getElementsByTagName("mytype");
			fs.setLevel(Integer.parseInt(mytype.item(s).getTextContent()));
			myrefusejid = dest.getElementsByTagName("myrefusejid");
			fs.setUrl(myrefusejid.item(s).getTextContent());
			mydate = dest.getElementsByTagName("mydate");
			fs.onSelected(mydate.item(s).getTextContent());
			isactive = dest.getElementsByTagName("isactive");
			fs.onScrolled(Integer.parseInt(isactive.item(s).getTextContent()));
			fslist.add(fs);
		}
		return fslist;

	}

	@Override
	public boolean deleteMyGroup(String mygroupid) {
		String content = null;
		try {
			content = RestClient.getFromMain(
					"mysetting/mygroup/deleteMyGroup/", mygroupid);
		} catch (HttpHostConnectException e) {// 服務器異常
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}
		if (content == null) {
			return false;
		}else{
			// "true".substring(0, 4) is still "true", so the reply matches when, once trimmed, it
			// equals "true" in any case. For example " TRUE\n" gives true, while "true1" or a null
			// reply gives false.
			String strCompare = "true";
			strCompare = strCompare.substring(0, 4);
			if (strCompare.equalsIgnoreCase(content.trim()))
				return true;
			else
				return false;
		}
		
	}

	@Override
	public boolean updateMyGroupName(String mygroupid, String groupname) {
		String content;
		boolean m_bPostSucess = false;
		try {
			// Only the new name is CDATA-wrapped; the group id is inserted as given.
			String strMyGoupReq = "<myRefuseset>" + "<mygroupid>" + mygroupid
					+ "</mygroupid>" + "<newgroupname>"
					+ StringUtil.wrapCdata(groupname) + "</newgroupname>"
					+ "</myRefuseset>";

			Logger.log(Log.DEBUG, "devB   requestBody :   modifygroupname "
					+ strMyGoupReq);
			content = RestClient.putToMain("mysetting/mygroup/updateMyGroupName/",
					strMyGoupReq);
			m_bPostSucess = parseBooleanResult(content);
			Logger.log(Log.DEBUG, "devB   content :   m_bPostSucess "
					+ m_bPostSucess + "  content--->"+content);
		} catch (HttpHostConnectException e) {// 服務器異常
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}

		return m_bPostSucess;
	}

	@Override
	public ArrayList<AddressTriple> getMyGroups(String requestBody) {
		// requestBody is passed as the getFromMain argument. Results follow getMyRefusesets: an
		// empty list on a refused connection, and null on other IOExceptions or unparseable XML.
		ArrayList<AddressTriple> result = new ArrayList<AddressTriple>();

		try {
			Logger.log(Log.DEBUG, "devB=getFriendGroupInfo=====requestBody--->"
					+ requestBody);
			String resultbody = RestClient.getFromMain(
					"mysetting/mygroup/getMyGroupBySelranoNo/", requestBody);
			Logger.log(Log.DEBUG, "devB  getFriendGroupInfo=====resultbody: "
					+ resultbody);
			result = parseFriendGroups(resultbody);
			Logger.log(Log.DEBUG, "devB result infos " + result + "   infos.size--->" + result);
		} catch (HttpHostConnectException e) {// 服務器異常

			e.printStackTrace();
		} catch (IOException e) {
			Logger.log(Log.DEBUG, "devB  exception  infos " + null);
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Emits one AddressTriple per user element, so a group with three users yields three triples
	 * and a group with none yields nothing. Each triple takes the group's first groupname as
	 * province, its first mygroupid as city and the user's first friendjid as district.
	 * getElementsByTagName searches all descendants, so each of these is the first match below its
	 * element.
	 */
	public final ArrayList<AddressTriple> parseFriendGroups(String resultbody) {
		ArrayList<AddressTriple> flist = new ArrayList<AddressTriple>();
		Document dest = MessageParser.parseXmlDocument(resultbody);
		if (dest == null) // 解析出错
		{
			return null;
		}
		dest.getDocumentElement().normalize();
		NodeList myGroup = dest.getDocumentElement().getElementsByTagName(
				"myGroup");

		for (int s = 0; s < myGroup.getLength(); s++) {
			Element nodes = (Element) myGroup.item(s);
			NodeList groupname;
			NodeList mygroupid;
			NodeList users;
			int listUserCount;
			NodeList friendjid, user_isactive;
			groupname = nodes.getElementsByTagName("groupname");
			mygroupid = nodes.getElementsByTagName("mygroupid");
			users = nodes.getElementsByTagName("user");
			listUserCount = users.getLength();
			for (int j = 0; j < listUserCount; j++) {
				Element userNodes = (Element) users.item(j);
				friendjid = userNodes.getElementsByTagName("friendjid");
				user_isactive = userNodes.getElementsByTagName("isactive");
				AddressTriple friendGroup = new AddressTriple();

				friendGroup.setProvince(groupname.item(0).getTextContent());
				friendGroup.setCity(mygroupid.item(0).getTextContent());
				friendGroup.setDistrict(friendjid.item(0).getTextContent());
				flist.add(friendGroup);
			}

		}

		return flist;
	}

	/**
	 * This is a case-sensitive exact match with no trimming, unlike deleteMyGroup. A null argument
	 * throws NullPointerException.
	 */
	public final boolean parseBooleanResult(String result) {
		return result.equals("true") ? true : false;
	}

	@Override
	public boolean addMyRefusesets(String myjid, int settype, ArrayList<Integer> mytype,
			ArrayList<Integer> adtype, ArrayList<String> myrefusejid) {

		boolean m_bPostSucess = false;
		try {
			String strMyRefusesetsReq = "<myRefusesets>" + "<myjid>" + myjid
					+ "</myjid>" + "<settype>" + settype + "</settype>";
			// The loop bound is myrefusejid, so mytype and adtype need at least as many entries.
			// Unlike saveOrUpdateMyGroup, the other jids go in as given, without getUserPart.
			for (int i = 0; i < myrefusejid.size(); i++) {
				int nmytype = mytype.get(i);
				int nadtype = adtype.get(i);
				String strmyrefusejid = myrefusejid.get(i);

				strMyRefusesetsReq += "<myRefuseset>" + "<mytype>" + nmytype
						+ "</mytype>" + "<adtype>" + nadtype + "</adtype>"
						+ "<otherjid>" + strmyrefusejid + "</otherjid>"
						+ "</myRefuseset>";
			}
			strMyRefusesetsReq += "</myRefusesets>";
			String requestBody = strMyRefusesetsReq;
			Logger.log(Log.DEBUG, "requestBody :zan>>>>>>>>>>>>>>> " + requestBody);
			String content = RestClient
					.putToMain("mysetting/addMyRefusesetWithCivetno/",
							requestBody);
			m_bPostSucess = parseBooleanResult(content);

		} catch (HttpHostConnectException e) {// 服務器異常
			e.printStackTrace();
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}
		return m_bPostSucess;
	}
	
	@Override
	public void setListener(ResultListener listener) {
		// Replaces null with a DefaultResultListener so the IOException handlers have a target
		// after this call.
		if (listener != null) {
			this.listener = listener;
		} else {
			this.listener = new DefaultResultListener();
		}

	}
}
