// Stand-in for the Dynatrace agent's configuration builder (relocated into package j; not served): an application id, a beacon url and three switches.
package j;

public final class h_2 {

    public final String applicationId;
    public final String beaconUrl;
    public boolean userOptIn;
    public boolean crashReporting;
    public boolean hybridWebView;

    public h_2(String applicationId, String beaconUrl) {
        this.applicationId = applicationId;
        this.beaconUrl = beaconUrl;
    }

    public h_2 i(boolean on) {
        userOptIn = on;
        return this;
    }

    public h_2 c(boolean on) {
        crashReporting = on;
        return this;
    }

    public h_2 h(boolean on) {
        hybridWebView = on;
        return this;
    }

    /** The finished configuration. */
    public h_2 a() {
        return this;
    }
}
