package com.raltarel.civetphone.model.bean.message;

/** A parsed message body under the name the SIP contact picker uses (the same as ChatMessage). */
public abstract class BaseMessage extends ChatMessage {

	private static final long serialVersionUID = 1L;
}
