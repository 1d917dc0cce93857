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

/**
 * This is generated code. Please do not modify. This is used internally by the library to retrieve the
 * generated TableModelAdapter, which houses all the {@link ModelAdapter} subclasses for all {@link Table}s
 * in a specified database. This is also used to retrieve {@link ModelAdapter} instances, access to combining
 * values such as {@link ContentValues}, and be able to reference the fields in a {@link Table} for the query language
 */
public final class SmartMenuItem_Table extends ModelAdapter<SmartMenuItem> {

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<Long> _id =
    new Property<Long>(SmartMenuItem.class, "_id");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<Long> parentId =
    new Property<Long>(SmartMenuItem.class, "parentId");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<String> type =
    new Property<String>(SmartMenuItem.class, "type");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<String> action =
    new Property<String>(SmartMenuItem.class, "action");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<String> url =
    new Property<String>(SmartMenuItem.class, "url");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<String> title =
    new Property<String>(SmartMenuItem.class, "title");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<String> icon =
    new Property<String>(SmartMenuItem.class, "icon");

  /**
   * Holds on to the {@link SmartMenuItem} {@link Property} used for
   * query language.
   */
  public final static Property<Integer> badge =
    new Property<Integer>(SmartMenuItem.class, "badge");

  /**
   * Order matches the column order of getCompiledStatementQuery and getCreationQuery, with _id
   * first.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, parentId, type, action, url,
    title, icon, badge};

  public SmartMenuItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SmartMenuItem> getModelClass() {
    return SmartMenuItem.class;
  }

  @Override
  public final String getTableName() {
    // The table is named MenuItems, not after the model class. Raw SQL must use this name.
    return "`MenuItems`";
  }

  @Override
  public final SmartMenuItem newInstance() {
    return new SmartMenuItem();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "title" and "`title`" match the backtick-quoted cases below. Any
    // other name throws rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {

      case "`_id`": {
        return _id;
      }

      case "`parentId`": {
        return parentId;
      }

      case "`type`": {
        return type;
      }

      case "`action`": {
        return action;
      }

      case "`url`": {
        return url;
      }

      case "`title`": {
        return title;
      }

      case "`icon`": {
        return icon;
      }

      case "`badge`": {
        return badge;
      }

      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct " +
            "table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(SmartMenuItem model, Number id) {
    // Receives the row id generated on insert. longValue() narrows any Number type to the Long
    // field.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(SmartMenuItem model) {
    return model.id;
  }

  @Override
  public final ModelSaver<SmartMenuItem> createSingleModelSaver() {
    // Pairs with getAutoIncrementingColumnName. Saves of this model are handled as auto-increment
    // rows keyed on _id.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SmartMenuItem model) {
    // _id is left out so an insert through ContentValues lets SQLite's AUTOINCREMENT assign it.
    // bindToContentValues adds it back.
    values.put("`parentId`", model.getParentId());
    values.put("`type`", model.getType());
    values.put("`action`", model.getAction());
    values.put("`url`", model.getUrl());
    values.put("`title`", model.getTitle());
    values.put("`icon`", model.icon);
    values.put("`badge`", model.badge);
  }

  @Override
  public final void bindToContentValues(ContentValues values, SmartMenuItem model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SmartMenuItem model, int start) {
    // Indexes are start+1 to start+7. With start 0 they fill the seven placeholders of
    // getInsertStatementQuery. With start 1 they fill positions 2 to 8 of
    // getCompiledStatementQuery.
    statement.bindNumberOrNull(start + 1, model.getParentId());
    statement.bindStringOrNull(start + 2, model.getType());
    statement.bindStringOrNull(start + 3, model.getAction());
    statement.bindStringOrNull(start + 4, model.getUrl());
    statement.bindStringOrNull(start + 5, model.getTitle());
    statement.bindStringOrNull(start + 6, model.icon);
    statement.bindNumberOrNull(start + 7, model.badge);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SmartMenuItem model) {
    // _id takes placeholder 1 of getCompiledStatementQuery, so the remaining columns are bound
    // from offset 1.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SmartMenuItem model) {
    // Positions 1 to 8 follow the SET list of getUpdateStatementQuery. Position 9 is the WHERE
    // `_id`=? placeholder. Reordering the columns in either place shifts every value.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.getParentId());
    statement.bindStringOrNull(3, model.getType());
    statement.bindStringOrNull(4, model.getAction());
    statement.bindStringOrNull(5, model.getUrl());
    statement.bindStringOrNull(6, model.getTitle());
    statement.bindStringOrNull(7, model.icon);
    statement.bindNumberOrNull(8, model.badge);
    // id of the WHERE clause
    statement.bindNumberOrNull(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SmartMenuItem model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SmartMenuItem model) {
    // Nullable columns default to null instead of 0, so a missing parentId or badge stays
    // distinguishable from zero.
    model.id = cursor.getLongOrDefault("_id", null);
    model.setParentId(cursor.getLongOrDefault("parentId", null));
    model.setType(cursor.getStringOrDefault("type"));
    model.setAction(cursor.getStringOrDefault("action"));
    model.setUrl(cursor.getStringOrDefault("url"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.icon = cursor.getStringOrDefault("icon");
    model.badge = cursor.getIntOrDefault("badge", null);
  }

  @Override
  public final boolean exists(SmartMenuItem model, DatabaseWrapper wrapper) {
    // A non-null id of zero or below returns false without querying. A null id or a positive id
    // goes on to a count query on the primary key.
    return ((model.id != null && model.id > 0) || model.id == null)
        && SQLite.selectCountOf()
        .from(SmartMenuItem.class)
        .where(getPrimaryConditionClause(model))
        .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SmartMenuItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Full-row insert including _id. Used when the model already carries an id; binds through
    // bindToStatement.
    return "INSERT INTO `MenuItems`(`_id`,`parentId`,`type`,`action`,`url`,`title`,`icon`,`badge`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `MenuItems`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `parentId` INTEGER, `type` TEXT, `action` TEXT, `url` TEXT, `title` TEXT, `icon` TEXT, `badge` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MenuItems` WHERE `_id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Insert without _id, so the database generates it. Binds through bindToInsertStatement with
    // start 0.
    return "INSERT INTO `MenuItems`(`parentId`,`type`,`action`,`url`,`title`,`icon`,`badge`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `MenuItems` SET `_id`=?,`parentId`=?,`type`=?,`action`=?,`url`=?,`title`=?,`icon`=?,`badge`=? WHERE `_id`=?";
  }
}
