/*
 * Keeps the user's friend-circle feed in step between the server and the local store. TextApi
 * supplies pages of posts and comments (reverts), and FriendCircleDao stores them. Each load
 * method (prepareRefresh, prepareLoadMore, loadPersonalFriends, loadTempDownFriends) waits for the
 * server replies, writes them to the store and leaves its results in public fields, which the
 * matching EnumMap getter then hands to the caller. New and deleted comments take a separate path.
 * They are written to the store first and shown at once in FriendsCircleActivity (activityType 1)
 * or PersonalDynamicDetailActivity (activityType 2), and FriendPostRevertService is queued only
 * when the network is up. Model fields are reused for other data: a post keeps its id in reply,
 * its author in messageId and its text in senderAvatar, while a comment keeps its post id in
 * gender, its own id in nickname and its author in phone.
 */
package com.raltarel.view.widget.FriendView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.FriendPostRevertService;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicDetailActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import app.store.ContacterManager;
import app.store.VCardDao;
import app.store.FriendCircleDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import api.bridge.TextApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.UserProfile;
import app.model2.ChatMessage;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import util.DateUtil;

import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;

/**
 * Each load overwrites the list fields, and each getter stores these same list references, so a
 * later load can change what a caller sees through an earlier map only if that load mutates the
 * list instead of reassigning it.
 */
public class FriendCircleManager {
    public Context context;

    /**
     * Page built by prepareLoadMore: up to 10 stored posts, followed by any posts the server
     * added. getPageState returns it under TEMPDOWNFRIENDINFOS.
     */
    public List<ChatMessage> topFriendInfos;
    /**
     * Posts for one friend's page, parsed in loadPersonalFriends together with their embedded
     * comments.
     */
    public List<ChatMessage> personalFriendInfos;
    /**
     * Comments collected from personalFriendInfos during the latest loadPersonalFriends call only.
     */
    public List<UserProfile> personalRevertInfos;
    /**
     * The caller's list passed to loadPersonalFriends, with posts the server reports as deleted
     * removed from it.
     */
    public List<ChatMessage> personalFriendList;
    /**
     * Older page for one friend, built by loadTempDownFriends. It keeps its previous value when
     * that method gets a null list.
     */
    public List<ChatMessage> tempDownFriendInfos;
    /**
     * Newest server page from prepareRefresh. If the request returns null, the value from the
     * previous call stays in place and is stored again.
     */
    public List<ChatMessage> friendInfos = new ArrayList();
    /**
     * Comments parsed by the latest prepareRefresh that got a response.
     */
    public List<UserProfile> friendRevertInfos = new ArrayList();
    public FriendCircleDao dataStore;
    /**
     * The caller's list given to prepareRefresh, after deleted posts are removed from it.
     */
    public List<ChatMessage> friendList = new ArrayList();
    public VCardDao vcardCache;
    public ContacterManager nicknameResolver;
    /**
     * Bare login username. Comparisons against full ids first add AppConstant.xmppServerName
     * through StringUtil.addDomain and lower-case both sides.
     */
    public String currentUserId;
    public TextApi remoteApi;
    /**
     * Stays null until prepareLoadMore first runs. After that it is true only when the server
     * returned an empty or unreadable page.
     */
    public Boolean noMoreData;
    public Boolean noMoreTempData;
    /**
     * Set from the server's "needDelete" value by parseFriendInfos. 1 makes prepareRefresh drop
     * stored sent records; 0 makes it ask the server for deleted posts instead.
     */
    public int friendClearFlag = 0;
    /**
     * Read by loadPersonalFriends: 1 drops that friend's stored posts, and 0 asks the server for
     * deleted posts instead. It starts at 0, and no parser here changes it.
     */
    public int personalClearFlag = 0;
    /**
     * Replaced on each showLoading, so dismissLoadingDialog closes only the most recent dialog.
     */
    public DialogHelper loadingDialog;

    /**
     * Reads the login username once. The context is cast to FriendsCircleActivity by
     * deleteFriendPost and by the comment methods when activityType is 1, so it must be that
     * activity for those paths.
     */
    public FriendCircleManager(Context context) {
        new ArrayList();
        this.topFriendInfos = new ArrayList();
        this.personalFriendInfos = new ArrayList();
        this.personalRevertInfos = new ArrayList();
        this.personalFriendList = new ArrayList();
        this.tempDownFriendInfos = new ArrayList();
        this.context = context;
        this.remoteApi = new TextApi(context);
        this.dataStore = FriendCircleDao.getInstance(context);
        this.currentUserId = SelranoUtil.getLoginConfig(context).getUsername();
        this.vcardCache = VCardDao.getInstance(context);
        this.nicknameResolver = ContacterManager.getInstance(context);
    }

