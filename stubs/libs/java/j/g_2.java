// Stand-in for the Dynatrace agent's data collection level (relocated into package j; not served).
package j;

public enum g_2 {
    OFF,
    PERFORMANCE,
    USER_BEHAVIOR
}
