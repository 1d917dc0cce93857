package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.JobFilterFragment;

/**
 * The job filter. The fragment sets the result.
 */
public class JobFilterActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new JobFilterFragment();
    }
}
