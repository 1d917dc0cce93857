/*
 * Builds a form for rating one firm from three spinners filled from string-array resources and
 * three text inputs, and posts it to a URL that contains the firm id. The id travels through the
 * arguments set by newInstance and is read in onCreate. onViewCreated looks up the views, then
 * onActivityCreated gives the spinners their adapters and calls createFormFromStaticView, which
 * needs those views already found. That method registers each input with the inherited form under
 * a key, labels it and sets the submit target; a click on the submit button calls the inherited
 * submitForm.
 */
package cz.seltevex.sluzby.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.form.TextFormItem;
import cz.seltevex.sluzby.core.form.SimpleSpinnerFormItem;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

public class RatingNewFragment extends FormFragment {

    /**
     * Key shared by newInstance, which writes the firm id, and onCreate, which reads it.
     */
    protected static final String ARG_ID = "id";

    private int firmId;

    private Spinner spPrice;
    private Spinner spQuality;
    private Spinner spImpression;
    private TextInputLayout editEmail;
    private TextInputLayout editName;
    private TextInputLayout editText;
    private Button btnSubmit;

    /**
     * Create the fragment through this factory: onCreate reads ARG_ID from getArguments(), which
     * is null for a fragment given no arguments.
     */
    public static RatingNewFragment newInstance(int id) {
        RatingNewFragment fragment = new RatingNewFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_ID, id);

        fragment.setArguments(args);
        return fragment;
    }

    public RatingNewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the bundle lacks the key, so the id then goes into the URL as 0.
        firmId = getArguments().getInt(ARG_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spPrice = view.findViewById(R.id.spPrice);
        spQuality = view.findViewById(R.id.spQuality);
        spImpression = view.findViewById(R.id.spImpression);

        editEmail = view.findViewById(R.id.emailEditText);
        editName = view.findViewById(R.id.nameEditText);
        editText = view.findViewById(R.id.textRatingEditText);
        btnSubmit = view.findViewById(R.id.btnSubmit);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each spinner shows its closed value with R.layout.spinner_item and its open list with
        // the platform's standard dropdown row; the entries come from the matching string-array
        // resource.
        ArrayAdapter<CharSequence> priceAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.rating_add_price, R.layout.spinner_item);
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrice.setAdapter(priceAdapter);

        ArrayAdapter<CharSequence> qualityAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.rating_add_quality, R.layout.spinner_item);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQuality.setAdapter(qualityAdapter);

        ArrayAdapter<CharSequence> impressionAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.rating_add_impression, R.layout.spinner_item);
        impressionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spImpression.setAdapter(impressionAdapter);

        // create form
        createFormFromStaticView();
    }

    @Override
    protected void createFormFromStaticView() {
        // The parent runs first; the items below are then put into form's item map under fixed
        // keys.
        super.createFormFromStaticView();

        // The keys name, email, text, price, quality and impression also appear in the checksum
        // sequence below, so renaming a key here means changing it there too.
        form.getItems().put("name", new TextFormItem(editName, false, "name"));
        form.getItems().put("email", new TextFormItem(editEmail, false, "email"));
        form.getItems().put("text", new TextFormItem(editText, false, "text"));
        form.getItems().put("price", new SimpleSpinnerFormItem(spPrice, true, "price"));
        form.getItems().put("quality", new SimpleSpinnerFormItem(spQuality, true, "quality"));
        form.getItems().put("impression",  new SimpleSpinnerFormItem(spImpression, true, "impression"));
        // The server's violations are listed by these labels, the ones the fields show.
        form.getItem("name").setLabel(getString(R.string.rating_name));
        form.getItem("email").setLabel(getString(R.string.rating_email));
        form.getItem("text").setLabel(getString(R.string.rating_text));
        form.getItem("price").setLabel(getString(R.string.rating_price));
        form.getItem("quality").setLabel(getString(R.string.rating_quality));
        form.getItem("impression").setLabel(getString(R.string.rating_impression));

        // The button is handed to the form first and read back through getSubmitButton to attach
        // the click listener.
        form.setSubmitButton(btnSubmit);
        form.getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // form setup
        String[] checksumSequence = {"name", "email", "text", "price", "quality", "impression", "SECURE_KEY" };
        // The sequence names the items added above and ends with SECURE_KEY.
        form.setChecksumSequnce(checksumSequence);
        // The API base URL is joined to the pattern before formatting, so with a firmId of 42 the
        // result is the base URL followed by "firms/42/ratings".
        form.setSubmitUrl(String.format(SluzbyRestClient.getApiUrl() + "firms/%d/ratings", firmId));
        // The method is given as a plain string, which the form uses together with the URL above
        // when submitForm runs.
        form.setSubmitMethod("POST");
    }
}
