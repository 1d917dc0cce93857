package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;

/**
 * Hosts the suggestions. The fragment reads this activity's intent and sets the result.
 */
public class SearchSuggestActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new SearchSuggestFragment();
    }
}
