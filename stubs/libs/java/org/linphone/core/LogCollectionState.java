// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): whether logs are collected.
package org.linphone.core;

public enum LogCollectionState {
    Disabled, Enabled, EnabledWithoutPreviousLogHandler
}
