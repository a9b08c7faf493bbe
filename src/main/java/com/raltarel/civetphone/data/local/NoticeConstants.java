package com.raltarel.civetphone.data.local;

/** Kinds of notifications; the ordinal is the notification id. */
public class NoticeConstants {
	public enum NoticeType {
		message, friend, mood, system
	}
}
