// Stand-in for FreeWheel's IAdManager: the ad service's entry point, which makes ad contexts.
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setServer(String server);

    void setNetwork(int networkId);

    IAdContext newContext();
}
