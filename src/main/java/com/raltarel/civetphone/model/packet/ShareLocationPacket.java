package com.raltarel.civetphone.model.packet;

import com.raltarel.civetphone.model.request.RequestParams;

/** The request parameters of a location-share request (its error listener). */
public class ShareLocationPacket extends RequestParams {
}
