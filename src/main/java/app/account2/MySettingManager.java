/*
 * Reads and writes a user's settings on the server as XML bodies under a mySettingInfo root,
 * mapping each tag to a field of ConfigOptions. saveOrUpdateSetting and setNeedSafeLogin build a
 * body and send it through RestClient.putToMain to the saveOrUpdateSetting path. getMySetting
 * sends the jid and date to another path, hands the reply to parseSettings, then fills in two
 * values kept in SharedPreferences. Request failures go to the shared errorListener field as
 * numeric codes, so setListener must run before any request. parseSettings also writes the
 * needsafelogin flag into SafeLoginStore.
 */
package app.account2;

import android.content.SharedPreferences;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.ProfileApi;
import app.contact.MessageParser;
import app.download.RestClient;
import logging.Logger;
import app.model2.ConfigOptions;
import app.store.SafeLoginStore;
import app.util.SelranoUtil;

public class MySettingManager implements ProfileApi {
	/**
	 * Receives the error codes from every catch branch that calls onError; it is assigned only in
	 * setListener, which puts a DefaultResultListener here when given null.
	 */
	public ResultListener errorListener;

	public MySettingManager() {
	}
	
	/**
	 * Sends either every setting or only the tags named in changeList, and returns the server's
	 * raw reply text, or null when the request throws.
	 */
	@Override
    public String saveOrUpdateSetting(String jid, ConfigOptions settings, List<String> changeList) {
    	String content = null;
    	// Stays null if putToMain throws, so callers see null for a failed save.
    	String result = null;
    	if(changeList == null) {//全部
    		// A null changeList sends the full set of tags. disturbtype is sent as 2 when
    		// getSelectedIndex() is 1 and as -1 for any other index, the reverse of the mapping in
    		// parseSettings.
    		content = "<mySettingInfo><myjid>" + jid + "</myjid>"
    				+ "<isCloseLoginMusic>"+settings.getRetryCount()+"</isCloseLoginMusic>"
    				+ "<isvalidate>" + settings.getLeft() + "</isvalidate>"
    				+ "<isphone>" +settings.getRight() +"</isphone>"
	    			+ "<issupernotes>" + settings.getBottom() + "</issupernotes>"
	    			+ "<isinternetmail>" + settings.getTop() + "</isinternetmail>"
	    			+ "<ispushfriend>" + settings.getPadding() + "</ispushfriend>"
	    			+ "<iscivetno>" + settings.getMargin() + "</iscivetno>"
	    			+ "<isunfamiliar>" + settings.getGravity() + "</isunfamiliar>"
	    			+ "<isacceptmsg>" + settings.getOffset() + "</isacceptmsg>"
	    			+ "<isshowmore>" + settings.getSpacing() + "</isshowmore>"
	    			+ "<isvoice>" + settings.getMaxCount() + "</isvoice>"
	    			+ "<ifshake>" + settings.isActive() + "</ifshake>"
	    			+ "<isfcupdate>" + settings.getScale() + "</isfcupdate>"
	    			+ "<isAcceptPublicNoti>" + settings.getRadius() + "</isAcceptPublicNoti>"
	    			+ "<isAcceptGroupNoti>" + settings.getAlpha() + "</isAcceptGroupNoti>"
	    			+ "<isAcceptChatNoti>" + settings.getDelay() + "</isAcceptChatNoti>"
	    			+ "<disturbtype>" + (settings.getSelectedIndex() == 1 ? 2 : -1) + "</disturbtype>"
	    			+ "<TimeZone>" + settings.getTimeZone() + "</TimeZone>"
	    			+ "<startTime>" + settings.getDescription() + "</startTime>"
	    			+ "<endTime>" + settings.getName() + "</endTime>"
	    			+ "<voiceCommon>" + settings.getState() + "</voiceCommon>"
	    			+ "<voiceChannel>" + settings.getColor() + "</voiceChannel>"
	    			+ "<voiceMail>" + settings.getCode() + "</voiceMail>"
					+ "</mySettingInfo>";
    	} else {
    		// Each tag is added only if its key appears in changeList, and keys not handled below
    		// are ignored. An empty list sends just the myjid element. isAcceptPublicNoti,
    		// isAcceptGroupNoti and isAcceptChatNoti have no key here, so they go out only in the
    		// full body.
    		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.updateSplitSwitch ====================switchChange" + changeList.toString());
    		content = "<mySettingInfo><myjid>" + jid + "</myjid>";
			if(changeList.contains("isCloseLoginMusic")) {
				content += "<isCloseLoginMusic>"+settings.getRetryCount()+"</isCloseLoginMusic>";
			}
    		if(changeList.contains("isacceptmsg")) {
    			content +="<isacceptmsg>" + settings.getOffset() + "</isacceptmsg>";
    		}
    		if(changeList.contains("isshowmore")) {
    			content +="<isshowmore>" + settings.getSpacing() + "</isshowmore>";
    		}
    		if(changeList.contains("isvoice")) {
    			content +="<isvoice>" + settings.getMaxCount() + "</isvoice>";
    		}
    		if(changeList.contains("ifshake")) {
    			content +="<ifshake>" + settings.isActive() + "</ifshake>";
    		}
    		if(changeList.contains("isfcupdate")) {
    			content +="<isfcupdate>" + settings.getScale() + "</isfcupdate>";
    		}
    		// TimeZone has no key of its own and is sent only together with disturbtype.
    		if(changeList.contains("disturbtype")) {
    			content +="<disturbtype>" + (settings.getSelectedIndex() == 1 ? 2 : -1) + "</disturbtype>";
    			content +="<TimeZone>" + settings.getTimeZone() + "</TimeZone>";
    		}
    		if(changeList.contains("isvalidate")) {
    			content +="<isvalidate>" + settings.getLeft() + "</isvalidate>";
    		}
    		if(changeList.contains("isphone")) {
    			content +="<isphone>" + settings.getRight() + "</isphone>";
    		}
    		if(changeList.contains("isinternetmail")) {
    			content +="<isinternetmail>" + settings.getTop() + "</isinternetmail>";
    		}
    		if(changeList.contains("issupernotes")) {
    			content +="<issupernotes>" + settings.getBottom() + "</issupernotes>";
    		}
    		if(changeList.contains("ispushfriend")) {
    			content +="<ispushfriend>" + settings.getPadding() + "</ispushfriend>";
    		}
    		if(changeList.contains("iscivetno")) {
    			content +="<iscivetno>" + settings.getMargin() + "</iscivetno>";
    		}
    		if(changeList.contains("isunfamiliar")) {
    			content +="<isunfamiliar>" + settings.getGravity() + "</isunfamiliar>";
    		}
    		if(changeList.contains("startTime")) {
    			content +="<startTime>" + settings.getDescription() + "</startTime>";
    		}
    		if(changeList.contains("endTime")) {
    			content +="<endTime>" + settings.getName()+ "</endTime>";
    		}
			if(changeList.contains("voiceCommon")) {
				content +="<voiceCommon>" + settings.getState()+ "</voiceCommon>";
			}
			if(changeList.contains("voiceChannel")) {
				content +="<voiceChannel>" + settings.getColor()+ "</voiceChannel>";
			}
			if(changeList.contains("voiceMail")) {
				content +="<voiceMail>" + settings.getCode()+ "</voiceMail>";
			}
			content += "</mySettingInfo>";
		}

		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ====================" + content);
		try {
			result = RestClient.putToMain("mysetting/saveOrUpdateSetting/",
					content);
		} catch (IOException e) {

			// Failures map to 1001 for a protocol error, 1007 for a connect timeout and 1002 for
			// any other IOException.
			if (e instanceof ClientProtocolException) {
				errorListener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorListener.onError(1007, null);
			} else {
				errorListener.onError(1002, null);
			}
			e.printStackTrace();
		} 
		
		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.content ====================" + result);

		return result;
	}

