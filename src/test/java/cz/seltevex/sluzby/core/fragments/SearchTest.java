/*
 * Exercises search across the dashboard, the suggestion screen, the result list and map, the
 * result pager, the firm detail screens, the register data, the history and the web page, against
 * the API server that the base class runs. Two fields tie the helpers together. dashboard sets
 * main; openSuggest records the intent it started in suggestRequest; pick returns the suggestion's
 * result under that intent. So each pick must follow the openSuggest that produced its activity.
 * SearchResultClient is a singleton that carries the results, the total count and the message
 * across screens. The tests read it, and one resets it. Going offline means pointing the
 * sluzby.api.url system property elsewhere; each such test then sets it back to server.url().
 */
package cz.seltevex.sluzby.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import java.net.ServerSocket;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import cz.seltevex.sluzby.core.activities.AddDetailInfoActivity;
import cz.seltevex.sluzby.core.activities.AresDetailActivity;
import cz.seltevex.sluzby.core.activities.RatingDetailActivity;
import cz.seltevex.sluzby.core.activities.RatingNewActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import cz.seltevex.sluzby.core.adapter.CategorySuggestionAdapter;
import cz.seltevex.sluzby.core.adapter.RegionSuggestionAdapter;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

/**
 * Search from the dashboard against the stand-in server, through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ApiTestBase {

    /**
     * Set by dashboard(); every helper that touches the dashboard reads it.
     */
    private MainActivity main;
    /**
     * Overwritten by each openSuggest, so only the most recent suggestion screen can be answered.
     */
    private Intent suggestRequest;

    private DashboardFragment dashboard() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackgroundWork.settle();
        // The container id comes from the app module's R, not from the core R used elsewhere.
        return (DashboardFragment) main.getSupportFragmentManager().findFragmentById(cz.seltevex.sluzby.app.R.id.container);
    }

    /** Opens the suggestions for a dashboard field (the row around editWhat / editWhere). */
    private Activity openSuggest(int fieldId) {
        ((View) main.findViewById(fieldId).getParent()).performClick();
        // This consumes the recorded request, so a second call would return the next one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchSuggestActivity.class.getName(), started.intent.getComponent().getClassName());
        suggestRequest = started.intent;
        // Built without a settle; type() waits for the rows it needs.
        return Robolectric.buildActivity(SearchSuggestActivity.class, started.intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Types into the suggestion field and waits until the list shows a row titled title. */
    private static int type(Activity suggest, String text, String title) {
        ((EditText) suggest.findViewById(R.id.queryEditText)).setText(text);
        // A one-element array lets the lambda store the index it found, since lambdas capture only
        // effectively final locals.
        int[] row = {-1};
        waitUntil(() -> (row[0] = rowTitled(list(suggest), title)) >= 0);
        return row[0];
    }

    private static int rowTitled(ListView list, String title) {
        // The adapter may still be null before the first query, so it is checked on each pass. -1
        // means no row matched yet.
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
        // The adapter's row id is passed along. Special rows carry their own ids; the full-text
        // row, for example, is -3.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        assertTrue(suggest.isFinishing());
        shadowOf(main).receiveResult(suggestRequest, shadowOf(suggest).getResultCode(), shadowOf(suggest).getResultIntent());
        // Runs the fragment transactions the result caused, so field() reads the updated
        // dashboard.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private String field(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Submits the dashboard's search and opens the result screen it asks for, with its first page. */
    private AppCompatActivity submit() throws Exception {
        main.findViewById(R.id.btnSubmit).performClick();
        // Consumes the started intent; results() checks its class and waits for the first page.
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
        // "topení" is not in the category's title, yet it finds "Instalatér" through an
        // alternative name.
        int row = type(suggest, "topení", "Instalatér");
        pick(suggest, row);

        assertEquals("Instalatér", field(R.id.editWhat));
        // Choosing a category enables the search button.
        assertTrue(main.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void whereSuggestionsFindLocalityByPrefixAndOfferAnywhere() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhere);
        pick(suggest, type(suggest, "Plzeň", "Plzeň"));
        assertEquals("Plzeň", field(R.id.editWhere));

        Activity anywhere = openSuggest(R.id.editWhere);
        // With no query typed, "Kdekoliv" is offered at row 0.
        waitUntil(() -> rowTitled(list(anywhere), "Kdekoliv") == 0);
        pick(anywhere, 0);
        assertEquals("Kdekoliv", field(R.id.editWhere));

        // for "Moje poloha": a fix and its nearest locality, stored as the location callback stores them
        PrefManager.setGPS("49.75,13.38");
        Reply<LocalityResponse> nearest = new Reply<>();
        new SluzbyRestClient().getLocalityFromGps(PrefManager.getGPS(), nearest);
        // The nearest locality the server returns for the fix is stored as the current locality.
        PrefManager.setLocality(nearest.get().getResult());
        Activity nearby = openSuggest(R.id.editWhere);
        // "Moje poloha" comes second, after "Kdekoliv".
        waitUntil(() -> rowTitled(list(nearby), "Moje poloha") == 1);
        pick(nearby, 1);
        // Picking it fills the field with the stored locality's name, which is Plzeň for these
        // coordinates.
        assertEquals("Plzeň", field(R.id.editWhere));
    }

    @Test
    public void suggestionAdaptersAddTheirFixedRowsOnceAndHighlightEnds() throws Exception {
        MatrixCursor history = new MatrixCursor(new String[]{"_id", "title", "suggestDataType"});
        history.addRow(new Object[]{1, "Plzeň", "REGION_HISTORY"});
        RegionSuggestionAdapter where = new RegionSuggestionAdapter(RuntimeEnvironment.getApplication(), null);
        where.changeCursor(history);
        // One history row plus one added fixed row gives 2.
        assertEquals(2, where.getCount());
        CategorySuggestionAdapter what = new CategorySuggestionAdapter(RuntimeEnvironment.getApplication(), null);
        what.setQuery("plz");
        what.changeCursor(new MatrixCursor(new String[]{"_id", "title", "suggestDataType"}));
        // An empty cursor with a query set still shows 1 row, the row the adapter adds for the
        // query.
        assertEquals(1, what.getCount());
        // lowercasing "İ" gives two characters, so the match lies past the end of the original text
        Thread highlight = new Thread(() -> where.highlight("l", "İstanbul"));
        highlight.setDaemon(true);
        highlight.start();
        highlight.join(10000);
        // The call runs on a daemon thread with a 10-second join. A highlight that never returns
        // then fails the assertion instead of hanging the run, and the daemon thread does not keep
        // the JVM alive.
        assertFalse(highlight.isAlive());
    }

    @Test
    public void searchPagesOnScrollAndShowsTheServersMessageWhenNothingIsFound() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "instal", "Instalatér"));

        AppCompatActivity results = submit();
        ListView list = list(results);
        // The first page holds 5 of the plumber results.
        assertEquals(5, SearchResultClient.getInstance().searchResults.size());
        list.setSelection(4);
        BackgroundWork.drawFrames(results);
        Fragment fragment = results.getSupportFragmentManager().findFragmentById(R.id.container);
        ((AbsListView.OnScrollListener) fragment).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BackgroundWork.settle();
        assertEquals(7, SearchResultClient.getInstance().searchResults.size());
        // The footer, which holds the loading row, is subtracted so that only the 7 results are
        // counted.
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());

        suggest = openSuggest(R.id.editWhere);
        pick(suggest, type(suggest, "Jihoč", "Jihočeský kraj"));
        suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "kadeř", "Kadeřnictví"));
        // offline (an unknown host, or nothing listening): the error is shown, and does not stay for the next search
        ServerSocket closed = new ServerSocket(0);
        // The port was bound and then released, so nothing listens on it and connections are
        // refused. The ".invalid" domain is reserved and never resolves.
        closed.close();
        for (String offline : new String[]{"http://api.unreachable.invalid/v2/", "http://127.0.0.1:" + closed.getLocalPort() + "/v2/"}) {
            System.setProperty("sluzby.api.url", offline);
            results = submit();
            // Restored right after the submit, so a failing assertion below cannot leave the app
            // pointed offline.
            System.setProperty("sluzby.api.url", server.url());
            assertEquals(results.getString(R.string.error_no_connection), text(results, android.R.id.empty));
            // the text the list shows again when its view is recreated
            assertEquals(results.getString(R.string.error_no_connection), SearchResultClient.getInstance().message);
        }
        results = submit();
        TextView empty = results.findViewById(android.R.id.empty);
        // The server's message repeats the query in normalized form, "kadernictvi", together with
        // the chosen region.
        assertTrue(empty.getText().toString(), empty.getText().toString().startsWith("Pro „kadernictvi“ v lokalitě „Jihočeský kraj“ jsme nic nenašli."));
        assertTrue(empty.isShown());
        // Four submissions leave two rows: one for the plumber search and one for the hairdresser
        // search in the region.
        assertEquals(2, SQLite.selectCountOf().from(SearchHistory.class).count());
    }

    @Test
    public void loadingRowBelowTheResultsOpensNothing() throws Exception {
        AppCompatActivity results = plumbers();
        ListView list = list(results);
        list.setSelection(4);
        BackgroundWork.drawFrames(results);
        ((AbsListView.OnScrollListener) results.getSupportFragmentManager().findFragmentById(R.id.container)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BackgroundWork.drawFrames(results);
        Intent before = shadowOf(results).peekNextStartedActivity();
        // Index 5 is the loading row below the 5 results.
        touchRow(list, 5);
        assertEquals(before, shadowOf(results).peekNextStartedActivity());
    }

    @Test
    public void firstSearchOfflineLeavesItsListScrollable() throws Exception {
        dashboard();
        // no search has brought a page since the start
        SearchResultClient.getInstance().itemsTotalCount = null;
        Activity suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "instal", "Instalatér"));
        System.setProperty("sluzby.api.url", "http://api.unreachable.invalid/v2/");
        AppCompatActivity results = submit();
        System.setProperty("sluzby.api.url", server.url());
        ((AbsListView.OnScrollListener) results.getSupportFragmentManager().findFragmentById(R.id.container)).onScrollStateChanged(list(results), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(results.getString(R.string.error_no_connection), text(results, android.R.id.empty));
    }

    /** The results of a dashboard search for plumbers (first page: 5 of 7). */
    private AppCompatActivity plumbers() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "instal", "Instalatér"));
        return submit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsTheCountAndLoadsMore() throws Exception {
        AppCompatActivity results = plumbers();
        shadowOf(results).clickMenuItem(1);
        BackgroundWork.settle();
        assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchResultMapFragment);
        // The text reads "Zobrazeno 5 z 7": results loaded out of the total.
        assertEquals("Zobrazeno 5 z 7", text(results, R.id.searchResultCountTextView));

        View loadMore = results.findViewById(R.id.loadMoreButton);
        loadMore.performClick();
        BackgroundWork.settle();
        assertEquals("Zobrazeno 7 z 7", text(results, R.id.searchResultCountTextView));
        // After all 7 results are loaded, the button is still enabled.
        assertTrue(loadMore.isEnabled());
    }

    /** Taps the first result and opens the browser it asks for. */
    private AppCompatActivity browser() throws Exception {
        AppCompatActivity results = plumbers();
        ListView list = list(results);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchResultBrowserActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity browser = Robolectric.buildActivity(SearchResultBrowserActivity.class, intent).setup().get();
        BackgroundWork.settle();
        return browser;
    }

    @Test
    public void browserMovesThroughResultsAndLoadsMoreNearTheEnd() throws Exception {
        AppCompatActivity browser = browser();
        ViewPager pager = browser.findViewById(R.id.vpDetail);
        // The pagination is 1-based, and the previous button is off on the first item.
        assertEquals("1/7", text(browser, R.id.tvPagination));
        assertFalse(browser.findViewById(R.id.btnPrev).isEnabled());

        browser.findViewById(R.id.btnNext).performClick();
        BackgroundWork.settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/7", text(browser, R.id.tvPagination));
        // By now the pager holds all 7 results, more than the 5 of the first page.
        assertEquals(7, pager.getAdapter().getCount());

        pager.setCurrentItem(6);
        BackgroundWork.settle();
        assertEquals("7/7", text(browser, R.id.tvPagination));
        // On the last item, 7/7, the next button is off; the previous button then moves to index
        // 5.
        assertFalse(browser.findViewById(R.id.btnNext).isEnabled());
        browser.findViewById(R.id.btnPrev).performClick();
        assertEquals(5, pager.getCurrentItem());

        shadowOf(browser).clickMenuItem(android.R.id.home);
        // The home button finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void firmDetailLoadsAndOpensRatingsRatingFormRegisterDataAndOwnerUnlock() throws Exception {
        AppCompatActivity browser = browser();
        // loaded from the result's detailUrl: the full address is on two lines
        assertEquals("Instalatérství Novák", text(browser, R.id.nameTextView));
        // The address comes from the detail request, with street and postcode on separate lines.
        assertTrue(text(browser, R.id.addressTextView).startsWith("Karlova 12\n110 00"));

        browser.findViewById(R.id.ratingsButton).performClick();
        Activity ratings = Robolectric.buildActivity(RatingDetailActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        ListView ratingList = list(ratings);
        assertEquals(3, ratingList.getAdapter().getCount());
        ratings.findViewById(R.id.btnSubmit).performClick();
        // The extra key is spelled "FORM_DEFINION_URL_EXTRA" as the app uses it. The URL points at
        // the firm's rating form on the server.
        assertEquals(server.url() + "firms/1/ratings/form", shadowOf(ratings).getNextStartedActivity().getStringExtra("FORM_DEFINION_URL_EXTRA"));

        browser.findViewById(R.id.newRatingButton).performClick();
        Activity rating = Robolectric.buildActivity(RatingNewActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        ((Spinner) rating.findViewById(R.id.spPrice)).setSelection(1);
        ((TextInputLayout) rating.findViewById(R.id.nameEditText)).getEditText().setText("Petr");
        // the server refuses a malformed e-mail: the summary names the field
        EditText email = ((TextInputLayout) rating.findViewById(R.id.emailEditText)).getEditText();
        email.setText("petr@");
        rating.findViewById(R.id.btnSubmit).performClick();
        BackgroundWork.settle();
        // The server's validation error is summarized with the field's label, "E-mail".
        assertEquals("Opravte prosím tyto položky: E-mail", text(rating, R.id.errorTextView));
        email.setText("petr@example.cz");
        rating.findViewById(R.id.btnSubmit).performClick();
        BackgroundWork.settle();
        Dialog thanks = ShadowDialog.getLatestDialog();
        // A valid e-mail sends the rating, and a thank-you dialog names the firm.
        assertEquals("Děkujeme za hodnocení firmy Instalatérství Novák.", ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());

        browser.findViewById(R.id.aresButton).performClick();
        Activity ares = Robolectric.buildActivity(AresDetailActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        BackgroundWork.settle();
        assertTrue(((ViewGroup) ares.findViewById(R.id.root)).getChildCount() > 0);
        // Register data loaded: the root has children and the data view is visible.
        assertTrue(ares.findViewById(R.id.data).isShown());

        browser.findViewById(R.id.addDetailInfoButton).performClick();
        Intent unlockRequest = shadowOf(browser).getNextStartedActivity();
        Activity unlock = Robolectric.buildActivity(AddDetailInfoActivity.class, unlockRequest).setup().get();
        EditText password = unlock.findViewById(R.id.passwordEditText);
        password.setText("firma2");
        unlock.findViewById(R.id.submitButton).performClick();
        BackgroundWork.settle();
        // A wrong password shows the server's message as the field's error.
        assertEquals("Nesprávné heslo k firmě.", password.getError().toString());
        unlock.findViewById(R.id.forgotPassword).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle();
        assertTrue(text(unlock, R.id.responseTextView).startsWith("Heslo k firmě jsme poslali"));
        password.setText("firma1");
        unlock.findViewById(R.id.submitButton).performClick();
        BackgroundWork.settle();
        // The right password finishes the unlock screen. Its result, delivered to the browser,
        // starts the firm's edit form with a key in the URL.
        assertTrue(unlock.isFinishing());
        shadowOf(browser).receiveResult(unlockRequest, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        Intent form = shadowOf(browser).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("FORM_DEFINION_URL_EXTRA").startsWith(server.url() + "firms/1/forms/basic?key="));
    }

    @Test
    public void fullTextResultOpensInTheBrowserWithItsRegisterData() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhat);
        ((EditText) suggest.findViewById(R.id.queryEditText)).setText("Novák");
        ListView list = list(suggest);
        // The wait lasts until the full-text row, id -3, heads the list.
        waitUntil(() -> list.getCount() > 0 && list.getItemIdAtPosition(0) == -3);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        AppCompatActivity results = results(shadowOf(suggest).getNextStartedActivity());
        ListView found = list(results);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, found.getItemIdAtPosition(0));
        AppCompatActivity browser = Robolectric.buildActivity(SearchResultBrowserActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        BackgroundWork.settle();
        assertEquals("Jan Novák", text(browser, R.id.nameTextView));
        // This full-text result has no ratings button shown.
        assertFalse(browser.findViewById(R.id.ratingsButton).isShown());
        browser.findViewById(R.id.aresButton).performClick();
        // The register button passes the result's register number as the id extra.
        assertEquals("25597758", shadowOf(browser).getNextStartedActivity().getStringExtra(AresDetailActivity.ID_EXTRA));
        // a number that the register does not know: the server answers 404, the screen says so
        Activity unknown = Robolectric.buildActivity(AresDetailActivity.class, new Intent().putExtra(AresDetailActivity.ID_EXTRA, "25599992")).setup().get();
        BackgroundWork.settle();
        assertTrue(unknown.findViewById(android.R.id.empty).isShown());
        // An unknown number gets a 404 from the server, shown as the empty-state message.
        assertEquals("Obchodní rejstřík o této firmě nemá údaje.", text(unknown, android.R.id.empty));
    }

    @Test
    public void registerDataAndItsAbsenceStayShownWhenTurned() throws Exception {
        ActivityController<AresDetailActivity> controller = Robolectric.buildActivity(AresDetailActivity.class, new Intent().putExtra(AresDetailActivity.ID_EXTRA, "25597758")).setup();
        BackgroundWork.settle();
        // Recreating without another settle shows that the loaded data survives the turn.
        Activity ares = controller.recreate().get();
        assertTrue(ares.findViewById(R.id.data).isShown());
        assertTrue(((ViewGroup) ares.findViewById(R.id.root)).getChildCount() > 0);

        controller = Robolectric.buildActivity(AresDetailActivity.class, new Intent().putExtra(AresDetailActivity.ID_EXTRA, "25599992")).setup();
        BackgroundWork.settle();
        // The empty state after a 404 also survives recreation.
        assertTrue(controller.recreate().get().findViewById(android.R.id.empty).isShown());
    }

    @Test
    public void historyListsSearchesAndRerunsThemWithoutDuplicates() throws Exception {
        dashboard();
        Activity suggest = openSuggest(R.id.editWhere);
        // Three searches follow: Praha alone, plumbers in Praha, then plumbers with "Kdekoliv".
        pick(suggest, type(suggest, "Pra", "Praha"));
        submit();
        suggest = openSuggest(R.id.editWhat);
        pick(suggest, type(suggest, "instal", "Instalatér"));
        submit();
        Activity anywhere = openSuggest(R.id.editWhere);
        waitUntil(() -> rowTitled(list(anywhere), "Kdekoliv") == 0);
        pick(anywhere, 0);
        submit();
        // a full-text search from the suggestions
        suggest = openSuggest(R.id.editWhat);
        ((EditText) suggest.findViewById(R.id.queryEditText)).setText("Novák");
        ListView list = list(suggest);
        waitUntil(() -> list.getCount() > 0 && list.getItemIdAtPosition(0) == -3);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // The full-text search opens results straight from the suggestions.
        results(shadowOf(suggest).getNextStartedActivity());
        // the suggestions offer them as recent searches and regions
        Activity recent = openSuggest(R.id.editWhat);
        // Recent searches come newest first: the full-text query, then the category.
        waitUntil(() -> rowTitled(list(recent), "Novák") == 0 && rowTitled(list(recent), "Instalatér") == 1);
        Activity regions = openSuggest(R.id.editWhere);
        // Praha is listed at row 1 among the regions.
        waitUntil(() -> rowTitled(list(regions), "Praha") == 1);

        TimeZone zone = TimeZone.getDefault();
        // a zone where the newest search was at 15:xx, which a 12-hour clock would show as 03:xx
        long newest = 0;
        for (SearchHistory history : SQLite.select().from(SearchHistory.class).queryList()) newest = Math.max(newest, history.timestamp);
        // The offset moves the newest timestamp to 15:xx local time. For example, a search at
        // 09:xx UTC gives an offset of +6. The offset always lies between -8 and +15, within
        // ZoneOffset's ±18 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - Instant.ofEpochMilli(newest).atZone(ZoneOffset.UTC).getHour())));
        ListView rows;
        try {
            drawerMenu().performIdentifierAction(cz.seltevex.sluzby.app.R.id.drawerMenuHistory, 0);
            BackgroundWork.settle();
            rows = ((HistoryFragment) main.getSupportFragmentManager().findFragmentById(cz.seltevex.sluzby.app.R.id.container)).getListView();
            waitUntil(() -> rows.getAdapter().getCount() == 4);
            BackgroundWork.drawFrames(main);
            String when = ((TextView) rows.getChildAt(0).findViewById(R.id.tvWhere)).getText().toString();
            // The time must read 15:xx, which a 24-hour format gives.
            assertTrue(when, when.matches(".* 15:\\d\\d"));
        } finally {
            // The default zone is restored even if the assertion fails.
            TimeZone.setDefault(zone);
        }
        assertEquals("Novák", ((TextView) rows.getChildAt(0).findViewById(R.id.tvWhat)).getText().toString());
        assertEquals("Instalatér", ((TextView) rows.getChildAt(1).findViewById(R.id.tvWhat)).getText().toString());
        assertEquals("Instalatér Praha", ((TextView) rows.getChildAt(2).findViewById(R.id.tvWhat)).getText().toString());
        assertEquals("Praha", ((TextView) rows.getChildAt(3).findViewById(R.id.tvWhat)).getText().toString());

        // a search in Praha only runs again over the firms (6 there), not as a full-text one
        rows.performItemClick(null, 3, rows.getItemIdAtPosition(3));
        results(shadowOf(main).getNextStartedActivity()).finish();
        assertEquals(Integer.valueOf(6), SearchResultClient.getInstance().itemsTotalCount);
        for (int row = 2; row >= 0; row--) {
            rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
            AppCompatActivity rerun = results(shadowOf(main).getNextStartedActivity());
            assertFalse(SearchResultClient.getInstance().searchResults.isEmpty());
            rerun.finish();
        }
        // Rerunning three rows leaves the history at 4 rows, so no rerun added a duplicate.
        assertEquals(4, SQLite.selectCountOf().from(SearchHistory.class).count());
        // the rows, re-run, run again
        waitUntil(() -> rows.getAdapter().getCount() == 4);
        // A second round over all four rows still adds no rows.
        for (int row = 3; row >= 0; row--) {
            rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
            results(shadowOf(main).getNextStartedActivity()).finish();
        }
        assertEquals(4, SQLite.selectCountOf().from(SearchHistory.class).count());
    }

    private android.view.Menu drawerMenu() {
        return ((NavigationView) main.findViewById(cz.seltevex.sluzby.app.R.id.drawerNavigationView)).getMenu();
    }

    /** The web page screen for url, titled as a firm's page is. */
    private static ActivityController<SearchResultWebViewActivity> webPage(String url) {
        Intent intent = new Intent().putExtra(SearchResultWebViewActivity.WEB_URL_EXTRA, url).putExtra(SearchResultWebViewActivity.WEB_TITLE_EXTRA, "Novák");
        // The class name is set on the intent so that it carries an explicit component.
        intent.setClassName(RuntimeEnvironment.getApplication(), SearchResultWebViewActivity.class.getName());
        return Robolectric.buildActivity(SearchResultWebViewActivity.class, intent).setup();
    }

    @Test
    public void webPageLoadsAndMovesBackAndForward() {
        String url = server.url() + "firms/1/info";
        ActivityController<SearchResultWebViewActivity> controller = webPage(url);
        SearchResultWebViewActivity web = controller.get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the host's part: the page loads and a link is followed
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "#kontakt");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url + "#kontakt");
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(web).getOptionsMenu().findItem(R.id.back).isEnabled());
        // At the last entry, back is enabled and forward is not.
        assertFalse(shadowOf(web).getOptionsMenu().findItem(R.id.forward).isEnabled());

        shadowOf(web).clickMenuItem(R.id.back);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(web).getOptionsMenu().findItem(R.id.forward).isEnabled());
        shadowOf(web).clickMenuItem(R.id.forward);
        web.onBackPressed();
        // The first back press steps back in the web history instead of closing the screen; the
        // second, with no history left, finishes it.
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageKeepsTheReachedPageAndHistoryWhenTurned() {
        String url = server.url() + "firms/1/info";
        ActivityController<SearchResultWebViewActivity> controller = webPage(url);
        WebView webView = controller.get().findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "#kontakt");

        webView = controller.recreate().get().findViewById(R.id.webView);
        // After recreation the WebView is at the reached entry, and it still has history to go
        // back to.
        assertEquals(url + "#kontakt", webView.getUrl());
        assertTrue(webView.canGoBack());
    }
}
