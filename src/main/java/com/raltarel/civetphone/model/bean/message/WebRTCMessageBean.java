package com.raltarel.civetphone.model.bean.message;

/** A call signalling body under the name the call screen uses (the same as CallMessage). */
public class WebRTCMessageBean extends WebRtcMessage {

	private static final long serialVersionUID = 1L;
}
