// Stand-in for the Dynatrace agent's user privacy options and their builder (relocated into package j; not served).
package j;

public final class s_2 {

    public final g_2 level;
    public final boolean crashReporting;

    s_2(g_2 level, boolean crashReporting) {
        this.level = level;
        this.crashReporting = crashReporting;
    }

    /** A builder of privacy options. */
    public static Builder e() {
        return new Builder();
    }

    public static final class Builder {
        private g_2 level = g_2.OFF;
        private boolean crashReporting;

        /** The data collection level. */
        public Builder g(g_2 level) {
            this.level = level;
            return this;
        }

        /** Whether crashes are reported. */
        public Builder f(boolean crashReporting) {
            this.crashReporting = crashReporting;
            return this;
        }

        /** The options. */
        public s_2 d() {
            return new s_2(level, crashReporting);
        }
    }
}
