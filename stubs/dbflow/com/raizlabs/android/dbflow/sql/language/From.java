// Stand-in for DBFlow's From and Where, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * "SELECT * FROM table", "SELECT COUNT(*) FROM table" or "DELETE FROM table", with the conditions
 * of where and and joined by AND. Values go into the SQL as parameters.
 */
public class From<T> {

    private final String head;
    private final Class<T> table;
    private final List<SQLOperator> conditions = new ArrayList<>();

    From(String head, Class<T> table) {
        this.head = head;
        this.table = table;
    }

    public From<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            conditions.add(operator);
        }
        return this;
    }

    public From<T> and(SQLOperator operator) {
        conditions.add(operator);
        return this;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(table);
    }

    private String sql(String head, List<String> args) {
        StringBuilder sql = new StringBuilder(head).append(" FROM ").append(adapter().getTableName());
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        return sql.toString();
    }

    private ArrayList<T> query(String limit) {
        ModelAdapter<T> adapter = adapter();
        List<String> args = new ArrayList<>();
        String sql = sql(head, args) + limit;
        ArrayList<T> models = new ArrayList<>();
        // The condition values are bound here as "?" arguments, whereas DBFlow's operators write
        // the escaped values into the SQL text itself.
        try (FlowCursor cursor = adapter.getDatabaseDefinition().getWritableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    /**
     * The first row, or null.
     */
    public T querySingle() {
        List<T> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * An ArrayList (callers cast it).
     */
    public List<T> queryList() {
        return query("");
    }

    public long count() {
        return count(adapter().getDatabaseDefinition().getWritableDatabase());
    }

    private long count(DatabaseWrapper database) {
        List<String> args = new ArrayList<>();
        String sql = sql("SELECT COUNT(*)", args);
        try (FlowCursor cursor = database.rawQuery(sql, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    public void execute() {
        List<String> args = new ArrayList<>();
        String sql = sql(head, args);
        adapter().getDatabaseDefinition().getWritableDatabase().execSQL(sql, args.toArray());
    }
}
