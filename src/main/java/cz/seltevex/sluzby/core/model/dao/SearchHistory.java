/*
 * Records searches made by category, locality or both in the SearchHistory table, so a repeated
 * search refreshes its existing row instead of adding a copy. Both public saveHistory overloads
 * pass into the three-argument one. That method returns early if it has neither category nor
 * locality, then picks one of four lookup queries based on which values are present. It refreshes
 * the timestamp of a found row through the DBFlow adapter, or inserts a new row built by the
 * private constructor. The class also exposes content-provider URIs under the SearchHistory path.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class SearchHistory {

    public static final String ENDPOINT = "SearchHistory";
    /**
     * Built once when the class loads; getQueryUri builds an equal URI again on each call.
     */
    public static final Uri CONTENT_URI = buildUri(ENDPOINT);

    private static Uri buildUri(String... paths) {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    public static Uri getQueryUri() {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        builder.appendPath(ENDPOINT);
        return builder.build();
    }

    public Long id;

    @Expose
    public String categoryTitle;

    @Expose
    public String categoryValue;

    @Expose
    public String localityTitle;

    @Expose
    public String localityValue;

    @Expose
    public long timestamp;

    /**
     * Package-private and stored in its column by enum name.
     */
    @Expose
    BaseSuggestData.SuggestDataType type;

    public SearchHistory() {
        super();
    }

    private SearchHistory(Category category, Locality locality, BaseSuggestData.SuggestDataType type) {
        super();
        if (category != null) {
            this.categoryTitle = category.title;
            this.categoryValue = category.value;
        }
        // With no type the locality is always kept. For REGION_ANYWHERE, FULLTEXT_HISTORY and
        // FULLTEXT_SUGGEST it is dropped even when given: a FULLTEXT_SUGGEST search with a
        // locality stores a row with null locality title and value.
        if (type == null) {
            if (locality != null) {
                this.localityTitle = locality.title;
                this.localityValue = locality.value;
            }
        } else {
            switch (type) {
                case REGION_ANYWHERE:
                case FULLTEXT_HISTORY:
                case FULLTEXT_SUGGEST:
                    break;
                default:
                    if (locality != null) {
                        this.localityTitle = locality.title;
                        this.localityValue = locality.value;
                    }
                    break;
            }
        }
        this.type = type;
        // Set when the record is created; later repeats of the same search only overwrite this
        // value.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Save just category to DB
     */
    public static void saveHistory(String categoryValue, BaseSuggestData.SuggestDataType type) {
        Category category = new Category(categoryValue);
        // Passes no locality, so the lookup below looks for a row with no stored locality.
        saveHistory(category, null, type);
    }

    public static void saveHistory(Category category, Locality locality) {
        saveHistory(category, locality, null);
    }

    /**
     * Save category and locality to DB
     */
    public static void saveHistory(Category category, Locality locality, BaseSuggestData.SuggestDataType type) {
        // With nothing to record, nothing is read or written.
        if (category == null && locality == null) {
            return;
        }

        ModelAdapter<SearchHistory> adapter = FlowManager.getModelAdapter(SearchHistory.class);

        SearchHistory history;
        // Looks for an existing row so that a repeated search refreshes that row instead of adding
        // a duplicate. querySingle returns only the first match. With no category, only a row with
        // the same locality value and no category value counts as a match.
        if (category == null) {
            // locality cannot be null here, because the early return ruled out both values being
            // null.
            history = SQLite.select()
                    .from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.isNull())
                    .and(SearchHistory_Table.locality_value.eq(locality.value))
                    .querySingle();
        } else if (category.value == null) {
            // A category without a value is matched by its title, and only rows with no stored
            // locality match, whatever locality was passed.
            history = SQLite.select()
                    .from(SearchHistory.class)
                    .where(SearchHistory_Table.category_title.eq(category.title))
                    .and(SearchHistory_Table.locality_value.isNull())
                    .querySingle();
        } else if (locality == null) {
            history = SQLite.select()
                    .from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.eq(category.value))
                    .and(SearchHistory_Table.locality_value.isNull())
                    .querySingle();
        } else {
            history = SQLite.select()
                    .from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.eq(category.value))
                    .and(SearchHistory_Table.locality_value.eq(locality.value))
                    .querySingle();
        }

        // A found row keeps its titles and type; only its timestamp changes. Otherwise the
        // constructor applies the type rules to the new row before insert.
        if (history != null) {
            history.timestamp = System.currentTimeMillis();
            adapter.update(history);
        } else {
            history = new SearchHistory(category, locality, type);
            adapter.insert(history);
        }
    }

    public static boolean hasAnyHistory() {
        // Counts every row in the table, with no condition.
        return SQLite.select()
                .from(SearchHistory.class)
                .count() > 0;
    }

    public void saveHistory() {
    }
}
