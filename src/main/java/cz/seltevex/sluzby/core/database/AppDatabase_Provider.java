/*
 * Serves content-resolver requests for tables of AppDatabase by running the matching SQLite call
 * on the writable database that FlowManager holds for it. onCreate fills MATCHER with one code per
 * table name, and each later request is matched to a code that picks the table. Insert and update
 * take their conflict algorithm from that table's DBFlow model adapter. After a write, the methods
 * notify the content resolver on the request URI so that cursors returned by query for that URI
 * can reload. An unmatched URI makes query return null, while getType, insert, bulkInsert, delete
 * and update throw IllegalArgumentException.
 */
package cz.seltevex.sluzby.core.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Exposes five tables of AppDatabase under the authority "cz.seltevex.sluzby.provider". Each
 * path is exactly one table name, so only whole-table URIs match. A row URI such as .../Category/5
 * does not match.
 */
public final class AppDatabase_Provider extends BaseContentProvider {
    /**
     * Filled once in onCreate. Until then every match returns NO_MATCH (-1), which falls to the
     * unknown-URI branch of each switch.
     */
    private final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes stored in MATCHER. Each switch picks its table by this value alone, so the codes
     * must stay distinct, and 0 to 4 never collide with NO_MATCH (-1).
     */
    private static final int Category_CONTENT_URI = 0;

    private static final int SearchHistory_CONTENT_URI = 1;

    private static final int ServiceHistory_CONTENT_URI = 2;

    private static final int RegionHistory_CONTENT_URI = 3;

    private static final int Locality_CONTENT_URI = 4;

    /**
     * Registers every table path before delegating to the base class, and returns the base class's
     * result as this provider's creation status.
     */
    @Override
    public final boolean onCreate() {
        MATCHER.addURI("cz.seltevex.sluzby.provider", "Category", Category_CONTENT_URI);
        MATCHER.addURI("cz.seltevex.sluzby.provider", "SearchHistory", SearchHistory_CONTENT_URI);
        MATCHER.addURI("cz.seltevex.sluzby.provider", "ServiceHistory", ServiceHistory_CONTENT_URI);
        MATCHER.addURI("cz.seltevex.sluzby.provider", "RegionHistory", RegionHistory_CONTENT_URI);
        MATCHER.addURI("cz.seltevex.sluzby.provider", "Locality", Locality_CONTENT_URI);
        return super.onCreate();
    }

    /**
     * Returns the name FlowManager has for AppDatabase from its database configuration, so the
     * name is not spelled out in this class.
     */
    @Override
    public final String getDatabaseName() {
        return FlowManager.getDatabaseName(AppDatabase.class);
    }

    /**
     * Each matched URI stands for a whole table, so each type uses the vnd.android.cursor.dir
     * prefix for a set of rows, followed by the table name; for example, .../Locality gives
     * vnd.android.cursor.dir/Locality.
     */
    @Override
    public final String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:
                return "vnd.android.cursor.dir/Category";
            case SearchHistory_CONTENT_URI:
                return "vnd.android.cursor.dir/SearchHistory";
            case ServiceHistory_CONTENT_URI:
                return "vnd.android.cursor.dir/ServiceHistory";
            case RegionHistory_CONTENT_URI:
                return "vnd.android.cursor.dir/RegionHistory";
            case Locality_CONTENT_URI:
                return "vnd.android.cursor.dir/Locality";
            // Unknown URIs throw here, whereas query returns null for them.
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    /**
     * Passes projection, selection, its arguments and sort order straight to SQLiteDatabase.query,
     * with no GROUP BY or HAVING. By SQLite rules a null projection selects all columns and a null
     * selection selects all rows.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when no case matches, so an unknown URI returns a null cursor rather than an
        // exception.
        Cursor cursor = null;
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:

                // Reads through the writable handle, as every method here does, on the table whose
                // name matches the URI path.
                cursor = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .query("Category", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case SearchHistory_CONTENT_URI:

                cursor = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .query("SearchHistory", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ServiceHistory_CONTENT_URI:

                cursor = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .query("ServiceHistory", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RegionHistory_CONTENT_URI:

                cursor = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .query("RegionHistory", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case Locality_CONTENT_URI:

                cursor = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .query("Locality", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        // Ties the cursor to the request URI, so notifyChange calls on that same URI from insert,
        // bulkInsert, update or delete mark it for reload. The caller owns the returned cursor and
        // must close it.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Inserts one row and returns the request URI with the new row id appended; for example,
     * .../Category with id 7 gives .../Category/7. The id is whatever insertWithOnConflict
     * returns, and SQLite reports -1 when no row was inserted; that value is appended unchanged.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:
                // Finds the model class registered under this table name and its DBFlow adapter,
                // used here only to read the insert conflict action.
                ModelAdapter Category_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));

                // getSQLiteDatabaseAlgorithmInt maps the adapter's ConflictAction to the
                // SQLiteDatabase CONFLICT_* constant that insertWithOnConflict expects.
                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("Category", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(Category_adapter.getInsertOnConflictAction()));
        		// Notifies on the table URI, not on the row URI returned below, so cursors that
        		// query registered for this table are the ones told to reload. This happens on
        		// every insert, whatever id came back.
        		getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            // Same steps as the Category case, with the SearchHistory table name and its adapter.
            case SearchHistory_CONTENT_URI:
                ModelAdapter SearchHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("SearchHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(SearchHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            // Same steps again for ServiceHistory; the cases differ only in the table string.
            case ServiceHistory_CONTENT_URI:
                ModelAdapter ServiceHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("ServiceHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(ServiceHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            case RegionHistory_CONTENT_URI:
                ModelAdapter RegionHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("RegionHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(RegionHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            // Last table case; adding a table means a matching addURI in onCreate plus a case like
            // this in every switch.
            case Locality_CONTENT_URI:
                ModelAdapter Locality_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("Locality", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(Locality_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
        }
        // Reached only for an unmatched URI, because each case returns.
        throw new IllegalArgumentException("Unknown URI" + uri);
    }

    /**
     * Inserts a single ContentValues row, with the same table lookup and insert conflict action as
     * insert, but returns a count instead of a URI. The count is 1 when the returned id is above 0
     * and 0 otherwise; for example, id 12 gives 1 and -1 gives 0.
     */
    @Override
    protected final int bulkInsert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:
                ModelAdapter Category_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("Category", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(Category_adapter.getInsertOnConflictAction()));
        		// Notification fires on every call, whatever count is returned.
        		getContext().getContentResolver().notifyChange(uri, null);
                return (id > 0) ? 1 : 0;
            case SearchHistory_CONTENT_URI:
                ModelAdapter SearchHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("SearchHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(SearchHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return (id > 0) ? 1 : 0;
            // The remaining cases repeat these steps for their own table name and adapter.
            case ServiceHistory_CONTENT_URI:
                ModelAdapter ServiceHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("ServiceHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(ServiceHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return (id > 0) ? 1 : 0;
            case RegionHistory_CONTENT_URI:
                ModelAdapter RegionHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("RegionHistory", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(RegionHistory_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return (id > 0) ? 1 : 0;
            case Locality_CONTENT_URI:
                ModelAdapter Locality_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));

                id = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .insertWithOnConflict("Locality", null, values, ConflictAction.getSQLiteDatabaseAlgorithmInt(Locality_adapter.getInsertOnConflictAction()));
        		getContext().getContentResolver().notifyChange(uri, null);
                return (id > 0) ? 1 : 0;
        }
        // Only an unmatched URI gets here.
        throw new IllegalArgumentException("Unknown URI" + uri);
    }

