/*
 * Runs the app's main screen: a drawer whose items either swap fragments in a single container or
 * launch form and login activities, with a toolbar button that opens the drawer. A fresh start
 * shows the dashboard, starts the suggestion cache service, re-checks stored credentials to get a
 * token and then account info, and fetches the app config. Location comes from a Google API client
 * connected in onStart and disconnected in onStop; once it is connected and fine location is
 * granted, fused updates store coordinates and locality in preferences. The shared state is
 * currentSelectedMenuItemId, which refreshMenu sets and onNavigationItemSelected compares against.
 * Bus events, received only between onResume and onPause, and activity results drive menu
 * refreshes and redirects to the dashboard.
 */
package cz.seltevex.sluzby.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.activities.AboutActivity;
import cz.seltevex.sluzby.core.activities.BaseAppCompatActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.fragments.AccountEditFragment;
import cz.seltevex.sluzby.core.fragments.AccountFragment;
import cz.seltevex.sluzby.core.fragments.FavoriteFirmsFragment;
import cz.seltevex.sluzby.core.fragments.HistoryFragment;
import cz.seltevex.sluzby.core.fragments.JobListFragment;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.MobileAppConfig;
import cz.seltevex.sluzby.core.model.eventbus.DeleteAccountEvent;
import cz.seltevex.sluzby.core.service.SuggestionDataService;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.BusProvider;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener and as both connection listeners of the Google API client that
 * buildGoogleApiClient creates.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes that onActivityResult switches on: a login started from the account item, and
     * the firm registration form started from the add-firm item.
     */
    private static final int LOGIN_REQUEST_CODE = 301;
    private static final int FIRM_REGISTRATION_FORM = 302;
    /**
     * Bundle key for currentSelectedMenuItemId, read in both onCreate and onRestoreInstanceState.
     */
    private static final String STATE_SELECTED_POSITION = "STATE_SELECTED_POSITION";
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * The fragment last placed in the container; onBackPressed checks its type to choose between
     * going back to the dashboard and leaving.
     */
    private Fragment selectedFragment;
    private boolean isLoginVerified;
    private boolean isFromSavedInstanceState = true;
    /**
     * Id of the checked drawer item. After startup only refreshMenu changes it, so items that
     * launch activities leave it on the previous screen's item.
     */
    private int currentSelectedMenuItemId;
    /**
     * Set by a login event and cleared in onPostResume, so the menu is refreshed only once the
     * activity is resumed.
     */
    private boolean isReturningWithLoginResult = false;
    private MenuItem accountMenuItem;
    /**
     * Becomes true once a fix with accuracy under 100 metres arrives; onConnected then skips
     * requesting updates on later reconnects.
     */
    private boolean hasAccuracy=false;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 0;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigationView = (NavigationView) findViewById(R.id.drawerNavigationView);
        accountMenuItem = navigationView.getMenu().findItem(R.id.drawerMenuAccount);
        // The account item reads as "my account" or "log in" depending on whether credentials are
        // stored; refreshMenu reapplies the same rule.
        accountMenuItem.setTitle(AccountManager.isAnyUserLogedIn() ? R.string.my_account_logged_in : R.string.log_in);
        // The header is inflated into the navigation view, so the info button can be found through
        // navigationView on the next line.
        LayoutInflater.from(this).inflate(R.layout.drawer_header, navigationView);
        ImageButton infoButton = (ImageButton) navigationView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        // Member-only items start disabled without a logged-in user; refreshMenu and onResume keep
        // them in step with the login state.
        if (!AccountManager.isAnyUserLogedIn()) {
            navigationView.getMenu().findItem(R.id.drawerMenuMyFirms).setEnabled(false);
            navigationView.getMenu().findItem(R.id.drawerMenuFavorite).setEnabled(false);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the shown fragment, so only the highlighted
        // item id and the reference to that fragment are restored here. A fresh start shows the
        // dashboard.
        if (savedInstanceState != null) {
            currentSelectedMenuItemId = savedInstanceState.getInt(STATE_SELECTED_POSITION);// reselect menu item
            selectedFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            isFromSavedInstanceState = true;
        } else {
            // Fresh start: the dashboard is shown and the search item is recorded as current. This
            // must come before setUpNavDrawer, because refreshMenu unchecks the item named by
            // currentSelectedMenuItemId.
            switchFragment(DashboardFragment.newInstance());
            currentSelectedMenuItemId = R.id.drawerMenuSearch;
        }

        // After recreation this checks the search item, but onRestoreInstanceState runs later and
        // puts back the saved selection.
        setUpNavDrawer();

        // The answer to this request arrives in onRequestPermissionsResult.
        if (!hasPermissions()) {
            getPermissions();
        }

        // Opens the drawer when PrefManager.isFirstInit() returns false. The check runs before
        // setFirstInit is called below.
        if (!PrefManager.isFirstInit()) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        // One-time startup work that is skipped when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            Intent suggester = new Intent(this, SuggestionDataService.class);
            startService(suggester); // start suggestion data cache
            PrefManager.setFirstInit();

            verifySignedInUser();
            PrefManager.incrementLaunchCount();

            SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
            sluzbyRestClient.getAppConfig(new RestCallback<MobileAppConfig>() {
                @Override
                public void onStarting() {
                }

                @Override
                public void onCompleted(RestResponse<MobileAppConfig> response) {
                    // Only a valid response is saved; an invalid one is ignored.
                    if (response.isValid()) {
                        MobileAppConfig appConfig = response.getResult();
                        PrefManager.saveConfig(appConfig);

                    }
                }
            });
        }
        // The client is built on every creation and must exist before onStart, which connects it.
        buildGoogleApiClient();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A successful connection calls onConnected, which may start location updates.
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events never reach a paused activity; onPause
        // undoes this.
        BusProvider.getInstance().register(this);
        // The login state may have changed while another screen was shown, so the member-only
        // items are disabled again if needed.
        if (!AccountManager.isAnyUserLogedIn()) {
            navigationView.getMenu().findItem(R.id.drawerMenuMyFirms).setEnabled(false);
            navigationView.getMenu().findItem(R.id.drawerMenuFavorite).setEnabled(false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isReturningWithLoginResult) {
            MenuItem currentItem = navigationView.getMenu().findItem(currentSelectedMenuItemId);
            // Refreshing the current item updates the account title and the member-only items for
            // the new login without changing the selection.
            refreshMenu(currentItem);

            isReturningWithLoginResult = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedMenuItemId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so this overrides the search selection that setUpNavDrawer applied
        // and checks the saved item again.
        currentSelectedMenuItemId = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0);
        navigationView.getMenu().findItem(currentSelectedMenuItemId).setChecked(true);
    }


    private void setUpNavDrawer() {
        // The drawer wiring is skipped when the layout has no toolbar.
        if (toolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
            navigationView.setNavigationItemSelectedListener(this);
            // refreshMenu also records the search item as current.
            refreshMenu(navigationView.getMenu().findItem(R.id.drawerMenuSearch));
        }
    }

    /**
     * Registers this activity for both connection success and failure with the location API. The
     * client is not connected here.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // update the main content by replacing fragments
        if (item.getItemId() == currentSelectedMenuItemId) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return false;
        }

        switch (item.getItemId()) {

            case R.id.drawerMenuSearch:
                switchFragment(DashboardFragment.newInstance());
                refreshMenu(item);
                break;
            case R.id.drawerMenuJobs:
                switchFragment(JobListFragment.newInstance());
                refreshMenu(item);
                break;

            // The add-firm and create-commission items open FormActivity with the form URL in an
            // extra and keep the previous item highlighted. Only the firm form is started for a
            // result, which onActivityResult turns into the my-firms screen.
            case R.id.drawerMenuAddOwnFirm:
                Intent addFirm = new Intent(this, FormActivity.class);
                addFirm.putExtra("FORM_DEFINION_URL_EXTRA",
                        SluzbyRestClient.getFirmsFormUrl(new String[]{"internetCard"}));
                startActivityForResult(addFirm, FIRM_REGISTRATION_FORM);
                refreshMenu(navigationView.getMenu().findItem(currentSelectedMenuItemId));
                break;
            case R.id.drawerMenuCreateCommission:
                Intent createComission = new Intent(this, FormActivity.class);
                createComission.putExtra("FORM_DEFINION_URL_EXTRA", SluzbyRestClient.getApiUrl() + "commissions/form");
                startActivity(createComission);
                refreshMenu(navigationView.getMenu().findItem(currentSelectedMenuItemId));
                break;


            // A logged-in user gets the account edit form inside this activity. Otherwise login is
            // started for a result and the highlight stays on the current item until the
            // LOGIN_EVENT is handled.
            case R.id.drawerMenuAccount:
                if (AccountManager.isAnyUserLogedIn()) {
                    switchFragment(AccountEditFragment.newInstance(SluzbyRestClient.getApiUrl() + "account/form"));
                    refreshMenu(item);
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
                    startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
                    refreshMenu(navigationView.getMenu().findItem(currentSelectedMenuItemId));
                }
                break;
            case R.id.drawerMenuFavorite:
                switchFragment(FavoriteFirmsFragment.newInstance());
                refreshMenu(item);
                break;
            case R.id.drawerMenuMyFirms:
                switchFragment(AccountFragment.newInstance());
                refreshMenu(item);
                break;
            case R.id.drawerMenuHistory:
                switchFragment(HistoryFragment.newInstance());
                refreshMenu(item);
                break;

        }
        // For example, after tapping History, refreshMenu has set the current id to History and
        // true is returned; after add-firm the id is still the old one and false is returned.
        drawerLayout.closeDrawer(GravityCompat.START);
        // NavigationView checks the tapped row only on true: not when the highlight was put back.
        return item.getItemId() == currentSelectedMenuItemId;
    }

    /**
     * Precondition: currentSelectedMenuItemId must name an existing item, because its item is
     * unchecked first. Then only the tapped item's group is made checkable, with exclusive
     * checking, so just one group can show a highlight. The account group lives in the submenu of
     * drawerMenuAccountSubItem, so it is reached through that item. An item in any other group
     * leaves checkability unchanged. Finally the member-only items follow the login state, the
     * item is checked, the drawers close, and its id becomes current.
     */
    private void refreshMenu(MenuItem itemToCheck) {
        System.out.println(itemToCheck.toString());
        navigationView.getMenu().findItem(currentSelectedMenuItemId).setChecked(false);
        accountMenuItem = navigationView.getMenu().findItem(R.id.drawerMenuAccount);
        accountMenuItem.setTitle(AccountManager.isAnyUserLogedIn() ? R.string.my_account_logged_in : R.string.log_in);
        if (itemToCheck.getGroupId() == R.id.sideMenuSearchGroup) {
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuSearchGroup, true, true);
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuJobGroup, false, true);
            navigationView.getMenu().findItem(R.id.drawerMenuAccountSubItem).getSubMenu().setGroupCheckable(R.id.sideMenuAccounGroup, false, true);
        } else if (itemToCheck.getGroupId() == R.id.sideMenuJobGroup) {
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuSearchGroup, false, true);
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuJobGroup, true, true);
            navigationView.getMenu().findItem(R.id.drawerMenuAccountSubItem).getSubMenu().setGroupCheckable(R.id.sideMenuAccounGroup, false, true);
        } else if (itemToCheck.getGroupId() == R.id.sideMenuAccounGroup) {
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuSearchGroup, false, true);
            navigationView.getMenu().setGroupCheckable(R.id.sideMenuJobGroup, false, true);
            navigationView.getMenu().findItem(R.id.drawerMenuAccountSubItem).getSubMenu().setGroupCheckable(R.id.sideMenuAccounGroup, true, true);
        }
        navigationView.getMenu().findItem(R.id.drawerMenuMyFirms).setEnabled(AccountManager.isAnyUserLogedIn());
        navigationView.getMenu().findItem(R.id.drawerMenuFavorite).setEnabled(AccountManager.isAnyUserLogedIn());

        itemToCheck.setChecked(true);
        drawerLayout.closeDrawers();
        currentSelectedMenuItemId = itemToCheck.getItemId();
    }


    /**
     * Replace keeps one fragment in the container. Nothing is added to the back stack, so
     * onBackPressed decides what back does.
     */
    private void switchFragment(final Fragment fragment) {
        selectedFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, selectedFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, back will close it
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // From any other screen, back returns to the dashboard by the same path as tapping search.
        // From the dashboard, the default back handling runs.
        if (!(selectedFragment instanceof DashboardFragment)) {
            MenuItem searchItem = navigationView.getMenu().findItem(R.id.drawerMenuSearch);
            onNavigationItemSelected(searchItem);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Only runs when credentials are stored. A valid token is saved and the same client then loads
     * the account info. A failed check clears the credentials, so later menu refreshes show the
     * user as logged out.
     */
    private void verifySignedInUser() {
        if (!AccountManager.isAnyUserLogedIn()) {
            return;
        }
        final String username = AccountManager.getUsername();
        final String password = AccountManager.getPassword();
        final SluzbyRestClient restClient = new SluzbyRestClient();
        restClient.getAccountToken(username, password, new RestCallback<AccountToken>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<AccountToken> response) {
                if (response.isValid()) {
                    AccountToken token = response.getResult();
                    AccountManager.saveToken(token);
                    isLoginVerified = true;
                    loadAccountInfo(restClient);
                } else {
                    AccountManager.clearCredentials();
                }
            }
        });
    }

    private void loadAccountInfo(final SluzbyRestClient restClient) {
        // The account info is fetched through the secured call; on failure an error dialog is
        // shown on this activity.
        restClient.getSecuredAsync(SluzbyRestClient.getApiUrl() + "account/info", new RestCallback<AccountInfo>() {

            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<AccountInfo> response) {
                if (response.isValid()) {
                    AccountInfo body = response.getResult();
                    AccountManager.saveAccountInfo(body);
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), MainActivity.this);
                }
            }

        }, AccountInfo.class, null);
    }

    /**
     * Fed by the firm registration response, whose JSON carries userUsername and userPassword. The
     * my-firms item is selected first. When no one is logged in, those credentials are used to get
     * a token, both are saved, and the menu is refreshed again so the title and enabled items
     * match the new login. A missing key throws JSONException to the caller.
     */
    public void openMyFirms(JSONObject loginResult) throws JSONException {
        final MenuItem myFirmsItem = navigationView.getMenu().findItem(R.id.drawerMenuMyFirms);
        refreshMenu(myFirmsItem);
        if (AccountManager.isAnyUserLogedIn()) {
            openMyFirmsFragment();
        } else {
            final String username = loginResult.getString("userUsername");
            final String password = loginResult.getString("userPassword");
            new SluzbyRestClient().getAccountToken(username, password, new RestCallback<AccountToken>() {
                @Override
                public void onStarting() {
                }

                @Override
                public void onCompleted(RestResponse<AccountToken> response) {
                    if (response.isValid()) {
                        AccountToken accountToken = response.getResult();
                        AccountManager.saveCredentials(username, password);
                        AccountManager.saveToken(accountToken);
                        refreshMenu(myFirmsItem);
                        openMyFirmsFragment();
                    } else {
                        ErrorDialogBuilder.createAndShow(response.getException(), MainActivity.this);
                    }
                }
            });
        }
    }


    private boolean hasPermissions() {
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void getPermissions() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_LOCATION);
    }

    private void openMyFirmsFragment() {
        // Same effect as switchFragment, but uses the AccountFragment variant created with true.
        selectedFragment = AccountFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, selectedFragment).commit();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once an accurate fix is known, reconnects do not request updates again. Without
        // permission nothing starts here; onRequestPermissionsResult starts updates later if the
        // client is connected by then.
        if (hasAccuracy) {
            return;
        } else
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The login screen returns its event as a serializable extra. It is passed to
                    // onEvent directly because the bus registration is only made in the onResume
                    // that follows.
                    BusProvider.BusEvent loginEvent = (BusProvider.BusEvent) data.getSerializableExtra("LOGIN_EVENT_EXTRA");
                    onEvent(loginEvent);
                }
                break;

            case FIRM_REGISTRATION_FORM:
                if (resultCode == RESULT_OK) {
                    // A response that is not valid JSON, or lacks the credential keys, is printed
                    // and leaves the screen unchanged.
                    String postResult = data.getStringExtra("FORM_JSON_RESPONSE");
                    try {
                        openMyFirms(new JSONObject(postResult));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    private void getLocation() {
            try {
                // Asks for high-accuracy fixes every 60000 ms, but accepts them as often as every
                // 5000 ms.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setInterval(60000); // one minute interval
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }
                        for (Location location : locationResult.getLocations()) {
                            if(location != null){

                                // Stored as "latitude,longitude", for example 50.08 and 14.42 give
                                // "50.08,14.42". That stored string is also what the locality
                                // lookup below sends.
                                PrefManager.setGPS(location.getLatitude() + "," +location.getLongitude());
                                if (location.getAccuracy() < 100) {
                                    hasAccuracy = true;
                                }
                                SluzbyRestClient restClient = new SluzbyRestClient();
                                // One reverse lookup per fix; a null result keeps the previously
                                // stored locality.
                                restClient.getLocalityFromGps(PrefManager.getGPS(), new RestCallback<LocalityResponse>() {
                                    @Override
                                    public void onStarting() {
                                    }

                                    @Override
                                    public void onCompleted(RestResponse<LocalityResponse> response) {
                                        LocalityResponse result = response.getResult();
                                        if (result != null) {
                                            PrefManager.setLocality(result);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };
                // Callbacks are delivered on the main looper, so the fields and preferences are
                // updated on the UI thread.
                LocationServices.getFusedLocationProviderClient(this)
                        .requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Subscribe
    public void onEvent(BusProvider.BusEvent event) {
        // LOGIN_EVENT only sets a flag for onPostResume. Logout drops the credentials and token
        // before redirecting, so the menu refresh already shows the logged-out state. If search is
        // already current, onNavigationItemSelected only closes the drawer.
        switch (event) {
            case LOGIN_EVENT:
                isReturningWithLoginResult = true;
                break;
            case LOGOUT_EVENT:
                AccountManager.removeCredentials();
                AccountManager.removeToken();
                // redirect to Dashboard
                MenuItem searchItem = navigationView.getMenu().findItem(R.id.drawerMenuSearch);
                onNavigationItemSelected(searchItem);

                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(DeleteAccountEvent deleteEvent) {
        // delete token + credentials
        AccountManager.removeCredentials();
        AccountManager.removeToken();
        // redirect to Dashboard
        MenuItem searchItem = navigationView.getMenu().findItem(R.id.drawerMenuSearch);
        // The account data is removed before the redirect, so the refreshed menu shows the
        // logged-out state; the server message is shown afterwards on top of the dashboard.
        onNavigationItemSelected(searchItem);
        // then show deleteEvent message
        showDeleteAccountDialog(deleteEvent.getMessage());
    }

    private void showDeleteAccountDialog(String message) {
        // show dialog about the deleted account
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The OK button has no listener; pressing it just dismisses the dialog.
        builder.setMessage(message)
                .setNeutralButton(android.R.string.ok, null);
        AlertDialog accountDeletedDialog = builder.create();
        accountDeletedDialog.show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, hence the length check. Updates
        // start here only if the client is already connected; otherwise onConnected starts them.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (googleApiClient.isConnected()) {
                    // načíst GPS pozici
                    getLocation();
                }
            }
        }
    }
}
