/*
 * Drives the job screens of the app through Robolectric against the API server that the base class
 * runs, and restarts that server before each test. After every action that may start network or UI
 * work, a helper calls BackgroundWork.settle or waitUntil before anything is asserted. open builds
 * whatever activity an intent names, and answer hands a finished activity's result back to its
 * caller. A flow across several screens is therefore replayed by hand: take the started intent,
 * open it, act on it, then answer. The tests cover paging under a saved filter, a firm's own list,
 * changing and resetting the filter, getting a job's contact, and creating a commission.
 */
package cz.seltevex.sluzby.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.app.MainActivity;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.CheckboxFormItem;
import cz.seltevex.sluzby.core.form.Form;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.form.Menu;
import cz.seltevex.sluzby.core.form.TextFormItem;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.utils.AccountManager;

/**
 * The jobs from the drawer against the stand-in server: the list paged with its filter,
 * a firm's own list, the filter screen, the detail's contact, a new commission.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends ApiTestBase {

    /** Each test starts from the server's data file. */
    @Before
    public void freshData() throws Exception {
        // Stopping before starting replaces a server left running by the base class or by an
        // earlier test, instead of starting a second one beside it.
        stopApiServer();
        startApiServer();
    }

    /**
     * setup() takes MainActivity through create, start and resume. The settle then waits for the
     * work that startup triggered, so callers see a finished dashboard.
     */
    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackgroundWork.settle();
        return activity;
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would. The settle lets the
     * fragment swap and its first request finish.
     */
    private static void select(MainActivity activity, int itemId) throws Exception {
        ((NavigationView) activity.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(itemId, 0);
        BackgroundWork.settle();
    }

    /** Builds the activity the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked, so a caller that expects the wrong activity type gets a
        // ClassCastException at its own assignment. The intent must name an explicit component, or
        // getComponent returns nothing to read a class name from.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        BackgroundWork.settle();
        return activity;
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    private static void answer(Activity caller, Intent request, Activity callee) throws Exception {
        // Fails early if the callee never called finish, which would otherwise deliver a result
        // the callee never committed.
        assertTrue(callee.isFinishing());
        // receiveResult matches request against the caller's recorded startActivityForResult call,
        // so request must be the same intent the caller started. The callee's result code and data
        // then reach the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        BackgroundWork.settle();
    }

    /**
     * The list lives in R.id.container. A non-null itemsTotalCount is taken as the sign that the
     * first page's response has arrived; every test reads the count right after this helper.
     */
    private static JobListFragment jobList(FragmentActivity activity) throws Exception {
        JobListFragment list = (JobListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> list.itemsTotalCount != null);
        return list;
    }

    /** Scrolls the list to its end; the list then asks for the next page. */
    private static void scrollToEnd(JobListFragment list) throws Exception {
        // Selects the last loaded row. The row stays in the list's loading state only when a
        // further page exists.
        ListView view = list.getListView();
        view.setSelection(list.jobList.size() - 1);
        // Laying out the frames updates the list's visible range to the new selection before the
        // idle scroll state is reported to the fragment.
        BackgroundWork.drawFrames(list.getActivity());
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The size is captured after the scroll call, so the helper returns only once a page has
        // been appended. It would wait in vain if every item were already loaded.
        int size = list.jobList.size();
        waitUntil(() -> list.jobList.size() > size);
    }

    /**
     * The form's step fragment sits in R.id.formStepContainer, not in the main container.
     */
    private static Form form(FragmentActivity formActivity) {
        return ((FormFragment) formActivity.getSupportFragmentManager().findFragmentById(R.id.formStepContainer)).getForm();
    }

    /**
     * Sets the text straight on the item's EditText without key events, so only text watchers see
     * the change.
     */
    private static void type(Form form, String name, String text) {
        ((TextFormItem) form.getItem(name)).getEditText().setText(text);
    }

    /** Submits the form and confirms the server's message, titled as sent; the form screen then closes. */
    private static void submit(Activity formActivity, Form form) throws Exception {
        // Clicking submit sends the form. The settle waits for the server's reply and the dialog
        // it brings.
        form.getSubmitButton().performClick();
        BackgroundWork.settle();
        // The title check proves the latest dialog is the success dialog and not an error one.
        assertEquals("Formulář byl odeslán.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm button is clicked, settle lets the form activity finish, which answer
        // requires.
        BackgroundWork.settle();
    }

    @Test
    public void jobListPagesWithTheSavedFilter() throws Exception {
        MainActivity activity = start();
        // The filter is saved before the jobs item is selected, so the list's first request
        // already carries the locality. The lookup finds the stored WHERE suggestion for "praha"
        // and casts it to Locality.
        PrefManager.setCommissionFilter(null, (Locality) BaseSuggestData.select("praha", SearchSuggestFragment.Type.WHERE));

        select(activity, R.id.drawerMenuJobs);
        JobListFragment list = jobList(activity);
        // 9 jobs match in total and the first page holds 5, so one scroll to the end brings the
        // other 4.
        assertEquals(9, list.itemsTotalCount.intValue());
        assertEquals(5, list.jobList.size());
        scrollToEnd(list);

        assertEquals(9, list.jobList.size());
        for (Job job : list.jobList) {
            // The job's title serves as the failure message, so a job outside Praha is named in
            // the report.
            assertTrue(job.title, job.localityNames.contains("Praha"));
        }
    }

    @Test
    public void loadingRowTappedWhileTheNextPageLoadsOpensNothing() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.drawerMenuJobs);
        JobListFragment list = jobList(activity);
        ListView view = list.getListView();
        view.setSelection(list.jobList.size() - 1);
        BackgroundWork.drawFrames(activity);
        // Port 0 binds a free port. The socket accepts no connection, so the page request gets no
        // reply and the loading row stays while this block runs.
        try (ServerSocket silent = new ServerSocket(0)) {
            // asked where nothing answers, the next page keeps loading
            System.setProperty("sluzby.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/v2/");
            list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            BackgroundWork.drawFrames(activity);
            // peekNextStartedActivity does not consume the intent. Equal values before and after
            // the tap show that the tap started nothing.
            Intent before = shadowOf(activity).peekNextStartedActivity();
            // the loading row, last in the list
            touchRow(view, view.getCount() - 1);
            assertEquals(before, shadowOf(activity).peekNextStartedActivity());
        } finally {
            // The URL is restored in finally, so the settle below and later tests reach the real
            // server. Closing the socket ends the request that was left hanging.
            System.setProperty("sluzby.api.url", server.url());
        }
        // Lets the page request that failed finish before the test ends.
        BackgroundWork.settle();
    }

    @Test
    public void firmsOwnJobListFromItsMenuPagesOnItsUrl() throws Exception {
        // Saved credentials let the app start already logged in, so "My firms" lists this
        // account's firm.
        AccountManager.saveCredentials("petr.svoboda@example.cz", "petr123");
        MainActivity activity = start();
        select(activity, R.id.drawerMenuMyFirms);
        View firmsView = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ArrayList<View> found = new ArrayList<>();
        firmsView.findViewsWithText(found, "Elektro Svoboda s.r.o.", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view carries the firm's name, which fails the test at this point.
        found.get(0).performClick();
        FragmentActivity menu = open(shadowOf(activity).getNextStartedActivity());
        ListView items = ((FirmEditFragment) menu.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            // Null adapter items are skipped before the cast. Every row titled "Zakázky firmy" is
            // clicked; the next started intent is the firm's job list.
            if (item != null && "Zakázky firmy".equals(((Menu.MenuItem) item).title)) {
                items.performItemClick(null, i, i);
            }
        }
        FragmentActivity jobs = open(shadowOf(menu).getNextStartedActivity());

        JobListFragment list = jobList(jobs);
        // 6 jobs belong to the firm. The first page holds fewer, so scrollToEnd has a page to wait
        // for.
        assertEquals(6, list.itemsTotalCount.intValue());
        scrollToEnd(list);
        StringBuilder ids = new StringBuilder();
        for (Job job : list.jobList) {
            ids.append(job.id).append(' ');
        }
        // The ids come in list order, each followed by a space, hence the trailing space.
        assertEquals("9 10 13 14 15 16 ", ids.toString());
    }

    @Test
    public void filterAppliedSetToAnywhereAndReset() throws Exception {
        MainActivity activity = start();
        PrefManager.setCommissionFilter(null, (Locality) BaseSuggestData.select("praha", SearchSuggestFragment.Type.WHERE));
        select(activity, R.id.drawerMenuJobs);
        JobListFragment list = jobList(activity);

        // Category by Enter in the suggestion field, locality "Kdekoliv".
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The intent is kept because answer must match it when the filter screen returns.
        Intent filterIntent = shadowOf(activity).getNextStartedActivity();
        FragmentActivity filter = open(filterIntent);
        // The filter screen opens with the locality saved before the list was shown.
        assertEquals("Praha", ((TextView) filter.findViewById(R.id.localityFilterTextView)).getText().toString());
        filter.findViewById(R.id.categoryFilterTextView).performClick();
        Intent whatIntent = shadowOf(filter).getNextStartedActivity();
        Activity what = open(whatIntent);
        EditText query = what.findViewById(R.id.queryEditText);
        query.setText("elektr");
        // The settle lets the suggestions for "elektr" load, so Enter chooses from them; here it
        // yields "Elektrikář".
        BackgroundWork.settle();
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        answer(filter, whatIntent, what);
        assertEquals("Elektrikář", ((TextView) filter.findViewById(R.id.categoryFilterTextView)).getText().toString());
        filter.findViewById(R.id.localityFilterTextView).performClick();
        Intent whereIntent = shadowOf(filter).getNextStartedActivity();
        Activity where = open(whereIntent);
        ListView rows = where.findViewById(android.R.id.list);
        // Row 0 of the locality suggestions is "Kdekoliv", the anywhere choice.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        answer(filter, whereIntent, where);
        filter.findViewById(R.id.jobFilterButton).performClick();
        // Applying the filter finishes its screen. Delivering the result makes the list reload
        // under the new filter.
        answer(activity, filterIntent, filter);
        waitUntil(() -> !list.jobList.isEmpty());
        // With Praha dropped, 7 electrician jobs match anywhere.
        assertEquals(7, list.itemsTotalCount.intValue());

        // The next list keeps the filter, without the old locality.
        select(activity, R.id.drawerMenuSearch);
        // Going to search and back builds a new list fragment. Its count of 7 shows that the saved
        // filter persists without Praha.
        select(activity, R.id.drawerMenuJobs);
        JobListFragment next = jobList(activity);
        assertEquals(7, next.itemsTotalCount.intValue());

        // Reset, then apply: every commission.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        filterIntent = shadowOf(activity).getNextStartedActivity();
        filter = open(filterIntent);
        // Resetting clears the saved category at once, before the filter is applied.
        shadowOf(filter).clickMenuItem(R.id.defaultFilter);
        assertNull(PrefManager.getCommissionFilterCategory());
        filter.findViewById(R.id.jobFilterButton).performClick();
        answer(activity, filterIntent, filter);
        waitUntil(() -> !next.jobList.isEmpty());
        // With no filter, all 16 commissions are counted.
        assertEquals(16, next.itemsTotalCount.intValue());
    }

    @Test
    public void detailShowsContactAfterKeyFormAndAfterLogin() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.drawerMenuJobs);
        ListView rows = jobList(activity).getListView();

        // The newest job, through the contact form.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FragmentActivity detail = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Výměna vodovodní baterie", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Instalatér, Praha", ((TextView) detail.findViewById(R.id.categoryTextView)).getText().toString());
        TextView email = detail.findViewById(R.id.emailTextView);
        // The contact stays hidden until the contact form is sent or the user logs in.
        assertEquals(View.GONE, email.getVisibility());
        detail.findViewById(R.id.getContactButton).performClick();
        Intent formIntent = shadowOf(detail).getNextStartedActivity();
        FragmentActivity formActivity = open(formIntent);
        Form form = form(formActivity);
        type(form, "name", "Instalatérství Novák");
        type(form, "email", "novak@example.cz");
        ((CheckboxFormItem) form.getItem("terms")).getCheckBox().setChecked(true);
        submit(formActivity, form);
        // Delivering the form's result makes the detail show the contact in the same e-mail view
        // it hid before.
        answer(detail, formIntent, formActivity);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("zadavatel1@example.cz", email.getText().toString());
        assertEquals("+420 770 100 001", ((TextView) detail.findViewById(R.id.phoneTextView)).getText().toString());

        // The next job, by logging in.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        detail = open(shadowOf(activity).getNextStartedActivity());
        detail.findViewById(R.id.loginButton).performClick();
        Intent loginIntent = shadowOf(detail).getNextStartedActivity();
        Activity login = open(loginIntent);
        ((EditText) login.findViewById(R.id.loginEditText)).setText("petr.svoboda@example.cz");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("petr123");
        login.findViewById(R.id.btnSubmit).performClick();
        BackgroundWork.settle();
        // The login result reaches the detail, which then shows this job's contact without another
        // form.
        answer(detail, loginIntent, login);
        assertEquals("zadavatel2@example.cz", ((TextView) detail.findViewById(R.id.emailTextView)).getText().toString());
        assertEquals("+420 771 100 002", ((TextView) detail.findViewById(R.id.phoneTextView)).getText().toString());
    }

    @Test
    public void newCommissionFromTheDrawerIsListed() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.drawerMenuCreateCommission);
        FragmentActivity formActivity = open(shadowOf(activity).getNextStartedActivity());
        Form form = form(formActivity);
        type(form, "title", "Výměna zámku");
        type(form, "description", "Nový bezpečnostní zámek do dveří bytu.");
        type(form, "advertiserName", "Jan Černý");
        type(form, "email", "jan.cerny@example.cz");
        // Tapping the value view of the category field starts the category picker for a result.
        form.getItem("category").getView().findViewById(R.id.valueTextView).performClick();
        Intent categoryIntent = shadowOf(formActivity).getNextStartedActivity();
        Activity category = open(categoryIntent);
        ((EditText) category.findViewById(R.id.queryEditText)).setText("truhl");
        // The settle lets the suggestions for "truhl" load, so row 0 exists to be tapped.
        BackgroundWork.settle();
        ListView rows = category.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
        answer(formActivity, categoryIntent, category);
        submit(formActivity, form);
        assertTrue(formActivity.isFinishing());
        // RESULT_OK is what the form returns after a successful send.
        assertEquals(Activity.RESULT_OK, shadowOf(formActivity).getResultCode());

        select(activity, R.id.drawerMenuJobs);
        // The newest commission heads the list, so the one just created is at index 0.
        Job newest = jobList(activity).jobList.get(0);
        assertEquals("Výměna zámku", newest.title);
        assertEquals("Truhlář", newest.categoryNames.get(0));
    }
}