	/**
	 * Guarantees errorListener is not null after the call, because a null argument is replaced by
	 * a DefaultResultListener.
	 */
	@Override
	public void setListener(ResultListener errorListener) {
		if (errorListener != null) {
			this.errorListener = errorListener;
		} else {
			this.errorListener = new DefaultResultListener();
		}
	}

	@Override
	public ConfigOptions getMySetting(String jid, String date) {

		// This blank object is what gets returned if HttpHostConnectException is thrown, because
		// the assignment from parseSettings is never reached.
		ConfigOptions settings = new ConfigOptions();
		try {

			// Sends the jid and date in the request body. The reply goes to parseSettings whether
			// or not it holds any settings.
			String result = RestClient.putToMain("mysetting/getMySettingBySelranoNo/",
					"<mySettingInfo><myjid>" + jid + "</myjid><date>" + date
					+ "</date></mySettingInfo>");
			
			Logger.log(Log.DEBUG, "lij=====================content="+result);
			
			settings = parseSettings(result);
			
			// parseSettings returns null when the reply does not parse as XML. In that case the
			// two stored values are skipped and null is returned.
			if (settings != null) {
				SharedPreferences pres = AppContext.getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, 0);
				// allow_pop_chat_window and the language are kept only on the device and are not in
				// the server reply. The window defaults to 1, the language to 0 (follow the system).
				settings.setLimit((pres.getInt("allow_pop_chat_window", 1)));
				settings.setHeight(pres.getInt("system_language", 0));
			}
			
		} catch (HttpHostConnectException e) {
			// HttpHostConnectException is an IOException but is caught first, so this case calls
			// no listener and returns the blank ConfigOptions rather than null.
			e.printStackTrace();
		} catch (IOException e) {

			if (e instanceof ClientProtocolException) {
				errorListener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorListener.onError(1007, null);
			} else {
				errorListener.onError(1002, null);
			}
			e.printStackTrace();

			 // Any other IOException is reported through errorListener and gives null, unlike the
			 // host-connect case above.
			 return null;
		} 
		
