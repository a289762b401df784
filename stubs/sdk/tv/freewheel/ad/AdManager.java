// Stand-in for FreeWheel's AdManager: the ad service's entry point; it keeps the server and network and makes ad contexts.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {

    private static AdManager instance;

    String server;
    int networkId;

    private AdManager() {
    }

    public static IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(this);
    }
}
