package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.SearchResult;

/**
 * One firm's detail outside the result browser: from the favourites and from the firm menu. The
 * result may hold only an id and a name, or only a detail URL; the fragment loads the rest.
 */
public class FirmDetailActivity extends AppCompatActivity {

    public static final String ARG_RESULT = "ARG_RESULT";
    public static final String ARG_IS_FROM_FAVORITE = "ARG_IS_FROM_FAVORITE";
    public static final String ARG_IS_OWNER = "ARG_IS_OWNER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchResult result = (SearchResult) getIntent().getSerializableExtra(ARG_RESULT);
        if (result.name != null) {
            setTitle(result.name);
        }

        if (savedInstanceState == null) {
            SearchResultDetailFragment fragment = SearchResultDetailFragment.newInstance(result,
                    getIntent().getBooleanExtra(ARG_IS_FROM_FAVORITE, false), getIntent().getBooleanExtra(ARG_IS_OWNER, false));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
