package com.npaw.plugin.utils.resourceparser;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A class to parse the video resource provided to parseURL in order to find, in case of being a manifest file, the real video resource that is being requested and check which CDN Node is serving to the client.
 * There will be a callback locally called when the parsing has been completed.
 */
public class ResourceParser {

    /**
     * CDN Identifier for Akamai
     */
    public static final String CDN_AKAMAI = "Akamai";
    /**
     * CDN Identifier for Fastly
     */
    public static final String CDN_FASTLY = "Fastly";
    /**
     * CDN Identifier for Level3
     */
    public static final String CDN_LEVEL3 = "Level3";
    /**
     * CDN Identifier for Highwinds
     */
    public static final String CDN_HIGHWINDS = "Highwinds";

    /**
     * Regular expression pattern used for parsing the real resource
     */
    private static final String REG_EXP_VIDEO_EXTENSION_PATTERN = "(\\S*?(\\.m3u8|\\.m3u|\\.ts|\\.mp4)(?:\\?\\S*|\\n|\\r|$))";
    private static final String TAG = "hls cdn parse";

    /**
     * RegExp Pattern for parsing the real resource
     */
    private Pattern regexPattern;

    /**
     * If true the library will try to parse the HLS content to find the real resource.
     */
    private boolean parseHLS = false;

    /**
     * If true the library will try to check the CDN Node providing the resource in order to derive later a CdnId and a CdnNode
     */
    private boolean parseNode = false;

    /**
     * CDNs still to be checked.
     */
    private List<String> cdnsEnabled;

    /**
     * Callback that will be called when the parsing has finished. It receives this parser and
     * the info with the real resource found and the CDN Node host and type.
     */
    private IYouboraResourceParseCallback callback;

    /**
     * Handler with a time delay in order to stop the parsing after the time interval setup in the parseURL public method of this class.
     */
    private Handler timeoutHandler;
    /**
     * Runnable run when the timeout expires.
     */
    private Runnable timeoutRunnable;

    /**
     * Map of CDN definitions by CDN name
     */
    private Map<String, CDN> cdnsAvailable;

    /**
     * null and -1 mean not found yet. parseCDNAsync stops early once both are set.
     */
    private String realResource;
    private String cdnHost = null;
    private int cdnType = -1;

    private boolean completed = false;


    /**
     * These are parallel lists: the response at index i belongs to the request headers at index i.
     */
    private List<Map<String, String>> processedCDNRequestHeaders;
    private List<Map<String, List<String>>> processedCDNRequestResponses;
    private boolean parseCDNHostDone;
    private boolean parseCDNTypeDone;

    public boolean isParseCDNHostDone() {
        return parseCDNHostDone;
    }

    public boolean isParseCDNTypeDone() {
        return parseCDNTypeDone;
    }

    /**
     * Structure containing the info about the resource and the CDN Node obtained by the Resource Parser
     */
    public class ResourceInfo {

        private String resource;
        private String cdnNodeHost;
        private int cdnNodeType;

        public ResourceInfo(String resource, String cdnNodeId, int cdnNodeType) {
            setResource(resource);
            setCdnNodeHost(cdnNodeId);
            setCdnNodeType(cdnNodeType);
        }

        public String getResource() {
            return resource;
        }
        public void setResource(String resource) {
            this.resource = resource;
        }
        public String getCdnNodeHost() {
            return cdnNodeHost;
        }
        public void setCdnNodeHost(String cdnNodeId) {
            this.cdnNodeHost = cdnNodeId;
        }
        public int getCdnNodeType() {
            return cdnNodeType;
        }
        public void setCdnNodeType(int cdnNodeType) {
            this.cdnNodeType = cdnNodeType;
        }
    }

    /**
     * Callback called when the parsing has finished. It receives the parser and the info with the
     * real resource found and the CDN Node host and type.
     */
    public interface IYouboraResourceParseCallback {
        public void parseDone(ResourceParser parser, ResourceInfo resourceInfo);
    }

