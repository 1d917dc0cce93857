/*
 * Maps RegionHistory objects to and from the SQLite table RegionHistory through DBFlow's
 * ModelAdapter. The static Property constants are typed column handles for building queries, and
 * getProperty resolves a column name to one of them. The binding methods write the model's fields
 * into ContentValues or into prepared statements, in the same column order as the SQL strings
 * returned further down, so the placeholder positions and those strings must change together.
 * loadFromCursor reads rows back by column name. Rows are identified only by _id, which the delete
 * statement, the update's WHERE clause and exists all key on.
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

public final class RegionHistory_Table extends ModelAdapter<RegionHistory> {
  public static final Property<String> title = new Property<String>(RegionHistory.class, "title");

  public static final Property<String> value = new Property<String>(RegionHistory.class, "value");

  public static final Property<String> nameForSearch = new Property<String>(RegionHistory.class, "nameForSearch");

  public static final Property<String> suggestDataType = new Property<String>(RegionHistory.class, "suggestDataType");

  public static final Property<String> type = new Property<String>(RegionHistory.class, "type");

  public static final Property<String> alternativesForSearch = new Property<String>(RegionHistory.class, "alternativesForSearch");

  public static final Property<String> alternativesDb = new Property<String>(RegionHistory.class, "alternativesDb");

  public static final Property<Long> _id = new Property<Long>(RegionHistory.class, "_id");

  public static final Property<Long> Timestamp = new Property<Long>(RegionHistory.class, "Timestamp");

  /**
   * The order matches the column lists in the insert and creation SQL; getAllColumnProperties
   * returns this same array rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,value,nameForSearch,suggestDataType,type,alternativesForSearch,alternativesDb,_id,Timestamp};

  public RegionHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RegionHistory> getModelClass() {
    return RegionHistory.class;
  }

  @Override
  public final RegionHistory newInstance() {
    return new RegionHistory();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks to a bare name, so "title" and "`title`" both reach the first
    // case; any other spelling, including a different letter case, falls to the default and
    // throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`title`":{
        return title;
      }
      case "`value`":{
        return value;
      }
      case "`type`":{
        return type;
      }
      case "`Timestamp`":{
        return Timestamp;
      }
      case "`_id`":{
        return _id;
      }
      case "`alternativesDb`":{
        return alternativesDb;
      }
      case "`alternativesForSearch`":{
        return alternativesForSearch;
      }
      case "`nameForSearch`":{
        return nameForSearch;
      }
      case "`suggestDataType`":{
        return suggestDataType;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, RegionHistory model) {
    // Keys carry the backticked column names; a null id is stored as a null value, leaving the key
    // for SQLite to assign.
    contentValues.put("`title`", model.title);
    contentValues.put("`value`", model.value);
    contentValues.put("`nameForSearch`", model.nameForSearch);
    contentValues.put("`suggestDataType`", model.suggestDataType);
    contentValues.put("`type`", model.type);
    contentValues.put("`alternativesForSearch`", model.alternativesForSearch);
    contentValues.put("`alternativesDb`", model.alternativesDb);
    contentValues.put("`_id`", model.id);
    contentValues.put("`Timestamp`", model.timestamp);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, RegionHistory model,
      int start) {
    // Each index is offset by start so the caller can place these nine values after earlier
    // placeholders; positions 1 to 9 follow the column list of getCompiledStatementQuery exactly.
    sqLiteStatement.bindStringOrNull(1 + start, model.title);
    sqLiteStatement.bindStringOrNull(2 + start, model.value);
    sqLiteStatement.bindStringOrNull(3 + start, model.nameForSearch);
    sqLiteStatement.bindStringOrNull(4 + start, model.suggestDataType);
    sqLiteStatement.bindStringOrNull(5 + start, model.type);
    sqLiteStatement.bindStringOrNull(6 + start, model.alternativesForSearch);
    sqLiteStatement.bindStringOrNull(7 + start, model.alternativesDb);
    // A null id binds SQL NULL; since _id is the table's single INTEGER primary key, SQLite then
    // picks the row id on insert.
    sqLiteStatement.bindNumberOrNull(8 + start, model.id);
    // timestamp is a primitive long, so it always binds a number, never NULL.
    sqLiteStatement.bindLong(9 + start, model.timestamp);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement,
      RegionHistory model) {
    // Positions 1 to 9 fill the SET list of getUpdateStatementQuery and position 10 fills its
    // WHERE _id; binding the same id to 8 and 10 keeps the row's key unchanged.
    sqLiteStatement.bindStringOrNull(1, model.title);
    sqLiteStatement.bindStringOrNull(2, model.value);
    sqLiteStatement.bindStringOrNull(3, model.nameForSearch);
    sqLiteStatement.bindStringOrNull(4, model.suggestDataType);
    sqLiteStatement.bindStringOrNull(5, model.type);
    sqLiteStatement.bindStringOrNull(6, model.alternativesForSearch);
    sqLiteStatement.bindStringOrNull(7, model.alternativesDb);
    sqLiteStatement.bindNumberOrNull(8, model.id);
    sqLiteStatement.bindLong(9, model.timestamp);
    sqLiteStatement.bindNumberOrNull(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, RegionHistory model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RegionHistory model) {
    // String columns fall back to the cursor's default when the column is absent or NULL.
    model.title = cursor.getStringOrDefault("title");
    model.value = cursor.getStringOrDefault("value");
    model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
    model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
    model.type = cursor.getStringOrDefault("type");
    model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
    model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
    // An explicit null default keeps id null for a row without a key instead of turning it into a
    // number.
    model.id = cursor.getLongOrDefault("_id", null);
    model.timestamp = cursor.getLongOrDefault("Timestamp");
  }

  @Override
  public final boolean exists(RegionHistory model, DatabaseWrapper wrapper) {
    // Counts rows whose _id equals the model's id, using the same condition that identifies the
    // row for updates and deletes.
    return SQLite.selectCountOf()
    .from(RegionHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RegionHistory model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `RegionHistory`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`,`Timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run against an existing table without failing; no column has a NOT
    // NULL constraint.
    return "CREATE TABLE IF NOT EXISTS `RegionHistory`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, `Timestamp` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RegionHistory` WHERE `_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`RegionHistory`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // _id is also rewritten in SET, bound from the same id as the WHERE clause.
    return "UPDATE `RegionHistory` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=?,`Timestamp`=? WHERE `_id`=?";
  }
}
