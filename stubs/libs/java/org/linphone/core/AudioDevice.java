// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): an audio input or output.
package org.linphone.core;

public class AudioDevice {
    public enum Type {
        Unknown, Microphone, Earpiece, Speaker, Bluetooth, Headphones, Headset
    }

    public enum Capabilities {
        CapabilityRecord, CapabilityPlay
    }

    AudioDevice() {
    }

    public Type getType() {
        return Type.Unknown;
    }

    public String getDeviceName() {
        return "";
    }

    public boolean hasCapability(Capabilities capability) {
        return false;
    }
}
