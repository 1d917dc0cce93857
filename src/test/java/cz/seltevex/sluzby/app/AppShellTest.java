/*
 * Drives MainActivity through Robolectric on the API-backed base class and checks several things:
 * what start-up stores, how a stored login is renewed or dropped, how drawer items swap fragments
 * or start other activities, the landscape layout, the About screen, the location permission
 * request and the push service's notification. Most tests begin with start(), which fully sets up
 * the activity and then drains background work, so the assertions see the outcome of the network
 * calls. The controller that start() keeps is shared with tests that later pause, resume or
 * recreate the same activity. select() and shown() are the two views of the drawer and the
 * fragment container that the drawer test relies on.
 */
package cz.seltevex.sluzby.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.activities.AboutActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.fragments.AccountEditFragment;
import cz.seltevex.sluzby.core.fragments.FavoriteFirmsFragment;
import cz.seltevex.sluzby.core.fragments.FirmEditFragment;
import cz.seltevex.sluzby.core.fragments.HistoryFragment;
import cz.seltevex.sluzby.core.fragments.JobListFragment;
import cz.seltevex.sluzby.core.gcm.GcmIntentService;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.utils.AccountManager;

/**
 * The app shell against the stand-in server: start-up work, the stored login, the
 * drawer, About, the location permission, a push message.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends ApiTestBase {

    /**
     * An account the server accepts, used both to renew a stored login and to log in through
     * LoginActivity; refusedStoredLoginIsCleared keeps the user but swaps the password so the
     * server refuses it.
     */
    private static final String USER = "jana.novakova@example.cz";
    private static final String PASSWORD = "jana123";

    /**
     * Set by start() and kept so a test can pause, resume or recreate the very activity it
     * started.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        // setup() runs the whole create-start-resume-visible sequence; settle() afterwards lets
        // start-up requests and database writes finish before any assertion reads them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BackgroundWork.settle();
        return controller.get();
    }

    /**
     * Returns whichever fragment currently fills R.id.container, or null when none does.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu drawerMenu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.drawerNavigationView)).getMenu();
    }

    /** Taps the item's row in the drawer: NavigationView runs the item, then checks the row if the app says so. */
    private static void select(MainActivity activity, int itemId) throws Exception {
        // The NavigationView's first child is the RecyclerView holding its menu rows; rows are
        // bound lazily, so each position is scrolled to and frames are drawn before its view
        // holder is asked for, otherwise off-screen rows would have none; headers and separators
        // are not NavigationMenuItemView and are skipped.
        RecyclerView rows = (RecyclerView) ((NavigationView) activity.findViewById(R.id.drawerNavigationView)).getChildAt(0);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            BackgroundWork.drawFrames(activity);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData().getItemId() == itemId) {
                row.performClick();
                break;
            }
        }
        // Runs even when no row matched; settling lets fragment transactions and requests started
        // by the click complete, and drawing frames refreshes the checked state the assertions
        // read.
        BackgroundWork.settle();
        BackgroundWork.drawFrames(activity);
    }

    @Test
    public void startUpFillsSuggestionTablesAndSavesConfig() throws Exception {
        MainActivity activity = start();

        // Both suggestion tables must hold rows after start-up, and the launch count of 1 shows
        // this single start-up was counted once; the drawer starts open over the dashboard.
        assertTrue(SQLite.selectCountOf().from(Category.class).count() > 0);
        assertTrue(SQLite.selectCountOf().from(Locality.class).count() > 0);
        assertEquals("Kontakt na zadavatele uvidíte po přihlášení nebo po vyplnění formuláře.", PrefManager.getCommissionLoginText());
        assertEquals(1, PrefManager.getLaunchCount());
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void storedLoginIsRenewedAndAccountInfoSaved() throws Exception {
        // Credentials plus a token the server will not take: start-up must log in again with the
        // stored credentials, replace the token and save the account's full name.
        AccountManager.saveCredentials(USER, PASSWORD);
        AccountToken expired = new AccountToken();
        expired.id = 1;
        expired.token = "expired";
        AccountManager.saveToken(expired);

        start();

        assertNotEquals("expired", AccountManager.getToken().token);
        assertTrue(AccountManager.isTokenValid());
        assertEquals("Jana Nováková", AccountManager.getUserFullName());
    }

    @Test
    public void refusedStoredLoginIsCleared() throws Exception {
        // With a password the server rejects, start-up is expected to drop the stored login
        // entirely rather than keep stale credentials.
        AccountManager.saveCredentials(USER, "changed-elsewhere");

        start();

        assertFalse(AccountManager.isAnyUserLogedIn());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndAccountItemsFollowLogin() throws Exception {
        MainActivity activity = start();
        Menu menu = drawerMenu(activity);
        // Favorite and My firms are disabled while nobody is logged in; they turn on only after
        // the login result arrives.
        assertFalse(menu.findItem(R.id.drawerMenuFavorite).isEnabled());
        assertFalse(menu.findItem(R.id.drawerMenuMyFirms).isEnabled());

        select(activity, R.id.drawerMenuJobs);
        assertTrue(shown(activity) instanceof JobListFragment);
        assertTrue(menu.findItem(R.id.drawerMenuJobs).isChecked());
        select(activity, R.id.drawerMenuHistory);
        assertTrue(shown(activity) instanceof HistoryFragment);

        // Items that start another activity leave the checked row where it was, so History stays
        // checked after each of them; the form URLs are built on server.url() plus the item's
        // path.
        select(activity, R.id.drawerMenuAddOwnFirm);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(server.url() + "firms/form?types=internetCard", form.getStringExtra("FORM_DEFINION_URL_EXTRA"));
        assertTrue(menu.findItem(R.id.drawerMenuHistory).isChecked());
        select(activity, R.id.drawerMenuCreateCommission);
        assertEquals(server.url() + "commissions/form", shadowOf(activity).getNextStartedActivity().getStringExtra("FORM_DEFINION_URL_EXTRA"));
        assertTrue(menu.findItem(R.id.drawerMenuHistory).isChecked());

        // Account, logged out: the login screen, whose result unlocks the account-only items.
        select(activity, R.id.drawerMenuAccount);
        Intent loginIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertTrue(menu.findItem(R.id.drawerMenuHistory).isChecked());
        // The main activity is paused while LoginActivity runs, as it would be on a device, and
        // resumed only after the result has been handed back.
        controller.pause();
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.loginEditText)).setText(USER);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.btnSubmit).performClick();
        BackgroundWork.settle();
        assertTrue(login.isFinishing());
        // Delivers the login screen's result code and intent to MainActivity as an activity result
        // matched by the launch intent, which is what unlocks the account-only items.
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        assertTrue(menu.findItem(R.id.drawerMenuFavorite).isEnabled());
        assertEquals(activity.getString(R.string.my_account_logged_in), menu.findItem(R.id.drawerMenuAccount).getTitle().toString());
        assertTrue(menu.findItem(R.id.drawerMenuHistory).isChecked());

        select(activity, R.id.drawerMenuFavorite);
        assertTrue(shown(activity) instanceof FavoriteFirmsFragment);
        // My firms: the user's only firm opens straight into its edit menu.
        select(activity, R.id.drawerMenuMyFirms);
        assertTrue(shown(activity) instanceof FirmEditFragment);
        select(activity, R.id.drawerMenuAccount);
        assertTrue(shown(activity) instanceof AccountEditFragment);

        // Back: first to the dashboard, then out of the app.
        activity.onBackPressed();
        BackgroundWork.settle();
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertTrue(menu.findItem(R.id.drawerMenuSearch).isChecked());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatedDashboardTakesTheLandscapeLayoutAndBackLeaves() throws Exception {
        start();
        // "+land" adds landscape to the current qualifiers; recreate() rebuilds the activity under
        // them, so controller.get() is called afterwards to reach the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        BackgroundWork.settle();
        MainActivity activity = controller.get();

        // The parent of editWhat's row is the LinearLayout whose orientation differs by layout;
        // horizontal here proves the landscape layout was inflated.
        View whatRow = (View) activity.findViewById(R.id.editWhat).getParent();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) whatRow.getParent()).getOrientation());
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoButtonOpensAboutWithNameAndVersion() throws Exception {
        MainActivity activity = start();

        // The info button only starts AboutActivity; the screen is then built from that same
        // intent to check the name and version it shows.
        activity.findViewById(R.id.info_button).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Služby", ((TextView) screen.findViewById(R.id.aboutNameTextView)).getText().toString());
        assertEquals("Verze 2.1.1", ((TextView) screen.findViewById(R.id.aboutVersionTextView)).getText().toString());
    }

    @Test
    public void firstLaunchAsksForFineLocation() throws Exception {
        MainActivity activity = start();

        // getLastRequestedPermission() reports the request code and permission array of the most
        // recent permission request, here the one made on first launch.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQUEST_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void pushIntentPostsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service is started directly with the two extras a push message carries;
        // runStartedServices() then runs it so the notification exists before it is looked up.
        context.startService(new Intent(context, GcmIntentService.class).putExtra("key1", "Nová zakázka").putExtra("key2", "Výměna baterie v Praze"));
        BackgroundWork.runStartedServices();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by the service's NOTIFICATION_ID; its title comes from key1
        // and its text from key2.
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Nová zakázka", shadowOf(notification).getContentTitle().toString());
        assertEquals("Výměna baterie v Praze", shadowOf(notification).getContentText().toString());
    }
}
