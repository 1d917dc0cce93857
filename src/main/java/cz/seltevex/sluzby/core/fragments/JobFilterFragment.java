/*
 * Lets the user choose a category and a locality for filtering jobs and returns them to the
 * calling activity. Tapping either field opens SearchSuggestActivity for a result, and
 * onActivityResult stores the picked object and its display text. The filter button saves the pair
 * in PrefManager and puts both into the launch intent, which is returned as the activity result.
 * When nothing is chosen yet, the saved filter is loaded from PrefManager at start. A menu action
 * clears both fields and the saved filter.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

public class JobFilterFragment extends Fragment {

    /**
     * Request codes that tell onActivityResult which field a suggestion belongs to.
     */
    private static int WHAT_SUGGEST_REQUEST_CODE = 1;
    private static int WHERE_SUGGEST_REQUEST_CODE = 2;


    private TextView categoryFilterTextView;
    private TextView localityFilterTextView;

    private Category category;
    private Locality locality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps category and locality across configuration changes, which
        // is why onActivityCreated reloads from PrefManager only when both are null.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_filter,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryFilterTextView = (TextView) view.findViewById(R.id.categoryFilterTextView);
        localityFilterTextView = (TextView) view.findViewById(R.id.localityFilterTextView);
        Button jobFilterButton = (Button) view.findViewById(R.id.jobFilterButton);

        categoryFilterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSuggestActivity(SearchSuggestFragment.Type.WHAT);
            }
        });

        localityFilterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSuggestActivity(SearchSuggestFragment.Type.WHERE);
            }
        });

        jobFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager.setCommissionFilter(category, locality);
                // Either value may be null when it was not chosen. The caller's own intent is
                // returned with the filter extras added.
                getActivity().getIntent().putExtra("FILTER_CATEGORY", category);
                getActivity().getIntent().putExtra("FILTER_LOCALITY", locality);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A selection already held by a retained instance takes precedence over the stored filter;
        // the stored pair is read only when neither is set.
        if (category == null && locality == null) {
            category = PrefManager.getCommissionFilterCategory();
            locality = PrefManager.getCommissionFilterLocality();
        }
        if (category != null) {
            // Only non-null values overwrite the text, so an unset part leaves its field as
            // inflated.
            categoryFilterTextView.setText(category.getTitle());
        }
        if (locality != null) {
            localityFilterTextView.setText(locality.getTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHAT_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Both suggest types return the object and its title under the same keys; the request
            // code decides whether the result becomes the category or the locality.
            category = (Category) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
            categoryFilterTextView.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
        } else if (requestCode == WHERE_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            locality = (Locality) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
            localityFilterTextView.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back button
            getActivity().finish();
        } else if (item.getItemId() == R.id.defaultFilter) {
            // Resetting clears the fields and the stored filter but neither finishes the activity
            // nor sets a result.
            category = null;
            locality = null;
            categoryFilterTextView.setText("");
            localityFilterTextView.setText("");
            PrefManager.clearFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSuggestActivity(SearchSuggestFragment.Type type) {
        Intent intent = new Intent(getActivity(), SearchSuggestActivity.class);
        intent.putExtra("SUGGEST_TYPE_KEY", type);
        intent.putExtra("SUGGEST_WHAT_TYPE", "SUGGEST_JOBS");
        // Only WHAT maps to the category request code; any other type maps to the locality code.
        startActivityForResult(intent, (type == SearchSuggestFragment.Type.WHAT ? WHAT_SUGGEST_REQUEST_CODE : WHERE_SUGGEST_REQUEST_CODE));
    }
}
