package cz.seltevex.sluzby.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.app.DashboardFragment;
import cz.seltevex.sluzby.app.MainActivity;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

/**
 * Search from the dashboard (J7-J13) against the stand-in server, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ApiTestBase {

    private MainActivity main;
    private Intent suggestRequest;

    private DashboardFragment dashboard() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackgroundWork.settle();
        return (DashboardFragment) main.getSupportFragmentManager().findFragmentById(cz.seltevex.sluzby.app.R.id.container);
    }

    /** Opens the suggestions for a dashboard field (the row around editWhat / editWhere). */
    private Activity openSuggest(int fieldId) {
        ((View) main.findViewById(fieldId).getParent()).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchSuggestActivity.class.getName(), started.intent.getComponent().getClassName());
        suggestRequest = started.intent;
        return Robolectric.buildActivity(SearchSuggestActivity.class, started.intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Types into the suggestion field and waits until the list shows a row titled title. */
    private static int type(Activity suggest, String text, String title) {
        ((EditText) suggest.findViewById(R.id.queryEditText)).setText(text);
        int[] row = {-1};
        waitUntil(() -> (row[0] = rowTitled(list(suggest), title)) >= 0);
        return row[0];
    }

    private static int rowTitled(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor && title.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("title")))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a suggestion row and hands the result back to the dashboard. */
    private void pick(Activity suggest, int row) {
        ListView list = list(suggest);
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        assertTrue(suggest.isFinishing());
        shadowOf(main).receiveResult(suggestRequest, shadowOf(suggest).getResultCode(), shadowOf(suggest).getResultIntent());
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private String field(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Submits the dashboard's search and opens the result screen it asks for, with its first page. */
    private AppCompatActivity submit() throws Exception {
        main.findViewById(R.id.btnSubmit).performClick();
        return results(shadowOf(main).getNextStartedActivity());
    }

    private static AppCompatActivity results(Intent intent) throws Exception {
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        BackgroundWork.settle();
        return results;
    }

    @Test
    public void whatSuggestionsFindCategoryByAccentedAndAlternativeNameAndReturnIt() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhat);

        type(suggest, "Instalatér", "Instalatér");
        // the full-text row goes first
        assertEquals(-3, list(suggest).getItemIdAtPosition(0));
        int row = type(suggest, "topení", "Instalatér");
        pick(suggest, row);

        assertEquals("Instalatér", field(R.id.editWhat));
        assertTrue(main.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void whereSuggestionsFindLocalityByPrefixAndOfferAnywhere() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhere);
        pick(suggest, type(suggest, "Plzeň", "Plzeň"));
        assertEquals("Plzeň", field(R.id.editWhere));

        Activity anywhere = openSuggest(R.id.editWhere);
        waitUntil(() -> rowTitled(list(anywhere), "Kdekoliv") == 0);
        pick(anywhere, 0);
        assertEquals("Kdekoliv", field(R.id.editWhere));
    }

    @Test
    public void searchPagesOnScrollAndShowsTheServersMessageWhenNothingIsFound() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "instal", "Instalatér"));

        AppCompatActivity results = submit();
        ListView list = list(results);
        assertEquals(5, SearchResultClient.getInstance().searchResults.size());
        list.setSelection(4);
        BackgroundWork.drawFrames(results);
        Fragment fragment = results.getSupportFragmentManager().findFragmentById(R.id.container);
        ((AbsListView.OnScrollListener) fragment).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BackgroundWork.settle();
        assertEquals(7, SearchResultClient.getInstance().searchResults.size());
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());

        suggest = openSuggest(R.id.editWhere);
        pick(suggest, type(suggest, "Jihoč", "Jihočeský kraj"));
        suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "kadeř", "Kadeřnictví"));
        results = submit();
        TextView empty = results.findViewById(android.R.id.empty);
        assertTrue(empty.getText().toString(), empty.getText().toString().startsWith("Pro „kadernictvi“ v lokalitě „Jihočeský kraj“ jsme nic nenašli."));
        assertTrue(empty.isShown());
        assertEquals(2, SQLite.selectCountOf().from(SearchHistory.class).count());
    }
}
