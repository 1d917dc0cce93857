// Stand-in for DBFlow's DatabaseDefinition, written from the app's calls.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * One database: its name (the file is name + ".db"), version and tables. All callers share one
 * SQLiteDatabase, so writes made inside executeTransaction join the transaction.
 */
public abstract class DatabaseDefinition {

    final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();
    final Map<String, Class<?>> tableNames = new HashMap<>();
    private volatile DatabaseWrapper database;

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> adapter, DatabaseHolder holder) {
        holder.tables.put(adapter.getModelClass(), this);
        modelAdapters.put(adapter.getModelClass(), adapter);
        tableNames.put(adapter.getTableName(), adapter.getModelClass());
    }

    synchronized void open(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, getDatabaseName() + ".db", null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (ModelAdapter<?> adapter : modelAdapters.values()) {
                    db.execSQL(adapter.getCreationQuery());
                }
            }

            // An upgrade changes nothing in this stub, and a version bump leaves the old tables as
            // they are; DBFlow's helper runs the database's registered migrations on upgrade.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = new DatabaseWrapper(helper.getWritableDatabase());
    }

    public DatabaseWrapper getWritableDatabase() {
        DatabaseWrapper database = this.database;
        if (database == null) {
            throw new IllegalStateException("FlowManager.init has not run");
        }
        return database;
    }

    /**
     * Commits when execute returns; an exception rolls back and propagates.
     */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