    /**
     * Constructor
     * @param parseHLS                  If true the library will try to parse the HLS content to find the real resource.
     * @param parseNode                 If true the library will try to check the CDN Node providing the resource in order to derive later a CdnId and a CdnNode
     * @param cdnsEnabled               Array with the CDNs that should be taken into account by the parser or NULL if all of them should be considered.
     */
    public ResourceParser(boolean parseHLS, boolean parseNode, List<String> cdnsEnabled){
        this.parseHLS = parseHLS;
        this.parseNode = parseNode;
        if(cdnsEnabled != null && cdnsEnabled.size() > 0) {
            // The caller's list is kept by reference, not copied. parseCDNAsync removes each entry
            // as it is tried, so a non-empty list passed in is emptied while parsing runs.
            this.cdnsEnabled = cdnsEnabled;
        }else {
            String[] cdnNames = {CDN_LEVEL3, CDN_AKAMAI, CDN_HIGHWINDS, CDN_FASTLY};
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList;
            // otherwise the remove(0) calls in parseCDNAsync would throw
            // UnsupportedOperationException.
            List<String> list = new ArrayList<String>(Arrays.asList(cdnNames));
            this.cdnsEnabled = list;
        }

        // Bound to the main looper, so the timeout calls finish on the main thread, the same
        // thread as onPostExecute.
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "timeout");
                finish();
            }
        };

        // Case-insensitive, so an ".M3U8" entry also matches.
        this.regexPattern = Pattern.compile(REG_EXP_VIDEO_EXTENSION_PATTERN, Pattern.CASE_INSENSITIVE);

        processedCDNRequestHeaders = new ArrayList<Map<String, String>>();
        processedCDNRequestResponses = new ArrayList<Map<String, List<String>>>();

        parseCDNHostDone = false;
        parseCDNTypeDone = false;

        // This must run after cdnsEnabled is set, because it builds definitions only for the names
        // in that list.
        buildAvailableCDNs();
    }

    /**
     * Method that should be called to trigger the parsing
     * @param resource                      requested resource.
     * @param secondsTimeout                number of seconds where the parser should end with the parsing, no matter if it is done or not.
     * @param callback                      method to be called at the end of the parsing.
     */
    public void parseURL(String resource, double secondsTimeout, IYouboraResourceParseCallback callback){
        Log.d(TAG, "start");
        // A zero or negative timeout falls back to 3 seconds. For example, 1.5 becomes 1500 ms,
        // and fractions below a millisecond are truncated.
        if(secondsTimeout <= 0){
            secondsTimeout = 3;
        }
        this.callback = callback;
        // Setup the timeout finish timer.
        timeoutHandler.postDelayed(timeoutRunnable, (long) (secondsTimeout * 1000));

        parseRealResourceAsync(resource, null);

    }

    /**
     * The resource will be parsed with the aim of finding the real resource. The parsing will be done asynchronously so parseCDNAsync()
     * will be called when the manifests and each request has been made.
     * @param resource                      Requested resource.
     * @param previousResource              Previous resource (manifest) requested or null if this is the first request. This param is needed to find the real resource
     * when the resources are chained by manifests, e.g. resource has been requested in resource_manifest.m3u8 and this is stored in other main manifest.
     */
    private void parseRealResourceAsync(String resource, String previousResource){
        // no need to parse HLS data to find out anything. Resource is returned by the user
        if(!parseHLS){
            realResource = resource;
            parseCDNAsync();
            return;
        }

        // Only the first match is used, so in a master playlist the first listed entry is
        // followed. Group 1 may include a trailing newline or carriage return, which is why it is
        // trimmed below.
        Matcher matcher = this.regexPattern.matcher(resource);

        if (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            String res = result.group(1);
            String extension = result.group(2);

            if(res != null && extension != null){
                res = res.trim();
                if(!res.toLowerCase().startsWith("http")) {
                    // A relative entry is resolved against the manifest it came from. For example,
                    // "low.m3u8" found in "a/b/master.m3u8" becomes "a/b/low.m3u8".
                    int index = previousResource.lastIndexOf('/');
                    res = previousResource.substring(0, index + 1) + res;
                }

                // Only playlists are downloaded and searched again. A .ts or .mp4 match ends the
                // recursion and becomes the real resource.
                if(extension.endsWith("m3u8") || extension.endsWith("m3u")) { //only manifests will download and parse to find out what is the next request

                    new AsyncTask<String, Void, String>() {
                        private String resource;
                        protected String doInBackground(String... params) {
                            // The URL is kept so onPostExecute can pass it on as previousResource
                            // for resolving relative entries.
                            resource = params[0];

                            String out;
                            try {

                                out = "";
                                URL url = new URL(resource);
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                try {

                                // A non-200 response yields "" and an exception yields null.
                                // onPostExecute ignores both, so the parse then ends only when the
                                // timeout fires.
                                int response = urlConnection.getResponseCode();
                                // only if success
                                if (response == HttpURLConnection.HTTP_OK) {
                                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                    try {
                                    String line;
                                    boolean first = true;
                                    while ((line = in.readLine()) != null) {
                                        if (first) {
                                            first = false;
                                        } else {
                                            out = out + "\n";
                                        }
                                        out = out + line;
                                    }
                                    } finally {
                                        in.close();
                                    }
                                }
                                } finally {
                                    urlConnection.disconnect();
                                }

                            } catch (Exception error) {
                                out = null;
                            }
                            return out;
                        }

                        protected void onPostExecute(String result) {
                            // Once finish has run, a late download must not restart the parsing.
                            if (result != null && !result.equals("") && !completed) {
                                parseRealResourceAsync(result, this.resource);
                            }
                        }
                    }.execute(res);
                }
                else{
                    realResource = res;
                    parseCDNAsync();
                }

            }else{
                realResource = res;
                parseCDNAsync();
            }
        }else{
            realResource = resource;
            parseCDNAsync();
        }
    }

    private void parseCDNAsync(){

        // nothing left to parse for the CDN node, so the parsing ends
        if(!parseNode || (cdnHost != null && cdnType != -1) || cdnsEnabled.size() == 0){
            finish();
            return;
        }

        // CDNs are tried in list order, and each one is removed so it is tried at most once.
        String cdnName = this.cdnsEnabled.get(0);
        this.cdnsEnabled.remove(0);

        Log.d(TAG, "matching with cdn: " + cdnName);
        CDN cdn = this.cdnsAvailable.get(cdnName);

        // Names that buildAvailableCDNs did not recognise have no definition, so they are skipped.
        if(cdn == null){
            parseCDNAsync();
            return;
        }

        Map<String, String> requestHeaders = cdn.getRequestHeaders();

        // contains compares the maps by equality. CDNs with equal request headers therefore share
        // one cached HEAD response instead of making a new request.
        if(this.processedCDNRequestHeaders.contains(requestHeaders)){
            Log.d(TAG, "using previous request response");
            int index = this.processedCDNRequestHeaders.indexOf(requestHeaders);
            parseCDNHeadersWithResponseHeaders(cdn.getHeaders(), this.processedCDNRequestResponses.get(index));
            return;
        }else{
            Log.d(TAG, "new request");
            new AsyncTask<Object, Void, Map<String, List<String>>>() {

                private String resource;
                private CDN cdn;

                protected Map<String, List<String>> doInBackground(Object... params) {

                    resource = (String) params[0];
                    this.cdn = (CDN) params[1];

                    Map<String, List<String>> headerFields;
                    Map<String, String> requestHeaders = cdn.getRequestHeaders();

                    try {

                        URL url = new URL(resource);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Only the response headers are inspected, so HEAD avoids downloading the
                        // body.
                        urlConnection.setRequestMethod("HEAD");
                        for(Map.Entry<String, String> entry: requestHeaders.entrySet()){
                            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }

                        int response = urlConnection.getResponseCode();
                        // only if success
                        if (response == HttpURLConnection.HTTP_OK) {
                            headerFields = urlConnection.getHeaderFields();
                            // Both lists are appended together, so the same index links a
                            // request-header map to its response. Only 200 responses are cached.
                            processedCDNRequestHeaders.add(requestHeaders);
                            processedCDNRequestResponses.add(headerFields);
                        }else{
                            headerFields = null;
                        }
                        urlConnection.disconnect();

                    }catch (Exception error){
                        headerFields = null;
                    }
                    return headerFields;
                }

                protected void onPostExecute(Map<String, List<String>> result) {

                    // A response arriving after finish has run is dropped.
                    if(!completed){
                        if(result != null) {
                            parseCDNHeadersWithResponseHeaders(cdn.getHeaders(), result);
                        }else{
                            parseCDNAsync();
                        }
                    }
                }
            }.execute(realResource, cdn);
        }
    }

    /**
     * cleaning and calling the callback when the parsing has finished.
     */
    private synchronized void finish(){
        // finish runs its body at most once. Both the timeout and the end of parsing can call it.
        if(!completed){
            completed = true;
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
            parseNode = false;
            parseHLS = false;

            processedCDNRequestResponses.clear();
            processedCDNRequestHeaders.clear();

            Log.d(TAG, "done");
            // The callback must be set by parseURL before this point. A host that was not found is
            // reported as "" and a type that was not found as -1.
            callback.parseDone(this, new ResourceInfo(realResource, this.isParseCDNHostDone() ? cdnHost : "", this.isParseCDNTypeDone() ? cdnType : -1));
        }
    }

    private void buildAvailableCDNs(){

        // Only enabled names get a definition. Unknown names are logged and left out, so they are
        // later skipped.
        this.cdnsAvailable = new HashMap<String, CDN>(this.cdnsEnabled.size());
        for(String cdnName : this.cdnsEnabled){

            List<CDNHeader> headers = new ArrayList<CDNHeader>();
            Map<String, String> requestHeaders = null;

            switch (cdnName){
                case CDN_LEVEL3:
                    // For example, "Host:abc Type:TCP_HIT" gives host "abc" and type 1.
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-WR-DIAG", "Host:(.+)\\sType:(.+)"));
                    requestHeaders = new HashMap<String, String>(1);
                    requestHeaders.put("X-WR-DIAG", "host");
                    break;

                case CDN_AKAMAI:

                    // Group 1 is the text before " from " and becomes the type. Group 2 is the
                    // text after the last slash inside the parentheses and becomes the host. For
                    // example, "TCP_HIT from x (y/z) tail" gives type "TCP_HIT" and host "z".
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderTypeAndHost, "X-Cache" , "(.+)\\sfrom\\s.+\\(.+\\/(.+)\\).+"));
                    requestHeaders = new HashMap<String, String>(1);
                    requestHeaders.put("Pragma", "akamai-x-cache-on");
                    break;

                case CDN_HIGHWINDS:

                    // Matches a value such as "123,456.h1.c", giving host "h1" and type "c", which
                    // parseCDNType maps to 1.
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-HW" , ".+,[0-9]+\\.(.+)\\.(.+)"));
                    break;

                case CDN_FASTLY:

                    // Fastly needs two headers, one for the host and one for the type. Each
                    // pattern takes the last comma- or space-separated token, so "MISS, HIT" gives
                    // "HIT".
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHost, "X-Served-By" , "([^,\\s]+)$"));
                    headers.add(new CDNHeader(CDNHeader.HeaderType.kHeaderType, "X-Cache" , "([^,\\s]+)$"));
                    break;

                default:

                    Log.d("ResourceParser", "CDN name unknown: " + cdnName);
                    headers = null;
                    requestHeaders = null;
                    break;
            }

            if(headers != null) {
                this.cdnsAvailable.put(cdnName, new CDN(headers, requestHeaders));
            }
        }
    }

    private void parseCDNHeadersWithResponseHeaders(List<CDNHeader> cdnHeaders, Map<String, List<String>> responseHeaders){

        if(cdnHeaders == null || cdnHeaders.size() == 0){
            parseCDNAsync();
            return;
        }

        boolean error = false;
        Pattern pattern = null;
        // Any missing, empty or unmatched header stops the current CDN and moves on to the next
        // one. Fields already set by an earlier header stay set.
        for(CDNHeader cdnHeader : cdnHeaders){

            try {
                pattern = Pattern.compile(cdnHeader.getRegexPattern(), Pattern.CASE_INSENSITIVE);
            }catch (PatternSyntaxException e){
                error = true;
                Log.d("ResourceParser", "error compiling regex: " + cdnHeader.getRegexPattern());
            }

            if(error){
                parseCDNAsync();
                return;
            }

            List<String> values = responseHeaders.get(cdnHeader.getName());

            if(values == null || values.size() == 0){
                parseCDNAsync();
                return;
            }

            // When a header is repeated, its last value is used, whatever the variable name says.
            String firstHeaderValue = values.get(values.size() - 1);

            if(firstHeaderValue == null || "".equals(firstHeaderValue)){
                parseCDNAsync();
                return;
            }

            Matcher m = pattern.matcher(firstHeaderValue);

            // The pattern has to cover the whole header value.
            if(!m.matches()){
                m.find();
                if(!m.matches()){
                    parseCDNAsync();
                    return;
                }
            }

            String firstGroupValue = m.group(1);

            if(firstGroupValue == null || "".equals(firstGroupValue)){
                parseCDNAsync();
                return;
            }

            switch (cdnHeader.getType()){
                case kHeaderType:
                    this.cdnType = this.parseCDNType(firstGroupValue);
                    this.parseCDNTypeDone = true;
                    Log.d("ResourceParser", "Type found: " + Integer.toString(this.cdnType));
                    break;
                case kHeaderHost:
                    this.cdnHost = firstGroupValue;
                    this.parseCDNHostDone = true;
                    Log.d("ResourceParser", "Host found: " + this.cdnHost);
                    break;

                case kHeaderTypeAndHost:
                case kHeaderHostAndType:
                    String secondGroupValue = m.group(2);;
                    if(secondGroupValue == null || "".equals(secondGroupValue)){
                        parseCDNAsync();
                        return;
                    }

                    if(cdnHeader.getType() == CDNHeader.HeaderType.kHeaderHostAndType){
                        this.cdnHost = firstGroupValue;
                        this.cdnType = this.parseCDNType(secondGroupValue);
                    }else{
                        this.cdnHost = secondGroupValue;
                        this.cdnType = this.parseCDNType(firstGroupValue);
                    }
                    this.parseCDNHostDone = true;
                    this.parseCDNTypeDone = true;

                    Log.d("ResourceParser", "Host found: " + this.cdnHost);
                    Log.d("ResourceParser", "Type found: " + Integer.toString(this.cdnType));

                    break;

                default:

            }

        }

        // After all of this CDN's headers have been read, parsing continues. It finishes if host
        // and type are both known, otherwise it tries the next CDN.
        parseCDNAsync();

    }

    /**
     * Returns 0 for null or unrecognised strings, which is distinct from -1 for not found.
     * Matching is case-sensitive, so "hit" gives 0. Hit-like values give 1, miss-like values give
     * 2, "TCP_MEM_HIT" gives 3 and "TCP_IMS_HIT" gives 4.
     */
    private int parseCDNType(String typeStringFromHeader){

        int type = 0;
        // A switch on a null String would throw a NullPointerException.
        if(typeStringFromHeader != null){
            switch (typeStringFromHeader){
                case "TCP_HIT":
                case "HIT":
                case "c":
                    type = 1;
                    break;

                case "TCP_MISS":
                case "MISS":
                case "p":
                    type = 2;
                    break;

                case "TCP_MEM_HIT":
                    type = 3;
                    break;

                case "TCP_IMS_HIT":
                    type = 4;
                    break;
            }
        }
        return type;
    }
}
