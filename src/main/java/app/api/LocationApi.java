/*
 * Declares greeting calls between two jids and current-location uploads; sayHi and replySayHi
 * return boolean while acceptSayHi returns a MessageItem2.
 */
package app.api;

import app.model2.MessageItem2;

public interface LocationApi extends CallbackSource {
	public boolean replySayHi( String fromJid, String toJid,String nickname, String message);
	public MessageItem2 acceptSayHi(String fromJid, String toJid,String nickname,String targetName);
	/**
	 * Both upload variants take the same arguments, with coordinates as boxed Double.
	 */
	public void uploadCurrentLocationDirect(Double longitude, Double latitude,String account2);
	public void uploadCurrentLocation(Double longitude, Double latitude,String account2);
	public boolean sayHi(String fromJid, String toJid, String msg,String nickname, String targetName);
}
