/*
 * Lists the signed-in user's firms and leads to editing them. Once the activity exists, two
 * secured requests start on one async client: account info, which is stored through
 * AccountManager, and the firm list. Sometimes the list is skipped and FirmEditFragment replaces
 * this fragment in the container: when there is exactly one firm, or when the DISPLAY_LAST_FIRM
 * argument is set, which opens the last firm. Otherwise each firm becomes a tappable row that
 * opens FirmEditActivity. The loading view is hidden only when the list stays on screen or an
 * error was shown.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.List;

/**
 * ACccount overview fragment
 */
public class AccountFragment extends Fragment {

    /**
     * Argument key read in onCreate; when its value is true, the last firm of the loaded list
     * opens automatically.
     */
    public static final String DISPLAY_LAST_FIRM = "DISPLAY_LAST_FIRM";

    /**
     * Stays false when the fragment was made through the argument-less newInstance.
     */
    private boolean displayLastFirm = false;
    private LinearLayout firmsContainer;
    private LinearLayout favoritesContainer;
    private View loadingView;
    /**
     * Set when the firm list arrives; null until then.
     */
    private List<SimpleFirm> myFirms;

    /**
     * @return new instance of this fragment
     */
    public static AccountFragment newInstance() {
        // No arguments are set, so getArguments is null in onCreate and displayLastFirm stays
        // false.
        return new AccountFragment();
    }

    /**
     * @param displayLastFirm true if last firm should be displayed immediatelly
     * @return new instance of this fragment
     */
    public static AccountFragment newInstance(boolean displayLastFirm) {
        AccountFragment fragment = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(DISPLAY_LAST_FIRM, displayLastFirm);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed because the plain newInstance sets no arguments.
        if (getArguments() != null) {
            displayLastFirm = getArguments().getBoolean(DISPLAY_LAST_FIRM);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.my_firms);
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here, before onActivityCreated starts the requests, so they
        // exist when the callbacks use them.
        firmsContainer = (LinearLayout) view.findViewById(R.id.myFirmsLinearLayout);
        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // One client instance is created and passed to both loaders below.
        super.onActivityCreated(savedInstanceState);

        // load firms
        SluzbyRestClientAsynch rest = new SluzbyRestClientAsynch();
        // account info
        loadAccountInfo(rest);
        // firms
        loadMyFirms(rest);

    }

    /**
     * Loads user firms
     *
     * @param rest client for rest calls
     */
    private void loadMyFirms(SluzbyRestClient rest) {
        // Secured GET of the account/firms path, parsed into FirmList; the last argument is passed
        // as null.
        rest.getSecuredAsync(SluzbyRestClient.getApiUrl() + "account/firms", new RestCallback<SimpleFirm.FirmList>() {
            @Override
            public void onStarting() {
                // nothing
            }

            @Override
            public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                if (response.isValid()) {
                    // Kept in the field. A list of exactly one firm skips the list and opens that
                    // firm's editor in place. It returns before the loading view is hidden,
                    // because this fragment is being replaced.
                    myFirms = response.getResult().firms;

                    // only one firm
                    if (myFirms.size() == 1) {
                        goToFirmFragment(myFirms.get(0));
                        return;
                    }

                    // Each firm gets a row in firmsContainer; the loop variable is final so that
                    // each row's click opens FirmEditActivity for its own firm.
                    for (final SimpleFirm firm : response.getResult().firms) {
                        TextView firmView = createFirmListItem(firm, firmsContainer);
                        firmView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // form firm activity
                                goToFirmActivity(firm);
                            }
                        });
                        firmsContainer.addView(firmView);
                    }
                    // Runs after the list is built and opens the last entry. With three firms, for
                    // example, it opens index 2; with none, the empty list stays.
                    if (displayLastFirm && !myFirms.isEmpty()) {
                        goToFirmFragment(myFirms.get(myFirms.size() - 1));
                        return;
                    }
                } else {
                    // On failure, the status code and exception go to ErrorHandler, and the
                    // loading view is then hidden below.
                    ErrorHandler.displayError(getView(),
                            response.getStatusCode(),
                            response.getException(),
                            getActivity());
                }
                loadingView.setVisibility(View.GONE);
            }
        }, SimpleFirm.FirmList.class, null);
    }

    /**
     * Loads favorite firms
     * NOT USED
     * @param rest client for rest calls
     */
    private void loadFavoriteFirms(SluzbyRestClientAsynch rest) {
        rest.getFavoriteFirms(new RestCallback<SimpleFirm.FirmList>() {
            @Override
            public void onStarting() {
                // nothing
            }

            @Override
            public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                if (response.isValid()) {
                    for (SimpleFirm firm : response.getResult().firms) {
                        TextView firmView = createFirmListItem(firm, favoritesContainer);
                        favoritesContainer.addView(firmView);
                    }
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
                loadingView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Loads account info and save it to shared preferences
     *
     * @param rest client for rest calls
     */
    private void loadAccountInfo(SluzbyRestClient rest) {
        // Secured GET of account/info. On success the result is stored through AccountManager and
        // nothing on screen changes; on failure an error dialog appears. This request never
        // touches the loading view.
        rest.getSecuredAsync(SluzbyRestClient.getApiUrl() + "account/info", new RestCallback<AccountInfo>() {
            @Override
            public void onStarting() {
                // nothing
            }

            @Override
            public void onCompleted(RestResponse<AccountInfo> response) {
                if (response.isValid()) {
                    AccountManager.saveAccountInfo(response.getResult());
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
            }
        }, AccountInfo.class, null);
    }


    /**
     * Creates text view to fit inside {@link LinearLayout}
     *
     * @param firm firm to use in text view as text
     * @param root parent for the new text view
     * @return text new text view
     */
    private TextView createFirmListItem(SimpleFirm firm, LinearLayout root) {
        // Inflated with root as parent but not attached, so the row gets layout params for that
        // parent and the caller adds it. The firm is also stored as the row's tag.
        @SuppressWarnings("ResourceType")
        TextView firmItem = (TextView) getActivity().getLayoutInflater().inflate(R.layout.linear_layout_item_single_line, root, false);
        firmItem.setText(firm.name);
        firmItem.setTag(firm);
        return firmItem;
    }

    /**
     * Creates {@link FirmEditActivity} for specified firm
     * and starts it
     *
     * @param firm firm to create and start activity for
     */
    private void goToFirmActivity(SimpleFirm firm) {
        // The firm's id, name and url travel as extras under these exact keys.
        Intent intent = new Intent(getActivity(), FirmEditActivity.class);
        intent.putExtra("FIRM_ID_EXTRA", firm.id);
        intent.putExtra("FIRM_NAME_EXTRA", firm.name);
        intent.putExtra("FIMR_LANGUAGE_URL_EXTRA", firm.url);
        startActivity(intent);
    }

    private void goToFirmFragment(SimpleFirm firm) {
        // Replaces whatever is in R.id.container, which removes this fragment. The transaction is
        // not added to the back stack.
        FirmEditFragment firmEditFragment = FirmEditFragment.newInstance(firm.url, firm.name);
        getActivity().setTitle(firm.name);
        getActivity().getSupportFragmentManager().beginTransaction()
                     .replace(R.id.container, firmEditFragment)
                     .commit();

    }

}
