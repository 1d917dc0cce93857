package cz.seltevex.sluzby.core.ws;

import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

import org.json.JSONObject;

/**
 * Outcome of one request: the parsed result, or the error in exception.
 */
public class RestResponse<T> {

    private T result;
    private RestError exception;
    private int statusCode;
    private JSONObject jsonData;
    private String url;

    public RestResponse() {
    }

    /**
     * Valid when no error was recorded. A valid response may still have a null result (204, or
     * a 304 with nothing cached).
     */
    public boolean isValid() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public RestError getException() {
        return exception;
    }

    public void setException(RestError exception) {
        this.exception = exception;
    }

    /**
     * The HTTP status, or the error's own code (-1, -2) when no HTTP answer came.
     */
    public int getStatusCode() {
        if (statusCode == 0 && exception != null) {
            return exception.statusCode;
        }
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The response body as JSON, also on errors. Null for 204 and 304, and for an error body that
     * is no JSON object.
     */
    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
