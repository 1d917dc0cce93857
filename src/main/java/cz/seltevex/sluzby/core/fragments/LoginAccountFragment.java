/*
 * Login screen that trades the entered login and password for an account token. onViewCreated
 * finds the views and connects the submit button and the keyboard's Done action to submitForm. The
 * links for a forgotten password and a new account open FormActivity with a form definition URL.
 * submitForm calls getAccountToken; a valid response stores the credentials and the token through
 * AccountManager and finishes the activity, also reporting a login event when the activity was
 * started for a result. isJobLogin, read from the arguments, changes the header text and which
 * registration form is offered.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.BusProvider;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

public class LoginAccountFragment extends Fragment {

    /**
     * Key under which the login event is added to the activity's own Intent, which is then
     * returned as the result.
     */
    public static final String LOGIN_EVENT_EXTRA = "LOGIN_EVENT_EXTRA";
    public static final String IS_JOB_LOGIN = "IS_JOB_LOGIN";

    protected EditText loginEditText;
    protected EditText passwordEditText;
    protected Button submitButton;
    protected TextView forgottenPasswordTextView;
    protected TextView createAccountTextView;
    /**
     * Switches the screen to job login; false unless newInstance(boolean) set it in the arguments.
     */
    protected boolean isJobLogin;
    /**
     * Shown when the request starts and hidden again only on failure, since success finishes the
     * activity.
     */
    protected View loadingView;

    public static LoginAccountFragment newInstance() {
        return new LoginAccountFragment();
    }

    public static LoginAccountFragment newInstance(final boolean jobLogin) {
        final Bundle args = new Bundle();
        args.putBoolean(IS_JOB_LOGIN, jobLogin);
        final LoginAccountFragment fragment = new LoginAccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps isJobLogin across configuration changes.
        setRetainInstance(true);
        // Arguments are null when the fragment comes from the parameterless newInstance, so
        // isJobLogin keeps its false default.
        if (getArguments() != null) {
            isJobLogin = getArguments().getBoolean(IS_JOB_LOGIN);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        loginEditText = (EditText) rootView.findViewById(R.id.loginEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        forgottenPasswordTextView = (TextView) rootView.findViewById(R.id.forgottenPasswordTextView);
        createAccountTextView = (TextView) rootView.findViewById(R.id.createAccountTextView);
        loadingView = rootView.findViewById(R.id.loadingView);
        // Changed only for a job login; otherwise it keeps the text from the layout.
        final TextView commissionTextView = (TextView) rootView.findViewById(R.id.commissionTextView);

        if (isJobLogin) {
            commissionTextView.setText(PrefManager.getCommissionLoginText());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitForm();
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                }
                // True is returned for every action, so the listener consumes all editor actions,
                // not only Done.
                return true;
            }
        });

        forgottenPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent forgotPasswordIntent = new Intent(getActivity(), FormActivity.class);
                // The forgotten-password form is described by a URL under the API base address.
                forgotPasswordIntent.putExtra("FORM_DEFINION_URL_EXTRA", SluzbyRestClient.getApiUrl() + "account/password/form");
                startActivity(forgotPasswordIntent);
            }
        });

        createAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A job login offers the firm registration form with the "internetCard" parameter;
                // otherwise the personal account form is opened.
                if (isJobLogin) {
                    final Intent createAccountIntent = new Intent(getActivity(), FormActivity.class);
                    createAccountIntent.putExtra("FORM_DEFINION_URL_EXTRA", SluzbyRestClient.getFirmsFormUrl(new String[]{"internetCard"}));
                    startActivity(createAccountIntent);
                } else {
                    final Intent createAccountIntent = new Intent(getActivity(), FormActivity.class);
                    createAccountIntent.putExtra("FORM_DEFINION_URL_EXTRA", SluzbyRestClient.getApiUrl() + "account/form");
                    startActivity(createAccountIntent);
                }
            }
        });
    }

    /**
     * Reads both fields and asks the server for a token; the callback decides between finishing
     * and showing an error dialog.
     */
    protected void submitForm() {
        //hide keyboard
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the password field's window token, which serves whichever
        // field has focus.
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

        final String login = loginEditText.getText().toString();
        // Both values are sent as typed, empty ones too; only the server's response decides
        // whether they are valid.
        final String password = passwordEditText.getText().toString();

        final SluzbyRestClient sluzbyClient = new SluzbyRestClient();
        sluzbyClient.getAccountToken(login, password, new RestCallback<AccountToken>() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(final RestResponse<AccountToken> response) {
                if (response.isValid()) {
                    // The credentials are stored only after the server accepts them.
                    AccountManager.saveCredentials(login, password);
                    AccountManager.saveToken(response.getResult());

                    //if started for result, send login event back to caller activity
                    if (getActivity().getIntent().getBooleanExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, false)) {
                        // The login event is returned both as result data and on the bus, so bus
                        // subscribers learn of it as well as the caller.
                        getActivity().getIntent().putExtra(LOGIN_EVENT_EXTRA, BusProvider.BusEvent.LOGIN_EVENT);
                        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                        BusProvider.getInstance().post(BusProvider.BusEvent.LOGIN_EVENT);
                        getActivity().finish();
                    } else {
                        getActivity().finish();
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
            }
        });
    }
}
