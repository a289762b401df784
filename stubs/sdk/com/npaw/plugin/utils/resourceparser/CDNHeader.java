// Stand-in for the Youbora SDK's resource parser CDNHeader: a response header name, the pattern read from its value and what its groups hold.
package com.npaw.plugin.utils.resourceparser;

public class CDNHeader {

    /**
     * What the pattern's groups hold: host and type, type and host, the host alone, the type
     * alone.
     */
    public enum HeaderType {
        kHeaderHostAndType, kHeaderTypeAndHost, kHeaderHost, kHeaderType
    }

    private final HeaderType type;
    private final String name;
    private final String regexPattern;

    public CDNHeader(HeaderType type, String name, String regexPattern) {
        this.type = type;
        this.name = name;
        this.regexPattern = regexPattern;
    }

    public HeaderType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getRegexPattern() {
        return regexPattern;
    }
}
