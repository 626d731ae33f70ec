/*
 * Sends POST requests to HTTP or HTTPS endpoints and wraps each outcome in an AIAPIResponse.
 * Callers fill a RequestArgs. request() then builds an anonymous ApiRequestTask. Its request()
 * opens the connection and writes either the form-encoded parameters (Legacy) or a gzip-compressed
 * body (Since20180515). It reads the reply as UTF-8 text and, for the Json format, parses a
 * top-level object or array. Its completion() then runs the callback. Synchronous calls run both
 * steps on the caller's thread and return the response. Asynchronous calls go through AsyncTask,
 * return null and deliver only through the callback. The singleton builds the User-Agent and
 * Accept-Language values once. createRequestData and getCommonRequestHeader add the manager's app
 * id, API key and SDK version to a JSON string or a header map.
 */
package jp.co.bradavio.AIBeaconSDK;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for handling API requests.
 */
class AIAPIManager {

    /**
     * enumerates request types.
     */
    enum RequestType {
        /**
         * Legacy requests write the query string built from parameters as the POST body and never
         * send requestBody.
         */
        Legacy,
        /**
         * Since20180515 requests send requestBody gzip-compressed as application/gzip. The
         * parameters are still turned into a query string but are not written.
         */
        Since20180515
    }

    /**
     * provides request arguments.
     */
    static class RequestArgs {
        /** URL string */
        String url = "";
        /** request type */
        RequestType requestType = RequestType.Legacy;
        /** custom headers - user defined */
        Map<String, String> customHeaders = null;
        /** request body */
        byte[] requestBody = null;
        /** parameters, if any. */
        HashMap<String, Object> parameters = new HashMap<>();
        /** response format, if any. */
        AIAPIResponse.Format responseFormat = AIAPIResponse.Format.Json;
        /** callback to be used at the completion of request, if any. */
        AICallbacks.WithAPIResponse callback = null;
        /** specified task is synchronous or asynchronous? */
        boolean synchronous = false;

        /**
         * Each setter returns this so calls can be chained. A null url is ignored, keeping the
         * empty default, and request() then answers with the error "url is empty".
         */
        @SuppressWarnings("unused")
        RequestArgs setUrl(String url) {
            if (url != null) {
                this.url = url;
            }
            return this;
        }

        /**
         * A null type is ignored, so the request stays Legacy.
         */
        @SuppressWarnings("unused")
        RequestArgs setRequestType(RequestType requestType) {
            if (requestType != null) {
                this.requestType = requestType;
            }
            return this;
        }

        /**
         * Null is stored as given; request() then adds no extra headers.
         */
        @SuppressWarnings("unused")
        RequestArgs setCustomHeaders(Map<String, String> customHeaders) {
            this.customHeaders = customHeaders;
            return this;
        }

        @SuppressWarnings("unused")
        RequestArgs setRequestBody(byte[] requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * A null map is ignored, keeping the empty default map.
         */
        @SuppressWarnings("unused")
        RequestArgs setParameters(HashMap<String, Object> parameters) {
            if (parameters != null) {
                this.parameters = parameters;
            }
            return this;
        }

        @SuppressWarnings("unused")
        RequestArgs setResponseFormat(AIAPIResponse.Format responseFormat) {
            this.responseFormat = responseFormat;
            return this;
        }

        /**
         * Without a callback, completion() only logs "callback is null". An asynchronous caller
         * then has no way to receive the response.
         */
        @SuppressWarnings("unused")
        RequestArgs setCallback(AICallbacks.WithAPIResponse callback) {
            this.callback = callback;
            return this;
        }

        /**
         * When true, the network I/O and the callback both run on the thread that calls request().
         */
        @SuppressWarnings("unused")
        RequestArgs setSynchronous(boolean synchronous) {
            this.synchronous = synchronous;
            return this;
        }

        @Override
        public String toString() {
            // Used in debug logs; requestType, customHeaders and requestBody are not included.
            return "{" +
                    "url=" + url +
                    ",parameters=" + parameters +
                    ",responseFormat=" + responseFormat +
                    ",callback=" + callback +
                    ",synchronous=" + synchronous +
                    "}";
        }
    }

