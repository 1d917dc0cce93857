/*
 * Holds one search suggestion (title, value, type name and alternative spellings) whose @Expose
 * fields Gson can serialize and which the Category and Locality table adapters store. Each setter
 * or constructor that takes display text also refreshes its search copy through
 * Strings.prepareForSearch, so title stays paired with nameForSearch and alternativesDb with
 * alternativesForSearch. The static select methods pick the table from the fragment's WHAT/WHERE
 * type and return a single row, or null when querySingle finds none.
 */
package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.utils.Strings;

import java.io.Serializable;

public class BaseSuggestData implements Serializable {

    @Expose
    String title;
    @Expose
    String nameForSearch;
    @Expose
    String suggestDataType;
    @Expose
    String value;
    @Expose
    String type;
    @Expose
    public String alternativesForSearch;
    @Expose
    public String alternativesDb;
    /**
     * Not a column in either table; initForDb flattens it into alternativesDb, and only that text
     * is stored.
     */
    @Expose
    private String[] alternatives;


    public void setTitle(String title) {
        this.title = title;
        // Keeps nameForSearch in step with the new title, so a lookup on the search column sees
        // the change.
        nameForSearch = Strings.prepareForSearch(title);
    }

    public String getAlternativesForSearch() {
        return alternativesForSearch;
    }

    public void setAlternativesForSearch(String alternativesForSearch) {
        this.alternativesForSearch = alternativesForSearch;
    }

    public void setAlternatives(String[] alternatives) {
        this.alternatives = alternatives;
    }

    public void setAlternativesDb(String alternativesDb) {
        this.alternativesDb = alternativesDb;
        // The search copy is rebuilt here, so callers must not set alternativesForSearch
        // separately afterwards or it is overwritten on the next call.
        this.alternativesForSearch = Strings.prepareForSearch(alternativesDb);
    }

    /**
     * Call after alternatives and title are set, because a null alternatives array throws
     * NullPointerException. The separator ", " goes only between items, so {"A","B","C"} gives "A,
     * B, C" and an empty array gives "". Both search fields are then recomputed from the stored
     * text.
     */
    public void initForDb() {
        //join alternatives(String[])
        StringBuilder alternativesString = new StringBuilder();
        for (int i = 0; i < alternatives.length; i++) {
            alternativesString.append(alternatives[i]);
            if (alternatives.length > i + 1) {
                alternativesString.append(", ");
            }
        }
        alternativesDb = alternativesString.toString();
        this.alternativesForSearch = Strings.prepareForSearch(alternativesDb);
        nameForSearch = Strings.prepareForSearch(title);
    }

    public BaseSuggestData(String title) {
        this.title = title;
        this.nameForSearch = Strings.prepareForSearch(title);
    }

    public BaseSuggestData() {
    }

    public static enum SuggestDataType {
        SERVICE_SUGGEST, SERVICE_HISTORY, REGION_SUGGEST, REGION_HISTORY, REGION_ANYWHERE, REGION_NEARBY, FULLTEXT_HISTORY, FULLTEXT_SUGGEST
    }

    public String getTitle() {
        return title;
    }

    public String getTitleForSearch() {
        return nameForSearch;
    }

    public void setTitleForSearch(String nameForSearch) {
        this.nameForSearch = nameForSearch;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored name that no constant matches, and
     * NullPointerException when no type was ever set.
     */
    public SuggestDataType getSuggestDataType() {
        return SuggestDataType.valueOf(suggestDataType);
    }

    public void setSuggestDataType(SuggestDataType suggestDataType) {
        // Stored as the constant's name so the column holds plain text that getSuggestDataType can
        // turn back into the enum.
        this.suggestDataType = suggestDataType.name();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * WHAT reads from Category by _id, and WHERE reads from Locality. The where clause must name
     * the same table that getSuggestClass picks.
     */
    public static BaseSuggestData select(long id, SearchSuggestFragment.Type type) {
        return (BaseSuggestData) SQLite.select()
                .from(getSuggestClass(type))
                .where(type == SearchSuggestFragment.Type.WHAT ? Category_Table._id.eq(id) : Locality_Table._id.eq(id))
                .querySingle();
    }

    public static BaseSuggestData select(String name, SearchSuggestFragment.Type type) {
        // A null name returns null without querying. Otherwise the match is on the value column,
        // not on title.
        return name == null ? null :
                (BaseSuggestData) SQLite.select()
                        .from(getSuggestClass(type))
                        .where(type == SearchSuggestFragment.Type.WHAT ? Category_Table.value.eq(name) : Locality_Table.value.eq(name))
                        .querySingle();
    }

    private static Class getSuggestClass(SearchSuggestFragment.Type type) {
        switch (type) {
            case WHAT:
                return Category.class;
            case WHERE:
                return Locality.class;
            default:
                return null;
        }
    }
}
