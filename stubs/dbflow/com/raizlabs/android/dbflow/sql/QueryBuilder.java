// Stand-in for DBFlow's QueryBuilder, written from the app's calls.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * title becomes `title`; `title` stays as it is.
     */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) {
            return name;
        }
        return "`" + name + "`";
    }
}