    /**
     * just have a response.
     */
    private static class DeliveryContainer {
        /** response */
        AIAPIResponse response = new AIAPIResponse();
        /** callback to be used at the completion of request, if any. */
        AICallbacks.WithAPIResponse callback = null;

        /**
         * constructor. do nothing.
         */
        DeliveryContainer() {
            /* do nothing */
        }

        /**
         * constructor.
         *
         * @param response response
         * @param callback finish callback
         */
        DeliveryContainer(AIAPIResponse response, AICallbacks.WithAPIResponse callback) {
            // A null response keeps the default AIAPIResponse, whose result is false and whose
            // error is null.
            if (response != null) {
                this.response = response;
            }
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "{" +
                    "response=" + response +
                    ",callback=" + callback +
                    "}";
        }
    }

    /**
     * provides API request task.
     */
    private static class ApiRequestTask extends AsyncTask<Void, Integer, DeliveryContainer> {

        /**
         * invoked on the background thread immediately after onPreExecute() finishes executing.
         *
         * @param params the parameters of the task.
         * @return delivery container
         */
        protected DeliveryContainer doInBackground(Void... params) {

            // Runs on the AsyncTask worker thread and delegates to request(), which the anonymous
            // subclass in AIAPIManager.request() overrides.
            return request();
        }

        /**
         * invoked on the UI thread after the background computation finishes.
         *
         * @param container the result of the operation computed by doInBackground(Params...).
         */
        protected void onPostExecute(DeliveryContainer container) {

            // Runs on the UI thread, so for asynchronous requests the callback inside completion()
            // is also invoked there.
            completion(container);
        }

        /**
         * request API.
         *
         * @return delivery container
         */
        DeliveryContainer request() {

            // The base task produces no container; the subclass built in AIAPIManager.request()
            // supplies the real work.
            return null;
        }

        /**
         * completion task performed after the request.
         *
         * @param container delivery container
         * @return API response
         */
        AIAPIResponse completion(DeliveryContainer container) {

            // The base version ignores the container. The override in AIAPIManager.request() runs
            // the callback and returns the response.
            return null;
        }

        /**
         * request API synchronously or asynchronously.
         *
         * @param synchronous true: request API synchronously; false: otherwise.
         * @return API response
         */
        AIAPIResponse execute(boolean synchronous) {

            AIAPIResponse response = null;

            // The synchronous path calls request() and completion() directly on the current thread
            // and returns the response that completion() yields.
            if (synchronous) {
                response = completion(request());
            } else {
                // AsyncTask.execute() schedules doInBackground and then onPostExecute. Its result
                // is not used here, so the method returns null and the response reaches only the
                // callback.
                execute();
            }

            return response;
        }
    }

    /**
     * outputs debug log if the DEBUG_NNNN (NNNN = class name) in the BuildConfig flag is set.
     *
     * @param message debug message
     */
    private static void DebugLog(String message) {

        // The flag name is built from the class's simple name, giving "DEBUG_AIAPIManager".
        if (AIUtils.getBuildConfigBoolean("DEBUG_" + AIAPIManager.class.getSimpleName())) {
            AILog.d(message, 1);
        }
    }

    private static String objectToQueryString(Object object) {

        // Starts with an empty accumulator and no parent key, so a non-map argument (including
        // null) yields "".
        return objectToQueryString(object, "", "");
    }

