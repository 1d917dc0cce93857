package cz.seltevex.sluzby.core.ws;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * Callback of an asynchronous request. onStarting runs on the calling thread before the request,
 * onCompleted on the main thread with the response.
 */
public abstract class RestCallback<T> {

    public abstract void onStarting();

    public abstract void onCompleted(RestResponse<T> response);

    /**
     * Extra headers for the request. RestClient appends its own headers to the returned list, so
     * return a new list on every call. Null means no extra headers.
     */
    public List<Header> getHeaders() {
        return null;
    }
}
