/*
 * Suggestion subtype that adds a timestamp, included by Gson through @Expose, and a nullable Long
 * id. It also builds content-provider URIs: buildUri and getQueryUri both produce the provider
 * authority followed by the path segment RegionHistory.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

import com.google.gson.annotations.Expose;

public class RegionHistory extends BaseSuggestData {


    public RegionHistory(String name) {
        super(name);
    }
    public RegionHistory() {
        super();
    }

    @Expose
    public long timestamp;
    public static final String ENDPOINT = "RegionHistory";
    public static final Uri CONTENT_URI = buildUri(ENDPOINT);
    private static Uri buildUri(String... paths) {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    public static Uri getQueryUri() {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        builder.appendPath(ENDPOINT);
        return builder.build();
    }
    public Long id;
}
