package com.raltarel.civetphone.model.packet;

import com.raltarel.civetphone.model.request.RequestParams;

/** The result listener the points screen hands to its web-service calls (reports like RequestParams). */
public class RequestPacket extends RequestParams {
}
