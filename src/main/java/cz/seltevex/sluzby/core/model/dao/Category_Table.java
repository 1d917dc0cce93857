/*
 * Maps Category objects to and from the SQLite table Category for DBFlow. The static Property
 * objects name each column for query building, the bind methods copy model fields into statements
 * or ContentValues, and loadFromCursor copies a row back into a model. Column order is fixed as
 * title, value, nameForSearch, suggestDataType, type, alternativesForSearch, alternativesDb, _id,
 * and ALL_COLUMN_PROPERTIES, every positional bind and the SQL strings all rely on that same
 * order.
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

public final class Category_Table extends ModelAdapter<Category> {
  public static final Property<String> title = new Property<String>(Category.class, "title");

  public static final Property<String> value = new Property<String>(Category.class, "value");

  public static final Property<String> nameForSearch = new Property<String>(Category.class, "nameForSearch");

  public static final Property<String> suggestDataType = new Property<String>(Category.class, "suggestDataType");

  public static final Property<String> type = new Property<String>(Category.class, "type");

  public static final Property<String> alternativesForSearch = new Property<String>(Category.class, "alternativesForSearch");

  public static final Property<String> alternativesDb = new Property<String>(Category.class, "alternativesDb");

  public static final Property<Long> _id = new Property<Long>(Category.class, "_id");

  /**
   * Must list columns in the same order as the INSERT column list; add any new column to both, and
   * to the bind methods, at the same position.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{title,value,nameForSearch,suggestDataType,type,alternativesForSearch,alternativesDb,_id};

  public Category_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Category> getModelClass() {
    return Category.class;
  }

  @Override
  public final Category newInstance() {
    return new Category();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass either title or `title` and reach the same case. Any name
    // not in this table falls to the default and throws.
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
  public final void bindToInsertValues(ContentValues values, Category model) {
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
  public final void bindToInsertStatement(DatabaseStatement statement, Category model,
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
  public final void bindToUpdateStatement(DatabaseStatement statement, Category model) {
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
  public final void bindToDeleteStatement(DatabaseStatement statement, Category model) {
    // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Category model) {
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
  public final boolean exists(Category model, DatabaseWrapper wrapper) {
    // Runs a count with the primary-key clause and reports whether any row matched.
    return SQLite.selectCountOf()
    .from(Category.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Category model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Category`(`title`,`value`,`nameForSearch`,`suggestDataType`,`type`,`alternativesForSearch`,`alternativesDb`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run against a database that already has the table without failing.
    return "CREATE TABLE IF NOT EXISTS `Category`(`title` TEXT, `value` TEXT, `nameForSearch` TEXT, `suggestDataType` TEXT, `type` TEXT, `alternativesForSearch` TEXT, `alternativesDb` TEXT, `_id` INTEGER, PRIMARY KEY(`_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Category` WHERE `_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Category`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Category` SET `title`=?,`value`=?,`nameForSearch`=?,`suggestDataType`=?,`type`=?,`alternativesForSearch`=?,`alternativesDb`=?,`_id`=? WHERE `_id`=?";
  }
}
