package cz.seltevex.sluzby.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;

/**
 * Rows written through the *_Table adapters (as SuggestionDataService and DashboardFragment write
 * them) read back through AppDatabase_Provider with the queries of SearchSuggestFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // SluzbyApplication.onCreate has initialised FlowManager; the provider initialises it again
        Robolectric.setupContentProvider(AppDatabase_Provider.class, "cz.seltevex.sluzby.provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Category category(String title, String value, String... alternatives) {
        Category category = new Category(title);
        category.setValue(value);
        category.setAlternatives(alternatives);
        return category;
    }

    private List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        return titles;
    }

    @Test
    public void suggestionsAreFoundByNameAndAlternatives() {
        final Category[] categories = {
                category("Instalatér", "instalater", "Instalace vody"),
                category("Zahradník", "zahradnik", "Instalace závlah"),
                category("Malíř", "malir", "Natěrač")};
        FlowManager.getDatabase(AppDatabase.class).executeTransaction(database -> {
            new Delete().from(Category.class).execute();
            for (Category category : categories) {
                category.setSuggestDataType(BaseSuggestData.SuggestDataType.SERVICE_SUGGEST);
                category.initForDb();
                FlowManager.getModelAdapter(Category.class).save(category);
            }
            Locality locality = new Locality("Praha");
            locality.setValue("praha");
            locality.setTitleForSearch("praha");
            FlowManager.getModelAdapter(Locality.class).save(locality);
        });

        // SearchSuggestFragment with 3 or more characters: name matches first, then alternatives
        String where = "nameForSearch LIKE ? " +
                "UNION SELECT 2 as priority, * FROM Category where alternativesForSearch LIKE ? " +
                "AND nameForSearch NOT IN (SELECT nameForSearch FROM Category where nameForSearch LIKE ?)";
        String[] args = {"%instal%", "%instal%", "%instal%"};
        assertEquals(List.of("Instalatér", "Zahradník"), titles(resolver.query(Category.CONTENT_URI,
                new String[]{"1 as priority", "Category.*"}, where, args, "priority")));
        assertEquals(List.of("Praha"), titles(resolver.query(Locality.CONTENT_URI, null,
                "nameForSearch LIKE ?", new String[]{"pra%"}, null)));

        assertEquals("Zahradník", BaseSuggestData.select("zahradnik", SearchSuggestFragment.Type.WHAT).getTitle());
        assertEquals("Praha", BaseSuggestData.select("praha", SearchSuggestFragment.Type.WHERE).getTitle());
        assertNull(BaseSuggestData.select("praha", SearchSuggestFragment.Type.WHAT));
    }

    /** As DashboardFragment records a searched service: the row found by title is saved again. */
    private void recordService(String title, long timestamp) {
        ServiceHistory history = SQLite.select().from(ServiceHistory.class)
                .where(ServiceHistory_Table.suggestDataType.eq(BaseSuggestData.SuggestDataType.SERVICE_HISTORY.name()))
                .and(ServiceHistory_Table.title.eq(title))
                .querySingle();
        if (history == null) {
            history = new ServiceHistory();
        }
        history.timestamp = timestamp;
        history.setTitle(title);
        history.setSuggestDataType(BaseSuggestData.SuggestDataType.SERVICE_HISTORY);
        FlowManager.getModelAdapter(ServiceHistory.class).save(history);
    }

    @Test
    public void savedAgainUpdatesAndHistoryIsLimited() {
        for (int i = 1; i <= 22; i++) {
            recordService("Služba " + i, i);
        }
        recordService("Služba 1", 100);

        assertEquals(22, SQLite.selectCountOf().from(ServiceHistory.class).count());
        List<String> titles = titles(resolver.query(ServiceHistory.CONTENT_URI, null, null, null,
                "Timestamp DESC LIMIT 20"));
        assertEquals(20, titles.size());
        assertEquals("Služba 1", titles.get(0));
        assertEquals("Služba 22", titles.get(1));
    }
}
