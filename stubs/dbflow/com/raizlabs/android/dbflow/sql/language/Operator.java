// Stand-in for DBFlow's Operator, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * One comparison of a column: "=" with a value (a parameter), or IS NULL / IS NOT NULL.
 */
public class Operator<T> implements SQLOperator {

    private final String column;
    private final String operation;
    private final T value;

    public Operator(String column, String operation, T value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<String> args) {
        sql.append(column).append(operation);
        if (operation.equals("=")) {
            // As the library does, eq(null) becomes "=NULL", which matches no row.
            if (value == null) {
                sql.append("NULL");
            } else {
                sql.append('?');
                args.add(String.valueOf(value));
            }
        }
    }
}
