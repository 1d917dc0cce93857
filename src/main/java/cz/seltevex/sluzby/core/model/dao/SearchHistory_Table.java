/*
 * Maps SearchHistory objects to and from the SQLite table SearchHistory through DBFlow's
 * ModelAdapter. The static Property constants are typed column handles, such as those
 * SearchHistory's lookup queries use, and getProperty resolves a column name to one of them.
 * Insert, update and delete bindings fill placeholders in the same column order as the SQL strings
 * returned at the end of the class, so positions and strings must change together. The suggestion
 * type crosses the boundary as its enum name: name() when writing, valueOf when reading, with
 * unreadable values becoming null. Rows are identified only by _id.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class SearchHistory_Table extends ModelAdapter<SearchHistory> {
  public static final Property<Long> _id = new Property<Long>(SearchHistory.class, "_id");

  public static final Property<String> category_title = new Property<String>(SearchHistory.class, "category_title");

  public static final Property<String> category_value = new Property<String>(SearchHistory.class, "category_value");

  public static final Property<String> locality_title = new Property<String>(SearchHistory.class, "locality_title");

  public static final Property<String> locality_value = new Property<String>(SearchHistory.class, "locality_value");

  public static final Property<Long> timestamp = new Property<Long>(SearchHistory.class, "timestamp");

  /**
   * A wrapper property because the column holds a String while the model holds the enum value.
   */
  public static final WrapperProperty<String, BaseSuggestData.SuggestDataType> type = new WrapperProperty<String, BaseSuggestData.SuggestDataType>(SearchHistory.class, "type");

  /**
   * Same order as the insert column list, with _id first, unlike RegionHistory_Table.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,category_title,category_value,locality_title,locality_value,timestamp,type};

  public SearchHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SearchHistory> getModelClass() {
    return SearchHistory.class;
  }

  @Override
  public final SearchHistory newInstance() {
    return new SearchHistory();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks to a bare name, so both quoted and unquoted forms match; any
    // other name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`type`":{
        return type;
      }
      case "`_id`":{
        return _id;
      }
      case "`timestamp`":{
        return timestamp;
      }
      case "`locality_title`":{
        return locality_title;
      }
      case "`locality_value`":{
        return locality_value;
      }
      case "`category_title`":{
        return category_title;
      }
      case "`category_value`":{
        return category_value;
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
  public final void bindToInsertValues(ContentValues contentValues, SearchHistory model) {
    contentValues.put("`_id`", model.id);
    contentValues.put("`category_title`", model.categoryTitle);
    contentValues.put("`category_value`", model.categoryValue);
    contentValues.put("`locality_title`", model.localityTitle);
    contentValues.put("`locality_value`", model.localityValue);
    contentValues.put("`timestamp`", model.timestamp);
    // The enum is stored by name(); a null type stays null instead of failing on name().
    contentValues.put("`type`", model.type != null ? model.type.name() : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, SearchHistory model,
      int start) {
    // Indexes follow the column list of getCompiledStatementQuery, offset by start so these seven
    // values can follow earlier placeholders.
    sqLiteStatement.bindNumberOrNull(1 + start, model.id);
    sqLiteStatement.bindStringOrNull(2 + start, model.categoryTitle);
    sqLiteStatement.bindStringOrNull(3 + start, model.categoryValue);
    sqLiteStatement.bindStringOrNull(4 + start, model.localityTitle);
    sqLiteStatement.bindStringOrNull(5 + start, model.localityValue);
    // timestamp is a primitive long, so it always binds a number.
    sqLiteStatement.bindLong(6 + start, model.timestamp);
    sqLiteStatement.bindStringOrNull(7 + start, model.type != null ? model.type.name() : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement,
      SearchHistory model) {
    // Positions 1 to 7 fill the SET list and position 8 the WHERE _id; both take the same id, so
    // the key stays unchanged.
    sqLiteStatement.bindNumberOrNull(1, model.id);
    sqLiteStatement.bindStringOrNull(2, model.categoryTitle);
    sqLiteStatement.bindStringOrNull(3, model.categoryValue);
    sqLiteStatement.bindStringOrNull(4, model.localityTitle);
    sqLiteStatement.bindStringOrNull(5, model.localityValue);
    sqLiteStatement.bindLong(6, model.timestamp);
    sqLiteStatement.bindStringOrNull(7, model.type != null ? model.type.name() : null);
    sqLiteStatement.bindNumberOrNull(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, SearchHistory model) {
    // Fills the only placeholder in getDeleteStatementQuery.
    sqLiteStatement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SearchHistory model) {
    // An explicit null default keeps a missing key null rather than a number.
    model.id = cursor.getLongOrDefault("_id", null);
    model.categoryTitle = cursor.getStringOrDefault("category_title");
    model.categoryValue = cursor.getStringOrDefault("category_value");
    model.localityTitle = cursor.getStringOrDefault("locality_title");
    model.localityValue = cursor.getStringOrDefault("locality_value");
    model.timestamp = cursor.getLongOrDefault("timestamp");
    // getColumnIndex returns -1 when the result set lacks the column, for example after a
    // projection that left it out; that case and a NULL both give a null type.
    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1 && !cursor.isNull(index_type)) {
      try {
        // valueOf needs the exact constant name, so a stored "REGION_ANYWHERE" gives that
        // constant, while a name that is no longer an enum constant gives null instead of an
        // exception.
        model.type = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(index_type));
      } catch (IllegalArgumentException ignore) {
        model.type = null;
      }
    } else {
      model.type = null;
    }
  }

  @Override
  public final boolean exists(SearchHistory model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(SearchHistory.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SearchHistory model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The condition covers _id alone, and exists and the delete and update statements rely on it.
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SearchHistory`(`_id`,`category_title`,`category_value`,`locality_title`,`locality_value`,`timestamp`,`type`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the call harmless when the table already exists; type is plain TEXT
    // holding the enum name.
    return "CREATE TABLE IF NOT EXISTS `SearchHistory`(`_id` INTEGER, `category_title` TEXT, `category_value` TEXT, `locality_title` TEXT, `locality_value` TEXT, `timestamp` INTEGER, `type` TEXT, PRIMARY KEY(`_id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SearchHistory` WHERE `_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`SearchHistory`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // _id appears in SET as well as WHERE, both bound from the model's id.
    return "UPDATE `SearchHistory` SET `_id`=?,`category_title`=?,`category_value`=?,`locality_title`=?,`locality_value`=?,`timestamp`=?,`type`=? WHERE `_id`=?";
  }
}
