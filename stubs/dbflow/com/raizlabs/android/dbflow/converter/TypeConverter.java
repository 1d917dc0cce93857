// Stand-in for DBFlow's TypeConverter, written from the app's calls.
package com.raizlabs.android.dbflow.converter;

/**
 * Converts a model field (ModelClass) to the value stored in the database (DataClass) and back.
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
