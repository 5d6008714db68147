package app.event;

/**
 * Posted every 5 s with NetworkListenerService.getNetworkQuality(): 0 offline, 1 low, 2 high,
 * 3 ultra; BaseActivity picks the network icon from it.
 */
public class NetworkSpeedEvent {
    /**
     * 0 to 3 as listed above; a higher level means a faster network.
     */
    public final int level;

    public NetworkSpeedEvent(int level) {
        this.level = level;
    }
}
