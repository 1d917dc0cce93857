package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.AresDetailFragment;

/**
 * Business-register data of the firm whose id number is the "id" extra; the fragment reads it.
 */
public class AresDetailActivity extends FragmentHostActivity {

    public static final String ID_EXTRA = "id";

    @Override
    protected Fragment createFragment() {
        return AresDetailFragment.getInstance();
    }
}
