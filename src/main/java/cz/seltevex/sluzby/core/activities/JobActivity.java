package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.JobListFragment;

/**
 * A firm's job list; COMMISSION_URL is the list's URL from the firm menu.
 */
public class JobActivity extends FragmentHostActivity {

    public static final String COMMISSION_URL = "COMMISSION_URL";

    @Override
    protected Fragment createFragment() {
        return JobListFragment.newInstance(getIntent().getStringExtra(COMMISSION_URL));
    }
}
