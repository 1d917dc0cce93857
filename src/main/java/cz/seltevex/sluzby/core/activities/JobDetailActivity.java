package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.JobDetailFragment;
import cz.seltevex.sluzby.core.model.Job;

/**
 * One job, given as the JOB extra.
 */
public class JobDetailActivity extends FragmentHostActivity {

    public static final String JOB = "JOB";

    @Override
    protected Fragment createFragment() {
        return JobDetailFragment.newInstance((Job) getIntent().getSerializableExtra(JOB));
    }
}
