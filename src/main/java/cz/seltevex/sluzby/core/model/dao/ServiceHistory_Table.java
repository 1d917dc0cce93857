/*
 * Maps ServiceHistory objects to rows of the `ServiceHistory` SQLite table for the DBFlow ORM.
 * Static Property constants name the columns for queries, fixed SQL strings create, insert, update
 * and delete rows, and the bind methods fill those strings' placeholders from a model in the same
 * column order. loadFromCursor runs the other way, copying a result row back into a model. Rows
 * are keyed by `_id`, which model.id supplies to the update WHERE, the delete and the existence
 * check. The adapter has no auto-increment handling, so the id binds exactly as the model holds
 * it.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ServiceHistory_Table extends ModelAdapter<ServiceHistory> {
  /**
   * title
   */
  public static final Property<String> title = new Property<>(ServiceHistory.class, "title");

  /**
   * value
   */
  public static final Property<String> value = new Property<>(ServiceHistory.class, "value");

  /**
   * nameForSearch
   */
  public static final Property<String> nameForSearch = new Property<>(ServiceHistory.class, "nameForSearch");

  /**
   * suggestDataType
   */
  public static final Property<String> suggestDataType = new Property<>(ServiceHistory.class, "suggestDataType");

  /**
   * type
   */
  public static final Property<String> type = new Property<>(ServiceHistory.class, "type");

  /**
   * alternativesForSearch
   */
  public static final Property<String> alternativesForSearch = new Property<>(ServiceHistory.class, "alternativesForSearch");

  /**
   * alternativesDb
   */
  public static final Property<String> alternativesDb = new Property<>(ServiceHistory.class, "alternativesDb");

  /**
   * id
   */
  public static final Property<Long> _id = new Property<>(ServiceHistory.class, "_id");

  /**
   * timestamp
   */
  public static final Property<Long> Timestamp = new Property<>(ServiceHistory.class, "Timestamp");

  /**
   * Same column order as the CREATE, INSERT and UPDATE strings and the placeholder indices below;
   * reordering one without the others binds values to the wrong columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title, value, nameForSearch, suggestDataType, type, alternativesForSearch, alternativesDb, _id, Timestamp};

  public ServiceHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ServiceHistory> getModelClass() {
    return ServiceHistory.class;
  }

  @Override
  public final ServiceHistory newInstance() {
    return new ServiceHistory();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks when they are missing, so "title" and "`title`" both become
    // "`title`" and match the same case.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`title`": {
        return title;
      }

      case "`value`": {
        return value;
      }

      case "`nameForSearch`": {
        return nameForSearch;
      }

      case "`suggestDataType`": {
        return suggestDataType;
      }

      case "`type`": {
        return type;
      }

      case "`alternativesForSearch`": {
        return alternativesForSearch;
      }

      case "`alternativesDb`": {
        return alternativesDb;
      }

      case "`_id`": {
        return _id;
      }

      case "`Timestamp`": {
        return Timestamp;
      }

      // Any name that is not one of the nine columns fails fast here instead of returning null.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ServiceHistory model) {
    // Keys carry backticks like the SQL strings; the model field id goes to column `_id` and
    // timestamp to `Timestamp`.
    values.put("`title`", model.title);
    values.put("`value`", model.value);
    values.put("`nameForSearch`", model.nameForSearch);
    values.put("`suggestDataType`", model.suggestDataType);
    values.put("`type`", model.type);
    values.put("`alternativesForSearch`", model.alternativesForSearch);
    values.put("`alternativesDb`", model.alternativesDb);
    values.put("`_id`", model.id);
    values.put("`Timestamp`", model.timestamp);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ServiceHistory model,
      int start) {
    // Index is column position plus start; with start 0 the nine values fill placeholders 1 to 9
    // of getCompiledStatementQuery in order.
    statement.bindStringOrNull(1 + start, model.title);
    statement.bindStringOrNull(2 + start, model.value);
    statement.bindStringOrNull(3 + start, model.nameForSearch);
    statement.bindStringOrNull(4 + start, model.suggestDataType);
    statement.bindStringOrNull(5 + start, model.type);
    statement.bindStringOrNull(6 + start, model.alternativesForSearch);
    statement.bindStringOrNull(7 + start, model.alternativesDb);
    statement.bindNumberOrNull(8 + start, model.id);
    // Timestamp goes through bindLong with no null branch, unlike id, which may bind as SQL NULL.
    statement.bindLong(9 + start, model.timestamp);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ServiceHistory model) {
    // Placeholders 1 to 9 are the SET list of getUpdateStatementQuery, in its column order.
    statement.bindStringOrNull(1, model.title);
    statement.bindStringOrNull(2, model.value);
    statement.bindStringOrNull(3, model.nameForSearch);
    statement.bindStringOrNull(4, model.suggestDataType);
    statement.bindStringOrNull(5, model.type);
    statement.bindStringOrNull(6, model.alternativesForSearch);
    statement.bindStringOrNull(7, model.alternativesDb);
    // The SET list also rewrites `_id`, here with the same id the WHERE clause matches, so the key
    // is left unchanged.
    statement.bindNumberOrNull(8, model.id);
    statement.bindLong(9, model.timestamp);
    // Tenth placeholder is the WHERE `_id`=? that selects the row to update.
    statement.bindNumberOrNull(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ServiceHistory model) {
    // Fills the only placeholder of getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ServiceHistory model) {
    model.title = cursor.getStringOrDefault("title");
    model.value = cursor.getStringOrDefault("value");
    model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
    model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
    model.type = cursor.getStringOrDefault("type");
    model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
    model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
    // A missing or NULL `_id` yields a null id, while the other columns fall back to the cursor's
    // defaults.
    model.id = cursor.getLongOrDefault("_id", null);
    model.timestamp = cursor.getLongOrDefault("Timestamp");
  }

  @Override
  public final boolean exists(ServiceHistory model, DatabaseWrapper databaseWrapper) {
    // Counts rows whose `_id` equals model.id and reports true when one is found; no check on the
    // id runs before the query.
    return SQLite.selectCountOf()
    .from(ServiceHistory.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ServiceHistory model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // Key is declared as a table-level PRIMARY KEY on `_id`, without AUTOINCREMENT.
    return "CREATE TABLE IF NOT EXISTS `ServiceHistory`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, `Timestamp` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ServiceHistory` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=?,`Timestamp`=? WHERE `_id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return  "INSERT INTO `ServiceHistory`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`,`Timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`ServiceHistory`";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ServiceHistory` WHERE `_id`=?";
  }
}
