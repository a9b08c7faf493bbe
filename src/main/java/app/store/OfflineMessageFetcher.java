/*
 * Pulls offline messages from an XMPP server with the offline-message fetch request. Each delayed
 * Message is parsed into the app's message model and deleted from the server, and the results
 * drive chat notifications and new-message callbacks. processOfflineMessages gathers a batch into
 * working lists and hands them to deliverMessages after every fiftieth message, after every packet
 * in activation mode, or once when the collector runs dry, then clears the lists. Its outer loop
 * sends fresh fetch requests until the connection is gone or unauthenticated, or no delayed packet
 * is waiting. It then clears the connection's stored offline message ids.
 */
package app.store;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

import app.exception.MessageException;
import logging.Logger;
import app.model2.ConferenceInfo2;
import app.model2.MessageWrapper;
import app.model2.TimestampedRecord;
import util.StringUtil;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;

/**
 * 通过Xmpp获取离线消息。
 */
public class OfflineMessageFetcher {

	/**
	 * Source of system services, the application object and every DAO and helper lookup.
	 */
	public Context context;

	public static OfflineMessageFetcher instance = null;

	/**
	 * Created once; later callers get the first instance and keep its context.
	 */
	public static OfflineMessageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineMessageFetcher(context);
		}
		return instance;
	}

	public OfflineMessageFetcher(Context context) {
		super();
		this.context = context;
	}

	/**
	 * For each conversation key, only the last listed message is checked, and a notification is
	 * shown unless its state is -3 or 1. The call passes that key's unread count and conference
	 * info. Then the newest message in allMessages gets the next sequence number for its
	 * lowercased receiver. It is announced through the open service after the other subscription
	 * messages.
	 */
	public final void deliverMessages(final List<IMMessage> allMessages, List<TimestampedRecord> records, Map<String,List<IMMessage>> msgMaps,List<IMMessage> subscribeMessages) {
		if (msgMaps != null && msgMaps.size() > 0) {
			Set<String> conversationKeyset = msgMaps.keySet();
			Iterator<String> iterator = conversationKeyset.iterator();
			while (iterator.hasNext()) {
				String conversation = iterator.next();
				List<IMMessage> messages = msgMaps.get(conversation);
				if (messages != null && messages.size() > 0) {
					IMMessage lastMessage = messages.get(messages.size() - 1);
					// 根据最后一条消息的状态发送通知
					if (lastMessage != null) {
						if (lastMessage.getState() != -3 && lastMessage.getState() != 1) {
							AppContext appContext = (AppContext) context.getApplicationContext();
				            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				            boolean isLocked = km.inKeyguardRestrictedInputMode();
				            Integer rst = NoticeManager.getInstance(context).countUnreadBySender(conversation);
				            ConferenceInfo2 confInfo = ConferenceDao.getInstance(context).getConfInfo(conversation);
				            try {
								// A failing notification is logged and the remaining conversations
								// are still processed.
								NotificationHelper.getInstance(context).showChatNotification(lastMessage, rst, false, confInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		if (allMessages != null && allMessages.size() > 0) {
			IMMessage sendMessage=allMessages.get(allMessages.size()-1);
			int seq = MessageDao.getInstance(context).getNextSeq(sendMessage.getReceiver().toLowerCase());
			Logger.log(Log.DEBUG, "ID--------------------------ID=" + seq);
			sendMessage.setSeq(seq);
			if (subscribeMessages != null && subscribeMessages.size() > 0) {
	            Logger.log(Log.DEBUG, "ID--------------------------pbulicSubscribeMessages.size()=" + subscribeMessages.size());
				// Taking the newest message out of the subscription list keeps it from being
				// announced twice, since it is announced on its own below.
				if (subscribeMessages.contains(sendMessage)) {
		            Logger.log(Log.DEBUG, "ID--------------------------pbulicSubscribeMessages.contains(newMessage)=");
					subscribeMessages.remove(sendMessage);
				}
				for (int i = 0; i < subscribeMessages.size(); i++) {
					OpenService.connection.getOpenService().notifyNewMessage(subscribeMessages.get(i), null, 0);
				}
			}
			OpenService.connection.getOpenService().notifyNewMessage(sendMessage, null, 0);
		}
	}

	/**
	 * 从服务器获取离线消息，并通知处理
	 *
	 * @param xmppConnection
	 */
	public void fetchOfflineMessages(XmppConnection xmppConnection) {
		// Batch mode: delivery happens every fiftieth message and once more after the collector is
		// drained.
		processOfflineMessages(xmppConnection, false);
	}

	/**
	 * When isActivation is true, delivery runs after every packet and the final delivery is
	 * skipped.
	 */
	public void processOfflineMessages(XmppConnection xmppConnection,
			boolean isActivation) {
		XMPPConnection connection;
		// Each pass sends a new fetch request. A caught exception lets the loop try again, so it
		// ends only at a break or when getConnection returns null.
		while ((connection = xmppConnection.getConnection()) != null) {
			try {
				if (!connection.isConnected()) {
					break;
				}
				if (!connection.isAuthenticated()) {
					break;
				}
				// Only collect messages that carry delay information
				AndFilter filter = new AndFilter(new PacketExtensionFilter("x",
						"jabber:x:delay"), new PacketTypeFilter(Message.class));
				OfflineMessageRequest offlineMessageRequest = new OfflineMessageRequest();
				offlineMessageRequest.setFetch(true);
				// Both collectors are created before the request is sent, and the reply collector
				// matches only the request's packet id.
				PacketCollector ofMessageRequestCollector = connection
						.createPacketCollector(new PacketIDFilter(
										offlineMessageRequest.getPacketID()));
				// Create a collector for incoming packets matching the filter.
				PacketCollector collector = connection
						.createPacketCollector(filter);

				connection.sendPacket(offlineMessageRequest);
				// Wait up to a certain number of seconds for a reply.
				IQ resp = (IQ) ofMessageRequestCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// Stop collecting the request reply
				ofMessageRequestCollector.cancel();
				// Both failure paths cancel the message collector before throwing; the catch at
				// the bottom takes the exception and the outer loop retries.
				if (resp == null) {
					collector.cancel();
					throw new XMPPException("No response from server.");
				}
				if (resp.getError() != null) {
					collector.cancel();
					throw new XMPPException(resp.getError());
				}
				List<IMMessage> allMessages = new ArrayList<IMMessage>();
				List<IMMessage> subscribeMessages = new ArrayList<IMMessage>();
				List<TimestampedRecord> records = new ArrayList<TimestampedRecord>();
				// Each receiver maps to a one-element list, and put replaces earlier entries, so
				// deliverMessages sees only the newest message per receiver.
				Map<String, List<IMMessage>> msgMaps = new HashMap<String, List<IMMessage>>();
				// Get the first message from the result set
				Packet pkt = collector.pollResult();
				Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg----while (true)---packet---" + pkt);
				// Loop as long as there are messages in the collector
				if (pkt == null) {
					collector.cancel();
					break;
				} else {
					Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----start---");
					// 离线消息条数
					int count=0;
					do {
						// Stops when the collector is empty or the connection drops or loses
						// authentication mid-batch.
						if (pkt != null && connection.isAuthenticated() && connection.isConnected()) {
							// Kept so the generic catch can tell whether pkt has already advanced.
							Packet handledPkt = pkt;
							try {
								Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter---");
								List<String> messageId=new ArrayList<>();
								DelayInformation inf = (DelayInformation) pkt.getExtension("x", "jabber:x:delay");
								Date stampDate=inf.getStamp();
								OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
								// The delay stamp, formatted as an XEP-0082 date with +0000
								// rewritten as Z, serves as the message id handed to
								// deleteMessages.
								String timeStamp = StringUtils.formatXEP0082Date(stampDate);
								String formatTimeStamp = timeStamp.replace("+0000", "Z");

								messageId.add(formatTimeStamp);

								// Found a Simple Message packet.
								if (pkt instanceof Message) {
									// Only Message packets are counted; this count drives the
									// fifty-message delivery below.
									count++;
									Message message = (Message) pkt;
									MessageWrapper msg = null;
									Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter--packet---Message--start---");
									Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter--packet---Message--parserMsg---start--");
									// A parse failure leaves msg null, so nothing is added, yet
									// the packet is still deleted from the server below.
									try {
										msg = MessageDao.getInstance(context).parseMessage(
												message, true, xmppConnection, true);
									} catch (Exception e) {
									    e.printStackTrace();
									}
									Logger.log(Log.DEBUG,
											"ward2017---dealOfflineMsg---do---while----enter--packet---Message--parserMsg---end--");
									if (null != msg && null != msg.getMessage()) {
										IMMessage msgBase = msg.getMessage();
										// Subscription messages end up in both subscribeMessages
										// and allMessages.
										if(StringUtil.isSubscribe(msgBase.getPhoneticName())){
											subscribeMessages.add(msgBase);
										}
										allMessages.add(msgBase);
										String content = msgBase
												.getContent();
										// A record is kept for states other than -3, 2 and 1 when
										// the receiver differs from the application's flag or the
										// screen is locked.
										if (msgBase.getState() != -3
												&& msgBase.getState() != 2
												&& msgBase.getState() != 1) {
											AppContext appContext = (AppContext) context
													.getApplicationContext();
											KeyguardManager km = (KeyguardManager) context
													.getSystemService(Context.KEYGUARD_SERVICE);
											if (!msgBase
													.getReceiver()
													.equals(appContext
															.getFlag())
													|| km
															.inKeyguardRestrictedInputMode()) {
												records.add(msg.getRecord());
											}
										}
										List<IMMessage> allMessages4SameUser = new ArrayList<IMMessage>();
										allMessages4SameUser.add(msgBase);
										msgMaps.put(msgBase.getReceiver(),
												allMessages4SameUser);
									}
									Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter--packet---Message--end---");
								} else if (pkt instanceof Presence) {
									// Presence 包不做处理
								}
								// 取下一条，并删除服务器上已处理的离线消息
								pkt = collector.pollResult();
								// Deletion comes after the poll, so if it throws, pkt already
								// holds the next packet.
								offlineMessageManager.deleteMessages(messageId);
								Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter--end once----");
							} catch (MessageException e) {
								Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----enter--end once-----ignore---DeleteException");
								pkt = collector.pollResult();
								e.printStackTrace();
							} catch (Exception e) {
								// Polls only if pkt has not advanced yet, so a failure after the
								// poll above does not skip a packet.
								if (pkt == handledPkt) {
									pkt = collector.pollResult();
								}
								e.printStackTrace();
							}
							// count starts at 0, so a Presence packet before any Message also
							// enters this branch, with empty lists. At the 50th message the lists
							// are delivered and cleared.
							if (count % 50 == 0) {
								deliverMessages(allMessages, records,msgMaps,subscribeMessages);
								allMessages.clear();
								subscribeMessages.clear();
								records.clear();
							} else if (isActivation) {
								Logger.log(Log.DEBUG, "reed2017---dealOfflineMsg---do---while----end---1---");
								deliverMessages(allMessages, records,msgMaps,subscribeMessages);
								allMessages.clear();
								subscribeMessages.clear();
								records.clear();
							}
						} else {
							break;
						}
					} while (true);
					Logger.log(Log.DEBUG, "ward2017---dealOfflineMsg---do---while----end---");
					// Releases the message collector; in activation mode every packet was already
					// delivered inside the loop.
					collector.cancel();
					if (!isActivation) {
						Logger.log(Log.DEBUG, "reed2017---dealOfflineMsg---do---while----end---2---");
						deliverMessages(allMessages, records,msgMaps,subscribeMessages);
						allMessages.clear();
						records.clear();
						subscribeMessages.clear();
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Runs once the outer loop has exited.
		XmppConnection.offlineMessageIds.clear();
	}

}
