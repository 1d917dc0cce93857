/*
 * Drives the account, firm and favourites screens end to end under Robolectric. Each test starts
 * MainActivity through start, moves through the drawer or options menu, and follows each intent a
 * screen starts into a freshly built activity. It then fills and submits forms and checks dialog
 * texts, the login held by AccountManager and the fragment shown in the container. After every
 * user action the helpers call BackgroundWork.settle, so queued requests and their callbacks
 * finish before the next assertion. The static controller is shared state, and changes a test
 * makes on the server remain until freshData restarts it.
 */
package cz.seltevex.sluzby.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.app.DashboardFragment;
import cz.seltevex.sluzby.app.MainActivity;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.activities.JobActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.form.CheckboxFormItem;
import cz.seltevex.sluzby.core.form.FileFormItem;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.form.ImageSetActivity;
import cz.seltevex.sluzby.core.form.TextFormItem;
import cz.seltevex.sluzby.core.form.WysiwygActivity;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Category_Table;
import cz.seltevex.sluzby.core.utils.AccountManager;

/**
 * The account and firm screens driven from the drawer against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ApiTestBase {

    /**
     * The controller of the MainActivity most recently built by start; each start overwrites it,
     * and tests call recreate() on it to rebuild that activity as a configuration change would.
     */
    private static ActivityController<MainActivity> controller;

    /**
     * Credentials are saved before setup so the activity sees a logged-in user on its first
     * create; with a null user nothing is saved, so it starts with whatever AccountManager already
     * holds. Settling lets the first screen finish loading before the caller inspects it.
     */
    private static MainActivity start(String user, String password) throws Exception {
        if (user != null) {
            AccountManager.saveCredentials(user, password);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BackgroundWork.settle();
        return controller.get();
    }

    /**
     * Goes through the drawer menu's identifier action rather than calling an activity method,
     * then settles so the screen the item switches to has loaded.
     */
    private static void select(MainActivity main, int itemId) throws Exception {
        ((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().performIdentifierAction(itemId, 0);
        BackgroundWork.settle();
    }

    /**
     * The fragment currently in the main container, or null if none; tests check its type to see
     * which screen the activity switched to.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts the activity the caller asked for, and lets its loading finish. */
    private static <T extends Activity> T open(Activity caller, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity; if the caller started nothing the intent is null and the next line
        // throws.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Comparing the class name catches a screen that started the wrong activity before
        // anything is built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent passes its extras to the new activity, as a real launch
        // would.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        BackgroundWork.settle();
        return activity;
    }

    /** Hands a finished activity's result back to the one that started it. */
    private static void giveBack(Activity caller, Activity finished) throws Exception {
        // Robolectric matches the finished activity's own intent against the caller's
        // started-for-result requests to find the request code, so the caller's onActivityResult
        // gets the same code it used when starting it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        BackgroundWork.settle();
    }

    /**
     * Reads the text view of the latest dialog shown anywhere; it throws if no dialog has been
     * shown.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Pressing the positive button and then settling lets any request the confirmation starts
     * finish before assertions.
     */
    private static void confirmDialog() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackgroundWork.settle();
    }

    /**
     * After this, whether the login activity is finishing tells an accepted login from a rejected
     * one.
     */
    private static void logIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.loginEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        BackgroundWork.settle();
    }

    /**
     * The form activity hosts its current step in formStepContainer; the cast fails if that step
     * is not a FormFragment.
     */
    private static FormFragment formOf(FormActivity activity) {
        return (FormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.formStepContainer);
    }

    /**
     * The cast fails with ClassCastException if the named item is not a text item.
     */
    private static void type(FormFragment form, String item, String text) {
        ((TextFormItem) form.getForm().getItem(item)).getEditText().setText(text);
    }

    /**
     * Settling lets the submit request complete and its result dialog appear before the caller
     * asserts on it.
     */
    private static void submit(FormFragment form) throws Exception {
        form.getForm().getSubmitButton().performClick();
        BackgroundWork.settle();
    }

    /**
     * Walks the logged-out path: a wrong password keeps the login screen open, the
     * forgotten-password and registration forms are each reached from that screen, and a correct
     * login finally finishes it and stores the user and token.
     */
    @Test
    public void loginShowsServerErrorThenStoresTokenAndOffersPasswordAndAccountForms() throws Exception {
        MainActivity main = start(null, null);
        select(main, R.id.drawerMenuAccount);
        LoginActivity login = open(main, LoginActivity.class);
        logIn(login, "jana.novakova@example.cz", "spatne");
        assertEquals("Nesprávné přihlašovací jméno nebo heslo.", dialogMessage());
        // A rejected login neither finishes the activity nor stores credentials.
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isAnyUserLogedIn());

        // Forgotten password: the form is sent and the server's answer shown.
        login.findViewById(R.id.forgottenPasswordTextView).performClick();
        // The forgotten-password link's intent is the next one started by the login activity.
        FormActivity forgotten = open(login, FormActivity.class);
        type(formOf(forgotten), "email", "petr.svoboda@example.cz");
        submit(formOf(forgotten));
        assertEquals("Pokyny k obnovení hesla jsme poslali na petr.svoboda@example.cz.", dialogMessage());

        // New account: the account form, logged out, is the registration one.
        login.findViewById(R.id.createAccountTextView).performClick();
        FormActivity account = open(login, FormActivity.class);
        // The title confirms which variant of the account form is chosen when nobody is logged in.
        assertEquals("Nový účet", account.getTitle().toString());
        type(formOf(account), "email", "jiri.mala@example.cz");
        type(formOf(account), "password", "jiri123");
        type(formOf(account), "firstName", "Jiří");
        type(formOf(account), "lastName", "Malý");
        ((CheckboxFormItem) formOf(account).getForm().getItem("terms")).getCheckBox().setChecked(true);
        submit(formOf(account));
        assertEquals("Účet byl vytvořen. Přihlaste se e-mailem a heslem.", dialogMessage());

        // The same login activity is reused after both forms, since neither of them finished it.
        logIn(login, "jana.novakova@example.cz", "jana123");
        assertTrue(login.isFinishing());
        assertEquals("jana.novakova@example.cz", AccountManager.getUsername());
        // Only the token's length, 32 characters, is checked, not its value.
        assertEquals(32, AccountManager.getToken().token.length());
        assertTrue(AccountManager.isTokenValid());
    }

    /**
     * Logged in, the account item shows AccountEditFragment inside the main screen instead of
     * starting the login activity; saving keeps that screen, while logout and deletion each clear
     * the login and fall back to the dashboard after a confirmation.
     */
    @Test
    public void accountFormIsSavedThenLogoutAndDeletionClearTheLogin() throws Exception {
        MainActivity main = start("petr.svoboda@example.cz", "petr123");
        select(main, R.id.drawerMenuAccount);
        AccountEditFragment edit = (AccountEditFragment) shown(main);
        // The form comes pre-filled with the stored user's data.
        assertEquals("Svoboda", ((TextFormItem) edit.getForm().getItem("lastName")).getValue());
        type(edit, "phone", "+420 777 888 999");
        submit(edit);
        assertEquals("Údaje účtu byly uloženy.", dialogMessage());
        // alertTitle is the title view of the AppCompat dialog layout, so this checks the dialog's
        // heading separately from its message.
        assertEquals("Změny byly uloženy.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        confirmDialog();
        assertTrue(shown(main) instanceof AccountEditFragment);

        // clickMenuItem fires the activity's options menu item directly; the confirmation dialog
        // it opens is accepted on the next line.
        shadowOf(main).clickMenuItem(R.id.menu_account_logout);
        confirmDialog();
        assertFalse(AccountManager.isAnyUserLogedIn());
        assertTrue(shown(main) instanceof DashboardFragment);

        // Deletion, logged in again as another user: the server's message is shown over the dashboard.
        main = start("eva.dvorakova@example.cz", "eva123");
        select(main, R.id.drawerMenuAccount);
        shadowOf(main).clickMenuItem(R.id.menu_account_delete);
        confirmDialog();
        assertEquals("Účet eva.dvorakova@example.cz byl smazán.", dialogMessage());
        assertFalse(AccountManager.isAnyUserLogedIn());
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    /**
     * Makes the delete request fail by pointing the API URL at a port nothing listens on, then
     * checks that the error dialog stays over the account screen and the login is kept.
     */
    @Test
    public void failedAccountDeletionShowsTheErrorAndKeepsTheLogin() throws Exception {
        MainActivity main = start("petr.svoboda@example.cz", "petr123");
        select(main, R.id.drawerMenuAccount);
        shadowOf(main).clickMenuItem(R.id.menu_account_delete);
        // Binding to port 0 takes a free port from the system, and closing it at once leaves that
        // port unused, so a connection to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("sluzby.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/v2/");
        // The confirmation is pressed while the URL points at the closed port, so the delete
        // request made here fails.
        confirmDialog();
        // The property is set back to the running server before any later request or test runs.
        System.setProperty("sluzby.api.url", server.url());
        // the error is shown over the account screen, still logged in
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof AccountEditFragment);
        assertTrue(AccountManager.isAnyUserLogedIn());
    }

    /**
     * Registers a firm from the logged-out drawer item; the category comes from answering the
     * suggestion screen's result by hand, and handing the registration's result back to the main
     * activity logs the new user in and shows the firm.
     */
    @Test
    public void firmRegistrationLogsTheNewUserInAndOpensMyFirms() throws Exception {
        MainActivity main = start(null, null);
        select(main, R.id.drawerMenuAddOwnFirm);
        FormActivity registration = open(main, FormActivity.class);
        FormFragment form = formOf(registration);
        type(form, "name", "Zámečnictví Král");
        type(form, "street", "Dlouhá 5");
        type(form, "postcode", "110 00");
        type(form, "contactName", "Karel Král");
        type(form, "email", "karel.kral@example.cz");
        type(form, "phone", "+420 603 555 666");
        ((CheckboxFormItem) form.getForm().getItem("terms")).getCheckBox().setChecked(true);
        // The category comes back from the suggestion screen.
        form.getForm().getItem("category").getView().findViewById(R.id.valueTextView).performClick();
        // The suggestion activity is never built; its started intent is answered directly.
        Intent suggest = shadowOf(registration).getNextStartedActivity();
        // The category is read from the local DBFlow table by its value column, so the returned
        // object is a real stored row.
        Category plumber = SQLite.select().from(Category.class).where(Category_Table.value.eq("instalater")).querySingle();
        // The extras are the ones the form reads back: the item to fill and the chosen Category
        // object.
        shadowOf(registration).receiveResult(suggest, Activity.RESULT_OK, new Intent()
                .putExtra("CATEGORY_FORM_ITEM_NAME", "category").putExtra("SUGGEST_RETURN_OBJECT_KEY", plumber));
        submit(form);
        assertEquals("Firma Zámečnictví Král byla zaregistrována.", dialogMessage());
        assertEquals("Formulář byl odeslán.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        confirmDialog();
        // Delivering the registration's result to the main activity is what switches it to the
        // firm screen and logs the new user in.
        giveBack(main, registration);

        assertEquals("karel.kral@example.cz", AccountManager.getUsername());
        assertTrue(AccountManager.isTokenValid());
        assertTrue(shown(main) instanceof FirmEditFragment);
        assertEquals("Zámečnictví Král", main.getTitle().toString());
        // The drawer marks the my-firms item as checked, so it highlights the screen now shown.
        assertTrue(((NavigationView) main.findViewById(R.id.drawerNavigationView)).getMenu().findItem(R.id.drawerMenuMyFirms).isChecked());
    }

    @Test
    public void severalFirmsAreListedAndOneOpensItsMenu() throws Exception {
        MainActivity main = start("petr.svoboda@example.cz", "petr123");
        select(main, R.id.drawerMenuMyFirms);
        LinearLayout firms = main.findViewById(R.id.myFirmsLinearLayout);
        assertEquals(3, firms.getChildCount());
        assertEquals("Truhlářství Svoboda", ((TextView) firms.getChildAt(1)).getText().toString());
        firms.getChildAt(1).performClick();
        FirmEditActivity firm = open(main, FirmEditActivity.class);
        assertEquals("Truhlářství Svoboda", firm.getTitle().toString());
        // seven items, the language row and the Czech items without the rich-text one
        assertEquals(10, ((ListView) firm.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /** The server's data as in its file: Eva, whom a test deletes, is back, with no firm and two favourites. */
    private static void freshData() throws Exception {
        // Stopping then starting the server reloads its data, undoing changes earlier tests made
        // on it.
        stopApiServer();
        startApiServer();
    }

    /**
     * Calls openMyFirms directly with an empty JSON object in place of a server answer; the main
     * screen shows AccountFragment with no rows instead of a firm screen. freshData runs first
     * because another test deletes this user.
     */
    @Test
    public void myFirmsOpenedWithNoFirmShowAnEmptyList() throws Exception {
        freshData();
        MainActivity main = start("eva.dvorakova@example.cz", "eva123");
        main.openMyFirms(new JSONObject());
        BackgroundWork.settle();
        assertTrue(shown(main) instanceof AccountFragment);
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.myFirmsLinearLayout)).getChildCount());
    }

    /** Jana's only firm: its edit menu in the main screen. */
    private static ListView firmMenu(MainActivity main) throws Exception {
        select(main, R.id.drawerMenuMyFirms);
        // The list belongs to the fragment's own view, so it is looked up there.
        return (ListView) shown(main).getView().findViewById(android.R.id.list);
    }

    /** Scrolls the list to a row on a screen two rows high, so rows are recycled. */
    private static void scrollTo(ListView list, int position) {
        // setSelection only records the position; the exact 480 by 120 measure and the layout that
        // follows are what make the ListView create or reuse child views for the rows now in view.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
    }

    private static void tap(ListView list, int position) throws Exception {
        scrollTo(list, position);
        // getChildAt takes an index among visible children, so the position is shifted by the
        // first visible one: tapping position 6 with position 5 first on screen uses child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        BackgroundWork.settle();
    }

    /**
     * Taps the firm menu rows and checks the screen and address each one starts; switching the
     * language spinner then rebuilds the menu, and every row is scrolled through both ways.
     */
    @Test
    public void eachFirmMenuItemOpensItsScreenAlsoAfterLanguageChange() throws Exception {
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        ListView menu = firmMenu(main);
        assertEquals(10, menu.getAdapter().getCount());

        tap(menu, 0);
        FormActivity form = open(main, FormActivity.class);
        assertEquals("Instalatérství Novák", ((TextFormItem) formOf(form).getForm().getItem("name")).getValue());
        // Submitting unchanged data still gets the server's save message for the firm.
        submit(formOf(form));
        assertEquals("Údaje firmy Instalatérství Novák byly uloženy.", dialogMessage());
        tap(menu, 2);
        // The editor receives the description URL for firm id 1 as its submit address.
        assertEquals(server.url() + "firms/1/description", open(main, WysiwygActivity.class).getIntent().getStringExtra("SUBMIT_URL_EXTRA"));
        tap(menu, 3);
        ImageSetActivity images = open(main, ImageSetActivity.class);
        // The image screen loads the two pictures firm 1 has on the server.
        assertEquals(2, ((GridView) images.findViewById(R.id.gridview)).getAdapter().getCount());
        tap(menu, 4);
        FirmDetailActivity detail = open(main, FirmDetailActivity.class);
        assertEquals("Instalatérství Novák", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        tap(menu, 5);
        JobActivity jobs = open(main, JobActivity.class);
        assertEquals("Ucpaný odpad", ((Job) ((ListView) jobs.findViewById(android.R.id.list)).getAdapter().getItem(0)).title);
        tap(menu, 6);
        SearchResultWebViewActivity web = open(main, SearchResultWebViewActivity.class);
        // The web screen loads the firm's info page from the server.
        assertEquals(server.url() + "firms/1/info", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // English: the language's own items follow the language row.
        Spinner language = menu.findViewById(R.id.spinner);
        language.setSelection(1);
        BackgroundWork.settle();
        // Switching to English leaves nine rows where Czech had ten.
        assertEquals(9, menu.getAdapter().getCount());
        tap(menu, 8);
        // The English row's form is asked for with lang=en in its definition URL.
        assertEquals(server.url() + "firms/1/forms/basic?lang=en", open(main, FormActivity.class).getIntent().getStringExtra("FORM_DEFINION_URL_EXTRA"));
        // These loops assert nothing; they fail only if showing a row, new or recycled, throws
        // while scrolling down and back up.
        for (int i = 8; i >= 0; i--) {
            scrollTo(menu, i);
        }
        for (int i = 0; i < 9; i++) {
            scrollTo(menu, i);
        }
    }

    /**
     * Adds a picture through the form, answering the chooser, gallery pick and crop results by
     * hand, then deletes one with its button.
     */
    @Test
    public void imageIsAddedThroughTheFormAndDeleted() throws Exception {
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        tap(firmMenu(main), 3);
        ImageSetActivity images = open(main, ImageSetActivity.class);
        GridView grid = images.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        images.findViewById(R.id.fab).performClick();
        FormActivity add = open(images, FormActivity.class);
        FormFragment form = formOf(add);
        ((FileFormItem) form.getForm().getItem("image")).getRow().performClick();
        // From the gallery, then cropped: the crop screen writes the picture where it was asked to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(add).getNextStartedActivity();
        // Answering the gallery request with a content URI makes the form start the crop activity
        // next.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(add).getNextStartedActivity();
        // The crop intent names its output file in EXTRA_OUTPUT; since no crop screen runs, the
        // test writes the decoded Base64 bytes to that path itself.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMQTT0AAAHNATvfECYpAAAAAElFTkSuQmCC"));
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // Settling after the crop result lets the form load the written file into the image item.
        BackgroundWork.settle();
        type(form, "title", "Nová koupelna");
        submit(form);
        assertEquals("Obrázek byl přidán.", dialogMessage());
        confirmDialog();
        // Handing the add form's result to the image screen makes it reload, and the grid now
        // counts three.
        giveBack(images, add);
        assertEquals(3, grid.getAdapter().getCount());

        // measure(0, 0) passes unspecified specs; the 480 by 800 layout that follows is what makes
        // the grid create child views, so a delete button can be clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        BackgroundWork.settle();
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * Holds the image load so it is still running when add is tapped, then checks that the tap
     * started nothing.
     */
    @Test
    public void addTappedWhileTheImagesLoadIsIgnored() throws Exception {
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        tap(firmMenu(main), 3);
        // the images' load is held, so it is still running when add is tapped
        List<Runnable> held = new ArrayList<>();
        // With the list's add as executor, each AsyncTask started from now on is only queued in
        // held and never run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ImageSetActivity images = open(main, ImageSetActivity.class);
        // Clearing the queue drops intents left from earlier steps, so the null check below sees
        // only what the add tap starts.
        shadowOf(images).clearNextStartedActivities();
        images.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(images).getNextStartedActivity());
    }

    @Test
    public void twoImagesDeletedQuicklyAreBothGone() throws Exception {
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        tap(firmMenu(main), 3);
        GridView grid = open(main, ImageSetActivity.class).findViewById(R.id.gridview);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // both requests answered before either answer is handled, in the order they were made
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both children come from the layout made before either delete, so the two clicks hit the
        // two rows that were on screen.
        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        grid.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        BackgroundWork.settle();
        assertEquals(0, grid.getAdapter().getCount());
        // the other tests count firm 1's two pictures: the server starts again from its data
        freshData();
    }

    /**
     * Loads the rich-text editor in its WebView, fakes the page's load and its content alert, and
     * checks that the text reached the server and the editor closed.
     */
    @Test
    public void richTextEditorLoadsInTheWebViewAndSavesToTheServer() throws Exception {
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        tap(firmMenu(main), 2);
        WysiwygActivity editor = open(main, WysiwygActivity.class);
        WebView webView = editor.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(server.url() + "firms/1/description/editor", page.getLastLoadedUrl());
        // The page request carries the API key header alongside the URL.
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("X-Orneo-Api-Key"));

        // Here the page would run: it is loaded, then asked for its content.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        View save = editor.findViewById(R.id.submitButton);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving asks the page for its content through a javascript: URL that alerts the result.
        assertEquals("javascript:alert(getWysiwygContent())", page.getLastLoadedUrl());
        // JsResult's constructor needs its nested ResultReceiver type, which is not in the public
        // SDK, so the type is loaded by name and a Proxy whose handler returns null for every call
        // stands in as receiver.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (proxy, method, args) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiverType, receiver));
        // The alert's message is what the editor takes as the content and sends to the server.
        page.getWebChromeClient().onJsAlert(webView, page.getLastLoadedUrl(), "Rodinná firma od roku 1995", result);
        BackgroundWork.settle();

        assertTrue(editor.isFinishing());
        // Reading the firm straight from the server shows the text was saved there, not only in
        // the app; try-with-resources closes the stream.
        try (InputStream detail = new URL(server.url() + "firms/1").openStream()) {
            assertTrue(new String(detail.readAllBytes(), StandardCharsets.UTF_8).contains("Rodinná firma od roku 1995"));
        }
    }

    @Test
    public void favouritesOfferRetryOfflineAndLoginThenOpenAndRemoveFirms() throws Exception {
        // The current network info is kept so it can be restored after setting none, which makes
        // the app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = start("jana.novakova@example.cz", "jana123");
        select(main, R.id.drawerMenuFavorite);
        TextView info = main.findViewById(R.id.infoTextView);
        assertEquals(main.getString(R.string.no_internet_connection), info.getText().toString());
        // Restoring the network before tapping retry lets the favourites load succeed.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.infoButton).performClick();
        BackgroundWork.settle();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(View.GONE, main.findViewById(R.id.infoFrameLayout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        scrollTo(list, 0);
        // performItemClick calls the list's item listener as a real tap on the first row would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FirmDetailActivity detail = open(main, FirmDetailActivity.class);
        assertEquals("Vodoinstalace Dvořák", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());

        // The row's remove button deletes the favourite, and the list drops to one row.
        list.getChildAt(0).findViewById(R.id.removeButton).performClick();
        BackgroundWork.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Topenářství Černý", ((SimpleFirm) list.getAdapter().getItem(0)).name);

        // The stored login is gone when the screen comes back: it asks for a login, then lists again.
        AccountManager.removeCredentials();
        // recreate destroys and rebuilds the activity through the shared controller, so the
        // favourites screen is created again without a stored login.
        main = controller.recreate().get();
        BackgroundWork.settle();
        assertEquals(main.getString(R.string.text_must_be_sing_in), ((TextView) main.findViewById(R.id.infoTextView)).getText().toString());
        main.findViewById(R.id.infoButton).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        logIn(login, "jana.novakova@example.cz", "jana123");
        // Delivering the login's result to the main activity makes the favourites screen load its
        // list again.
        giveBack(main, login);
        assertEquals(View.GONE, main.findViewById(R.id.infoFrameLayout).getVisibility());
        assertEquals(1, ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * Removes a favourite from the screen rebuilt by recreate and checks that the rebuilt list,
     * not the old one, loses its first row. freshData runs first because another test removes a
     * favourite.
     */
    @Test
    public void favouriteRemovedAfterTurningLeavesTheList() throws Exception {
        freshData();
        MainActivity main = start("eva.dvorakova@example.cz", "eva123");
        select(main, R.id.drawerMenuFavorite);
        main = controller.recreate().get();
        ListView list = main.findViewById(android.R.id.list);
        scrollTo(list, 0);
        list.getChildAt(0).findViewById(R.id.removeButton).performClick();
        BackgroundWork.settle();
        // After removal the other favourite has moved up into the first row.
        assertEquals("Elektro Svoboda s.r.o.", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
    }
}
