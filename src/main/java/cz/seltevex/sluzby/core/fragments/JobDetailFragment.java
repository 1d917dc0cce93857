/*
 * Shows one job's details and reveals its contact data once the server returns it. newInstance
 * stores the job in the arguments, and onCreate reads it and starts fetchJobDetails. The view
 * stays in a loading state until the callback copies contact and keyFormUrl into the job and calls
 * initDetailView. Without contact data the user can open a contact form or log in, and both
 * results come back through onActivityResult, which fetches again. The instance is retained, so
 * the loaded job and jobLoaded survive configuration changes.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailFragment extends Fragment {

    /**
     * Request codes that let onActivityResult tell the login flow apart from the contact form.
     */
    public static final int JOB_DETAIL_LOGIN = 202;
    public static final String JOB = "JOB";
    public static final int JOB_DETAIL_REQUEST_CODE = 201;

    private LinearLayout contentLinearLayout;
    private Button getContactButton;
    private TextView contactsSubtitle;
    private TextView phoneTextView;
    private TextView emailTextView;
    private FrameLayout progressFrameLayout;
    private Button loginButton;

    private Job job;
    /**
     * Set once a fetch succeeds; onViewCreated uses it to choose between the loading state and
     * showing the contacts directly.
     */
    private boolean jobLoaded = false;
    public static final String URL = "URL";

    public static JobDetailFragment newInstance(Job job) {
        JobDetailFragment f = new JobDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(JOB, job);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps job and jobLoaded across configuration changes, so a recreated view can
        // show contacts that were already fetched.
        setRetainInstance(true);
        if (getArguments() != null) {
            if (!jobLoaded) {
                job = (Job) getArguments().getSerializable(JOB);
                // The fetch starts before any view exists, and its callback touches the views, so
                // it depends on the response arriving after onViewCreated has assigned them.
                fetchJobDetails();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
        TextView dateCreatedTextView = (TextView) view.findViewById(R.id.dateCreatedTextView);
        TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        TextView bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
        TextView advertiserTextView = (TextView) view.findViewById(R.id.advertiserTextView);

        contentLinearLayout = (LinearLayout) view.findViewById(R.id.contentLinearLayout);
        getContactButton = (Button) view.findViewById(R.id.getContactButton);
        loginButton = (Button) view.findViewById(R.id.loginButton);
        progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressFrameLayout);
        emailTextView = (TextView) view.findViewById(R.id.emailTextView);
        phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
        contactsSubtitle = (TextView) view.findViewById(R.id.contactsSubtitle);

        // A recreated view of a retained instance goes straight to the contact display instead of
        // waiting for a new fetch.
        if (!jobLoaded) {
            showLoading(true);
        } else {
            initDetailView();
        }

        titleTextView.setText(job.title);
        bodyTextView.setText(job.description);
        advertiserTextView.setText(job.advertiserName);
        int i;
        // Categories and localities are joined into one comma-separated line. A comma follows the
        // last category only when at least one locality comes after it; for example, categories
        // [A, B] and locality [X] give "A, B, X".
        StringBuilder categoryBuilder = new StringBuilder();
        for(i = 0; i< job.categoryNames.size(); i++) {
            categoryBuilder.append(job.categoryNames.get(i));
            if (i < job.categoryNames.size() - 1 || (job.localityNames != null && job.localityNames.size() > 0)) categoryBuilder.append(", ");
        }
        // localityNames is checked for null here and in the comma rule above.
        if (job.localityNames != null) {
            for(i = 0; i< job.localityNames.size(); i++) {
                categoryBuilder.append(job.localityNames.get(i));
                if (i < job.localityNames.size() - 1) {
                    categoryBuilder.append(", ");
                }
            }
        }

        categoryTextView.setText(categoryBuilder.toString());

        if (job.isActive) {
            statusTextView.setText(R.string.job_is_active);
            statusTextView.setTextColor(getResources().getColor(R.color.status_active));
        } else {
            statusTextView.setText(R.string.job_is_not_active);
            statusTextView.setTextColor(getResources().getColor(R.color.status_inactive));
        }

        getContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Contact Form
                Intent formIntent = new Intent(getActivity(), FormActivity.class);
                // keyFormUrl is filled by a successful fetch, which is when this button can become
                // visible.
                formIntent.putExtra("FORM_DEFINION_URL_EXTRA", job.keyFormUrl);
                startActivityForResult(formIntent, JOB_DETAIL_REQUEST_CODE);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.putExtra("IS_JOB_LOGIN", true);
                // The flag makes LoginActivity return a result, and JOB_DETAIL_LOGIN routes that
                // result back to onActivityResult.
                i.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG,true);
                startActivityForResult(i, JOB_DETAIL_LOGIN);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fetchJobDetails() {
        SluzbyRestClient restClient = new SluzbyRestClient();
        restClient.getJobDetails(job, new RestCallback<Job>() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse<Job> response) {
                // A null result is treated as failure and reported through ErrorHandler; in that
                // case showLoading(false) is not called, so the loading state stays shown.
                if (response.getResult() != null) {
                    jobLoaded = true;
                    // Only contact and keyFormUrl are taken from the fetched job; the other
                    // displayed fields stay as passed to newInstance.
                    job.contact = response.getResult().contact;
                    job.keyFormUrl = response.getResult().keyFormUrl;
                    initDetailView();
                    showLoading(false);
                } else {
                    ErrorHandler.displayError(getView(),response.getStatusCode(),response.getException(),getActivity());
                }
            }
        });
    }

    private void initDetailView() {
        // Having either an email or a phone counts as contact access. The form button, login
        // button and subtitle are hidden, and each value that is present is shown as a tappable
        // field.
        if (job.contact.email != null || job.contact.phone != null) {
            getContactButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            contactsSubtitle.setVisibility(View.GONE);
            if (job.contact.email != null) {
                emailTextView.setVisibility(View.VISIBLE);
                emailTextView.setText(job.contact.email);
                emailTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                        // The message/rfc822 type narrows the chooser to apps that handle email.
                        builder.setType("message/rfc822");
                        builder.addEmailTo(job.contact.email);
                        builder.setSubject(job.title);
                        builder.setChooserTitle(R.string.detail_send_email);
                        builder.startChooser();
                    }
                });
            }
            if (job.contact.phone != null) {
                phoneTextView.setVisibility(View.VISIBLE);
                phoneTextView.setText(job.contact.phone);
                phoneTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + job.contact.phone));
                        startActivity(intent);
                    }
                });
            }
        } else {
            getContactButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            contactsSubtitle.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            progressFrameLayout.setVisibility(View.VISIBLE);
            contentLinearLayout.setVisibility(View.GONE);
        } else {
            progressFrameLayout.setVisibility(View.GONE);
            contentLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case JOB_DETAIL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The form returns the server's JSON, and its "key" is stored per job id in
                    // PrefManager before the details are fetched again. If parsing fails, the
                    // stack trace is printed and the loading state set just before stays visible.
                    String formJsonResponse = data.getStringExtra("FORM_JSON_RESPONSE");
                    try {
                        showLoading(true);
                        JSONObject jsonObject = new JSONObject(formJsonResponse);
                        String jobKey = jsonObject.getString("key");
                        PrefManager.setJobKey(job.id, jobKey);
                        fetchJobDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case JOB_DETAIL_LOGIN:
                // After a successful login the details are fetched again with the loading state
                // shown.
                if (resultCode == Activity.RESULT_OK) {
                    showLoading(true);
                    fetchJobDetails();
                }
            default:
                break;
        }
    }
}
