/*
 * Maps CategoryItem objects to the `CategoryItem` SQLite table for DBFlow. Static Property objects
 * name the six columns for typed queries, and the overridden adapter methods copy model fields
 * into ContentValues or prepared-statement slots and read them back from cursor rows. The id field
 * is the auto-increment key `_id`. The insert paths leave it out so SQLite assigns it, and the new
 * value is written back through updateAutoIncrement. Binding is purely positional, so each bind
 * method must keep its slot order in step with the SQL text returned by the matching get...Query
 * method.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class CategoryItem_Table extends ModelAdapter<CategoryItem> {


  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<>(CategoryItem.class, "_id");

  public static final Property<String> type = new Property<>(CategoryItem.class, "type");

  public static final Property<String> uid = new Property<>(CategoryItem.class, "uid");

  public static final Property<String> url = new Property<>(CategoryItem.class, "url");

  public static final Property<String> title = new Property<>(CategoryItem.class, "title");

  public static final Property<Long> parentId = new Property<>(CategoryItem.class, "parentId");

  /**
   * Column order here matches getCompiledStatementQuery and getCreationQuery;
   * getAllColumnProperties hands back this same shared array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, type, uid, url, title, parentId};

  public CategoryItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CategoryItem> getModelClass() {
    return CategoryItem.class;
  }

  @Override
  public final CategoryItem newInstance() {
    return new CategoryItem();
  }

  @Override
  public final Property getProperty(String name) {
    // Wraps a bare name in backticks when it is not already quoted, so both "title" and "`title`"
    // reach the `title` case; any other name falls through to the exception.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`_id`":{
        return _id;
      }
      case "`type`":{
        return type;
      }
      case "`uid`":{
        return uid;
      }
      case "`url`":{
        return url;
      }
      case "`title`":{
        return title;
      }
      case "`parentId`":{
        return parentId;
      }
      default:{
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(CategoryItem model, Number id) {
    // Stores the key SQLite generated for a fresh insert; longValue() narrows whatever Number type
    // arrives to the Long the field holds.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(CategoryItem model) {
    return model.id;
  }

  @Override
  public final ModelSaver<CategoryItem> createSingleModelSaver() {
    // The auto-increment saver inserts without `_id` and then fills model.id from the new row,
    // through getAutoIncrementingId and updateAutoIncrement above.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CategoryItem model) {
    // The `_id` column is left out so SQLite assigns the key; a null field is put as SQL NULL.
    values.put("`type`", model.type);
    values.put("`uid`", model.uid);
    values.put("`url`", model.url);
    values.put("`title`", model.title);
    values.put("`parentId`", model.parentId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, CategoryItem model) {
    // Unlike bindToInsertValues this also carries the key, for writes that address an existing
    // row.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CategoryItem model,
      int start) {
    // With start 0 the five values fill slots 1 to 5 of getInsertStatementQuery; bindToStatement
    // passes 1, shifting them to slots 2 to 6 after the key.
    statement.bindStringOrNull(start + 1, model.type);
    statement.bindStringOrNull(start + 2, model.uid);
    statement.bindStringOrNull(start + 3, model.url);
    statement.bindStringOrNull(start + 4, model.title);
    statement.bindNumberOrNull(start + 5, model.parentId);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, CategoryItem model) {
    // Slot 1 is `_id` in getCompiledStatementQuery, which lists all six columns.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, CategoryItem model) {
    // Seven slots for getUpdateStatementQuery: 1 to 6 are the SET list including `_id`, and 7 is
    // the WHERE key, so the id is bound twice.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.type);
    statement.bindStringOrNull(3, model.uid);
    statement.bindStringOrNull(4, model.url);
    statement.bindStringOrNull(5, model.title);
    statement.bindNumberOrNull(6, model.parentId);
    statement.bindNumberOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, CategoryItem model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, CategoryItem model) {
    // A missing or NULL column leaves the field null rather than zero.
    model.id = cursor.getLongOrDefault("_id", null);
    model.type = cursor.getStringOrDefault("type");
    model.uid = cursor.getStringOrDefault("uid");
    model.url = cursor.getStringOrDefault("url");
    model.title = cursor.getStringOrDefault("title");
    model.parentId = cursor.getLongOrDefault("parentId", null);
  }

  @Override
  public final boolean exists(CategoryItem model, DatabaseWrapper wrapper) {
    // A non-null id of zero or below returns false without a query; otherwise a row count with
    // `_id` equal to the id decides.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(CategoryItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final OperatorGroup getPrimaryConditionClause(CategoryItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    // `_id` is the only key column, so this single equality identifies the row that exists checks
    // for.
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `CategoryItem`(`_id`,`type`,`uid`,`url`,`title`,`parentId`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT stops SQLite from reusing ids of deleted rows; no column is NOT NULL, so every
    // non-key field may hold NULL.
    return "CREATE TABLE IF NOT EXISTS `CategoryItem`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `uid` TEXT, `url` TEXT, `title` TEXT, `parentId` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CategoryItem` WHERE `_id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `CategoryItem`(`type`,`uid`,`url`,`title`,`parentId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`CategoryItem`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `CategoryItem` SET `_id`=?,`type`=?,`uid`=?,`url`=?,`title`=?,`parentId`=? WHERE `_id`=?";
  }
}
