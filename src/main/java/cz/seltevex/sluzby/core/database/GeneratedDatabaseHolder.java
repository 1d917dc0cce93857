package cz.seltevex.sluzby.core.database;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.BooleanConverter;

/**
 * The app's databases and type converters. FlowManager.init loads this class by its name.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Boolean.class, new BooleanConverter());
        putDatabase(new AppDatabase_Database(this));
    }
}
