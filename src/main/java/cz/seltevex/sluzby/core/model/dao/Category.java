/*
 * Suggestion row for the Category table. It adds a nullable Long id, which the adapter maps to the
 * _id primary key, and content-provider URIs. buildUri and getQueryUri both yield the provider
 * authority followed by the path segment Category.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

public class Category extends BaseSuggestData {

    public static final String ENDPOINT = "Category";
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

    public Category(String name) {
        super(name);
    }

    public Category() {
        super();
    }
}
