// Stand-in for DBFlow's DatabaseWrapper, written from the app's calls.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Passes everything straight to SQLiteDatabase: the provider's selections may carry
 * "UNION SELECT ..." and its sort orders "LIMIT n".
 */
public class DatabaseWrapper {

    private final SQLiteDatabase database;

    /**
     * DBFlow's DatabaseWrapper is an interface with no constructor, but this stub is a concrete
     * class that takes a SQLiteDatabase and hands each call straight to it, much as DBFlow's
     * AndroidDatabase implementation does.
     */
    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public FlowCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                            String groupBy, String having, String orderBy) {
        return new FlowCursor(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public long updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public FlowCursor rawQuery(String sql, String[] selectionArgs) {
        return new FlowCursor(database.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