		return settings;
	}

	/**
	 * Returns null only when MessageParser cannot build a Document. Otherwise it returns a
	 * ConfigOptions filled as far as parsing got before any exception.
	 */
	public final ConfigOptions parseSettings(String result) {
		
		ConfigOptions settings = null;
		
		Document doc = MessageParser.parseXmlDocument(result);

		if (doc == null) {
			return settings;
		}	
		
		// Merges adjacent text nodes, so each getTextContent below returns one whole value.
		doc.getDocumentElement().normalize();

		NodeList nList = doc.getElementsByTagName("mySettingInfo");
		settings = new ConfigOptions();
		

		// Each tag is read at index i, so on each pass the i-th occurrence of every tag is used.
		for (int i = 0; i < nList.getLength(); i++) {

			nList = doc.getElementsByTagName("state");
			
			// Any exception from a missing node or a non-numeric value is caught below. Fields set
			// before the failure are kept and the rest stay at their defaults.
			try {
				int state1 = Integer.parseInt(nList.item(i).getTextContent());
				// The state value is stored with setWidth. Only 1 goes on to read the other tags;
				// -1 and 0 store the state and nothing else, and any other number stores nothing.
				if (state1 == -1 ) {
					settings.setWidth(Integer.parseInt(nList.item(i).getTextContent()));
				} else if(Integer.parseInt(nList.item(i).getTextContent()) == 1) {
					settings.setWidth(Integer.parseInt(nList.item(i).getTextContent()));
					nList = doc.getElementsByTagName("isvalidate");
					if(nList.getLength() > 0) {
						// Each tag is read only if present, so a missing tag leaves that field
						// unchanged instead of throwing.
						settings.setLeft(Integer.parseInt(nList.item(i).getTextContent()));
					}
					
					nList = doc.getElementsByTagName("isphone");
					if(nList.getLength() > 0) {
						settings.setRight(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("issupernotes");
					if(nList.getLength() > 0) {
						settings.setBottom(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isinternetmail");
					if(nList.getLength() > 0) {
						settings.setTop(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("ispushfriend");
					if(nList.getLength() > 0) {
						settings.setPadding(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("iscivetno");
					if(nList.getLength() > 0) {
						settings.setMargin(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isunfamiliar");
					if(nList.getLength() > 0) {
						settings.setGravity(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isacceptmsg");
					if(nList.getLength() > 0) {
						settings.setOffset(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isshowmore");
					if(nList.getLength() > 0) {
						settings.setSpacing(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isvoice");
					if(nList.getLength() > 0) {
						// isvoice defaults to -1 when its text is empty or the tag is absent.
						// Present text such as "3" gives setMaxCount(3).
						int voiceCount = -1;
						if(nList.item(i).getTextContent() != null && !nList.item(i).getTextContent().isEmpty()) {
							voiceCount = Integer.parseInt(nList.item(i).getTextContent());
						}
						settings.setMaxCount(voiceCount);
					} else {
						settings.setMaxCount(-1);
					}
					
					// The reply's ifshake goes into setMinCount, while saveOrUpdateSetting writes
					// ifshake from isActive().
					nList = doc.getElementsByTagName("ifshake");
					if(nList.getLength() > 0) {
						settings.setMinCount(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isfcupdate");
					if(nList.getLength() > 0) {
						settings.setScale(Integer.parseInt(nList.item(i).getTextContent()));
					}
					// The date tag in the reply is stored as the identifier. It is the same tag
					// that getMySetting sends the date value in.
					nList = doc.getElementsByTagName("date");
					if(nList.getLength() > 0) {
						settings.setIdentifier(nList.item(i).getTextContent());
					}
					
					nList = doc.getElementsByTagName("isAcceptPublicNoti");
					if(nList.getLength() > 0) {
						settings.setRadius(Integer.valueOf(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isAcceptGroupNoti");
					if(nList.getLength() > 0) {
						settings.setAlpha(Integer.valueOf(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("isAcceptChatNoti");
					if(nList.getLength() > 0) {
						settings.setDelay(Integer.valueOf(nList.item(i).getTextContent()));
					}

					// Reply value 2 sets selectedIndex 1; any other number, such as -1 or 0, sets
					// 0.
					nList = doc.getElementsByTagName("disturbtype");
					if(nList.getLength() > 0) {
						settings.setSelectedIndex(Integer.valueOf(nList.item(i).getTextContent()) == 2 ? 1 : 0);
					}
					// nList still holds the disturbtype list here. Start and end times are read
					// for any nonzero value, for example -1 or 2, and left unset for 0.
					if(nList.getLength() > 0 && Integer.valueOf(nList.item(i).getTextContent()) != 0) {

						nList = doc.getElementsByTagName("disturbtype");
						if(nList.getLength() > 0) {
							settings.setSelectedIndex(Integer.valueOf(nList.item(i).getTextContent()) == 2 ? 1 : 0);
						}
						nList = doc.getElementsByTagName("startTime");
						if(nList.getLength() > 0) {
							settings.setDescription(nList.item(i).getTextContent());
						}
						nList = doc.getElementsByTagName("endTime");
						if(nList.getLength() > 0) {
							settings.setName(nList.item(i).getTextContent());
						}
					}

					nList = doc.getElementsByTagName("voiceCommon");
					if(nList.getLength() > 0) {
						settings.setState(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("voiceChannel");
					if(nList.getLength() > 0) {
						settings.setColor(Integer.parseInt(nList.item(i).getTextContent()));
					}
					nList = doc.getElementsByTagName("voiceMail");
					if(nList.getLength() > 0) {
						settings.setCode(Integer.parseInt(nList.item(i).getTextContent()));
					}

					// needsafelogin is not put into the returned settings but saved straight to
					// SafeLoginStore for the app context.
					nList = doc.getElementsByTagName("needsafelogin");
					if(nList.getLength() > 0) {
						SafeLoginStore.getInstance(AppContext.getAppContext()).saveNeedSafeLogin(Integer.parseInt(nList.item(i).getTextContent()));
					}
					
				} else if((Integer.parseInt(nList.item(i).getTextContent()) == 0 )) {
					// A state of 0 stores only the state, like -1.
					settings.setWidth(Integer.parseInt(nList.item(i).getTextContent()));
				}
			} catch (Exception e1) {
				// Parse errors are only logged; the caller still gets the partly filled settings.
				Logger.log(Log.DEBUG, "hm----e.toString:"+e1.toString());
			}
		}
		return settings;
	}
	
	/**
	 * Sends a body holding only myjid and needsafelogin to the same saveOrUpdateSetting path,
	 * leaving other settings out of the request.
	 */
	@Override
    public String setNeedSafeLogin(String jid, int value) {
    	String content = null;
    	String result = null;
    	
    		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.updateSplitSwitch ====================switchChange===needsafelogin====" + value);
    		content = "<mySettingInfo><myjid>" + jid + "</myjid>";
    		content +="<needsafelogin>" + value + "</needsafelogin>";

			content += "</mySettingInfo>";

		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ====================" + content);
		// Failures map to the same 1001, 1007 and 1002 codes as in saveOrUpdateSetting.
		try {
			result = RestClient.putToMain("mysetting/saveOrUpdateSetting/",
					content);
		} catch (IOException e) {

			if (e instanceof ClientProtocolException) {
				errorListener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				errorListener.onError(1007, null);
			} else {
				errorListener.onError(1002, null);
			}
			e.printStackTrace();
		} 
		
		Logger.log(Log.DEBUG, "SpiltSwitchParserTmp.content ====================" + result);

		// Returns the server reply, or null when putToMain threw.
		return result;
	}
}
