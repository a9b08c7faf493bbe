package com.raltarel.civetphone.model.bean.message;

import com.raltarel.civetphone.model.bean.body.LocationMessage2;

/** The notice that a chat member starts sharing a location (a sharelocation body). */
public class LocationShareNotice extends LocationMessage2 {

	private static final long serialVersionUID = 1L;
}
