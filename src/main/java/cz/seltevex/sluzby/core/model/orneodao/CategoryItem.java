/*
 * A category tree node stored in the database and queried through DBFlow's SQLite builder, where
 * parentId -1 marks a top-level category. Static helpers read, count or delete whole tables.
 * Instance methods find a node's children by querying rows whose parentId equals this node's id,
 * either once per call or cached in the children list by loadChildren.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryItem implements Serializable {

	public Long id;

	public Long parentId;

	public String title;

	public String uid;

	public String url;

	public String type;

	public boolean isActive = false;

	public Integer paddingLeft;

	public CategoryItem parent;

	public ArrayList<CategoryItem> children;

	/**
	 * Reads every SmartMenuItem row, not CategoryItem rows.
	 */
	public static List<SmartMenuItem> getCategories() {
		return SQLite.select().from(SmartMenuItem.class).queryList();
	}

	public static List<CategoryItem> getBaseCategories() {
		// Top level means parentId -1, the same marker hasParent checks.
		return SQLite.select().from(CategoryItem.class).where(CategoryItem_Table.parentId.eq(Long.valueOf(-1))).queryList();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public static void deleteAll() {
		SQLite.delete().from(CategoryItem.class).execute();
	}

	public static boolean itemsExist() {
		return (SQLite.select().from(CategoryItem.class).count() > 0);
	}

	/**
	 * Uses the cached list only once loadChildren has filled it; until then it counts child rows
	 * in the database on each call.
	 */
	public boolean hasChildren() {
		boolean result = false;
		if (children != null) {
			result =  children.size() > 0;
		} else {
			result = SQLite.select().from(CategoryItem.class).where(CategoryItem_Table.parentId.eq(getId())).count() > 0;
		}
		return result;
	}

	/**
	 * Queries again on each call and does not fill the children field.
	 */
	public List<CategoryItem> getChildren() {
		return SQLite.select().from(CategoryItem.class).where(CategoryItem_Table.parentId.eq(getId())).queryList();
	}

	public void loadChildren() {
		// Stores the result in children, which hasChildren then uses instead of the database.
		children = (ArrayList<CategoryItem>) SQLite.select().from(CategoryItem.class).where(CategoryItem_Table.parentId.eq(getId())).queryList();
	}

	public boolean hasParent() {
		// -1 is the no-parent marker used by getBaseCategories.
		return parentId != -1;
	}

	@Override
	public String toString() {
		return title;
	}
}