    /**
     * Deletes the rows of the matched table chosen by selection and its arguments, and returns how
     * many were removed. With a null selection SQLite deletes every row of the table.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Held as a long although delete returns an int, so the (int) cast on return loses
        // nothing.
        long rowsUpdated;
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:
                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .delete("Category", selection, selectionArgs);

                // Observers are notified only when at least one row was removed, so a delete that
                // matches nothing triggers no reload.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case SearchHistory_CONTENT_URI:
                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .delete("SearchHistory", selection, selectionArgs);

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            // Same delete-and-notify steps for ServiceHistory, then RegionHistory and Locality
            // below.
            case ServiceHistory_CONTENT_URI:
                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .delete("ServiceHistory", selection, selectionArgs);

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case RegionHistory_CONTENT_URI:
                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .delete("RegionHistory", selection, selectionArgs);

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case Locality_CONTENT_URI:
                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .delete("Locality", selection, selectionArgs);

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
        }
        // Only an unmatched URI gets here.
        throw new IllegalArgumentException("Unknown URI" + uri);
    }

    /**
     * Applies values to the rows chosen by selection and returns the number changed. With a null
     * selection every row of the table is updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // updateWithOnConflict returns an int, so widening to long and casting back keeps the
        // value.
        long rowsUpdated;
        switch (MATCHER.match(uri)) {
            case Category_CONTENT_URI:
                // Reads the adapter's update conflict action, not its insert one, so inserts and
                // updates on the same table may resolve conflicts differently.
                ModelAdapter Category_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Category"));

                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .updateWithOnConflict("Category", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(Category_adapter.getUpdateOnConflictAction()));

                // Same rule as delete: no notification when no row changed.
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case SearchHistory_CONTENT_URI:
                ModelAdapter SearchHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "SearchHistory"));

                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .updateWithOnConflict("SearchHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(SearchHistory_adapter.getUpdateOnConflictAction()));

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case ServiceHistory_CONTENT_URI:
                ModelAdapter ServiceHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "ServiceHistory"));

                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .updateWithOnConflict("ServiceHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(ServiceHistory_adapter.getUpdateOnConflictAction()));

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            case RegionHistory_CONTENT_URI:
                ModelAdapter RegionHistory_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "RegionHistory"));

                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .updateWithOnConflict("RegionHistory", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(RegionHistory_adapter.getUpdateOnConflictAction()));

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
            // Last table case; it follows the same lookup, update and notify order as the cases
            // above.
            case Locality_CONTENT_URI:
                ModelAdapter Locality_adapter = FlowManager.getModelAdapter(FlowManager.getTableClassForName(AppDatabase.class, "Locality"));

                rowsUpdated = FlowManager.getDatabase(AppDatabase.class)
                        .getWritableDatabase()
                        .updateWithOnConflict("Locality", values, selection, selectionArgs, ConflictAction.getSQLiteDatabaseAlgorithmInt(Locality_adapter.getUpdateOnConflictAction()));

                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return (int) rowsUpdated;
        }
        // Only an unmatched URI gets here, because every case returns.
        throw new IllegalArgumentException("Unknown URI" + uri);
    }
}
