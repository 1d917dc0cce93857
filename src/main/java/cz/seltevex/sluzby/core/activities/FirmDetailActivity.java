package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.SearchResult;

/**
 * One firm's detail outside the result browser: from the favourites and from the firm menu. The
 * result may hold only an id and a name, or only a detail URL; the fragment loads the rest.
 */
public class FirmDetailActivity extends FragmentHostActivity {

    public static final String ARG_RESULT = "ARG_RESULT";
    public static final String ARG_IS_FROM_FAVORITE = "ARG_IS_FROM_FAVORITE";
    public static final String ARG_IS_OWNER = "ARG_IS_OWNER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SearchResult result = (SearchResult) getIntent().getSerializableExtra(ARG_RESULT);
        if (result.name != null) {
            setTitle(result.name);
        }
    }

    @Override
    protected Fragment createFragment() {
        SearchResult result = (SearchResult) getIntent().getSerializableExtra(ARG_RESULT);
        return SearchResultDetailFragment.newInstance(result,
                getIntent().getBooleanExtra(ARG_IS_FROM_FAVORITE, false), getIntent().getBooleanExtra(ARG_IS_OWNER, false));
    }
}
