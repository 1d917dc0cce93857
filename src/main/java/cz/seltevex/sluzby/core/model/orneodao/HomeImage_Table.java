/*
 * Maps HomeImage objects to the `HomeImage` SQLite table for DBFlow. Nine columns are named by
 * static Property objects, and the adapter methods move values between model fields,
 * ContentValues, positional statement slots and cursor rows. The auto-increment key `_id` is left
 * out of plain inserts and copied back into model.id afterwards. Column and field names line up
 * except in one place: the `title2` column is written from model.description and read back into
 * it, so a query through the title2 Property works on the description value. Each bind method's
 * slot order must track the column order of its matching query string.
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

public final class HomeImage_Table extends ModelAdapter<HomeImage> {


  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<>(HomeImage.class, "_id");

  public static final Property<Long> configId = new Property<>(HomeImage.class, "configId");

  public static final Property<String> url = new Property<>(HomeImage.class, "url");

  public static final Property<String> title = new Property<>(HomeImage.class, "title");

  /**
   * Backs model.description, not a field named title2; see bindToInsertValues and loadFromCursor.
   */
  public static final Property<String> title2 = new Property<>(HomeImage.class, "title2");

  public static final Property<String> description2 = new Property<>(HomeImage.class, "description2");

  public static final Property<String> logoUrl = new Property<>(HomeImage.class, "logoUrl");

  public static final Property<String> targetUrl = new Property<>(HomeImage.class, "targetUrl");

  public static final Property<String> targetAction = new Property<>(HomeImage.class, "targetAction");

  /**
   * Order matches the column list in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, configId, url, title, title2, description2, logoUrl, targetUrl, targetAction};

  public HomeImage_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HomeImage> getModelClass() {
    return HomeImage.class;
  }

  @Override
  public final HomeImage newInstance() {
    return new HomeImage();
  }

  @Override
  public final Property getProperty(String name) {
    // Adds backticks when missing, so "url" and "`url`" both match the quoted case labels; unknown
    // names reach the exception.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`_id`":{
        return _id;
      }
      case "`configId`":{
        return configId;
      }
      case "`url`":{
        return url;
      }
      case "`title`":{
        return title;
      }
      case "`title2`":{
        return title2;
      }
      case "`description2`":{
        return description2;
      }
      case "`logoUrl`":{
        return logoUrl;
      }
      case "`targetUrl`":{
        return targetUrl;
      }
      case "`targetAction`":{
        return targetAction;
      }
      default:{
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(HomeImage model, Number id) {
    // Writes the key SQLite generated back into the model; longValue() converts any Number to the
    // field's Long.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(HomeImage model) {
    return model.id;
  }

  @Override
  public final ModelSaver<HomeImage> createSingleModelSaver() {
    // This saver relies on getAutoIncrementingId and updateAutoIncrement to leave `_id` to SQLite
    // and then record it.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, HomeImage model) {
    // `_id` is omitted so SQLite picks the key; configId is a Long and goes in as NULL when unset.
    values.put("`configId`", model.configId);
    values.put("`url`", model.url);
    values.put("`title`", model.title);
    // The `title2` column takes model.description; loadFromCursor reads it back into the same
    // field, so the value round-trips.
    values.put("`title2`", model.description);
    values.put("`description2`", model.description2);
    values.put("`logoUrl`", model.logoUrl);
    values.put("`targetUrl`", model.targetUrl);
    values.put("`targetAction`", model.targetAction);
  }

  @Override
  public final void bindToContentValues(ContentValues values, HomeImage model) {
    // Adds the key to the same values, for writes that address an existing row.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HomeImage model,
      int start) {
    // With start 0 the eight values fill slots 1 to 8 of getInsertStatementQuery; bindToStatement
    // passes 1, giving slots 2 to 9 after the key.
    statement.bindNumberOrNull(start + 1, model.configId);
    statement.bindStringOrNull(start + 2, model.url);
    statement.bindStringOrNull(start + 3, model.title);
    // Slot start+4 is the `title2` column, filled from description.
    statement.bindStringOrNull(start + 4, model.description);
    statement.bindStringOrNull(start + 5, model.description2);
    statement.bindStringOrNull(start + 6, model.logoUrl);
    statement.bindStringOrNull(start + 7, model.targetUrl);
    statement.bindStringOrNull(start + 8, model.targetAction);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, HomeImage model) {
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, HomeImage model) {
    // Ten slots for getUpdateStatementQuery: 1 to 9 are the SET list, `_id` included, and 10
    // repeats the id for the WHERE clause.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.configId);
    statement.bindStringOrNull(3, model.url);
    statement.bindStringOrNull(4, model.title);
    statement.bindStringOrNull(5, model.description);
    statement.bindStringOrNull(6, model.description2);
    statement.bindStringOrNull(7, model.logoUrl);
    statement.bindStringOrNull(8, model.targetUrl);
    statement.bindStringOrNull(9, model.targetAction);
    statement.bindNumberOrNull(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, HomeImage model) {
    // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, HomeImage model) {
    // A missing or NULL column leaves the Long fields null rather than zero.
    model.id = cursor.getLongOrDefault("_id", null);
    model.configId = cursor.getLongOrDefault("configId", null);
    model.url = cursor.getStringOrDefault("url");
    model.title = cursor.getStringOrDefault("title");
    // Reads `title2` into description, mirroring the write in bindToInsertValues.
    model.description = cursor.getStringOrDefault("title2");
    model.description2 = cursor.getStringOrDefault("description2");
    model.logoUrl = cursor.getStringOrDefault("logoUrl");
    model.targetUrl = cursor.getStringOrDefault("targetUrl");
    model.targetAction = cursor.getStringOrDefault("targetAction");
  }

  @Override
  public final boolean exists(HomeImage model, DatabaseWrapper wrapper) {
    // A non-null id of zero or below returns false without touching the database; otherwise a
    // count of rows with a matching `_id` decides.
    return ((model.id != null && model.id > 0) || model.id == null) && SQLite.selectCountOf()
    .from(HomeImage.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final OperatorGroup getPrimaryConditionClause(HomeImage model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause holds only `_id`, since it is the sole key column.
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `HomeImage`(`_id`,`configId`,`url`,`title`,`title2`,`description2`,`logoUrl`,`targetUrl`,`targetAction`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // configId is a plain INTEGER with no foreign-key constraint, so nothing here ties it to
    // another table's rows.
    return "CREATE TABLE IF NOT EXISTS `HomeImage`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `configId` INTEGER, `url` TEXT, `title` TEXT, `title2` TEXT, `description2` TEXT, `logoUrl` TEXT, `targetUrl` TEXT, `targetAction` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `HomeImage` WHERE `_id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `HomeImage`(`configId`,`url`,`title`,`title2`,`description2`,`logoUrl`,`targetUrl`,`targetAction`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`HomeImage`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `HomeImage` SET `_id`=?,`configId`=?,`url`=?,`title`=?,`title2`=?,`description2`=?,`logoUrl`=?,`targetUrl`=?,`targetAction`=? WHERE `_id`=?";
  }
}