    /**
     * Posts with level 0 or 2 are removed only from the local list through
     * refreshOfflineFriendCricleList, whether or not a network is available. Downloaded posts get
     * level 1 from fillFriendStatus and need a connection and a server delete.
     */
    public void deleteFriendPost(final ChatMessage post) {
        if (SystemUtil.isNetworkConnected(this.context)) {
            if ((post.getLevel() != 0) && (post.getLevel() != 2)) {
                this.showLoading("");
                (new Thread() {
                    public void run() {
                        // Without Looper.prepare, the no-argument Handler constructor on this
                        // thread would throw a RuntimeException.
                        Looper.prepare();
                        Message message = Message.obtain();
                        message.what = 0;
                        // The server id of a post is kept in reply.
                        String postId = post.getReply();
                        // The delete call blocks this worker thread until the server answers, and
                        // the loading dialog stays up meanwhile.
                        boolean deleted = new TextApi(FriendCircleManager.this.context).delMainFriendCircle(null, postId);
                        Handler handler = new Handler() {
                            public void handleMessage(Message handlerMessage) {
                                if (handlerMessage.what == 0) {
                                    ToastUtil.show(FriendCircleManager.this.context.getResources().getString(R.string.delete_error));
                                } else if (handlerMessage.what == 3) {
                                    ToastUtil.show(FriendCircleManager.this.context.getResources().getString(R.string.submit_error));
                                } else if (handlerMessage.what == 1) {
                                    // obj is the same post placed in the message when the server
                                    // delete succeeded.
                                    final ChatMessage deletedPost = (ChatMessage) handlerMessage.obj;
                                    (new Thread() {
                                        public void run() {
                                            ((FriendsCircleActivity)FriendCircleManager.this.context).refreshFriendCricleList(true, null, false, deletedPost.getReply());
                                        }
                                    }).start();
                                }

                                // The dialog is closed in every outcome before quit, so no branch
                                // leaves it open.
                                FriendCircleManager.this.dismissLoadingDialog();
                                Looper.myLooper().quit();
                            }
                        };
                        // The server's boolean picks the message code: 1 carries the post for the
                        // list refresh, and 0 shows the delete error.
                        if (deleted) {
                            message.what = 1;
                            message.obj = post;
                        } else if (!deleted) {
                            message.what = 0;
                        } else {
                            message.what = 3;
                        }

                        // The message is queued before Looper.loop starts. loop then delivers it
                        // to handleMessage and keeps running until quit is called there.
                        handler.sendMessage(message);
                        Looper.loop();
                    }
                }).start();
            } else {
                ((FriendsCircleActivity) this.context).refreshOfflineFriendCricleList(post.getReply());
            }
        } else if (post.getLevel() != 0 && post.getLevel() != 2) {
            ToastUtil.show(this.context.getResources().getString(R.string.check_connection));
        } else {
            ((FriendsCircleActivity) this.context).refreshOfflineFriendCricleList(post.getReply());
        }

    }

    /**
     * Builds a throwaway comment from the post id (gender), comment id (nickname), text and status
     * 2 only to tell the open screen which row to remove. A null revertId does nothing at all.
     */
    public void deleteRevert(int activityType, String revertId, String friendCircleId, String content) {
        DateUtil.formatTimestampMillis(Calendar.getInstance().getTimeInMillis());
        UserProfile revert = new UserProfile();
        revert.setContent(content);
        revert.setGender(friendCircleId);
        revert.setNickname(revertId);
        revert.setStatus(2);
        if (revertId != null) {
            Intent intent;
            // A comment that still carries the "local" id was never uploaded, so it is removed
            // from the store by post id and text, and no service is queued.
            if (revertId.equals("local")) {
                this.dataStore.deleteUnsentComment(activityType, friendCircleId, content);
                if (activityType == 1) {
                    ((FriendsCircleActivity) this.context).localRevertDelete(revert);
                } else if (activityType == 2 && PersonalDynamicDetailActivity.getInstance() != null) {
                    PersonalDynamicDetailActivity.getInstance().offlineDeleteDetailList(revert);
                }
            } else {
                // An uploaded comment is only marked in the store here. The service intent carries
                // nothing but activityType, so the service has to find the pending deletion in the
                // store.
                this.dataStore.markCommentSent(activityType, revertId);
                if (activityType == 1) {
                    ((FriendsCircleActivity) this.context).localRevertDelete(revert);
                } else if (activityType == 2 && PersonalDynamicDetailActivity.getInstance() != null) {
                    PersonalDynamicDetailActivity.getInstance().offlineDeleteDetailList(revert);
                }

                // The screen has already dropped the row either way. Offline, only a notice is
                // shown and the stored mark waits.
                if (SystemUtil.isNetworkConnected(this.context)) {
                    if (activityType == 1) {
                        intent = new Intent(this.context, FriendPostRevertService.class);
                        intent.putExtra("activityType", 1);
                        FriendPostRevertService.enqueue(this.context, intent);
                    } else if (activityType == 2) {
                        intent = new Intent(this.context, FriendPostRevertService.class);
                        intent.putExtra("activityType", 2);
                        FriendPostRevertService.enqueue(this.context, intent);
                    }
                } else {
                    ToastUtil.show(this.context.getResources().getString(R.string.check_connection));
                }
            }
        }

    }

    /**
     * Creates a new comment on a post. revertType goes into userId, the same field that
     * parseRevertInfos fills from the server's "type". The lower-cased full id of the current user
     * goes into phone, and the post id into gender.
     */
    public void addFriendPost(int activityType, ChatMessage post, int revertType, String content) {
        String date = DateUtil.formatTimestampMillis(Calendar.getInstance().getTimeInMillis());
        UserProfile revert = new UserProfile();
        revert.setUserId(revertType);
        revert.setContent(content);
        revert.setCity(date);
        revert.setPhone(StringUtil.addDomain(this.currentUserId, AppConstant.xmppServerName).toLowerCase());
        revert.setGender(post.getReply());
        String localId = UUID.randomUUID().toString();
        // nickname "local" plus a random UUID as the client id (hometown) marks this row as
        // unsent and keeps pending rows apart until the server assigns an id.
        revert.setNickname("local");
        revert.setHometown(localId);
        // An empty email means the comment has no addressee, unlike a reply made by
        // addFriendRevert.
        revert.setEmail("");
        revert.setStatus(0);
        // The row is stored before the screen update and before the service is queued, so the
        // service can find it in the store.
        this.dataStore.insertComment(revert, activityType);
        if (activityType == 1) {
            ((FriendsCircleActivity) this.context).localRevertAdd(revert);
        } else if (activityType == 2 && PersonalDynamicDetailActivity.getInstance() != null) {
            PersonalDynamicDetailActivity.getInstance().offlineAddDetailList(revert);
        }

        Intent intent;
        // Offline, the comment stays stored and shown with its "local" id, and the user only gets
        // a connection notice.
        if (SystemUtil.isNetworkConnected(this.context)) {
            if (activityType == 1) {
                intent = new Intent(this.context, FriendPostRevertService.class);
                intent.putExtra("activityType", 1);
                FriendPostRevertService.enqueue(this.context, intent);
            } else if (activityType == 2) {
                intent = new Intent(this.context, FriendPostRevertService.class);
                intent.putExtra("activityType", 2);
                FriendPostRevertService.enqueue(this.context, intent);
            }
        } else {
            ToastUtil.show(this.context.getResources().getString(R.string.check_connection));
        }

    }

