// Stand-in for the ad SDK's mDNS discovery manager (not rebuilt): only the listener interface its callers implement.
package tv.zenmetor.smartlib.engine.manager;

import javax.jmdns.ServiceInfo;

public class InternalMdnsManager {
    public interface DiscoveryListener {
        void onDiscoveryStarted(String serviceType);

        void onDiscoveryStopped(String serviceType);

        void onServiceFound(ServiceInfo serviceInfo);

        void onServiceLost(ServiceInfo serviceInfo);

        void onStartDiscoveryFailed(String serviceType, int errorCode);

        void onStopDiscoveryFailed(String serviceType, int errorCode);
    }
}
