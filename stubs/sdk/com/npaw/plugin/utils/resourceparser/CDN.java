// Stand-in for the Youbora SDK's resource parser CDN: the response headers that identify a CDN and the request headers that ask for them.
package com.npaw.plugin.utils.resourceparser;

import java.util.List;
import java.util.Map;

public class CDN {

    private final List<CDNHeader> headers;
    private final Map<String, String> requestHeaders;

    public CDN(List<CDNHeader> headers, Map<String, String> requestHeaders) {
        this.headers = headers;
        this.requestHeaders = requestHeaders;
    }

    public List<CDNHeader> getHeaders() {
        return headers;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }
}
