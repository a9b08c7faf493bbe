package com.raltarel.civetphone.model.bean.message;

/** The message kinds under the name the call screen uses (the constants of BaseMsg.MsgType). */
public class MessageTypes {

	public static class Type extends ChatMessage.MessageType {
		protected Type() {
		}
	}

	private MessageTypes() {
	}
}
