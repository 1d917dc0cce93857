/*
 * Asks for a password that unlocks editing of one service's details, identified by the
 * detail_sluzby_id extra of the host activity's intent. A non-empty password is sent with that id.
 * On success, the returned url goes back to the caller as an activity result and the activity
 * finishes; on failure, the first violation message is shown on the password field. A
 * forgot-password link asks the server, after confirmation, to send the password, and shows the
 * reply in the support view. Both requests show the loading view while they run.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.MessageResponse;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to allow user enter additional details to be able to edit servive
 */
public class AddDetailInfoFragment extends Fragment {


    private Button submitButton;
    private EditText passwordEditText;
    private TextView forgotPasswordTextView;

    private TextView responseTextView;

    private FrameLayout loadingView;

    private View supportView;

    /**
     * Defaults to 0, which is also what getIntExtra returns when the extra is missing; it is set
     * in onActivityCreated.
     */
    int sluzbyId = 0;

    public static AddDetailInfoFragment newInstance() {
        return new AddDetailInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_detail_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the host activity's intent, not from fragment arguments.
        sluzbyId = getActivity().getIntent().getIntExtra("detail_sluzby_id", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.submitButton);

        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        forgotPasswordTextView = (TextView) view.findViewById(R.id.forgotPassword);

        responseTextView = (TextView) view.findViewById(R.id.responseTextView);
        supportView = view.findViewById(R.id.sluzbySupportView);

        loadingView = (FrameLayout) view.findViewById(R.id.loadingView);
        // Listeners are attached only after all the views above have been found, since the
        // listeners use those fields.
        startListening();
    }

    private void startListening() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userInputPw = passwordEditText.getText().toString();
                // An empty field is rejected locally with an error on the field, and no request is
                // sent.
                if (!TextUtils.isEmpty(userInputPw)) {
                    loginForDetails(userInputPw);
                } else {
                    passwordEditText.setError("Zadejte heslo");
                }
            }
        });
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send request only runs when the user confirms in this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.send_password_to_email)
                       .setMessage(R.string.detail_add_detail_info_forgot_password_dialog_message)
                       .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               sendPassword();
                           }
                       })
                       .setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });
    }

    /**
     * Tries to login with entered password
     * @param password entered password
     */
    private void loginForDetails(String password) {
        // Untyped callback: the outcome is read as raw JSON through getJsonData, not as a parsed
        // result.
        new SluzbyRestClient().loginForFirmDetails(sluzbyId, password, new RestCallback() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse response) {
                // Hidden first, so the loading view goes away on every outcome, including a JSON
                // error.
                loadingView.setVisibility(View.GONE);
                try {
                    if (response.isValid()) {
                        JSONObject data = response.getJsonData();
                        // getString throws JSONException if url is missing; the exception is
                        // caught below and the activity then stays open.
                        String url = data.getString("url");
                        Intent intent = new Intent();
                        intent.putExtra("detail_edit_url", url);
                        // The url is handed back under detail_edit_url with RESULT_OK, then the
                        // host activity finishes.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();


                    } else {
                        JSONObject data = response.getJsonData();
                        JSONArray violations = data.getJSONArray("violations");
                        // Only the first violation is shown. An empty array throws JSONException
                        // here, which is caught below, and the field then gets no error.
                        String violationMessage = ((JSONObject)violations.get(0)).getString("message");
                        passwordEditText.setError(violationMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }


    private void sendPassword() {
        new SluzbyRestClient().sendForgottenPassword(sluzbyId, new RestCallback<MessageResponse>() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse<MessageResponse> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isValid()) {
                    // The support view is revealed only on success, together with the server's
                    // message.
                    supportView.setVisibility(View.VISIBLE);
                    responseTextView.setText(response.getResult().message);


                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }
            }

        });
    }


}
