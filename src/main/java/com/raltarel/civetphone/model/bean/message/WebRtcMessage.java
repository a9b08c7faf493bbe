package com.raltarel.civetphone.model.bean.message;

/** A call signalling body under the name the SIP service uses (the same as CallMessage). */
public class WebRtcMessage extends CallMessage {

	private static final long serialVersionUID = 1L;
}
