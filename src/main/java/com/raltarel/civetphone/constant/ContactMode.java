package com.raltarel.civetphone.constant;

/** The contact picker's purpose and its page (private contacts, groups, labels). */
public enum ContactMode {
	normal, select, send, sendvCard, sendImage, sendOtherVCardToThis, PRIVATE, GROUP, LABEL
}
