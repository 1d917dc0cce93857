// Stand-in for DBFlow's BaseContentProvider, written from the app's calls.
package com.raizlabs.android.dbflow.runtime;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Base of the app's content provider. The platform creates providers before
 * Application.onCreate, so onCreate initialises FlowManager itself.
 */
public abstract class BaseContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FlowManager.init(getContext());
        return true;
    }

    protected abstract String getDatabaseName();

    /**
     * Inserts one row; returns the number of rows written.
     */
    protected abstract int bulkInsert(Uri uri, ContentValues values);

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        for (ContentValues row : values) {
            count += bulkInsert(uri, row);
        }
        return count;
    }
}