    /**
     * Flattens a HashMap, including nested HashMaps, into key=value pairs joined by "&", with keys
     * and values URL-encoded as UTF-8. For example {a: {b: 1}, c: "x y"} gives a%5Bb%5D=1 and
     * c=x+y; the pair order follows HashMap iteration and is not fixed.
     */
    @SuppressWarnings("unchecked")
    private static String objectToQueryString(Object object, String queryString, String parentKey) {

        if (object instanceof HashMap) {
            HashMap<Object, Object> orgMap = (HashMap<Object, Object>) object;
            HashMap<Object, Object> objectHashMap = new HashMap<>();
            objectHashMap = AIUtils.objectToHashMap(orgMap, objectHashMap);
            for (Map.Entry<Object, Object> entry : objectHashMap.entrySet()) {
                // The separator is added only once the accumulator is non-empty. Nested calls
                // start with their own empty accumulator, and the outer separator goes in front of
                // their joined result.
                String amp = queryString.isEmpty() ? "" : "&";
                // Keys must be Strings; any other key type fails this cast with
                // ClassCastException.
                String key = (String) entry.getKey();
                if (!parentKey.isEmpty()) {
                    // The parent key arrives unencoded, so key b under parent a becomes a[b]
                    // and then a%5Bb%5D.
                    key = parentKey + "[" + key + "]";
                }
                // The unencoded path is what nested calls receive. Deeper keys such as a[b][c] are
                // therefore encoded once as a whole, not re-encoded at each level.
                String rawKey = key;
                Object valueObject = entry.getValue();
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run; if it did, the key would stay unencoded.
                    key = URLEncoder.encode(key, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }
                if (valueObject instanceof HashMap) {
                    // A nested map recurses with a fresh accumulator. Its already encoded and
                    // joined pairs are appended after the separator.
                    queryString += amp + objectToQueryString(valueObject, "", rawKey);
                } else {
                    // Every value that is not a map is sent through toString, so the number 3
                    // becomes "3" and a list becomes its printed form.
                    String valueString = valueObject.toString();
                    try {
                        valueString = URLEncoder.encode(valueString, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.getMessage();
                    }
                    // Each pair is appended as encodedKey=encodedValue, e.g. "&c=x+y" when c maps
                    // to "x y" and earlier pairs exist.
                    queryString += amp + key + "=" + (valueString == null ? "" : valueString);
                }
            }
        }

        return queryString;
    }

    /**
     * Builds one JSON string holding appId, apiKey, sdkVer and every parameter entry. Parameters
     * go in after the fixed fields, so a parameter named appId replaces the manager's value. Any
     * JSONException makes the whole result null.
     */
    static String createRequestData(HashMap<String, Object> parameters) {

        DebugLog("invoke");

        // get instance of AIBeaconMgr

        AIBeaconManager sharedInstance = AIBeaconManager.sharedInstance();
        DebugLog("AIBeaconManager.sharedInstance = " + sharedInstance);

        // create json object

        JSONObject jsonObj = new JSONObject();
        try {
            // Reads the app id and API key from the AIBeaconManager singleton at call time.
            jsonObj.put("appId", sharedInstance.appId);
            jsonObj.put("apiKey", sharedInstance.apiKey);
            jsonObj.put("sdkVer", "1.11.2");
        } catch (JSONException e) {
            DebugLog("JSONException: message = " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        // add custom data.

        if (parameters != null) {
            try {
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // A single entry that JSONObject rejects aborts the loop, and the method
                    // returns null instead of a partial object.
                    jsonObj.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                DebugLog("JSONException: message = " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        DebugLog("jsonObj = " + jsonObj);

        // convert json object to string.

        String json = jsonObj.toString();
        DebugLog("json = " + json);

        // No further transformation happens; the returned string is the compact JSON text.
        String dataString = json;
        DebugLog("dataString = " + dataString);

        return dataString;
    }

    /**
     * Returns a new header map carrying the app id, API key and SDK version. Custom headers are
     * put in afterwards, so one with the same name replaces the common value. A null map adds
     * nothing.
     */
    static Map<String, String> getCommonRequestHeader(Map<String, String> customHeaders) {

        DebugLog("invoke");

        // get AIBeaconManager instance
        AIBeaconManager beaconMgr = AIBeaconManager.sharedInstance();
        DebugLog("AIBeaconManager.sharedInstance = " + beaconMgr);

        // create common request header
        final String appId = beaconMgr.appId;
        // The locals are final because the double-brace initializer below is an anonymous HashMap
        // subclass that captures them.
        final String apiKey = beaconMgr.apiKey;
        Map<String, String> requestHeaders = new HashMap<String, String>() {{
            put("X-AIB-APP-ID", appId);
            put("X-AIB-API-KEY", apiKey);
            put("X-AIB-SDK-VER", "1.11.2");
        }};

        // add custom request header
        if (customHeaders != null) {
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                requestHeaders.put(entry.getKey(), entry.getValue());
            }
        }

        return requestHeaders;
    }

    /**
     * request API.
     *
     * @param args request arguments
     * @return API response for synchronous request; null for otherwise.
     */
    static AIAPIResponse request(final RequestArgs args) {

        // Builds a task around args, then runs it either immediately or through AsyncTask,
        // depending on args.synchronous.
        DebugLog("invoke");

        DebugLog("[0]: begin request task");
        // taskId is always 0 here and serves only as the log prefix.
        final int taskId = 0;
        DebugLog("[0]: taskId = " + taskId);

        // get instance of AIAPIMgr

        final AIAPIManager apiMgr = sharedInstance();

        // get arguments

        DebugLog("[0]: args = " + args);
        // Only the mode is read up front. All other args fields are read when the task's request()
        // runs, which for asynchronous calls happens later on the worker thread.
        boolean synchronous = args.synchronous;
        DebugLog("[0]: synchronous = " + synchronous);
        // The anonymous subclass captures args, taskId and apiMgr and overrides both request() and
        // completion().
        ApiRequestTask task = new ApiRequestTask() {
            @Override
            DeliveryContainer request() {

                // get url
                String url = args.url;
                DebugLog("[" + taskId + "]: url = " + url);

                // get request type
                RequestType requestType = args.requestType;
                DebugLog("[" + taskId + "]: requestType = " + requestType);

                // get custom headers, if any
                Map<String, String> customHeaders = args.customHeaders;
                DebugLog("[" + taskId + "]: customHeaders = " + customHeaders);

                // get request body, if any
                byte[] requestBody = args.requestBody;
                // Concatenating a byte array prints its identity string, not its contents.
                DebugLog("[" + taskId + "]: requestBody = " + (requestBody != null ?
                        requestBody : ""));

                // get parameters, if any
                HashMap<String, Object> params = args.parameters;
                DebugLog("[" + taskId + "]: params = " + params);

                // get response format, if any
                AIAPIResponse.Format responseFormat = args.responseFormat;
                DebugLog("[" + taskId + "]: responseFormat = " + responseFormat);

                // get callback, if any
                AICallbacks.WithAPIResponse callback = args.callback;

                // get user agent
                final String userAgent = apiMgr.userAgent;
                DebugLog("[" + taskId + "]: userAgent = " + userAgent);

                // get accept language
                final String acceptLanguage = apiMgr.acceptLanguage;
                DebugLog("[" + taskId + "]: acceptLanguage = " + acceptLanguage);

                // get user-specified query string
                String queryString = objectToQueryString(params);
                DebugLog("[" + taskId + "]: queryString = " + queryString);

                // decide request content type
                String contentType;
                // Since20180515 bodies are gzip data, so the content type is application/gzip;
                // every other type posts form-urlencoded text.
                if (requestType == RequestType.Since20180515) {
                    contentType = "application/gzip";
                } else {
                    contentType = "application/x-www-form-urlencoded";
                }
                DebugLog("[" + taskId + "]: contentType = " + contentType);

                // check if url is vaild
                if (url.isEmpty()) {
                    AILog.d("[" + taskId + "]: error: " + "url is empty");
                    return new DeliveryContainer(new AIAPIResponse().setError("url is empty"),
                            callback);
                }

                // create connection object.

                HttpURLConnection conn = null;
                try {
                    // The scheme test is case-sensitive. For any scheme other than http(s), the
                    // cast to HttpURLConnection throws ClassCastException, which the generic catch
                    // below absorbs, leaving conn null.
                    if (url.startsWith("https")) {
                        DebugLog("[" + taskId + "]: https connection");
                        URL obj = new URL(url);
                        conn = (HttpsURLConnection) obj.openConnection();
                    } else {
                        URL obj = new URL(url);
                        conn = (HttpURLConnection) obj.openConnection();
                    }
                } catch (MalformedURLException e) {
                    String message = e.getMessage();
                    DebugLog("[" + taskId + "]: MalformedURLException: message = " + message);
                    return new DeliveryContainer(new AIAPIResponse().setError(message), callback);
                } catch (IOException e) {
                    String message = e.getMessage();
                    DebugLog("[" + taskId + "]: IOException: message = " + message);
                    return new DeliveryContainer(new AIAPIResponse().setError(message), callback);
                } catch (Exception e) {
                    // This branch only logs. conn stays null and the null check below turns that
                    // into the "connection is null" error.
                    DebugLog("[" + taskId + "]: Exception: " + e.getClass().getName());
                    DebugLog("[" + taskId + "]: Exception: message = " + e.getMessage());
                }

                // does URL connection exist?
                if (conn == null) {
                    // set failure status code and message
                    AILog.d("[" + taskId + "]: error: " + "connection is null");
                    // Reached when opening failed in the generic catch, e.g. a scheme whose
                    // connection is not an HttpURLConnection.
                    return new DeliveryContainer(new AIAPIResponse().setError("connection is null"),
                            callback);
                }
                DebugLog("[" + taskId + "]: connection url = " + conn.getURL());

                conn.setUseCaches(false);
                // Connect and read each time out after 10000 ms, i.e. 10 seconds. A timeout
                // surfaces as an IOException in the write or read blocks below, and its message
                // becomes the error.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try {
                    // Setting the method can fail with ProtocolException, which is returned as an
                    // error without connecting.
                    conn.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    String message = e.getMessage();
                    return new DeliveryContainer(new AIAPIResponse().setError(message), callback);
                }

                // set content-type
                conn.setRequestProperty("Content-Type", contentType);

                // set user-agent
                conn.setRequestProperty("User-Agent", userAgent);

                // set accept-language
                conn.setRequestProperty("Accept-Language", acceptLanguage);

                // set custome header, if any
                if (customHeaders != null) {
                    for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                        // setRequestProperty replaces an existing value, so a custom header named
                        // Content-Type, User-Agent or Accept-Language overrides the value set
                        // above.
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // dump request header
                DebugLog("[" + taskId + "]: requestHeaders = " + conn.getRequestProperties());

                conn.setDoInput(true);
                // Output must be enabled before getOutputStream() is used to write the POST body.
                conn.setDoOutput(true);
                try {
                    if (requestType == RequestType.Since20180515) {
                        // With Since20180515 and a null body nothing is written, so the POST goes
                        // out with an empty body.
                        if (requestBody != null) {
                            DebugLog("[" + taskId + "]: requestBody.length = " +
                                    requestBody.length);
                            byte[] gzipData = AIUtils.compressGzip(requestBody);
                            DebugLog("[" + taskId + "]: gzipData.length = " + gzipData.length);
                            conn.getOutputStream().write(gzipData);
                        }
                    } else {
                        // PrintStream encodes with the platform default charset. After URL
                        // encoding the query string holds only ASCII, so the bytes sent do not
                        // depend on that charset.
                        PrintStream out = new PrintStream(conn.getOutputStream());
                        out.print(queryString);
                        // Closing flushes the PrintStream and closes the connection's output
                        // stream, ending the body.
                        out.close();
                    }
                } catch (IOException e) {
                    DebugLog("[" + taskId + "]: doInput = " + conn.getDoInput());
                    DebugLog("[" + taskId + "]: doOutput = " + conn.getDoOutput());

                    conn.disconnect();
                    String message = e.getMessage();
                    return new DeliveryContainer(new AIAPIResponse().setError(message), callback);
                }

                // dump response header
                DebugLog("[" + taskId + "]: responseHeaders = " + conn.getHeaderFields());

                // connect to url and get http response code
                String responseText;
                try {
                    // getResponseCode() sends the request and reads the status. For 4xx and 5xx
                    // statuses HttpURLConnection's getInputStream() throws an IOException. Such
                    // responses therefore end in the catch below, and their body is not read.
                    DebugLog("[" + taskId + "]: responseCode = " + conn.getResponseCode());
                    InputStream is = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                    StringBuilder builder = new StringBuilder();
                    int codepoint;
                    // read() returns one UTF-16 unit at a time, so characters outside the Basic
                    // Multilingual Plane pass through as their surrogate pair.
                    while ((codepoint = reader.read()) >= 0) {
                        builder.append((char) codepoint);
                    }
                    // request response text; be careful: may be HTML or plain text.
                    responseText = builder.toString();
                    DebugLog("[" + taskId + "]: responseText = " + responseText);
                } catch (IOException e) {
                    // The connection is released before the error container is returned.
                    conn.disconnect();
                    String message = e.getMessage();
                    DebugLog("[" + taskId + "]: IOException: message = " + message);
                    return new DeliveryContainer(new AIAPIResponse().setError(message), callback);
                }

                // close connection
                conn.disconnect();

                // parsing response
                AIJSONObject jsonObject = null;
                // Only Json attempts parsing. For Plain, jsonObject stays null and setJsonObject
                // later keeps the response's default empty AIJSONObject.
                switch (responseFormat) {
                    case Json:
                        DebugLog("[" + taskId + "]: response format: JSON");
                        // convert received json to json object array
                        String json = responseText;
                        DebugLog("[" + taskId + "]: json = " + json);
                        // The holder stays empty if the text parses as neither a JSON object nor a
                        // JSON array.
                        AtomicReference<Object> intermediateJsonObject = new AtomicReference<>();
                        try {
                            // An object is tried first, then an array. "[1,2]" fails as an object
                            // and succeeds as an array; plain text like "ok" fails both and leaves
                            // the holder empty.
                            intermediateJsonObject.set(new JSONObject(json));
                        } catch (JSONException e) {
                            DebugLog("[" + taskId + "]: not match JSONObject");
                            try {
                                intermediateJsonObject.set(new JSONArray(json));
                            } catch (JSONException e2) {
                                DebugLog("[" + taskId + "]: not match JSONArray");
                            }
                        }
                        DebugLog("[" + taskId + "]: intermediateJsonObject = " +
                                intermediateJsonObject.get());
                        // A top-level array is converted to a list and wrapped; a conversion
                        // failure returns an error container instead of a result.
                        if (intermediateJsonObject.get() instanceof JSONArray) {
                            try {
                                jsonObject = new AIJSONObject(
                                        AIUtils.jsonToList((JSONArray) intermediateJsonObject.get()));
                            } catch (JSONException e) {
                                // set failure status code and message
                                // call failure-block if exist
                                String message = e.getMessage();
                                return new DeliveryContainer(
                                        new AIAPIResponse().setError(message), callback);
                            }
                        } else if (intermediateJsonObject.get() instanceof JSONObject) {
                            try {
                                jsonObject = new AIJSONObject(
                                        AIUtils.objectToHashMap(
                                                AIUtils.jsonToMap(
                                                        (JSONObject) intermediateJsonObject.get())));
                            } catch (JSONException e) {
                                // set failure status code and message
                                // call failure-block if exist
                                String message = e.getMessage();
                                return new DeliveryContainer(
                                        new AIAPIResponse().setError(message), callback);
                            }
                        } else {
                            // A non-JSON or scalar reply is not an error: the response below is
                            // still marked successful and carries the raw text.
                            DebugLog("[" + taskId + "]: JSON top-level support only array and object");
                        }
                        DebugLog("[" + taskId + "]: jsonObject = " + jsonObject);
                        break;
                    default:
                        DebugLog("[" + taskId + "]: response format: Plain Text");
                        break;
                }

                // Every path that reaches this point reports success with the full response text.
                // A null jsonObject leaves the default empty one in place.
                return new DeliveryContainer(
                        new AIAPIResponse(true, responseText).setJsonObject(jsonObject), callback);
            }

            @Override
            AIAPIResponse completion(DeliveryContainer container) {

                DebugLog("[" + taskId + "]: container = " + container);
                DebugLog("[" + taskId + "]: end request task");
                // The request() override above returns a container on every path, so this branch
                // only guards against the null that the base request() returns.
                if (container == null) {
                    AILog.d("[" + taskId + "]: error: container is null");
                    return null;
                }

                if (container.callback != null) {
                    DebugLog("[" + taskId + "]: invoke callback");
                    // The callback receives the same response object that a synchronous caller
                    // gets back as the return value.
                    container.callback.call(container.response);
                } else {
                    DebugLog("[" + taskId + "]: callback is null");
                }

                return container.response;
            }
        };

        // Returns the response for synchronous calls and null for asynchronous ones.
        return task.execute(synchronous);
    }

    /**
     * Created eagerly when the class is first initialized. The constructor therefore reads the app
     * id and the locales at that moment, and later changes to either are not reflected.
     */
    private static AIAPIManager instance = new AIAPIManager();

    /**
     * the user agent string.
     */
    String userAgent;

    /**
     * the accept language.
     */
    String acceptLanguage;

    /**
     * constructor.
     */
    private AIAPIManager() {

        DebugLog("instance created");

        // get instance of AIBeaconManager

        AIBeaconManager beaconMgr = AIBeaconManager.sharedInstance();
        DebugLog("AIBeaconManager.sharedInstance = " + beaconMgr);

        // create user agent

        String base = "AIBeaconSDK/" + "1.11.2" + " " +
                      "(Android " + Build.VERSION.RELEASE + "; " +
                      Build.MODEL + " Build/" + Build.DISPLAY + ")" + " " +
                      "AppID/" + beaconMgr.appId;
        // The result has the form "AIBeaconSDK/<sdk version> (Android <release>; <model>
        // Build/<display>) AppID/<appId>".
        userAgent = base;
        DebugLog("userAgent = " + userAgent);

        // create accept-language

        acceptLanguage = "";
        // Without an application context, Accept-Language stays an empty string, and that empty
        // value is still set on every request.
        Context context = AIBeaconApplication.applicationContext;
        if (context != null) {
            ArrayList<Locale> locales = new ArrayList<>();
            // The locales are taken in the configuration's order, and null entries are skipped.
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            int size = localeList.size();
            for (int i = 0; i < size; i++) {
                Locale locale = localeList.get(i);
                if (locale != null) {
                    locales.add(locale);
                }
            }
            for (Locale locale : locales) {
                // Each locale is written as language-country and joined with commas. For example
                // en_US and ja_JP give "en-US,ja-JP", while a locale with no country gives "en-"
                // because getCountry() returns "".
                acceptLanguage += (acceptLanguage.isEmpty() ? "" : ",") + locale.getLanguage() +
                        "-" + locale.getCountry();
            }
        }
        DebugLog("acceptLanguage = " + acceptLanguage);
    }

    /**
     * methods to generate singleton instance of this class.
     *
     * @return instance of this class.
     */
    static AIAPIManager sharedInstance() {

        // Always returns the same eagerly created instance.
        return instance;
    }

    /**
     * outputs debug log of the invocation.
     */
    void up() {

        // Only writes a debug line; it changes no state.
        DebugLog("invoke");
    }
}
