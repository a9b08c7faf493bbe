// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a call's media statistics.
package org.linphone.core;

public class CallStats {
    public float getDownloadBandwidth() {
        return 0;
    }

    public float getUploadBandwidth() {
        return 0;
    }
}