    /**
     * Replies to an existing comment. The type is fixed at 1, and the post id is copied from the
     * target comment's gender.
     */
    public void addFriendRevert(int activityType, UserProfile target, String content) {
        String date = DateUtil.formatTimestampMillis(Calendar.getInstance().getTimeInMillis());
        UserProfile revert = new UserProfile();
        revert.setUserId(1);
        revert.setContent(content);
        revert.setCity(date);
        revert.setPhone(StringUtil.addDomain(this.currentUserId, AppConstant.xmppServerName).toLowerCase());
        revert.setGender(target.getGender());
        String localId = UUID.randomUUID().toString();
        revert.setNickname("local");
        revert.setHometown(localId);
        revert.setStatus(0);
        // The addressee is set only when the target comment's author differs from the current
        // user, compared by user part and ignoring case. Replying to one's own comment leaves
        // email unset.
        if (!StringUtil.getUserPart(target.getPhone()).toLowerCase().equals(this.currentUserId.toLowerCase())) {
            revert.setEmail(target.getPhone());
        }

        this.dataStore.insertComment(revert, activityType);
        if (activityType == 1) {
            ((FriendsCircleActivity) this.context).localRevertAdd(revert);
        } else if (activityType == 2 && PersonalDynamicDetailActivity.getInstance() != null) {
            PersonalDynamicDetailActivity.getInstance().offlineAddDetailList(revert);
        }

        Intent intent;
        if (SystemUtil.isNetworkConnected(this.context)) {
            if (activityType == 1) {
                intent = new Intent(this.context, FriendPostRevertService.class);
                intent.putExtra("activityType", 1);
                FriendPostRevertService.enqueue(this.context, intent);
            } else if (activityType == 2) {
                intent = new Intent(this.context, FriendPostRevertService.class);
                intent.putExtra("activityType", 2);
                FriendPostRevertService.enqueue(this.context, intent);
            }
        } else {
            ToastUtil.show(this.context.getResources().getString(R.string.check_connection));
        }

    }

    /**
     * Builds the next older page of the main feed. Stored posts older than the last loaded one are
     * read first, and the server fills any shortfall.
     */
    public void prepareLoadMore(List<ChatMessage> loadedFriends, String friendJid) {
        String lastSendTime = null;
        String response = null;
        // An empty list reads the first stored page, with no time bound.
        if (loadedFriends.size() == 0) {
            this.topFriendInfos = this.dataStore.getRecordsPage(null, null, 0, 10);
        } else if (loadedFriends.size() > 0) {
            lastSendTime = loadedFriends.get(loadedFriends.size() - 1).getSendTime();
            this.topFriendInfos = this.dataStore.getRecordsPage(lastSendTime, null, 0, 10);
        }

        boolean noMore = false;
        new ArrayList();
        // A null page from the store skips every request, leaving topFriendInfos null and
        // noMoreData false.
        if (this.topFriendInfos != null) {
            // A full local page of 10 makes no request. With 7 local posts the server is asked for
            // the 3 after the last of them; with none it is asked for 10.
            if (this.topFriendInfos.size() != 10) {
                if (this.topFriendInfos.size() < 10 && this.topFriendInfos.size() > 0) {
                    lastSendTime = this.topFriendInfos.get(this.topFriendInfos.size() - 1).getSendTime();
                    response = this.remoteApi.getAgoFriendCircleInfo(new DefaultResultListener(), this.currentUserId, 10 - this.topFriendInfos.size(), 1, lastSendTime, null);
                } else if (this.topFriendInfos.size() == 0) {
                    // Here lastSendTime still holds the sendTime of the caller's last post, or
                    // null when the caller's list was empty. The server request therefore
                    // continues from where the shown list ends.
                    response = this.remoteApi.getAgoFriendCircleInfo(new DefaultResultListener(), this.currentUserId, 10, 1, lastSendTime, null);
                }
            }

            // A null response, from a full local page or a failed request, leaves noMore false, so
            // the caller may try again.
            if (response != null) {
                List downloaded = this.parseFriendInfos(response);
                // The downloaded posts get level 1 and any stored group data before they are
                // inserted.
                this.fillFriendStatus(downloaded, 1);
                if (downloaded != null && downloaded.size() > 0) {
                    this.dataStore.insertRecords(downloaded, 1);
                    this.topFriendInfos.addAll(downloaded);
                    ArrayList reverts = new ArrayList();
                    // Comments are fetched for the time span from the page's earlier bound to the
                    // last downloaded post, so they cover only the new posts.
                    String revertResponse = this.remoteApi.getAgoFriendCircleInfoRevert(new DefaultResultListener(), this.currentUserId, lastSendTime, ((ChatMessage)downloaded.get(downloaded.size() - 1)).getSendTime());
                    if (revertResponse != null) {
                        reverts = this.parseRevertInfos(revertResponse);
                    }

                    // Runs even when the comment request returned null, in which case it gets an
                    // empty list.
                    this.dataStore.updateComments(reverts, 1);
                } else {
                    noMore = true;
                }
            }
        }

        // Names are resolved for the whole page, stored posts included.
        this.topFriendInfos = this.resolveFriendNames(this.topFriendInfos);
        this.noMoreData = noMore;
    }

