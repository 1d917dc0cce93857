// Stand-in for DBFlow's ConflictAction, written from the app's calls (only the default ABORT).
package com.raizlabs.android.dbflow.annotation;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAction {
    ABORT;

    public static int getSQLiteDatabaseAlgorithmInt(ConflictAction conflictAction) {
        return conflictAction == ABORT ? SQLiteDatabase.CONFLICT_ABORT : SQLiteDatabase.CONFLICT_NONE;
    }
}
