package cz.seltevex.sluzby.core.ws;

/**
 * A callback that also gets the response on the request's own thread, before onCompleted.
 */
public abstract class RestCallBackOnBackground<T> extends RestCallback<T> {

    public abstract void onBackGround(RestResponse<T> response);
}