    /**
     * Pulls the newest server page and applies deletions and comments to the store. After it runs,
     * getRefreshState returns the new page, the comments and the caller's trimmed list.
     */
    public void prepareRefresh(List<ChatMessage> friends, int tag) {
        String isLockKs = null;
        String isLockTs = null;
        String isLockKt = null;
        String response = null;
        String revertResponse = null;

        // An empty list asks for the newest 10 posts with no time bounds.
        if (friends != null && friends.size() == 0) {
            response = this.remoteApi.getAgoFriendCircleInfo(new DefaultResultListener(), this.currentUserId, 10, 1, (String)null, (String)null);
        }

        // isLockKs takes the sendTime of the first post in the list with level 1, and isLockKt
        // takes the sendTime of the last post. Both are sent as the two time arguments of the
        // request.
        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); ++i) {
                if (friends.get(i).getLevel() == 1) {
                    isLockKs = friends.get(i).getSendTime();
                    break;
                }
            }

            isLockKt = friends.get(friends.size() - 1).getSendTime();
            response = this.remoteApi.getAgoFriendCircleInfo(new DefaultResultListener(), this.currentUserId, 10, 1, isLockKt, isLockKs);
        }

        // parseFriendInfos also sets friendClearFlag from the reply, which the step below reads.
        if (response != null) {
            this.friendInfos = this.parseFriendInfos(response);
        }

        this.fillFriendStatus(this.friendInfos, 1);
        // With 1, stored sent records are dropped before the new page is inserted, so the page
        // replaces them instead of adding to them.
        if (this.friendClearFlag == 1) {
            this.dataStore.deleteSentRecords();
        }

        List deletedIds = new ArrayList();
        // With 0, the earliest date in the "friend_record" table is sent, and the reply lists
        // posts deleted since then. isLockKs and isLockTs are reused for that date and that reply.
        if (this.friendClearFlag == 0) {
            isLockKs = this.dataStore.getEarliestUnsentDate("friend_record");
            if (isLockKs != null) {
                isLockTs = this.remoteApi.getDeleteFriendCircle(new DefaultResultListener(), this.currentUserId, isLockKs);
                if (isLockTs != null) {
                    deletedIds = this.parseDeletedIds(isLockTs);
                }
            }

            if (deletedIds != null && deletedIds.size() > 0) {
                List deletedRows = new ArrayList();

                for(int i = 0; i < deletedIds.size(); ++i) {
                    String[] row = new String[]{(String)deletedIds.get(i)};
                    deletedRows.add(row);

                    // Each deleted id removes at most one matching post from the caller's list,
                    // scanning from the end. For example, deleted ids ["a","b"] against a list
                    // [x,a,y] leave [x,y].
                    for(int j = friends.size() - 1; j >= 0; --j) {
                        if (friends.get(j).getReply().equals(deletedIds.get(i))) {
                            friends.remove(j);
                            break;
                        }
                    }
                }

                // Each row passed to the store is a one-element array holding a post id.
                this.dataStore.deleteRecordsAndComments(deletedRows);
            }
        }

        if (this.friendInfos != null && !this.friendInfos.isEmpty()) {
            this.dataStore.insertRecords(this.friendInfos, 1);
        }

        // With no unread comments, the comment request gets an upper time bound. It is the last
        // new post when the store was cleared, the end of the caller's list otherwise, or the last
        // new post as a fallback. If none of these applies, the bound is null.
        int unreadCount = this.dataStore.getUnreadCommentCount();
        if (unreadCount == 0) {
            isLockKt = null;
            if (this.friendClearFlag == 1) {
                if (this.friendInfos != null && this.friendInfos.size() > 0) {
                    isLockKt = this.friendInfos.get(this.friendInfos.size() - 1).getSendTime();
                }
            } else if (friends != null && friends.size() > 0) {
                isLockKt = friends.get(friends.size() - 1).getSendTime();
            } else if (this.friendInfos != null && this.friendInfos.size() > 0) {
                isLockKt = this.friendInfos.get(this.friendInfos.size() - 1).getSendTime();
            }

            revertResponse = this.remoteApi.getAgoFriendCircleInfoRevert(new DefaultResultListener(), this.currentUserId, (String)null, isLockKt);
        }

        // With unread comments, the date of the last stored comment is used as the bound instead.
        if (unreadCount > 0) {
            isLockKt = this.dataStore.getLastCommentDate();
            revertResponse = this.remoteApi.getAgoFriendCircleInfoRevert(new DefaultResultListener(), this.currentUserId, (String)null, isLockKt);
        }

        if (revertResponse != null) {
            this.friendRevertInfos = this.parseRevertInfos(revertResponse);
        }

        // Only a non-empty result is written. A missing response keeps friendRevertInfos from the
        // previous call, and that list is then written again.
        if (this.friendRevertInfos != null && this.friendRevertInfos.size() > 0) {
            this.dataStore.updateComments(this.friendRevertInfos, 1);
        }

        // Only the new page gets display names. friendList is the caller's own list object,
        // already trimmed of deleted posts.
        this.friendInfos = this.resolveFriendNames(this.friendInfos);
        this.friendList = friends;
    }

    //加载更多好友朋友圈信息
    public void loadTempDownFriends(List<ChatMessage> friends, String friendJid) {
        String response = null;
        String lastSendTime = null;
        if (friends != null) {
            if(friends.size() == 0){
                this.tempDownFriendInfos = this.dataStore.getPersonalRecordsPage(friendJid, null, null, 0, 10);
            }else if(friends.size() > 0){
                lastSendTime = friends.get(friends.size() - 1).getSendTime();
                this.tempDownFriendInfos = this.dataStore.getPersonalRecordsPage(friendJid, lastSendTime, null, 0, 10);
            }
        }

        response = null;
        List reverts = null;
        new ArrayList();
        boolean noMore = false;
        if (this.tempDownFriendInfos != null) {
            // Same page rule as prepareLoadMore, for one friend's posts: 10 local posts make no
            // request, otherwise the server fills the remainder after the last of them.
            if (this.tempDownFriendInfos.size() != 10) {
                if (this.tempDownFriendInfos.size() < 10 && this.tempDownFriendInfos.size() > 0) {
                    lastSendTime = this.tempDownFriendInfos.get(this.tempDownFriendInfos.size() - 1).getSendTime();
                    response = this.remoteApi.getAgoFriendCircleInfoBySelf(new DefaultResultListener(), this.currentUserId, friendJid, lastSendTime, (String)null, 10 - this.tempDownFriendInfos.size(), 1);
                } else if (this.tempDownFriendInfos.size() == 0) {
                    // As in prepareLoadMore, lastSendTime here is the caller's last sendTime, or
                    // null for an empty list.
                    response = this.remoteApi.getAgoFriendCircleInfoBySelf(new DefaultResultListener(), this.currentUserId, friendJid, lastSendTime, (String)null, 10, 1);
                }
            }

            if (response != null) {
                // Each parsed post carries its own comments in users, so no separate comment
                // request is needed.
                List downloaded = this.parseFriendInfosWithReverts(response);
                this.fillFriendStatus(downloaded, 2);
                if (downloaded != null && downloaded.size() > 0) {
                    this.dataStore.insertRecords(downloaded, 2);
                    this.tempDownFriendInfos.addAll(downloaded);
                    reverts = new ArrayList();

                    // Gathers the comments of every downloaded post into one batch for the store.
                    for(int i = 0; i < downloaded.size(); ++i) {
                        new ArrayList();
                        List postReverts = ((ChatMessage)downloaded.get(i)).getUsers();
                        if (postReverts != null) {
                            reverts.addAll(postReverts);
                        }
                    }

                    this.dataStore.updateComments(reverts, 2);
                } else {
                    noMore = true;
                }
            } else {
                noMore = false;
            }
        } else {
            noMore = false;
        }

        this.tempDownFriendInfos = this.resolveFriendNames(this.tempDownFriendInfos);
        this.noMoreTempData = noMore;
    }

    /**
     * The counterpart of prepareRefresh for one friend. Comments arrive embedded in the posts, and
     * the results are read through getPersonalStates.
     */
    public void loadPersonalFriends(List<ChatMessage> friends, String friendJid) {
        String firstLockedTime = null;
        String response = null;
        if (friends != null && friends.size() == 0) {
            response = this.remoteApi.getAgoFriendCircleInfoBySelf(new DefaultResultListener(), this.currentUserId, friendJid, (String)null, (String)null, 10, 1);
        }

        if (friends != null && friends.size() > 0) {
            for(int i = 0; i < friends.size(); ++i) {
                // The sendTime of the first level-1 post is the only bound sent here. Unlike
                // prepareRefresh, the end of the list is not sent.
                if (friends.get(i).getLevel() == 1) {
                    firstLockedTime = friends.get(i).getSendTime();
                    break;
                }
            }

            response = this.remoteApi.getAgoFriendCircleInfoBySelf(new DefaultResultListener(), this.currentUserId, friendJid, (String)null, firstLockedTime, 10, 1);
        }

        // If the reply is null, personalFriendInfos keeps the previous call's posts, and they are
        // stored and read for comments again.
        if (response != null) {
            this.personalFriendInfos = this.parseFriendInfosWithReverts(response);
        }

        // recordType 2 looks up the stored group data in the personal records instead of the main
        // feed's.
        this.fillFriendStatus(this.personalFriendInfos, 2);
        // personalClearFlag is not taken from this reply, so it only changes this branch when it
        // is set elsewhere.
        if (this.personalClearFlag == 1) {
            this.dataStore.deletePersonalRecordsOf(friendJid);
        }

        List deletedIds = new ArrayList();
        if (this.personalClearFlag == 0) {
            // The earliest date in the "friend_personal_record" table bounds the request for that
            // friend's deleted posts.
            String earliestUnsentDate = this.dataStore.getEarliestUnsentDate("friend_personal_record");
            if (earliestUnsentDate != null) {
                String deletedResponse = this.remoteApi.getDeletePersonalFriendCircleInfoByTime(new DefaultResultListener(), this.currentUserId, friendJid, earliestUnsentDate);
                if (deletedResponse != null) {
                    deletedIds = this.parseDeletedIds(deletedResponse);
                }
            }

            if (deletedIds != null && deletedIds.size() > 0) {
                List deletedRows = new ArrayList();

                for(int i = 0; i < deletedIds.size(); ++i) {
                    String[] row = new String[]{(String)deletedIds.get(i)};
                    deletedRows.add(row);

                    // Same trimming as in prepareRefresh: at most one post is removed from the
                    // caller's list per deleted id, scanning from the end.
                    for(int j = friends.size() - 1; j >= 0; --j) {
                        if (friends.get(j).getReply().equals(deletedIds.get(i))) {
                            friends.remove(j);
                            break;
                        }
                    }
                }

                this.dataStore.deletePersonalRecordsAndComments(deletedRows);
            }
        }

        this.personalRevertInfos = new ArrayList();
        if (this.personalFriendInfos != null && !this.personalFriendInfos.isEmpty()) {
            this.dataStore.insertRecords(this.personalFriendInfos, 2);

            for(int i = 0; i < this.personalFriendInfos.size(); ++i) {
                new ArrayList();
                List postReverts = this.personalFriendInfos.get(i).getUsers();
                if (postReverts != null) {
                    // Appends to the list started afresh above, so only this load's comments are
                    // written below.
                    this.personalRevertInfos.addAll(postReverts);
                }
            }
        }

        if (this.personalRevertInfos != null && this.personalRevertInfos.size() > 0) {
            this.dataStore.updateComments(this.personalRevertInfos, 2);
        }

        // Only the server page gets display names. personalFriendList is the caller's trimmed list
        // itself.
        this.personalFriendInfos = this.resolveFriendNames(this.personalFriendInfos);
        this.personalFriendList = friends;
    }

    /**
     * Fills each post in place with a display name and a gender, and for the user's own posts with
     * locally stored resource paths. It returns the same list object, and null or empty input is
     * returned unchanged.
     */
    public List<ChatMessage> resolveFriendNames(List<ChatMessage> posts) {
        if (posts != null && posts.size() > 0) {
            Iterator iterator = posts.iterator();

            while(iterator.hasNext()) {
                ChatMessage post = (ChatMessage)iterator.next();
                String userId = post.getMessageId();
                // The user's own posts can carry the bare username, so the domain is added before
                // the name and vCard lookups.
                if (userId.equals(this.currentUserId)) {
                    userId = StringUtil.addDomain(userId, AppConstant.xmppServerName);
                }

                // The name lookup uses the author id, after the domain has been added for the
                // user's own posts.
                String displayName = this.nicknameResolver.getDisplayName(userId);
                VCardInfo vCardInfo = this.vcardCache.getVCardInfo(userId);
                if (vCardInfo != null) {
                    post.setGender(vCardInfo.getSex());
                }

                // the nickname the rows show; the post text itself sits in senderAvatar (see
                // parseFriendInfos).
                post.setNickName(displayName);
                // The paths replace atUsers only when the store returns at least one path and the
                // first is not null, so a post with no stored files keeps its server values.
                if (post.getMessageId().toLowerCase().equals(StringUtil.addDomain(this.currentUserId, AppConstant.xmppServerName).toLowerCase())) {
                    List localPaths = this.dataStore.getResourceLocalPaths(post);
                    if (localPaths != null && localPaths.size() > 0 && localPaths.get(0) != null) {
                        post.setAtUsers(localPaths);
                    }
                }
            }
        }

        return posts;
    }

    /**
     * Marks every post as downloaded (level 1), the value that deleteFriendPost and the refresh
     * bounds check for. Stored member ids, mention ids and group type then override the parsed
     * values wherever the store has that post id for recordType.
     */
    public final List<ChatMessage> fillFriendStatus(List<ChatMessage> posts, int recordType) {
        if (posts != null && posts.size() > 0) {
            Iterator iterator = posts.iterator();

            while(iterator.hasNext()) {
                ChatMessage post = (ChatMessage)iterator.next();
                post.setLevel(1);
                String value = this.dataStore.getGroupMemberId(post.getReply(), recordType);
                if (value != null) {
                    post.setMediaUrl(value);
                }

                value = this.dataStore.getMentionMemberId(post.getReply(), recordType);
                if (value != null) {
                    post.setLocation(value);
                }

                Integer groupType = this.dataStore.getGroupType(post.getReply(), recordType);
                if (groupType != null) {
                    post.setType(groupType);
                }
            }
        }

        return posts;
    }

    /**
     * Each call makes a new dialog. The same instance must be dismissed before the next call, or
     * the earlier dialog can no longer be reached.
     */
    public final void showLoading(String message) {
        this.loadingDialog = new DialogHelper(this.context);
        this.loadingDialog.showProgressDialogWithKey("", message, null, false);
    }

    /**
     * It throws NullPointerException if showLoading has never run.
     */
    public final void dismissLoadingDialog() {
        this.loadingDialog.dismiss();
    }

    /**
     * Only TEMPDOWNFRIENDINFOS and ISLOAD are filled, so get on the other two keys returns null.
     */
    public EnumMap<PageStateKey, Object> getPageState() {
        EnumMap states = new EnumMap(PageStateKey.class);
        states.put(PageStateKey.TEMPDOWNFRIENDINFOS, this.topFriendInfos);
        states.put(PageStateKey.ISLOAD, this.noMoreData);
        return states;
    }

    /**
     * ISCLEAR holds personalClearFlag autoboxed to Integer.
     */
    public EnumMap<ServerStateKey, Object> getPersonalStates() {
        EnumMap states = new EnumMap(ServerStateKey.class);
        states.put(ServerStateKey.FRIENDINFOS, this.personalFriendInfos);
        states.put(ServerStateKey.FRIENDREVERTINFOS, this.personalRevertInfos);
        states.put(ServerStateKey.FRIENDLIST, this.personalFriendList);
        states.put(ServerStateKey.ISCLEAR, this.personalClearFlag);
        return states;
    }

    /**
     * ISLOAD holds noMoreTempData, which is null until loadTempDownFriends has run.
     */
    public EnumMap<DownloadStateKey, Object> getTempDownStates() {
        EnumMap states = new EnumMap(DownloadStateKey.class);
        states.put(DownloadStateKey.TEMPDOWNFRIENDINFOS, this.tempDownFriendInfos);
        states.put(DownloadStateKey.ISLOAD, this.noMoreTempData);
        return states;
    }

    /**
     * ISCLEAR is the friendClearFlag that the last parsed main-feed reply set.
     */
    public EnumMap<LocalStateKey, Object> getRefreshState() {
        EnumMap states = new EnumMap(LocalStateKey.class);
        states.put(LocalStateKey.FRIENDINFOS, this.friendInfos);
        states.put(LocalStateKey.FRIENDREVERTINFOS, this.friendRevertInfos);
        states.put(LocalStateKey.FRIENDLIST, this.friendList);
        states.put(LocalStateKey.ISCLEAR, this.friendClearFlag);
        return states;
    }

    /**
     * Expects a reply of the form {"resultCode":200,"results":{"dynamic":[...]}}. Any other code
     * gives an empty list. A JSONException part way through keeps the ids read so far, and each
     * entry must be a JSON string because it is cast to String.
     */
    public ArrayList<String> parseDeletedIds(String json) {
        ArrayList<String> ids = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(json);
            int resultCode = root.getInt("resultCode");
            if (resultCode == 200) {
                JSONObject results = root.getJSONObject("results");
                JSONArray dynamics = results.getJSONArray("dynamic");

                for(int i = 0; i < dynamics.length(); ++i) {
                    ids.add((String) dynamics.get(i));
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return ids;
    }

    /**
     * Maps each item of results.dynamic to a post: civetno goes to messageId, content to
     * senderAvatar, date to sendTime, openarea to senderName, place to groupName and id to reply.
     * A failure part way through returns the posts parsed so far.
     */
    public final ArrayList<ChatMessage> parseFriendInfos(String json) {
        ArrayList posts = new ArrayList();

        try {
            JSONObject root = new JSONObject(json);
            int resultCode = root.getInt("resultCode");
            if (resultCode == 200) {
                JSONObject results = root.getJSONObject("results");
                JSONArray dynamics = results.getJSONArray("dynamic");

                for(int i = 0; i < dynamics.length(); ++i) {
                    JSONObject item = (JSONObject)dynamics.get(i);
                    ChatMessage post = new ChatMessage();
                    post.setMessageId(item.getString("civetno"));
                    post.setSenderAvatar(item.getString("content"));
                    post.setSendTime(item.getString("date"));
                    post.setType(item.getInt("groupType"));
                    post.setSenderName(item.getString("openarea"));
                    post.setGroupName(item.getString("place"));
                    post.setReply(item.getString("id"));
                    JSONArray members = item.getJSONArray("members");
                    // The members are joined with commas. For example, ["a","b","c"] becomes
                    // "a,b,c", and an empty array gives "".
                    String memberText = "";

                    for(int j = 0; j < members.length(); ++j) {
                        if (memberText.equals("")) {
                            memberText = memberText + members.get(j);
                        } else {
                            memberText = memberText + "," + members.get(j);
                        }
                    }

                    post.setMediaUrl(memberText);
                    JSONArray reminds = item.getJSONArray("reminds");
                    String remindText = "";

                    for(int j = 0; j < reminds.length(); ++j) {
                        if (remindText.equals("")) {
                            remindText = remindText + reminds.get(j);
                        } else {
                            remindText = remindText + "," + reminds.get(j);
                        }
                    }

                    post.setLocation(remindText);
                    // Example: one resource with type "x", filename "v.mp4" and thumbnail "t.jpg"
                    // gives types ["video","x"] and files ["t.jpg","v.mp4"], and subtitle becomes
                    // "t.jpg".
                    JSONArray resources = item.getJSONArray("iResourceInfos");
                    ArrayList types = new ArrayList();
                    ArrayList files = new ArrayList();

                    for(int j = 0; j < resources.length(); ++j) {
                        JSONObject resource = (JSONObject)resources.get(j);
                        String type = resource.getString("type");
                        String fileName = resource.getString("filename");
                        String thumbnail = resource.getString("thumbnail");
                        if (fileName != null && !fileName.equals("")) {
                            types.add(type);
                            files.add(fileName);
                        }

                        // a thumbnail marks a video; it goes first in the lists
                        if (thumbnail != null && !thumbnail.equals("")) {
                            types.add(0, "video");
                            files.add(0, thumbnail);
                            post.setSubtitle(thumbnail);
                        }
                    }

                    // With no resources, receivers and readers keep their ChatMessage defaults.
                    if (resources.length() > 0) {
                        post.setReceivers(types);
                        post.setReaders(files);
                    }

                    posts.add(post);
                }

                // needDelete is read only after every post has parsed. A failure earlier leaves
                // friendClearFlag at its previous value, even though the partial list is still
                // returned.
                this.friendClearFlag = results.getInt("needDelete");
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return posts;
    }

    /**
     * Same post mapping as parseFriendInfos, plus the comments of each post from IRevertInfos. It
     * never reads needDelete, so friendClearFlag is left alone.
     */
    public final ArrayList<ChatMessage> parseFriendInfosWithReverts(String json) {
        ArrayList posts = new ArrayList();

        try {
            JSONObject root = new JSONObject(json);
            int resultCode = root.getInt("resultCode");
            if (resultCode == 200) {
                JSONObject results = root.getJSONObject("results");
                JSONArray dynamics = results.getJSONArray("dynamic");

                for(int i = 0; i < dynamics.length(); ++i) {
                    JSONObject item = (JSONObject)dynamics.get(i);
                    ChatMessage post = new ChatMessage();
                    post.setMessageId(item.getString("civetno"));
                    post.setSenderAvatar(item.getString("content"));
                    post.setSendTime(item.getString("date"));
                    post.setType(item.getInt("groupType"));
                    post.setSenderName(item.getString("openarea"));
                    post.setGroupName(item.getString("place"));
                    post.setReply(item.getString("id"));
                    JSONArray members = item.getJSONArray("members");
                    String memberText = "";

                    for(int j = 0; j < members.length(); ++j) {
                        if (memberText.equals("")) {
                            memberText = memberText + members.get(j);
                        } else {
                            memberText = memberText + "," + members.get(j);
                        }
                    }

                    post.setMediaUrl(memberText);
                    JSONArray reminds = item.getJSONArray("reminds");
                    String remindText = "";

                    for(int j = 0; j < reminds.length(); ++j) {
                        if (remindText.equals("")) {
                            remindText = remindText + reminds.get(j);
                        } else {
                            remindText = remindText + "," + reminds.get(j);
                        }
                    }

                    post.setLocation(remindText);
                    JSONArray resources = item.getJSONArray("iResourceInfos");
                    ArrayList types = new ArrayList();
                    ArrayList files = new ArrayList();

                    for(int j = 0; j < resources.length(); ++j) {
                        JSONObject resource = (JSONObject)resources.get(j);
                        String type = resource.getString("type");
                        String fileName = resource.getString("filename");
                        String thumbnail = resource.getString("thumbnail");
                        if (fileName != null && !fileName.equals("")) {
                            types.add(type);
                            files.add(fileName);
                        }

                        // a thumbnail marks a video; it goes first in the lists
                        if (thumbnail != null && !thumbnail.equals("")) {
                            types.add(0, "video");
                            files.add(0, thumbnail);
                            post.setSubtitle(thumbnail);
                        }
                    }

                    if (resources.length() > 0) {
                        post.setReceivers(types);
                        post.setReaders(files);
                    }

                    ArrayList reverts = new ArrayList();
                    // Each embedded comment uses the same field mapping as parseRevertInfos.
                    JSONArray revertArray = item.getJSONArray("IRevertInfos");

                    for(int j = 0; j < revertArray.length(); ++j) {
                        JSONObject revertItem = (JSONObject)revertArray.get(j);
                        UserProfile revert = new UserProfile();
                        revert.setPhone(revertItem.getString("civetno"));
                        revert.setContent(revertItem.getString("content"));
                        revert.setCity(revertItem.getString("date"));
                        revert.setGender(revertItem.getString("iFriendCircleId"));
                        revert.setNickname(revertItem.getString("id"));
                        revert.setLevel(revertItem.getInt("isactive"));
                        revert.setEmail(revertItem.getString("tocivetno"));
                        revert.setUserId(revertItem.getInt("type"));
                        reverts.add(revert);
                    }

                    post.setUsers(reverts);
                    posts.add(post);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return posts;
    }

    /**
     * Maps results.revert: civetno goes to phone, date to city, iFriendCircleId to gender, id to
     * nickname, isactive to level, tocivetno to email and type to userId. Non-200 replies give an
     * empty list, and a failure part way through keeps the comments read so far.
     */
    public ArrayList<UserProfile> parseRevertInfos(String json) {
        ArrayList reverts = new ArrayList();

        try {
            JSONObject root = new JSONObject(json);
            int resultCode = root.getInt("resultCode");
            if (resultCode == 200) {
                JSONObject results = root.getJSONObject("results");
                JSONArray revertArray = results.getJSONArray("revert");

                for(int i = 0; i < revertArray.length(); ++i) {
                    JSONObject item = (JSONObject)revertArray.get(i);
                    UserProfile revert = new UserProfile();
                    revert.setPhone(item.getString("civetno"));
                    revert.setContent(item.getString("content"));
                    revert.setCity(item.getString("date"));
                    revert.setGender(item.getString("iFriendCircleId"));
                    revert.setNickname(item.getString("id"));
                    revert.setLevel(item.getInt("isactive"));
                    revert.setEmail(item.getString("tocivetno"));
                    revert.setUserId(item.getInt("type"));
                    reverts.add(revert);
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return reverts;
    }

    /**
     * Keys for getTempDownStates, which fills only TEMPDOWNFRIENDINFOS and ISLOAD.
     */
    public static enum DownloadStateKey {
        FRIENDLIST,
        TEMPDOWNFRIENDINFOS,
        UPDATETIME,
        ISLOAD;

        private DownloadStateKey() {
        }
    }

    /**
     * Keys for getPersonalStates, which fills all four.
     */
    public static enum ServerStateKey {
        FRIENDINFOS,
        FRIENDREVERTINFOS,
        FRIENDLIST,
        ISCLEAR;

        private ServerStateKey() {
        }
    }

    /**
     * Keys for getPageState.
     */
    public static enum PageStateKey {
        /**
         * Not filled by getPageState. The same holds for UPDATETIME.
         */
        FRIENDLIST,
        TEMPDOWNFRIENDINFOS,
        UPDATETIME,
        ISLOAD;

        private PageStateKey() {
        }
    }

    /**
     * Keys for getRefreshState.
     */
    public static enum LocalStateKey {
        FRIENDINFOS,
        FRIENDREVERTINFOS,
        FRIENDLIST,
        ISCLEAR;

        private LocalStateKey() {
        }
    }

    /**
     * Delegates with the arguments in the same order. The new comment is stored first and shown at
     * once, even offline.
     */
    public void sendComment(int activityType, ChatMessage post, int revertType, String content) {
        addFriendPost(activityType, post, revertType, content);
    }

    /**
     * Delegates to addFriendRevert, which sets the reply's addressee unless the target is the
     * user's own comment.
     */
    public void replyComment(int activityType, UserProfile target, String content) {
        addFriendRevert(activityType, target, content);
    }

    /** Deletes a comment: the post's id comes before the comment's here (see deleteRevert). */
    public void delete(int activityType, String friendCircleId, String revertId, String content) {
        deleteRevert(activityType, revertId, friendCircleId, content);
    }

    /** Takes back a like: the like is the user's own revert entry with the given id. */
    public void cancelPraise(int activityType, String revertId, String friendCircleId, String content) {
        deleteRevert(activityType, revertId, friendCircleId, content);
    }

    /**
     * Delegates to deleteFriendPost, which decides between a local-only removal and a server
     * delete from the post's level.
     */
    public void deleteFriendCircle(ChatMessage post) {
        deleteFriendPost(post);
    }

    /**
     * Delegates to parseRevertInfos, so it returns the same list for the same reply.
     */
    public ArrayList<UserProfile> parseReverts(String json) {
        return parseRevertInfos(json);
    }
}
