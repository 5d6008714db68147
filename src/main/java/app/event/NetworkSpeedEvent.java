package app.event;

/**
 * Posted when the measured network quality changes: 0 none, 1 good, 2 weak, 3 poor.
 */
public class NetworkSpeedEvent {
    public final int level;

    public NetworkSpeedEvent(int level) {
        this.level = level;
    }
}
