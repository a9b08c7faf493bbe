/*
 * Holds user and app settings in one object, many of them under generic field names that
 * setting-specific accessors alias. Setters such as setAddFriendValidate, setNoDisturbStartTime or
 * setLockState write into generic fields like left, description or capacity, and getters under the
 * settings' names read them back. A value set under one name is therefore visible under several
 * others. Some setters write two fields at once to keep a named lock field and its generic twin in
 * step. differsFrom compares a fixed list of fields to decide whether the settings changed, and
 * several setters store nothing.
 */
package app.model2;

public class ConfigOptions {
	public String tag;
	public String url;
	public int width;
	public int height;
	public String name;
	public String summary;
	public String description;
	public String identifier;
	public String subtitle;
	public String title;
	public String avatar;
	public String mode;
	public String nickname;
	public boolean enabled;
	public boolean visible;
	/**
	 * The privacy switches left, right, top, bottom, margin, gravity and padding are read and
	 * written under the setting names further down, and they start at 1 until a loader sets them.
	 */
	public int left = 1;
	public int right = 1;
	public int top = 1;
	public int bottom = 1;
	public int padding = 1;
	public int margin = 1;
	public int gravity = 1;
	public int offset = 1;
	public int spacing = 1;
	public int limit = 1;
	/**
	 * Written by setMaxCount and also by setCursor, which copies its argument here, so the later
	 * of those two calls decides the value.
	 */
	public int maxCount = 1;
	/**
	 * Starts at 1, so isActive reports the vibrate switch as on until setMinCount runs.
	 */
	public int minCount = 1;
	public int scale = 1;
	public int radius = 0;
	public int alpha = 0;
	public int delay = 0;
	public int duration = 1;
	public int timeout = 0;
	public int retryCount = 0;
	/**
	 * Also holds the no-disturb switch written by setNoDisturb; it starts at 0.
	 */
	public int selectedIndex = 0;
	public int state = 1;
	public int color = 1;
	public int code = 1;
	public int kind = 1;
	/**
	 * sortKey and rank start at -1 and are read back as the handset language and the enter-to-send
	 * setting, so both read -1 until setSortKey or setRank runs.
	 */
	public int sortKey = -1;
	public int rank = -1;
	public int size = 1;
	public int position = 1;
	public int group = 1;
	public int weight = 1;
	public int priority = 1;
	public int order = 1;
	public int flag = 1;
	public int counter = 0;
	public int capacity = 0;
	public long timestamp = 0L;
	/**
	 * Only setActive writes this field; isActive, despite its name, reads minCount and never this
	 * field.
	 */
	public boolean active = true;
	public boolean pinned;
	public int anchor = 0;
	public int bias = 0;
	public int factor = 0;
	public int shift = 0;
	public int step = 0;
	public int base = 0;
	public int level = 0;
	public int slot = 0;
	public int layer = 0;
	public int cursor = 0;
	public int depth;
	public int span;
	public String label = "";

