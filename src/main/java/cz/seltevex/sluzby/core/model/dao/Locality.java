/*
 * Suggestion row for the Locality table. It adds a nullable Long id, which the adapter maps to
 * _id, and content-provider URIs. buildUri and getQueryUri both give the provider authority
 * followed by the path segment Locality.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

public class Locality extends BaseSuggestData {
    public Locality(String name) {
        super(name);
    }

    public Locality() {
        super();
    }

    public static final String ENDPOINT = "Locality";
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
