package com.raltarel.civetphone.constant;

/** What a contact list is opened for: to chat (normal), to pick contacts, or to send something to one. */
public enum ChatMode {
	normal, select, send, sendvCard, sendImage, sendOtherVCardToThis
}
