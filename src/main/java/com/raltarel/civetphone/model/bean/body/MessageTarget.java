package com.raltarel.civetphone.model.bean.body;

/** A body that is addressed as a call: the chat screen reads its call type ("videoCall", "audioCall"). */
public interface MessageTarget {

	String getCallType();

	String getPacketId();


}
