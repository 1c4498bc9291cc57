package state;

/**
 * Process-wide event state: failed posts since the last reset, and whether "App Launched" was
 * recorded in this process.
 */
public final class SessionState {
    public static volatile int failCount;
    public static volatile boolean appLaunched;

    private SessionState() {
    }
}
