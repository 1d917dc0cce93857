/*
 * Persists app settings and cached web-service data as key/value pairs in one private
 * SharedPreferences file, exposed through static getters and setters. Each method fetches that
 * file anew from SluzbyApplication.getContext(), so none of them may run before the application's
 * onCreate has set the context. Some keys are fixed, while headers, cached bodies, last-modified
 * values and job keys are built as a prefix plus '_' plus a URL, endpoint or job id, giving one
 * entry per target. Missing string keys read back as an empty string, and the commission filter
 * getters turn an empty uid into null.
 */
package cz.seltevex.sluzby.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.MobileAppConfig;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

public class PrefManager {

    // SHARED PREF NAMES
    private static String PROP_SETTINGS_PREF_NAME = "prop_sluzby";

    // PROPERTIES
    private static String PROP_IS_FIRST_INIT = "prop_is_first_init";
    /**
     * Used as a prefix: setLastModifiedWS and getLastModifiedWS append '_' and the endpoint
     * exactly as given, without stripping any query string, so each distinct endpoint string has
     * its own value.
     */
    private static String PROP_LAST_MODIFIED_WS = "prop_last_modified_ws";
    private static String PROP_GPS = "prop_gps";
    private static String PROP_NEARBY_LOCALITY_NAME = "prop_nearby_locality_name";
    private static String PROP_NEARBY_LOCALITY_TITLE = "prop_nearby_locality_title";
    private static String PROP_NEARBY_LOCALITY_UID = "prop_nearby_locality_uid";
    private static String PROP_COMMISSION_LOCALITY_TITLE = "prop_commission_locality_title";
    private static String PROP_COMMISSION_LOCALITY_UID = "prop_commission_locality_uid";
    private static String PROP_COMMISSION_CATEGORY_TITLE = "prop_commission_category_title";
    private static String PROP_COMMISSION_CATEGORY_UID = "prop_commission_category_uid";
    /**
     * HEADER and CACHE are prefixes joined to the URL with its query part cut off, so requests
     * that differ only in query parameters share one stored header and one cached body.
     */
    private static String PROP_HEADER = "prop_header";
    private static String PROP_CACHE = "prop_cache";
    private static String PROP_JOB = "prop_job";
    private static String PROP_CONFIG_HOME_ACTION = "prop_config_home_action";
    private static String PROP_CONFIG_HOME_TEXT = "prop_config_home_text";
    private static String PROP_CONFIG_HOME_URL = "prop_config_home_url";
    private static String PROP_CONFIG_SEARCH_ACTION = "prop_config_search_action";
    private static String PROP_CONFIG_SEARCH_TEXT = "prop_config_search_text";
    private static String PROP_CONFIG_SEARCH_URL = "prop_config_search_url";
    private static String PROP_CONFIG_COMMISSION_LOGIN_TEXT = "prop_config_commission_login_text";



    private static String PROP_SEARCH_COUNT = "prop_search_count";
    private static String PROP_LAUNCH_COUNT = "prop_launch_count";

    /**
     * Read back as -1 when never set; SluzbyApplication.getFirmId falls back to this stored value
     * only when the firm_id resource is -1.
     */
    private static String PROP_FIRM_ID = "prop_firm_id";
    private static final String PROP_CONFIG_URL  = "prop_config_url";


