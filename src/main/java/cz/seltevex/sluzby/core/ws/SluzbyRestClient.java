package cz.seltevex.sluzby.core.ws;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.Form;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.model.FormMessage;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.MessageResponse;
import cz.seltevex.sluzby.core.model.MobileAppConfig;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.MD5;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

import java.util.Locale;
import java.util.Map;

/**
 * Client of the directory's API. Every URL it builds starts from getApiUrl(). The callbacks of
 * the asynchronous calls come on the main thread.
 */
public class SluzbyRestClient extends RestClient {

    public SluzbyRestClient() {
        super(getApiUrl());
    }

    /**
     * The API base URL, ending in "/". A run sets it with the system property sluzby.api.url.
     */
    public static String getApiUrl() {
        String url = System.getProperty("sluzby.api.url", "https://api.directory.example/v2/");
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * URL of the registration form for the given firm types, e.g. "internetCard".
     */
    public static String getFirmsFormUrl(String... types) {
        return getApiUrl() + "firms/form?types=" + Uri.encode(TextUtils.join(",", types), ",");
    }

    public void getAppConfig(RestCallback<MobileAppConfig> callback) {
        getAsync(baseUrl + "config", callback, MobileAppConfig.class);
    }

    /**
     * Trades username and password for a token. The caller saves it (AccountManager.saveToken).
     */
    public void getAccountToken(String username, String password, RestCallback<AccountToken> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        postAsync(baseUrl + "account/token", callback, AccountToken.class, jsonEntity(body.toString()));
    }

    public <T> void getSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        makeSecuredAsync(RequestType.GET, url, callback, resultType, params);
    }

    public <T> void putSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        makeSecuredAsync(RequestType.PUT, url, callback, resultType, params);
    }

    public <T> void deleteSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity params) {
        makeSecuredAsync(RequestType.DELETE, url, callback, resultType, params);
    }

    /**
     * A request that needs the user's token. When a user is logged in and the stored token has
     * expired, a new token is first fetched with the stored credentials and saved; if that fails,
     * the callback gets the token request's error and the request itself is not sent.
     */
    protected <T> void makeSecuredAsync(final RequestType type, final String url, final RestCallback<T> callback,
                                        final Class<T> resultType, final HttpEntity params) {
        if (!AccountManager.isAnyUserLogedIn() || AccountManager.isTokenValid()) {
            makeAsync(type, url, callback, resultType, params);
            return;
        }
        getAccountToken(AccountManager.getUsername(), AccountManager.getPassword(), new RestCallback<AccountToken>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<AccountToken> response) {
                if (response.isValid() && response.getResult() != null) {
                    AccountManager.saveToken(response.getResult());
                    makeAsync(type, url, callback, resultType, params);
                } else {
                    RestResponse<T> failed = new RestResponse<>();
                    failed.setStatusCode(response.getStatusCode());
                    failed.setUrl(url);
                    failed.setException(response.getException() != null ? response.getException()
                            : new RestError("Unauthorized", HttpStatus.SC_UNAUTHORIZED));
                    callback.onCompleted(failed);
                }
            }
        });
    }

    /**
     * The nearest locality to a position given as "lat,lon".
     */
    public void getLocalityFromGps(String gps, RestCallback<LocalityResponse> callback) {
        getAsync(baseUrl + "localities/nearest?gps=" + encode(gps), callback, LocalityResponse.class);
    }

    public void fetchGroupsFromUrl(String url, RestCallback<GroupedChoiceGroups> callback) {
        getAsync(url, callback, GroupedChoiceGroups.class);
    }

    /**
     * Sends the form's values as a JSON object with the form's method (POST by default) to its
     * submit URL. When the form has a checksum sequence, "checksum" is added: the MD5 of the named
     * values joined in order ("" for a missing one), where "SECURE_KEY" stands for the API key.
     * A secured form is sent as a secured request.
     */
    public void submitFormAsync(Form form, RestCallback<FormMessage> callback) {
        Map<String, Object> values = form.getValuesForPost();
        if (form.getChecksumSequnce() != null) {
            StringBuilder sequence = new StringBuilder();
            for (String name : form.getChecksumSequnce()) {
                if ("SECURE_KEY".equals(name)) {
                    sequence.append(RequestProperty.getApiKey());
                } else if (values.get(name) != null) {
                    sequence.append(String.valueOf(values.get(name)));
                }
            }
            values.put("checksum", MD5.hash(sequence.toString()));
        }
        RequestType type = TextUtils.isEmpty(form.getSubmitMethod()) ? RequestType.POST
                : RequestType.valueOf(form.getSubmitMethod().toUpperCase(Locale.US));
        HttpEntity entity = jsonEntity(new Gson().toJson(values));
        if (form.isSecured()) {
            makeSecuredAsync(type, form.getSubmitUrl(), callback, FormMessage.class, entity);
        } else {
            makeAsync(type, form.getSubmitUrl(), callback, FormMessage.class, entity);
        }
    }

    /**
     * Unlocks a firm's edit menu with its password. The answer is read from getJsonData(): "url"
     * on success, "violations" on a wrong password.
     */
    public void loginForFirmDetails(int sluzbyId, String password, RestCallback<Void> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        postAsync(baseUrl + "firms/" + sluzbyId + "/login", callback, Void.class, jsonEntity(body.toString()));
    }

    public void sendForgottenPassword(int sluzbyId, RestCallback<MessageResponse> callback) {
        postAsync(baseUrl + "firms/" + sluzbyId + "/password", callback, MessageResponse.class, null);
    }

    /**
     * A job with its contact. The contact comes with the key saved for this job (from its contact
     * form) or for a logged-in user.
     */
    public void getJobDetails(Job job, RestCallback<Job> callback) {
        String url = baseUrl + "commissions/" + encode(job.id);
        String key = PrefManager.getJobKey(job.id);
        if (!TextUtils.isEmpty(key)) {
            url += "?key=" + encode(key);
        }
        makeSecuredAsync(RequestType.GET, url, callback, Job.class, null);
    }

    protected static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    private static HttpEntity jsonEntity(String json) {
        StringEntity entity = new StringEntity(json, "UTF-8");
        entity.setContentType("application/json");
        return entity;
    }
}
