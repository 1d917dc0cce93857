// Stand-in for DBFlow's Property, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column, for building conditions.
 */
public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * The table argument is ignored here; DBFlow's Property keeps it for getTable.
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator<T> eq(T value) {
        return new Operator<>(columnName, "=", value);
    }

    public Operator<T> isNull() {
        return new Operator<>(columnName, " IS NULL", null);
    }

    public Operator<T> isNotNull() {
        return new Operator<>(columnName, " IS NOT NULL", null);
    }
}
