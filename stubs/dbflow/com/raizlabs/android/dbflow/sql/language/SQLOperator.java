// Stand-in for DBFlow's SQLOperator, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition of a WHERE clause; its values go into args, one per "?".
 */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder sql, List<String> args);
}
