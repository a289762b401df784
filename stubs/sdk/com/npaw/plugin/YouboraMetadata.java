// Stand-in for the Youbora SDK's YouboraMetadata: what a viewing session reports about its content.
package com.npaw.plugin;

import java.util.Map;

public class YouboraMetadata {

    private final String resource;
    private final boolean isLive;
    private final Map<String, Object> properties;
    private String cdn;
    private String param1;
    private String param2;
    private String param3;
    private String param4;

    public YouboraMetadata(String resource, boolean isLive, Map<String, Object> properties) {
        this.resource = resource;
        this.isLive = isLive;
        this.properties = properties;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }

    @Override
    public String toString() {
        return "resource=" + resource + ", live=" + isLive + ", cdn=" + cdn + ", param1=" + param1
                + ", param2=" + param2 + ", param3=" + param3 + ", param4=" + param4
                + ", properties=" + properties;
    }
}
