/*
 * Holds one menu entry, with Gson-exposed fields for the raw type, action, link, title, badge,
 * icon and parent link, plus static helpers that read, count and clear stored entries through
 * DBFlow queries. Stored rows form a tree through parentId. getMenuItems takes the rows with no
 * parent, drops those that resolve to Type.NONE, and attaches children to groups. getTypeEnum and
 * getActionEnum turn the raw strings into the nested enums, whose toString returns the matched
 * string.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SmartMenuItem implements Serializable {
    @Expose
    private String type;
    @Expose
    private String action;
    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    public Integer badge;
    @Expose
    public String icon;
    @Expose
    private Long parentId;
    public Long id;
    private ArrayList<SmartMenuItem> items;

    /**
     * Sets only title, type and icon; every other field stays null, so getActionEnum on the result
     * gives Action.NONE.
     */
    public static SmartMenuItem build(String title, String type, String icon) {
        SmartMenuItem item = new SmartMenuItem();
        item.title = title;
        item.type = type;
        item.icon = icon;

        return item;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public ArrayList<SmartMenuItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SmartMenuItem> items) {
        this.items = items;
    }

    public static List<SmartMenuItem> getMenuItems() {
        // Top-level entries are the rows whose parentId is NULL.
        List<SmartMenuItem> parents = SQLite.select().from(SmartMenuItem.class).where(SmartMenuItem_Table.parentId.isNull()).queryList();
        List<SmartMenuItem> result = new ArrayList<>();

        for (SmartMenuItem item: parents) {
            if (item.getTypeEnum() == Type.NONE) {
                continue;
            }
            // groups without loaded children get them from the database
            if (item.getTypeEnum() == Type.GROUP && item.getItems() == null) {
                // Children come back one level deep: their own items stay null, and they are not
                // filtered by type.
                List<SmartMenuItem> subItems = SQLite.select().from(SmartMenuItem.class).where(SmartMenuItem_Table.parentId.eq(item.id)).queryList();
                item.setItems(new ArrayList<>(subItems));
            }
            result.add(item);
        }

        return result;
    }

    public static void deleteAll() {
        // Removes every stored row, children included, in one DELETE with no condition.
        SQLite.delete().from(SmartMenuItem.class).execute();
    }

    public static boolean itemsExist() {
        // True once at least one row of any level is stored.
        return SQLite.select().from(SmartMenuItem.class).count() > 0;
    }

    public String getIconUri() {
        if (icon == null) {
            return null;
        }
        // For icon "home" the result is "home.png"; no path or scheme is added.
        return String.format("%s.png", icon);
    }

    public Type getTypeEnum() {
        for (Type t : Type.values()) {
            // Matching ignores case and the first matching constant wins. With no match, or a null
            // type, the result is NONE.
            if (this.type != null && this.type.equalsIgnoreCase(t.toString())) {
                return t;
            }
        }
        return Type.NONE;
    }

    public Action getActionEnum() {
        for (Action a : Action.values()) {
            // Same rule as getTypeEnum: a case-insensitive match on the enum's string, with NONE
            // when nothing matches or action is null.
            if (this.action != null && this.action.equalsIgnoreCase(a.toString())) {
                return a;
            }
        }
        return Action.NONE;
    }

    public Class<?> getActivityClass() {
        Objects.requireNonNull(getType());
        return null;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public enum Type {
        /**
         * getTypeEnum matches against these strings, not the constant names, so ABOUT is chosen by
         * "about_generated" and not by "about".
         */
        NONE(""),
        API("api"),
        GROUP("group"),
        HOME("home"),
        URL("url"),
        ABOUT("about_generated");

        private String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum Action {
        /**
         * getActionEnum matches these strings case-insensitively; NONE is also what it returns
         * when nothing matches.
         */
        LIST_FIRM_NEWS("list_firm_news"),
        FIRM_NEWS_DETAIL("show_firm_news"),
        OPENING_TIME("show_firm_opening_time"),
        PHOTO_GALLERY("show_firm_photo_gallery"),
        PRICE_LIST("show_firm_price_list"),
        CONTACT("show_firm_contact"),
        NONE("none");

        private String value;

        Action(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
