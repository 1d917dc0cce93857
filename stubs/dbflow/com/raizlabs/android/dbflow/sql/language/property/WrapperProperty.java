// Stand-in for DBFlow's WrapperProperty, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column whose database type T differs from the model's type V.
 */
public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
