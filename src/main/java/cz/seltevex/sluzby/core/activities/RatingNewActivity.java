package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.RatingNewFragment;

/**
 * A new rating of the firm given as "id".
 */
public class RatingNewActivity extends FragmentHostActivity {

    public static final String ID_EXTRA = "id";

    @Override
    protected Fragment createFragment() {
        return RatingNewFragment.newInstance(getIntent().getIntExtra(ID_EXTRA, 0));
    }
}
