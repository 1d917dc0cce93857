/*
 * Sends HTTP requests to a JSON web service and turns each reply into a RestResponse holding the
 * status code, the parsed JSON, a Gson-mapped result or a RestError. Every async method ends in
 * makeAsync, which runs a RestAsyncTask on the thread pool. The task calls fetchRequest in the
 * background and hands the response to the callback on the main thread, while getSync and
 * makeRequestSync call fetchRequest directly on the caller's thread. fetchRequest adds the
 * standard headers, sends the request through requestData and maps the status to a result or an
 * exception. It also keeps a per-url Last-Modified cache in PrefManager, so an If-Modified-Since
 * request answered with 304 is served from the stored body.
 */
package cz.seltevex.sluzby.core.ws;

import android.net.SSLCertificateSocketFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.ws.Exceptions.AuthorizationException;
import cz.seltevex.sluzby.core.ws.Exceptions.NewVersionException;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.ssl.SSLContexts;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    private static String TAG = "cz.seltevex.sluzbycz.ws.RestClient";

    /**
     * Only stored: every request method here passes its url argument unchanged to the HTTP
     * request, so callers give complete urls.
     */
    protected String baseUrl;


    public enum RequestType {
        GET, POST, DELETE, PUT
    }




    public RestClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Each of the four request types goes through makeAsync.
     */
    public <T> void makeRequestAsync(RequestType requestType, String url,
                                     RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        // A null requestType throws NullPointerException at this switch. params is dropped for
        // GET, as getAsync takes none.
        switch (requestType){
            case POST:
                postAsync(url, callback, resultType, params);
                break;
            case GET:
                getAsync(url, callback, resultType);
                break;
            case DELETE:
                deleteAsync(url, callback, resultType, params);
                break;
            case PUT:
                putAsync(url, callback, resultType, params);
                break;
        }
    }

    public <T> RestResponse<T> getSync(String url,
                                       Class<T> resultType) {
        // Runs on the calling thread and blocks until the reply is handled. With no callback, only
        // fetchHeaders' headers are sent and no background hook runs; with lastModified null, the
        // cache is written only if this reply carries Last-Modified.
        return makeRequest(url, null, RequestType.GET, null, null,
                resultType);
    }

    public <T> void getAsync(String url,
                             RestCallback<T> callback, Class<T> resultType) {
        makeAsync(RequestType.GET, url, callback, resultType, null);
    }

    public <T> void deleteAsync(String url,
                                RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        // params reaches requestData, which attaches a body only for POST and PUT, so a DELETE
        // goes out without it.
        makeAsync(RequestType.DELETE, url, callback, resultType, params);
    }

    public <T> void putAsync(String url,
                                RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        makeAsync(RequestType.PUT, url, callback, resultType, params);
    }

    public <T> void postAsync(String url,
                                RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        makeAsync(RequestType.POST, url, callback, resultType, params);
    }



    public <T> void makeAsync(RequestType requestType, String url,
                              RestCallback<T> callback, Class<T> resultType, HttpEntity params) {

        // A new task is built for each call, since an AsyncTask instance can execute only once.
        // Its fields are set before executeOnExecutor, so the background thread sees them.
        RestAsyncTask<T> task = new RestAsyncTask<>();
        task.callback = callback;
        task.resultType = resultType;
        task.requestType = requestType;
        task.params = params;
        // THREAD_POOL_EXECUTOR lets several requests run at once, so their callbacks may complete
        // in a different order than the calls were made.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Carries one request's settings from makeAsync to a worker thread. onPreExecute and
     * onPostExecute run on the main thread, so callback must not be null. A
     * RestCallBackOnBackground hook inside fetchRequest runs earlier, on the worker thread.
     */
    class RestAsyncTask<T> extends AsyncTask<String, Void, RestResponse<T>> {

        protected RestCallback<T> callback;
        protected Class<T> resultType;
        protected RequestType requestType = RequestType.GET;
        /**
         * Left null, so fetchRequest takes Last-Modified only from the reply's own header.
         */
        protected String lastModified = null;
        protected String url = null;
        protected HttpEntity params = null;

        @Override
        protected void onPreExecute() {
            callback.onStarting();
        }

        @Override
        protected RestResponse<T> doInBackground(String... urls) {
            // urls[0] is the url handed to executeOnExecutor; params is the request body entity.
            return RestClient.this.makeRequest(urls[0], callback, requestType, params, lastModified, resultType);
        }

        @Override
        protected void onPostExecute(RestResponse<T> result) {
            callback.onCompleted(result);
        }
    }

    /**
     * Builds a new client for this one call and returns the open response, whose entity
     * fetchRequest then reads. Only GET, POST, DELETE and PUT are known; any other method sends
     * nothing and returns null. headerList must not be null.
     */
    public static CloseableHttpResponse requestData(String method, String url, List<Header> headerList, HttpEntity params) throws IOException {

        SSLContext sslContext = SSLContexts.createDefault();
        // TLS sockets come from Android's SSLCertificateSocketFactory. It opens its own connection
        // to target and port rather than wrapping the given socket, enables every protocol the
        // socket supports, sets SNI and checks the hostname itself.
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext) {
            @Override
            public Socket createLayeredSocket(Socket socket, String target, int port, final HttpContext context) throws IOException, UnknownHostException {
                // getDefault(0) asks for no handshake timeout.
                SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
                SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(InetAddress.getByName(target), port);

                ssl.setEnabledProtocols(ssl.getSupportedProtocols());

                Log.i(TAG, "Setting SNI hostname");
                sslSocketFactory.setHostname(ssl, target);

                // getSession starts the handshake if it has not run yet, so the peer's certificate
                // is there for the hostname check below.
                SSLSession session = ssl.getSession();
                // sockets created from an InetAddress skip hostname verification, so check it here
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, session)) {
                    ssl.close();
                    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + target);
                }
                Log.i(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() +
                        " using " + session.getCipherSuite());

                return ssl;
            }
        };
        CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(sslSocketFactory).build();

        HttpRequestBase httpRequest = null;
        // A null method throws NullPointerException at this string switch.
        switch (method) {
            case "GET":
                httpRequest = new HttpGet(url);
                break;
            case "POST":
                httpRequest = new HttpPost(url);
                ((HttpPost) httpRequest).setEntity(params);
                break;
            case "DELETE":
                // GET and DELETE never carry params, even when one is given.
                httpRequest = new HttpDelete(url);
                break;
            case "PUT":
                httpRequest = new HttpPut(url);
                ((HttpPut) httpRequest).setEntity(params);
                break;
        }
        CloseableHttpResponse response = null;
        if (httpRequest != null) {
            // setHeaders puts the whole list on the request, including any repeated names.
            httpRequest.setHeaders(headerList.toArray(new Header[headerList.size()]));
            response = httpClient.execute(httpRequest);
        }
        return response;
    }


    protected RequestProperty getRequestProperty() {
        return new RequestProperty();
    }

    /**
     * Copies each map entry into a JSONObject. Keys must be Strings, or the cast throws
     * ClassCastException.
     */
    protected JSONObject getJsonObjectFromMap(Map m)
            throws JSONException {
        Set set = m.entrySet();
        Iterator i = set.iterator();
        JSONObject jo = new JSONObject();

        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            jo.put((String) e.getKey(), e.getValue());
        }

        return jo;
    }

    private <T> T parseResultData(String content,
                                  Class<T> resultType) {
        // Returns null for an empty body or for Void.class, so a 200 with resultType Void leaves
        // result null.
        if (!TextUtils.isEmpty(content) && resultType != Void.class) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Static, final and transient fields are never filled from the JSON.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL, Modifier.TRANSIENT);
            // When the firm_id integer resource is 0, only fields marked @Expose are mapped;
            // otherwise every remaining field is.
            if(SluzbyApplication.getContext().getResources().getInteger(R.integer.firm_id) == 0) {
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            }
            Gson gson = gsonBuilder
                    .create();
            return gson.fromJson(content,
                    resultType);
        }
        return null;
    }

    private Map<String, String> getViolations(String content)
            throws JSONException {
        Map<String, String> violations = new HashMap<>();
        // An empty or non-object body has no violations.
        JSONObject obj = toJsonObjectOrNull(content);
        if (obj == null) {
            return violations;
        }
        // Each element needs string path and message values, or getString throws and fetchRequest
        // reports code -1. A repeated path keeps its last message. Example:
        // {"violations":[{"path":"email","message":"required"}]} gives {email=required}.
        if (obj.has("violations")) {
            JSONArray violationsJSON = obj.getJSONArray("violations");
            for (int i = 0; i < violationsJSON.length(); i++) {
                JSONObject jo = violationsJSON.getJSONObject(i);
                violations.put(jo.getString("path"),
                        jo.getString("message"));
            }
        }
        return violations;
    }


    private String getErrorMessage(String data, String orElse)
            throws JSONException {
        // An empty or non-object body gives orElse, so the HTTP status is kept.
        JSONObject obj = toJsonObjectOrNull(data);
        // Example: a 404 body {"message":"Item gone"} yields "Item gone"; an HTML error page
        // yields the fallback "Not Found".
        if (obj != null && obj.has("message")) {
            return obj.getString("message");
        } else {
            return orElse;
        }
    }

    /**
     * The error body as a JSON object, or null when it is empty or no object.
     */
    private JSONObject toJsonObjectOrNull(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Public counterpart of makeRequest. It runs fetchRequest on the calling thread with the
     * caller's callback headers, lastModified and result type. Its raw RestResponse return type
     * leaves the result unchecked against T.
     */
    public <T> RestResponse makeRequestSync(String url,
                                                                 RestCallback<T> callback, RequestType requestType, HttpEntity params, String lastModified,
                                                                 Class<T> resultType) {
        return fetchRequest(url, callback, requestType, params, lastModified, resultType);
    }

    private <T> RestResponse fetchRequest(String url, RestCallback<T> callback, RequestType requestType, HttpEntity params,
                                            String lastModified, Class<T> resultType) {
        RestResponse<T> restResponse = new RestResponse<>();
        try {
            CloseableHttpResponse response = null;
            List<Header> headers;
            // fetchHeaders appends to the same list object that getHeaders returned. With no
            // callback, or when getHeaders returns null, a new list is used.
            if (callback != null && callback.getHeaders() != null){
                headers = callback.getHeaders();
            }else{
                headers = new ArrayList<>();
            }
            fetchHeaders(url, headers);
            // GET and DELETE pass params too, but requestData drops it for them.
            switch (requestType){
                case POST:
                    response = requestData("POST", url, headers, params);
                    break;
                case GET:
                    response = requestData("GET", url, headers, params);
                    break;
                case DELETE:
                    response = requestData("DELETE", url, headers, params);
                    break;
                case PUT:
                    response = requestData("PUT", url, headers, params);
                    break;
            }
            // Stays empty when the reply has no entity, as a 204 may, so parseResultData and
            // getErrorMessage then see an empty string.
            String result = "";
            Log.w(TAG, url);
            if (response != null && response.getEntity() != null) {
                result = EntityUtils
                        .toString(response.getEntity());
                // Example: a 200 whose body is [1,2] fails this parse, is rethrown and ends in the
                // catch below as code -1. A 500 with an HTML page carries on with jsonData null.
                try {
                    restResponse.setJsonData(
                            new JSONObject(result));
                } catch (JSONException e) {
                    // A success must come as a JSON object, as its callers read jsonData; an error
                    // body that is none (an error page, for example) leaves jsonData null, and
                    // the status below still decides the outcome.
                    if (response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
                        throw e;
                    }
                }
            }
            Log.d("RestClient", response.getStatusLine().getStatusCode() + result);
            // The reply's Last-Modified header overwrites lastModified; a reply without one keeps
            // the value passed in.
            Header lastModifiedHeader = response
                    .getFirstHeader("Last-Modified");
            if (lastModifiedHeader != null) {
                lastModified = lastModifiedHeader.getValue();
            }
            int statusCode = response.getStatusLine()
                    .getStatusCode();

            restResponse.setStatusCode(statusCode);
            restResponse.setUrl(url);

            switch (statusCode) {
                // 204 sets neither a result nor an exception.
                case HttpStatus.SC_NO_CONTENT:// 204
                    break;
                case HttpStatus.SC_CREATED:// 201
                // 201 and 200 map the body with Gson into resultType.
                case HttpStatus.SC_OK: {// 200
                    restResponse.setResult(parseResultData(result,
                            resultType));
                }
                break;

                // A 304 has no body, so the result is re-parsed from the JSON stored for this url.
                // Returning here skips both the background hook and the cache write below.
                case HttpStatus.SC_NOT_MODIFIED: {// 304
                    String body = PrefManager.getCache(url);
                    restResponse.setResult(parseResultData(body,
                            resultType));
                    return restResponse;
                }

                // The body is not read for 403. The fixed Czech message asks the user to install
                // the current version of the app.
                case HttpStatus.SC_FORBIDDEN: {// 403
                    restResponse
                            .setException(new NewVersionException("Pro spravný běh aplikace je nutné nainstalovat aktuální verzi."));
                    break;
                }

                // 422 takes both the server's message and the per-field violations from the same
                // body.
                case HttpStatus.SC_UNPROCESSABLE_ENTITY: {// 422
                    RestError error = new RestError(
                            getErrorMessage(result,
                                    "Unprocessable Entity"),
                            statusCode);
                    error.violations = getViolations(result);
                    restResponse.setException(error);
                }
                break;

                // 401 gets its own AuthorizationException type, built without a status code.
                case HttpStatus.SC_UNAUTHORIZED: {// 401
                   restResponse
                            .setException(new AuthorizationException(getErrorMessage(result,
                                    "Unauthorized")));
                    break;
                }
                case HttpStatus.SC_NOT_FOUND: {// 404
                    restResponse
                            .setException(new RestError(getErrorMessage(result,
                                    "Not Found"), statusCode));
                }
                break;

                case HttpStatus.SC_METHOD_NOT_ALLOWED: {// 405
                    restResponse
                            .setException(new RestError(getErrorMessage(result,
                                    "Method Not Allowed"), statusCode));
                }
                break;

                case HttpStatus.SC_INTERNAL_SERVER_ERROR: {// 500
                    restResponse
                            .setException(new RestError(getErrorMessage(result,
                                    "Internal Server Error"), statusCode));
                }
                break;
                case HttpStatus.SC_REQUEST_TIMEOUT: {  // 408
                    restResponse
                            .setException(new RestError(getErrorMessage(result,
                                    "Request Timeout"), statusCode));
                }
                break;
                // Any other status ends here as an error with that code, including 2xx replies
                // other than 200, 201 and 204, such as 202.
                default: {
                    restResponse
                            .setException(new RestError(getErrorMessage(result,
                                    "Other REST error"), statusCode));
                }
            }
        } catch (Exception e) {
            // -2 marks an unresolvable host and -1 any other thrown error. SearchResultClient maps
            // both to its no-connection message.
            int errorCode;
            if( e instanceof UnknownHostException ){
                errorCode = -2;
            } else {
                errorCode = -1;
            }

            restResponse.setException(new RestError(e.getMessage(), errorCode));
            e.printStackTrace();
        }
        // The hook runs on the thread that called fetchRequest. For async requests that is the
        // worker thread, before onPostExecute. It receives errors as well as successes.
        if (callback != null && callback instanceof RestCallBackOnBackground){
            ((RestCallBackOnBackground) callback).onBackGround(restResponse);
        }
        // The cache is written only when the server sent Last-Modified and a result parsed. The
        // raw JSON is stored, so a later 304 re-parses it into the caller's type. The body goes
        // first: a request on another thread that sees the header must find the body too.
        if (lastModified != null && restResponse.getResult() != null && restResponse.isValid()) {
            PrefManager.setCache(restResponse.getJsonData().toString(), url);
            PrefManager.setHeader(lastModified, url);
        }
        return restResponse;
    }

    /**
     * Private twin of makeRequestSync, used by getSync and RestAsyncTask.
     */
    private <T> RestResponse makeRequest(String url, RestCallback<T> callback, RequestType requestType, HttpEntity params,
                                   String lastModified, Class<T> resultType) {
        return fetchRequest(url, callback, requestType, params, lastModified, resultType);
    }

    /**
     * Appends the headers every request carries. It never removes or replaces headers already in
     * the list, so a name the callback also set, Authorization included, is sent twice.
     */
    private void fetchHeaders(String url, List<Header> headers) {
        // If-Modified-Since goes out only when a Last-Modified value was stored for this exact url
        // string; a 304 reply then uses the cached body.
        if (!TextUtils.isEmpty((PrefManager.getHeader(url)))) {
            String storedLastModified = PrefManager.getHeader(url);
            Header header = new BasicHeader(
                    "If-Modified-Since", storedLastModified);
            headers.add(header);
        }

        // Only the language code, such as en, with no region.
        String localeLanguage = Locale.getDefault()
                .getLanguage();

        headers.add(new BasicHeader(
                "Accept-Language", localeLanguage));

        String deviceName = android.os.Build.MODEL;
        headers.add(new BasicHeader(
                "X-Orneo-App-Device", deviceName));
        headers.add(new BasicHeader(
                "X-Orneo-App-System", "android"));
        String androidVersion = Build.VERSION.RELEASE;
        headers.add(new BasicHeader(
                "X-Orneo-App-System-Version",
               androidVersion));

        headers.add(new BasicHeader(
                "X-Orneo-App-Version",
                String.valueOf(SluzbyApplication.versionCode)));

        headers.add(new BasicHeader(
                "X-Orneo-App-Type", "sluzby"));

        String key = RequestProperty.getApiKey();
        headers.add(new BasicHeader(
                "X-Orneo-Api-Key", key));

        String gps = PrefManager.getGPS();
        headers.add(new BasicHeader(
                "X-Orneo-App-Gps", gps));

        //akceptovat gzip komprimovaná data
        headers.add(new BasicHeader(
                "Accept-Encoding",
                "gzip"));

        // prepsat prihlasovaci udaje v hlavnich headerech z AccountManageru
        if (AccountManager.isAnyUserLogedIn()) {
            String value = AccountManager
                    .getAuthorizationHeaderValue();
            headers.add(new BasicHeader(
                    "Authorization", value));
        }
    }

}