	public String getTitle() {
		return title;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getSortKey() {
		return sortKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPosition() {
		return position;
	}

	public int getGroup() {
		return group;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWeight() {
		return weight;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOrder() {
		return order;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getPriority() {
		return priority;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getFlag() {
		return flag;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getAnchor() {
		return anchor;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getBias() {
		return bias;
	}

	/**
	 * Writes findNear, which getFindNear reads; until this runs, findNear keeps its starting value
	 * of 99.
	 */
	public void setIndent(int indent) {
		this.findNear = indent;
	}

	public int getFactor() {
		return factor;
	}

	/**
	 * Stores the text as given; the int overload at the end of the class writes its decimal form
	 * into the same field.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getBase() {
		return base;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public String getLabel() {
		return label;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Stores nothing; the hint is not kept.
	 */
	public void setHint(String hint) {
	}

	public String getAvatar() {
		return avatar;
	}

	public int getState() {
		return state;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSummary() {
		return summary;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getColor() {
		return color;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getRadius() {
		return radius;
	}

	public int getLayer() {
		return layer;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getPadding() {
		return padding;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Stores nothing.
	 */
	public void setInset(int inset) {
	}

	public String getUrl() {
		return url;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getSlot() {
		return slot;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public int getLeft() {
		return left;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setBias(int bias) {
		this.bias = bias;
	}

	public int getOffset() {
		return offset;
	}

	public int getDelay() {
		return delay;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public int getGravity() {
		return gravity;
	}

	public int getKind() {
		return kind;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLevel() {
		return level;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Stores nothing.
	 */
	public void setFooter(String footer) {
	}

	public int getCounter() {
		return counter;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getStep() {
		return step;
	}

	public String getTag() {
		return tag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getShift() {
		return shift;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCursor() {
		return cursor;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The vibrate ("shock") switch, 1 = on: the field the notice screen, the settings loader and
	 * the server's reply set (setMinCount).
	 */
	public int isActive() {
		return minCount;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getAlpha() {
		return alpha;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getLimit() {
		return limit;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getRank() {
		return rank;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getTop() {
		return top;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getRight() {
		return right;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public int getBottom() {
		return bottom;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getMargin() {
		return margin;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMode() {
		return mode;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSpan() {
		return span;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public int getDepth() {
		return depth;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
		// the loader hands the sound ("voice") switch in here; it is read back as getMaxCount
		this.maxCount = cursor;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * This is the chat background that getChatBackground returns.
	 */
	public void setNickname(String value) {
		this.nickname = value;
	}

	/**
	 * Stores nothing. The String overload below writes identifier instead, and the argument's
	 * static type decides which of the two runs.
	 */
	public void setRotation(int value) {
	}

	/**
	 * Stores nothing.
	 */
	public void setCaption(String value) {
	}

	/**
	 * Returns true as soon as any listed field of other differs from this object's, checking left
	 * to right and stopping at the first difference; other must not be null. The list covers
	 * spacing, selectedIndex, limit, description, name, the privacy switches, offset, scale,
	 * minCount, maxCount, mode, radius, alpha, delay, avatar, state, color and code, with
	 * selectedIndex, description and name each checked twice. Fields outside the list are ignored,
	 * so two objects that differ only in size, priority or tag give false.
	 */
	public boolean differsFrom(ConfigOptions other) {
		return other.getSpacing() != this.getSpacing()
				|| other.getSelectedIndex() != this.getSelectedIndex()
				|| other.getLimit() != this.getLimit()
				|| other.getDescription() != this.getDescription()
				|| other.getName() != this.getName()
				|| other.getLeft() != this.getLeft()
				|| other.getOffset() != this.getOffset()
				|| other.getGravity() != this.getGravity()
				|| other.getTop() != this.getTop()
				|| other.getRight() != this.getRight()
				|| other.getBottom() != this.getBottom()
				|| other.getMargin() != this.getMargin()
				|| other.getScale() != this.getScale()
				|| other.getPadding() != this.getPadding()
				|| other.getMinCount() != this.getMinCount()
				|| other.getMaxCount() != this.getMaxCount()
				|| other.getMode() != this.getMode()
				|| other.getRadius() != this.getRadius()
				|| other.getAlpha() != this.getAlpha()
				|| other.getDelay() != this.getDelay()
				|| other.getSelectedIndex() != this.getSelectedIndex()
				|| other.getAvatar() != this.getAvatar()
				|| other.getDescription() != this.getDescription()
				|| other.getName() != this.getName()
				|| other.getState() != this.getState()
				|| other.getColor() != this.getColor()
				|| other.getCode() != this.getCode();
	}

	/**
	 * Stores nothing.
	 */
	public void setIndexValue(int value) {
	}

	/*
	 * The settings under the names the settings loader, the settings screens and the chat code use.
	 * The no-disturb time zone, start and end are the avatar, description and name fields that the
	 * settings upload and differsFrom read; the privacy switches are the fields the upload sends as
	 * isvalidate (left), isphone (right), isinternetmail (top), issupernotes (bottom), iscivetno
	 * (margin), isunfamiliar (gravity) and ispushfriend (padding).
	 */
	public String mode2 = "";
	/**
	 * Read by getChangeDevice, while getDeviceChange reads timeout instead, so setChange and
	 * setTimeout feed different getters.
	 */
	public int change;
	/**
	 * Each chatroom permission flag from here to channelJoin has one setter and one or more
	 * getters. joinNewRoom, joinOldRoom, qrcodeJoin and channelJoin are also read back as the JSON
	 * modes.
	 */
	public int joinNewRoom;
	public int joinOldRoom;
	public int kickParticipant;
	public int changeSubject;
	public int changeNickname;
	public int leaveRoom;
	public int changeAdmin;
	public int maxUsers;
	public int qrcodeJoin;
	public int channelJoin;
	/**
	 * Read by getMallLastLanguage and written by setMallLanguage; it stays empty until set.
	 */
	public String mallLanguage = "";
	public int suspendedBall = 1;
	public int passwordFirst = 1;
	/**
	 * getPhoneMode and getPhoneViewGuide both return this one field, so they always agree.
	 */
	public int phoneView = 1;
	/**
	 * getUpgradeFlag and getPhoneConferenceSwitch both return this field, which starts at 1.
	 */
	public int elevation = 1;
	/**
	 * The draft text, read by getDraftContent and written by setTag2.
	 */
	public String tag2 = "";
	public String subTime = "";
	public String nearByTime = "";
	/**
	 * setUnlockPwd writes this together with tag, so both hold the same password text.
	 */
	public String unlockPwd = "";
	public boolean activeLock;
	public boolean faceLock;
	public boolean resetFaceLock;
	/**
	 * Starts true; reset sets it back to true, and isRecallEnabled reads this same field.
	 */
	public boolean publicRefresh = true;
	public long hiddenResetTime;
	/**
	 * getMoodPromptFlag and getMoodEditPrompt both read it, and no method here changes it from 1.
	 */
	public int moodPromptFlag = 1;
	public int findNear = 99;
	public String moodRefreshTime;

	public String getTimeZone() {
		return avatar;
	}

	/**
	 * setTimeZone and setNoDisturbTimeZone are interchangeable, since both overwrite the same
	 * field.
	 */
	public void setTimeZone(String timeZone) {
		this.avatar = timeZone;
	}

	public void setNoDisturbTimeZone(String timeZone) {
		this.avatar = timeZone;
	}

	/**
	 * setStartTime and setNoDisturbStartTime are interchangeable, as are setEndTime and
	 * setNoDisturbEndTime below.
	 */
	public void setStartTime(String startTime) {
		this.description = startTime;
	}

	public void setNoDisturbStartTime(String startTime) {
		this.description = startTime;
	}

	public void setEndTime(String endTime) {
		this.name = endTime;
	}

	public void setNoDisturbEndTime(String endTime) {
		this.name = endTime;
	}

	/**
	 * A change here on its own makes differsFrom return true, because differsFrom compares
	 * selectedIndex.
	 */
	public void setNoDisturb(int noDisturb) {
		this.selectedIndex = noDisturb;
	}

	public void setAddFriendValidate(int value) {
		this.left = value;
	}

	/**
	 * Reads back what setAddFriendValidate wrote.
	 */
	public int getFriendVerification() {
		return left;
	}

	public void setFindByPhone(int value) {
		this.right = value;
	}

	public void setFindByInternetMail(int value) {
		this.top = value;
	}

	public void setFindBySuperNotes(int value) {
		this.bottom = value;
	}

	public void setFindBySelranoNo(int value) {
		this.margin = value;
	}

	public void setAllowUnfamiliar(int value) {
		this.gravity = value;
	}

	public int getRecommendSwitch() {
		return padding;
	}

	/**
	 * Gives exactly the answer of differsFrom, so the same fields count.
	 */
	public boolean isChanged(ConfigOptions other) {
		return differsFrom(other);
	}

	public String getMode2() {
		return mode2;
	}

	public void setMode2(String mode2) {
		this.mode2 = mode2;
	}

	/**
	 * Returns mode2, so setMode2 is how this time is stored.
	 */
	public String getFriendLastUpdateTime() {
		return mode2;
	}

	/**
	 * The scroll position and the child top are depth and span, written by setDepth and setSpan.
	 */
	public int getFriendScrollPosition() {
		return depth;
	}

	public int getFriendChildTop() {
		return span;
	}

	/**
	 * getDeviceChange and getValue both return timeout, which setTimeout writes and which starts
	 * at 0.
	 */
	public int getDeviceChange() {
		return timeout;
	}

	public int getValue() {
		return timeout;
	}

	public int getChangeDevice() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	/**
	 * The font size shares size, which starts at 1 and is written by setSize.
	 */
	public int getFontSize() {
		return size;
	}

	/**
	 * The encryption switch shares priority, written by setPriority.
	 */
	public int getEncryptSwitch() {
		return priority;
	}

	/**
	 * getLastPicPath reads url and getExcludedPicPaths reads summary, written by setUrl and
	 * setSummary.
	 */
	public String getLastPicPath() {
		return url;
	}

	public String getExcludedPicPaths() {
		return summary;
	}

	public String getDraftContent() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	/**
	 * This String overload writes identifier, which getIdentifier reads.
	 */
	public void setRotation(String splitSwitchTime) {
		this.identifier = splitSwitchTime;
	}

	public int getPhoneMode() {
		return phoneView;
	}

	public int getPhoneViewGuide() {
		return phoneView;
	}

	public void setPhoneView(int phoneView) {
		this.phoneView = phoneView;
	}

	public int getUpgradeFlag() {
		return elevation;
	}

	public int getPhoneConferenceSwitch() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public int getJoinNewChatroomFlag() {
		return joinNewRoom;
	}

	public int getJsonMode() {
		return joinNewRoom;
	}

	public void setJoinNewRoom(int value) {
		this.joinNewRoom = value;
	}

	public int getJoinOldChatroomFlag() {
		return joinOldRoom;
	}

	public int getJsonGroupMode() {
		return joinOldRoom;
	}

	public void setJoinOldRoom(int value) {
		this.joinOldRoom = value;
	}

	public int getKickParticipantFlag() {
		return kickParticipant;
	}

	public void setKickParticipant(int value) {
		this.kickParticipant = value;
	}

	public int getChangeSubjectFlag() {
		return changeSubject;
	}

	public void setChangeSubject(int value) {
		this.changeSubject = value;
	}

	public int getChangeNicknameFlag() {
		return changeNickname;
	}

	public void setChangeNickname(int value) {
		this.changeNickname = value;
	}

	public int getLeaveRoomFlag() {
		return leaveRoom;
	}

	public void setLeaveRoom(int value) {
		this.leaveRoom = value;
	}

	public int getChangeAdminFlag() {
		return changeAdmin;
	}

	public void setChangeAdmin(int value) {
		this.changeAdmin = value;
	}

	public int getSetMaxUsersFlag() {
		return maxUsers;
	}

	public void setMaxUsers(int value) {
		this.maxUsers = value;
	}

	public int getQrCodeJoinFlag() {
		return qrcodeJoin;
	}

	public int getJsonChatMode() {
		return qrcodeJoin;
	}

	public void setQrcodeJoin(int value) {
		this.qrcodeJoin = value;
	}

	public int getAddParticipantFlag() {
		return channelJoin;
	}

	public int getJsonChannelMode() {
		return channelJoin;
	}

	public void setChannelJoin(int value) {
		this.channelJoin = value;
	}

	public String getMallLastLanguage() {
		return mallLanguage;
	}

	public void setMallLanguage(String mallLanguage) {
		this.mallLanguage = mallLanguage;
	}

	public void setSuspendedBall(int suspendedBall) {
		this.suspendedBall = suspendedBall;
	}

	public void setPasswordFirst(int passwordFirst) {
		this.passwordFirst = passwordFirst;
	}

	public void setSubTime(String subTime) {
		this.subTime = subTime;
	}

	public void setNearByTime(String nearByTime) {
		this.nearByTime = nearByTime;
	}

	/* The lock settings are also read under the names the lock screens use (tag, visible, enabled,
	 * pinned, capacity). */
	public void setUnlockPwd(String unlockPwd) {
		this.unlockPwd = unlockPwd;
		this.tag = unlockPwd;
	}

	public void setActiveLock(boolean activeLock) {
		this.activeLock = activeLock;
		// Sets visible in the same call, so isVisible matches activeLock, the field that
		// isScreenLockEnabled reads.
		this.visible = activeLock;
	}

	public void setFaceLock(boolean faceLock) {
		this.faceLock = faceLock;
		// enabled mirrors faceLock, so isEnabled reports the face lock.
		this.enabled = faceLock;
	}

	public void setResetFaceLock(boolean resetFaceLock) {
		this.resetFaceLock = resetFaceLock;
		// pinned mirrors resetFaceLock, so isPinned reports it.
		this.pinned = resetFaceLock;
	}

	public void setPublicRefresh(boolean publicRefresh) {
		this.publicRefresh = publicRefresh;
	}

	public boolean isRecallEnabled() {
		return publicRefresh;
	}

	public void setHiddenResetTime(long hiddenResetTime) {
		this.hiddenResetTime = hiddenResetTime;
	}

	public int getMoodPromptFlag() {
		return moodPromptFlag;
	}

	public int getFindNear() {
		return findNear;
	}

	public int lockState;

	public int getLockState() {
		return lockState;
	}

	public void setLockState(int lockState) {
		this.lockState = lockState;
		// capacity mirrors lockState, so getCapacity reports the lock state.
		this.capacity = lockState;
	}

	public int getMoodEditPrompt() {
		return moodPromptFlag;
	}

	/** Marks the public-account list for reloading, as on a fresh visit of the platform screen. */

	public void reset() {

		// Only publicRefresh changes; every other setting keeps its value.
		this.publicRefresh = true;

	}

	/*
	 * The chat screen's names for the settings loadUserSettings stores: the chat's background
	 * ("chat_background") is nickname, the global one ("global_chat_background") title, the
	 * handset language ("handset_broadcast_language") sortKey, enter-to-send
	 * ("enter_key_send_message") rank and the screen lock ("is_open_lock") activeLock.
	 */
	public String getChatBackground() {
		return nickname;
	}

	public String getDefaultBackground() {
		return title;
	}

	public int getHandsetBroadcastLanguage() {
		return sortKey;
	}

	public int getEnterSend() {
		return rank;
	}

	public boolean isScreenLockEnabled() {
		return activeLock;
	}

	/** The friends list's child-top scroll offset, kept (as text) in mode. */

	public void setMode(int mode) {

		// For example, setMode(5) stores "5", which getMode returns and differsFrom compares
		// against the other object's mode.
		this.mode = String.valueOf(mode);

	}
}
