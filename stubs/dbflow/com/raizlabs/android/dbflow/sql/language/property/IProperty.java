// Stand-in for DBFlow's IProperty, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table.
 */
public interface IProperty {
}
