/*
 * Maps AppColors objects to rows of the `AppColors` SQLite table for DBFlow, where `_id` is
 * generated by the database. The insert, update and bind methods share one column order, with
 * `_id` either left out, so the database assigns it, or placed first. The nullable
 * isHomeBackgroundTransparent flag is stored as an INTEGER through a BooleanConverter taken from
 * the database holder at construction, and the static typed property reaches that same converter
 * through the registered adapter. After an insert the library hands the new key back through
 * updateAutoIncrement, and exists skips its query for ids that cannot be stored keys.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AppColors_Table extends ModelAdapter<AppColors> {
  /**
   * id
   */
  public static final Property<Long> _id = new Property<>(AppColors.class, "_id");

  /**
   * accent
   */
  public static final Property<String> accentColor = new Property<>(AppColors.class, "accentColor");

  /**
   * barBackground
   */
  public static final Property<String> barBackgroundColor = new Property<>(AppColors.class, "barBackgroundColor");

  /**
   * barIcon
   */
  public static final Property<String> barIconColor = new Property<>(AppColors.class, "barIconColor");

  /**
   * barFont
   */
  public static final Property<String> barFontColor = new Property<>(AppColors.class, "barFontColor");

  /**
   * homeFont
   */
  public static final Property<String> homeFontColor = new Property<>(AppColors.class, "homeFontColor");

  /**
   * homeBackground
   */
  public static final Property<String> homeBackgroundColor = new Property<>(AppColors.class, "homeBackgroundColor");

  /**
   * homeTitle
   */
  public static final Property<String> homeTitleColor = new Property<>(AppColors.class, "homeTitleColor");

  /**
   * homeDescription
   */
  public static final Property<String> homeDescriptionColor = new Property<>(AppColors.class, "homeDescriptionColor");

  /**
   * homeDescription2
   */
  public static final Property<String> homeDescription2Color = new Property<>(AppColors.class, "homeDescription2Color");

  /**
   * isHomeBackgroundTransparent
   */
  public static final TypeConvertedProperty<Integer, Boolean> isHomeBackgroundTransparentColor = new TypeConvertedProperty<>(AppColors.class, "isHomeBackgroundTransparentColor", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        // A static field cannot read the instance converter, so this looks up the registered
        // adapter for the model class at use time and returns its converter; the cast requires
        // that adapter to be AppColors_Table.
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          AppColors_Table adapter = (AppColors_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterBooleanConverter;
        }
      });

  /**
   * Order matches getCompiledStatementQuery: `_id` first, then the ten data columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, accentColor, barBackgroundColor, barIconColor, barFontColor, homeFontColor, homeBackgroundColor, homeTitleColor, homeDescriptionColor, homeDescription2Color, isHomeBackgroundTransparentColor};

  /**
   * Converts between Boolean in the model and the integer stored in the database; one instance
   * serves every bind and load method here.
   */
  private final BooleanConverter global_typeConverterBooleanConverter;

  public AppColors_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder's converter for Boolean is cast to BooleanConverter, so a converter of another
    // class registered for Boolean makes construction throw.
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<AppColors> getModelClass() {
    return AppColors.class;
  }

  @Override
  public final AppColors newInstance() {
    return new AppColors();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both "accentColor" and "`accentColor`" match; unknown names throw below.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }

      case "`accentColor`": {
        return accentColor;
      }

      case "`barBackgroundColor`": {
        return barBackgroundColor;
      }
      case "`barIconColor`": {
        return barIconColor;
      }
      case "`barFontColor`": {
        return barFontColor;
      }
      case "`homeFontColor`": {
        return homeFontColor;
      }

      case "`homeBackgroundColor`": {
        return homeBackgroundColor;
      }
      case "`homeTitleColor`": {
        return homeTitleColor;
      }
      case "`homeDescriptionColor`": {
        return homeDescriptionColor;
      }
      case "`homeDescription2Color`": {
        return homeDescription2Color;
      }
      case "`isHomeBackgroundTransparentColor`": {
        return isHomeBackgroundTransparentColor;
      }


      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Receives the key the database generated on insert and stores it as a Long in model.id.
   */
  @Override
  public final void updateAutoIncrement(AppColors model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(AppColors model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final ModelSaver<AppColors> createSingleModelSaver() {
    // Saver for tables with a generated key, used together with the two insert strings below, one
    // without and one with `_id`.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AppColors model) {
    // Column names differ from model fields: each field gains a "Color" suffix, e.g. accent is
    // written to `accentColor`.
    values.put("`accentColor`", model.accent);
    values.put("`barBackgroundColor`", model.barBackground);
    values.put("`barIconColor`", model.barIcon);
    values.put("`barFontColor`", model.barFont);
    values.put("`homeFontColor`", model.homeFont);
    values.put("`homeBackgroundColor`", model.homeBackground);
    values.put("`homeTitleColor`", model.homeTitle);
    values.put("`homeDescriptionColor`", model.homeDescription);
    values.put("`homeDescription2Color`", model.homeDescription2);

    // A null flag is stored as NULL; otherwise the converter turns the Boolean into its integer
    // form.
    values.put("`isHomeBackgroundTransparentColor`", model.isHomeBackgroundTransparent != null ? global_typeConverterBooleanConverter.getDBValue(model.isHomeBackgroundTransparent) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, AppColors model) {
    // Puts the key first and then the same ten values the insert path writes.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AppColors model,
      int start) {
    // With start 0 these ten values fill placeholders 1 to 10 of getInsertStatementQuery, which
    // has no `_id`.
    statement.bindStringOrNull(1 + start, model.accent);
    statement.bindStringOrNull(2 + start, model.barBackground);
    statement.bindStringOrNull(3 + start, model.barIcon);
    statement.bindStringOrNull(4 + start, model.barFont);
    statement.bindStringOrNull(5 + start, model.homeFont);
    statement.bindStringOrNull(6 + start, model.homeBackground);
    statement.bindStringOrNull(7 + start, model.homeTitle);
    statement.bindStringOrNull(8 + start, model.homeDescription);
    statement.bindStringOrNull(9 + start, model.homeDescription2);

    statement.bindNumberOrNull(10 + start, model.isHomeBackgroundTransparent != null ? global_typeConverterBooleanConverter.getDBValue(model.isHomeBackgroundTransparent) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, AppColors model) {
    // Key takes placeholder 1 and start 1 shifts the rest to 2 to 11, matching the eleven
    // placeholders of getCompiledStatementQuery.
    statement.bindNumberOrNull(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AppColors model) {
    // Placeholder 1 is the SET `_id`, followed by the ten data columns at 2 to 11.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.accent);
    statement.bindStringOrNull(3, model.barBackground);
    statement.bindStringOrNull(4, model.barIcon);
    statement.bindStringOrNull(5, model.barFont);
    statement.bindStringOrNull(6, model.homeFont);
    statement.bindStringOrNull(7, model.homeBackground);
    statement.bindStringOrNull(8, model.homeTitle);
    statement.bindStringOrNull(9, model.homeDescription);
    statement.bindStringOrNull(10, model.homeDescription2);

    statement.bindNumberOrNull(11, model.isHomeBackgroundTransparent != null ? global_typeConverterBooleanConverter.getDBValue(model.isHomeBackgroundTransparent) : null);

    // Twelfth placeholder is the WHERE `_id`=? of getUpdateStatementQuery; it receives the same id
    // as the SET, so the key is unchanged.
    statement.bindNumberOrNull(12, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AppColors model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AppColors model) {
    // A missing or NULL `_id` yields a null id rather than 0.
    model.id = cursor.getLongOrDefault("_id", null);
    model.accent = cursor.getStringOrDefault("accentColor");
    model.barBackground = cursor.getStringOrDefault("barBackgroundColor");
    model.barIcon = cursor.getStringOrDefault("barIconColor");
    model.barFont = cursor.getStringOrDefault("barFontColor");
    model.homeFont = cursor.getStringOrDefault("homeFontColor");
    model.homeBackground = cursor.getStringOrDefault("homeBackgroundColor");
    model.homeTitle = cursor.getStringOrDefault("homeTitleColor");
    model.homeDescription = cursor.getStringOrDefault("homeDescriptionColor");
    model.homeDescription2 = cursor.getStringOrDefault("homeDescription2Color");

    // getColumnIndex returns -1 when the result set has no such column, for example a query that
    // selected only some columns.
    int index_isHomeBackgroundTransparent = cursor.getColumnIndex("isHomeBackgroundTransparentColor");
    if(index_isHomeBackgroundTransparent != -1 && !cursor.isNull(index_isHomeBackgroundTransparent)) {
      model.isHomeBackgroundTransparent = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_isHomeBackgroundTransparent));
    } else {
      // A missing column or SQL NULL passes null to the converter instead of reading an int.
      model.isHomeBackgroundTransparent = global_typeConverterBooleanConverter.getModelValue((Integer) null);
    }
  }

  @Override
  public final boolean exists(AppColors model, DatabaseWrapper databaseWrapper) {
    // Ids that are non-null and not positive return false without a query, e.g. id 0 or -3; a
    // positive or null id runs the count query on `_id`.
    return ((model.id != null && model.id > 0) || (model.id == null)) && SQLite.selectCountOf()
    .from(AppColors.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AppColors model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT on `_id` lets the database assign keys when an insert leaves the column out.
    return "CREATE TABLE IF NOT EXISTS `AppColors`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `accentColor` TEXT, `barBackgroundColor` TEXT, `barIconColor` TEXT, " +
            "`barFontColor` TEXT, `homeFontColor` TEXT, `homeBackgroundColor` TEXT, `homeTitleColor` TEXT, `homeDescriptionColor` TEXT, " +
            "`homeDescription2Color` TEXT, " +
            "`isHomeBackgroundTransparentColor` INTEGER)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `AppColors` SET `_id`=?,`accentColor`=?,`barBackgroundColor`=?,`barIconColor`=?,`barFontColor`=?,`homeFontColor`=?," +
            "`homeBackgroundColor`=?,`homeTitleColor`=?,`homeDescriptionColor`=?,`homeDescription2Color`=?," +
            "`isHomeBackgroundTransparentColor`=? WHERE `_id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Ten columns with no `_id`, so the database generates the key; pairs with
    // bindToInsertStatement at start 0.
    return  "INSERT INTO `AppColors`(`accentColor`,`barBackgroundColor`,`barIconColor`,`barFontColor`,`homeFontColor`,`homeBackgroundColor`,`homeTitleColor`,`homeDescriptionColor`," +
            "`homeDescription2Color`,`isHomeBackgroundTransparentColor`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eleven columns including `_id`, for a row whose key is already known; pairs with
    // bindToStatement.
    return  "INSERT INTO `AppColors`(`_id`,`accentColor`,`barBackgroundColor`,`barIconColor`,`barFontColor`,`homeFontColor`,`homeBackgroundColor`,`homeTitleColor`,`homeDescriptionColor`," +
            "`homeDescription2Color`," +
            "`isHomeBackgroundTransparentColor`) " +
            "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`AppColors`";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AppColors` WHERE `_id`=?";
  }
}