    /**
     * Returns false until setFirstInit has been called once; within this class only clear() resets
     * it.
     */
    public static Boolean isFirstInit() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getBoolean(PROP_IS_FIRST_INIT, false);
    }

    /**
     * Uses commit(), which writes synchronously, so the flag is on disk before the method returns,
     * unlike the setters here that use apply().
     */
    public static void setFirstInit() {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putBoolean(PROP_IS_FIRST_INIT, true).commit();
    }

    public static String getLastModifiedWS(String endpoint) {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_LAST_MODIFIED_WS + "_" + endpoint, "");
    }

    public static void setLastModifiedWS(String endpoint, String header) {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(PROP_LAST_MODIFIED_WS + "_" + endpoint, header).commit();
    }

    public static String getGPS() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_GPS, "");
    }

    public static void setGPS(String jsonGPS) {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(PROP_GPS, jsonGPS).commit();
    }

    /**
     * Stores the name, title and uid of the nearby locality in one editor batch; apply() returns
     * at once and writes in the background.
     */
    public static void setLocality(LocalityResponse localityResponse) {
        SluzbyApplication.getContext()
                .getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0)
                .edit()
                .putString(PROP_NEARBY_LOCALITY_NAME, localityResponse.name)
                .putString(PROP_NEARBY_LOCALITY_TITLE, localityResponse.title)
                .putString(PROP_NEARBY_LOCALITY_UID, localityResponse.uid)
                .apply();
    }

    /**
     * Rebuilds a Locality from the stored title and uid only; when nothing was saved both are
     * empty strings, so callers always receive a Locality object, never null.
     */
    public static Locality getLocality() {
        Locality locality = new Locality();
        locality.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_NEARBY_LOCALITY_TITLE, ""));
        locality.setValue(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_NEARBY_LOCALITY_UID, ""));
        return locality;
    }

    public static void setHeader(String header, String url) {
        // Example: url '/api/list?page=2' splits on the literal '?', index 0 is '/api/list',
        // giving key 'prop_header_/api/list'. A url without '?' is used whole.
        String finalKey = PROP_HEADER + "_" + url.split("\\?")[0];
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(finalKey, header).commit();
    }

    public static String getHeader(String url) {
        String finalKey = PROP_HEADER + "_" + url.split("\\?")[0];
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(finalKey, "");
    }

    /**
     * Same key scheme as setHeader, so getCache('/api/list?page=3') returns the body saved for
     * '/api/list?page=2'.
     */
    public static void setCache(String content, String url) {
        String finalKey = PROP_CACHE + "_" + url.split("\\?")[0];
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(finalKey, content).commit();
    }

    public static String getCache(String url) {
        String finalKey = PROP_CACHE + "_" + url.split("\\?")[0];
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(finalKey, "");
    }

    /**
     * Keys are 'prop_job_' plus the job id; getJobKey returns an empty string for an id that was
     * never stored.
     */
    public static void setJobKey(String jobId, String key) {
        String finalKey = PROP_JOB + "_" + jobId;
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(finalKey, key).commit();
    }

    public static String getJobKey(String jobId) {
        String finalKey = PROP_JOB + "_" + jobId;
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(finalKey, "");
    }

    /**
     * A null category leaves the previously saved category untouched rather than clearing it. A
     * null locality ("anywhere") clears the saved one. Use clearFilter to reset.
     */
    public static void setCommissionFilter(Category category, Locality locality) {
        // One editor collects all writes so locality and category are written together by the
        // single apply() at the end.
        SharedPreferences.Editor editor = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit();
        editor.putString(PROP_COMMISSION_LOCALITY_TITLE, locality != null ? locality.getTitle() : "")
              .putString(PROP_COMMISSION_LOCALITY_UID, locality != null ? locality.getValue() : "");
        if (category != null) {
            editor.putString(PROP_COMMISSION_CATEGORY_TITLE, category.getTitle())
                  .putString(PROP_COMMISSION_CATEGORY_UID, category.getValue());
        }
        editor.apply();
    }

    public static Locality getCommissionFilterLocality() {
        String uid = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_COMMISSION_LOCALITY_UID, "");

        // An empty uid, as left by a null locality in setCommissionFilter or by clearFilter, means
        // no locality filter and yields null rather than an empty Locality.
        if (TextUtils.isEmpty(uid)) return null;

        Locality locality = new Locality();
        locality.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_COMMISSION_LOCALITY_TITLE, ""));
        locality.setValue(uid);
        return locality;
    }

    /**
     * Category counterpart of getCommissionFilterLocality: null when the stored uid is empty,
     * otherwise a Category carrying the stored title and uid.
     */
    public static Category getCommissionFilterCategory() {
        String uid = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_COMMISSION_CATEGORY_UID, "");

        if (TextUtils.isEmpty(uid)) return null;

        Category category = new Category();
        category.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_COMMISSION_CATEGORY_TITLE, ""));
        category.setValue(uid);
        return category;
    }

    /**
     * Writes empty strings instead of removing the keys; the filter getters treat empty uids as
     * unset, so both then return null.
     */
    public static void clearFilter() {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit()
                .putString(PROP_COMMISSION_LOCALITY_TITLE, "")
                .putString(PROP_COMMISSION_LOCALITY_UID, "")
                .putString(PROP_COMMISSION_CATEGORY_TITLE, "")
                .putString(PROP_COMMISSION_CATEGORY_UID, "")
                .apply();
    }

    /**
     * Copies the seven promo and login-text fields of the config in one batch; of these, only the
     * commission login text has a getter in this class.
     */
    public static void saveConfig(MobileAppConfig config) {
        SluzbyApplication.getContext()
                .getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0)
                .edit()
                .putString(PROP_CONFIG_HOME_ACTION, config.homePromoApiAction)
                .putString(PROP_CONFIG_HOME_TEXT, config.homePromoText)
                .putString(PROP_CONFIG_HOME_URL, config.homePromoUrl)
                .putString(PROP_CONFIG_SEARCH_ACTION, config.searchingPromoApiAction)
                .putString(PROP_CONFIG_SEARCH_TEXT, config.searchingPromoText)
                .putString(PROP_CONFIG_SEARCH_URL, config.searchingPromoUrl)
                .putString(PROP_CONFIG_COMMISSION_LOGIN_TEXT, config.commissionLoginInfoText)
                .apply();
    }

    public static void incrementLaunchCount() {
        // Reads the current value (0 when unset) and writes value + 1, so the first call stores 1.
        int value = getLaunchCount() + 1;
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putInt(PROP_LAUNCH_COUNT, value).apply();
    }

    public static void incrementSearchCount() {
        int value = getSearchCount() + 1;
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putInt(PROP_SEARCH_COUNT, value).apply();
    }

    public static int getLaunchCount() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getInt(PROP_LAUNCH_COUNT, 0);
    }

    public static int getSearchCount() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getInt(PROP_SEARCH_COUNT, 0);
    }

    public static String getCommissionLoginText() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_CONFIG_COMMISSION_LOGIN_TEXT, "");
    }


    public static void setFirmId(int firm_id) {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putInt(PROP_FIRM_ID, firm_id).apply();
    }

    public static void setConfigUrl(String url) {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().putString(PROP_CONFIG_URL, url).apply();
    }

    public static int getFirmId() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getInt(PROP_FIRM_ID, -1);
    }

    public static String getConfigUrl() {
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).getString(PROP_CONFIG_URL, "");
    }


    /**
     * Removes every key in this file, including the first-init flag, counters, firm id, config
     * URL, cached bodies and headers, and commit() finishes the removal before returning. The push
     * message kept in the default preferences by SluzbyApplication is not touched.
     */
    public static void clear() {
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, 0).edit().clear().commit();
    }

}
