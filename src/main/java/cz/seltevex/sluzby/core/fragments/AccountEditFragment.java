/*
 * Shows the account form through FormFragment, loaded from the given definition URL with a submit
 * button, and adds a menu for logging out and deleting the account. Both menu actions first ask
 * for confirmation in a dialog. Logging out posts an event on the shared bus. Deleting sends an
 * asynchronous request whose callback does one of three things: posts a DeleteAccountEvent, shows
 * the server's message in a dialog, or shows an error dialog. A finished save does not close the
 * host activity, because the result hook is overridden to do nothing.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.model.DeleteAccountResponse;
import cz.seltevex.sluzby.core.model.eventbus.DeleteAccountEvent;
import cz.seltevex.sluzby.core.utils.BusProvider;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import org.json.JSONObject;

/**
 * Fragment for editing account
 *
 * @see FormFragment
 */
public class AccountEditFragment extends FormFragment {

    /**
     * Sets the inherited dialogMessage to the save confirmation text. It is set in the constructor
     * so that it also holds when the framework recreates the fragment through this no-argument
     * constructor.
     */
    public AccountEditFragment() {
        // setup dialog message
        dialogMessage = R.string.save_confirm_message;
    }

    /**
     * Creates new instance of AccountEditFragment with parameters
     *
     * @param formDefinitionUrl URL of form definition to show
     * @return new instance of AccountEditFragment
     */
    public static AccountEditFragment newInstance(String formDefinitionUrl) {
        AccountEditFragment fragment = new AccountEditFragment();
        // The settings go into the argument Bundle so they survive the fragment being recreated:
        // the form needs no secured access and gets a submit button.
        Bundle args = new Bundle();
        args.putString("formDefinitionUrlParam", formDefinitionUrl);
        args.putBoolean("MUST_BE_SECURED", false);
        args.putBoolean("INLUDE_SUBMIT_BUTTON", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, after the superclass setup, because the activity is only
        // guaranteed to exist at this point.
        getActivity().setTitle(R.string.my_account);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the logout and delete items that onOptionsItemSelected handles, then lets the
        // superclass add its own items.
        inflater.inflate(R.menu.menu_account_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch only builds a confirmation dialog; the real action runs from the dialog's
        // positive button.
        if (item.getItemId() == R.id.menu_account_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.logout_warning)
                   .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           // Only posts the logout event; whatever listens on the bus does the
                           // actual logout.
                           BusProvider.getInstance().post(BusProvider.BusEvent.LOGOUT_EVENT);
                       }
                   })
                   .setNegativeButton(android.R.string.no, null);
            builder.create().show();
        } else if (item.getItemId() == R.id.menu_account_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_account_warning)
                   .setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           // The delete request is sent only after the user confirms in this
                           // dialog.
                           deleteAccount();
                       }
                   })
                   .setNegativeButton(android.R.string.no, null);
            builder.create().show();
        }
        // Returns true for every item, including items matched by neither branch, so the event
        // counts as handled here and the superclass handler is never called.
        return true;
    }

    /**
     * Sends request to delete account
     */
    private void deleteAccount() {
        SluzbyRestClientAsynch rest = new SluzbyRestClientAsynch();
        rest.deleteAccount(new RestCallback<DeleteAccountResponse>() {
            @Override
            public void onStarting() {
                // nothing to do
            }

            @Override
            public void onCompleted(RestResponse<DeleteAccountResponse> response) {
                // Read before the validity check, but it is only dereferenced on the two valid
                // branches.
                DeleteAccountResponse result = response.getResult();
                if (!response.isValid()) {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                } else if (result.isDeleted()) {
                    BusProvider.getInstance().post(new DeleteAccountEvent(result.getMessage()));
                } else {
                    showDeleteAccountDialog(result.getMessage());
                }
            }
        });
    }

    /**
     * Shows the server's text with a single OK button that only dismisses the dialog.
     */
    private void showDeleteAccountDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
               .setNeutralButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    protected void finishActivityWithResult(JSONObject result) {
        // do not do finish activity in this case
    }
}
