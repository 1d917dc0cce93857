/*
 * Shows a search form with a "what" field and a "where" field; tapping either row opens a
 * suggestion screen, and its result is stored in the category, locality, type and alternatives
 * fields and echoed into the text views. Submitting writes search, service and region history
 * rows, then opens the results screen. Two other entries open a firm registration form, and its
 * JSON reply is handed to the host activity. The inflated layout sits inside a wrapper FrameLayout
 * so it can be swapped by orientation, and after every inflation the views must be re-bound,
 * refilled and re-validated in that order.
 */
package cz.seltevex.sluzby.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.RegionHistory;
import cz.seltevex.sluzby.core.model.dao.RegionHistory_Table;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;
import cz.seltevex.sluzby.core.ws.SearchResultClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment for searching in form.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the three launched screens apart; both
     * firm-form entry points share FIRM_REGISTRATION_FORM.
     */
    private static final int FIRM_REGISTRATION_FORM = 101;
    private static final int WHAT_SUGGEST_REQUEST_CODE = 1;
    private static final int WHERE_SUGGEST_REQUEST_CODE = 2;
    TextView whatEditText;
    TextView whereEditText;
    TextView firmAddDetailsView;
    Button submitButton;
    LinearLayout tryItLinearLayout;

    /**
     * Current selections; with the instance retained they outlive activity recreation, and
     * setFilters uses them to refill new views.
     */
    Category category;
    Locality locality;
    BaseSuggestData.SuggestDataType whatType;
    BaseSuggestData.SuggestDataType whereType;
    /**
     * Alternatives text from the last "what" suggestion; it is only stored into the service
     * history row on submit.
     */
    String alternatives;
    /**
     * Stable root returned to the framework; only its child is replaced when the orientation
     * changes.
     */
    private FrameLayout frameLayout;

    public DashboardFragment() {
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its selection fields, when the host activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getActivity());
        getActivity().setTitle(null);
        // Inflated with a null parent because the view is added to the wrapper by hand on the next
        // line.
        View view = inflater.inflate(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.fragment_dashboard_land : R.layout.fragment_dashboard, null);
        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clears the old layout first, otherwise the new one would be stacked on top of it inside
        // the wrapper.
        frameLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int viewRes = R.layout.fragment_dashboard;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewRes = R.layout.fragment_dashboard_land;
        }
        View view = inflater.inflate(viewRes, null);

        frameLayout.addView(view);
        // The fresh layout has new widgets, so the fields must be re-bound before setFilters and
        // validateInputs touch them.
        setListeners(view);
        setFilters();
        validateInputs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners must run first because validateInputs reads whatEditText, whereEditText and
        // submitButton.
        setListeners(view);
        validateInputs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the text views are already bound when the saved category
        // and locality titles are written back.
        setFilters();
    }

    /**
     * Looks up the widgets and stores them in fields; each text field's parent view gets the click
     * listener, so tapping anywhere on that row opens suggestions.
     */
    private void setListeners(View view) {
        whatEditText = (TextView) view.findViewById(R.id.editWhat);
        ((View) whatEditText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSuggestActivity(SearchSuggestFragment.Type.WHAT);
            }
        });

        whereEditText = (TextView) view.findViewById(R.id.editWhere);
        ((View) whereEditText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSuggestActivity(SearchSuggestFragment.Type.WHERE);
            }
        });
        firmAddDetailsView = view.findViewById(R.id.search_firm_add_details);
        firmAddDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FormActivity.class);
                // This entry asks for the "internetCard" form, while the try-it layout in onClick
                // asks for the "web" form; both use the same request code.
                String formUrl = SluzbyRestClient.getFirmsFormUrl("internetCard");
                intent.putExtra("FORM_DEFINION_URL_EXTRA", formUrl);
                startActivityForResult(intent, FIRM_REGISTRATION_FORM);
            }
        });
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        tryItLinearLayout = (LinearLayout) view.findViewById(R.id.tryItLinearLayout);
        tryItLinearLayout.setOnClickListener(this);
    }

    private void setFilters() {
        if (category != null) {
            whatEditText.setText(category.getTitle());
        }
        if (locality != null) {
            whereEditText.setText(locality.getTitle());
        }
    }

    /**
     * WHAT maps to request code 1 and any other type to 2, which decides which branch of
     * onActivityResult handles the reply.
     */
    private void openSuggestActivity(SearchSuggestFragment.Type type) {
        Intent intent = new Intent(getActivity(), SearchSuggestActivity.class);
        intent.putExtra("SUGGEST_TYPE_KEY", type);
        intent.putExtra("SUGGEST_WHAT_TYPE", "SUGGEST_FOR_SEARCH");
        startActivityForResult(intent, type == SearchSuggestFragment.Type.WHAT ? WHAT_SUGGEST_REQUEST_CODE : WHERE_SUGGEST_REQUEST_CODE);
    }

    /**
     * Results other than RESULT_OK leave all fields unchanged. For a "what" result the category,
     * shown text, type and alternatives are replaced together, and for "where" the locality, text
     * and type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHAT_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            category = (Category) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
            whatEditText.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
            whatType = (BaseSuggestData.SuggestDataType) data.getSerializableExtra("SUGGEST_RETURN_TYPE_KEY");
            alternatives = data.getStringExtra("SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY");
        } else if (requestCode == WHERE_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            locality = (Locality) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
            whereEditText.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
            whereType = (BaseSuggestData.SuggestDataType) data.getSerializableExtra("SUGGEST_RETURN_TYPE_KEY");
        } else if (requestCode == FIRM_REGISTRATION_FORM && resultCode == Activity.RESULT_OK) {
            try {
                String response = data.getStringExtra("FORM_JSON_RESPONSE");
                // The host activity must be a MainActivity or the cast throws; a JSONException is
                // only printed, so no navigation happens then.
                JSONObject jsonObject = new JSONObject(response);
                ((MainActivity) getActivity()).openMyFirms(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, including cancelled ones, so the button state matches the current
        // field text.
        validateInputs();
    }

    /**
     * Enables submit when at least one field has text, e.g. what empty and where filled gives
     * enabled; both empty gives disabled.
     */
    protected void validateInputs() {
        boolean enabled = !TextUtils.isEmpty(whatEditText.getText()) || !TextUtils.isEmpty(whereEditText.getText());
        submitButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent; a view matches at most one of them.
        if (view == submitButton) {
            submitSearch();
        }
        if (view == tryItLinearLayout) {
            Intent intent = new Intent(getActivity(), FormActivity.class);
            String formUrl = SluzbyRestClient.getFirmsFormUrl("web");
            intent.putExtra("FORM_DEFINION_URL_EXTRA", formUrl);
            startActivityForResult(intent, FIRM_REGISTRATION_FORM);
        }
    }

    /**
     * Without a "where" selection, whereType is set to REGION_ANYWHERE and stays in the field for
     * later submits. Without a category an empty "what" extra is sent in place of the category,
     * while the locality extra may be null.
     */
    private void submitSearch() {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        if (whereType == null) {
            whereType = BaseSuggestData.SuggestDataType.REGION_ANYWHERE;
        }
        if (category == null) {
            intent.putExtra("what", "");
        } else {
            intent.putExtra("category", category);
        }
        intent.putExtra("locality", locality);
        intent.putExtra("where_type", whereType);
        SearchHistory.saveHistory(category, locality, whereType);

        // One timestamp is shared by the service and region history rows written by this submit.
        long timestamp = System.currentTimeMillis();

        // Only service suggestions or service history entries are recorded. The lookup by history
        // type and title finds an existing row, so a repeated search refreshes that row's
        // timestamp and data rather than adding a second one.
        if (category != null && (whatType == BaseSuggestData.SuggestDataType.SERVICE_SUGGEST || whatType == BaseSuggestData.SuggestDataType.SERVICE_HISTORY)) {
            ServiceHistory serviceHistory = SQLite.select().from(ServiceHistory.class)
                    .where(ServiceHistory_Table.suggestDataType.eq(BaseSuggestData.SuggestDataType.SERVICE_HISTORY.name()))
                    .and(ServiceHistory_Table.title.eq(category.getTitle()))
                    .querySingle();
            if (serviceHistory == null) {
                serviceHistory = new ServiceHistory();
            }
            serviceHistory.timestamp = timestamp;
            //save category
            serviceHistory.setTitle(category.getTitle());
            serviceHistory.setValue(category.getValue());
            serviceHistory.setAlternativesDb(alternatives);
            serviceHistory.setSuggestDataType(BaseSuggestData.SuggestDataType.SERVICE_HISTORY);
            FlowManager.getModelAdapter(ServiceHistory.class).save(serviceHistory);
        }

        // Region history is skipped when no locality was chosen or the search is for anywhere.
        if (locality != null && whereType != BaseSuggestData.SuggestDataType.REGION_ANYWHERE) {
            RegionHistory regionHistory = SQLite.select().from(RegionHistory.class)
                    .where(RegionHistory_Table.suggestDataType.eq(BaseSuggestData.SuggestDataType.REGION_HISTORY.name()))
                    .and(RegionHistory_Table.title.eq(locality.getTitle()))
                    .querySingle();
            if (regionHistory == null) {
                regionHistory = new RegionHistory();
            }
            //save locality
            regionHistory.setTitle(locality.getTitle());
            regionHistory.setValue(locality.getValue());
            regionHistory.timestamp = timestamp;
            regionHistory.setSuggestDataType(BaseSuggestData.SuggestDataType.REGION_HISTORY);
            FlowManager.getModelAdapter(RegionHistory.class).save(regionHistory);
        }
        // Cached results are cleared and the search counter is incremented before the results
        // screen is launched.
        SearchResultClient.getInstance().deleteSearchResults();
        PrefManager.incrementSearchCount();
        startActivity(intent);
    }
}
