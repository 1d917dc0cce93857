package cz.seltevex.sluzby.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two services that join the REST client to the app: the suggestion tables and search paging.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionAndSearchServicesTest extends ApiTestBase {

    @Test
    public void suggestionDataServiceFillsCategoryAndLocalityTables() {
        Robolectric.buildIntentService(SuggestionDataService.class, new Intent()).handleIntent();

        List<Category> categories = SQLite.select().from(Category.class).queryList();
        List<Locality> localities = SQLite.select().from(Locality.class).queryList();
        assertEquals(8, categories.size());
        assertEquals(10, localities.size());
        Category plumber = (Category) BaseSuggestData.select("instalater", cz.seltevex.sluzby.core.fragments.SearchSuggestFragment.Type.WHAT);
        assertEquals("instalater", plumber.getTitleForSearch());
        assertEquals(BaseSuggestData.SuggestDataType.SERVICE_SUGGEST, plumber.getSuggestDataType());
        Locality plzen = (Locality) BaseSuggestData.select("plzen", cz.seltevex.sluzby.core.fragments.SearchSuggestFragment.Type.WHERE);
        assertEquals("plzen", plzen.getTitleForSearch());
        assertEquals(BaseSuggestData.SuggestDataType.REGION_SUGGEST, plzen.getSuggestDataType());
    }

    @Test
    public void searchResultServicePagesIntoTheClientAndBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(SearchResultService.SEARCH_RESULT_BROADCAST));
        SearchResultClient client = SearchResultClient.getInstance();
        client.deleteSearchResults();

        client.startSearchResultService(app, "instalater", "", false);
        runStartedService(app);
        waitUntil(() -> broadcasts.get() == 1);
        assertEquals(5, client.searchResults.size());
        assertEquals(Integer.valueOf(2), client.nextPage);
        assertEquals(Integer.valueOf(7), client.itemsTotalCount);
        assertEquals("recommended", client.searchResults.get(0).section.icon);

        client.getMoreSearchResults(app);
        runStartedService(app);
        waitUntil(() -> broadcasts.get() == 2);
        assertEquals(7, client.searchResults.size());
        assertNull(client.nextPage);
        assertFalse(client.canGetMoreResults);

        client.deleteSearchResults();
        client.startSearchResultService(app, "zzz", "", false);
        runStartedService(app);
        waitUntil(() -> broadcasts.get() == 3);
        assertTrue(client.searchResults.isEmpty());
        assertTrue(client.message.contains("zzz"));
    }

    private static void runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SearchResultService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(SearchResultService.class, started).handleIntent();
    }
}
