// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): states of a SIP registration.
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
