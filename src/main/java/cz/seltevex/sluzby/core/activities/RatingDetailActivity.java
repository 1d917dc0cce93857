package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.RatingDetailFragment;

/**
 * A firm's ratings ("data", a Rating array) with the button to its rating form ("id").
 */
public class RatingDetailActivity extends FragmentHostActivity {

    public static final String ID_EXTRA = "id";
    public static final String DATA_EXTRA = "data";

    @Override
    protected Fragment createFragment() {
        return RatingDetailFragment.newInstance(getIntent().getIntExtra(ID_EXTRA, 0),
                getIntent().getSerializableExtra(DATA_EXTRA));
    }
}
