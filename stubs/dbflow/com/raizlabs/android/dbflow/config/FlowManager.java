// Stand-in for DBFlow's FlowManager, written from the app's calls (no annotation processing).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Finds the app's databases, tables and type converters through the DatabaseHolder subclass
 * HOLDER, which the app supplies (in place of generated code) and init loads by name.
 */
public class FlowManager {

    private static final String HOLDER = "cz.seltevex.sluzby.core.database.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder holder;

    /**
     * Opens (and on first use creates) every registered database. Runs again only for another
     * application: the content provider may call it before Application.onCreate does.
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (application == FlowManager.context) {
            return;
        }
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(HOLDER + " not found", e);
        }
        FlowManager.context = application;
        for (DatabaseDefinition database : holder.databases.values()) {
            database.open(application);
        }
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init has not run");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition database = holder().databases.get(databaseClass);
        if (database == null) {
            throw new IllegalArgumentException("Unknown database " + databaseClass);
        }
        return database;
    }

    public static String getDatabaseName(Class<?> databaseClass) {
        return getDatabase(databaseClass).getDatabaseName();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        DatabaseDefinition database = holder().tables.get(table);
        if (database == null) {
            throw new IllegalArgumentException("No table registered for " + table);
        }
        return (ModelAdapter<T>) database.modelAdapters.get(table);
    }

    public static ModelAdapter<?> getInstanceAdapter(Class<?> table) {
        return getModelAdapter(table);
    }

    /**
     * Accepts the bare name ("Category") as well as the quoted one ("`Category`").
     */
    public static Class<?> getTableClassForName(Class<?> databaseClass, String tableName) {
        DatabaseDefinition database = getDatabase(databaseClass);
        Class<?> table = database.tableNames.get(tableName);
        return table != null ? table : database.tableNames.get("`" + tableName + "`");
    }
}
