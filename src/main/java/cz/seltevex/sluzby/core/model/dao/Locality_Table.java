/*
 * Maps Locality objects to and from the SQLite table Locality for DBFlow, mirroring the Category
 * adapter column for column. Static Property objects back query building, such as the _id and
 * value lookups in BaseSuggestData.select. The bind methods write fields by fixed position or by
 * quoted key, and loadFromCursor reads them back by name. The column order title, value,
 * nameForSearch, suggestDataType, type, alternativesForSearch, alternativesDb, _id must match
 * across ALL_COLUMN_PROPERTIES, every bind method and the SQL strings.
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

public final class Locality_Table extends ModelAdapter<Locality> {
  public static final Property<String> title = new Property<String>(Locality.class, "title");

  public static final Property<String> value = new Property<String>(Locality.class, "value");

  public static final Property<String> nameForSearch = new Property<String>(Locality.class, "nameForSearch");

  public static final Property<String> suggestDataType = new Property<String>(Locality.class, "suggestDataType");

  public static final Property<String> type = new Property<String>(Locality.class, "type");

  public static final Property<String> alternativesForSearch = new Property<String>(Locality.class, "alternativesForSearch");

  public static final Property<String> alternativesDb = new Property<String>(Locality.class, "alternativesDb");

  public static final Property<Long> _id = new Property<Long>(Locality.class, "_id");

  /**
   * Order must equal the INSERT column list; a new column goes in here, in the SQL strings and in
   * each bind method at the same place.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,value,nameForSearch,suggestDataType,type,alternativesForSearch,alternativesDb,_id};

  public Locality_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Locality> getModelClass() {
    return Locality.class;
  }

  @Override
  public final Locality newInstance() {
    return new Locality();
  }

  @Override
  public final Property getProperty(String columnName) {
    // After quoting, both value and `value` resolve to the same Property. Unknown names reach the
    // default and throw IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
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
  public final void bindToInsertValues(ContentValues values, Locality model) {
    values.put("`title`", model.title);
    values.put("`value`", model.value);
    values.put("`nameForSearch`", model.nameForSearch);
    values.put("`suggestDataType`", model.suggestDataType);
    values.put("`type`", model.type);
    values.put("`alternativesForSearch`", model.alternativesForSearch);
    values.put("`alternativesDb`", model.alternativesDb);
    values.put("`_id`", model.id);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Locality model,
      int start) {
    statement.bindStringOrNull(1 + start, model.title);
    statement.bindStringOrNull(2 + start, model.value);
    statement.bindStringOrNull(3 + start, model.nameForSearch);
    statement.bindStringOrNull(4 + start, model.suggestDataType);
    statement.bindStringOrNull(5 + start, model.type);
    statement.bindStringOrNull(6 + start, model.alternativesForSearch);
    statement.bindStringOrNull(7 + start, model.alternativesDb);
    statement.bindNumberOrNull(8 + start, model.id);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Locality model) {
    statement.bindStringOrNull(1, model.title);
    statement.bindStringOrNull(2, model.value);
    statement.bindStringOrNull(3, model.nameForSearch);
    statement.bindStringOrNull(4, model.suggestDataType);
    statement.bindStringOrNull(5, model.type);
    statement.bindStringOrNull(6, model.alternativesForSearch);
    statement.bindStringOrNull(7, model.alternativesDb);
    statement.bindNumberOrNull(8, model.id);
    statement.bindNumberOrNull(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Locality model) {
    // The single bound value is the key for DELETE ... WHERE `_id`=?.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Locality model) {
    model.title = cursor.getStringOrDefault("title");
    model.value = cursor.getStringOrDefault("value");
    model.nameForSearch = cursor.getStringOrDefault("nameForSearch");
    model.suggestDataType = cursor.getStringOrDefault("suggestDataType");
    model.type = cursor.getStringOrDefault("type");
    model.alternativesForSearch = cursor.getStringOrDefault("alternativesForSearch");
    model.alternativesDb = cursor.getStringOrDefault("alternativesDb");
    model.id = cursor.getLongOrDefault("_id", null);
  }

  @Override
  public final boolean exists(Locality model, DatabaseWrapper wrapper) {
    // Counts rows that match the primary-key clause and returns whether there was at least one.
    return SQLite.selectCountOf()
    .from(Locality.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Locality model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Locality`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this statement a no-op when the table is already present.
    return "CREATE TABLE IF NOT EXISTS `Locality`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Locality` WHERE `_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Locality`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Locality` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=? WHERE `_id`=?";
  }
}
