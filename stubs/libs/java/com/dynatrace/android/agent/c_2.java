// Stand-in for the Dynatrace agent's event-type enum (com.dynatrace.android.agent, not served).
package com.dynatrace.android.agent;

public enum c_2 {
    ACTION_MANUAL
}
