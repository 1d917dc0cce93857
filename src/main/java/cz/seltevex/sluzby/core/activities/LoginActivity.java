package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.LoginAccountFragment;

/**
 * Hosts the login. The fragment sets the result and finishes this activity.
 */
public class LoginActivity extends FragmentHostActivity {

    /**
     * Boolean extra: the caller waits for a result (LOGIN_EVENT_EXTRA in the returned intent).
     */
    public static final String IS_ACTIVITY_FOR_RESULT_TAG = "IS_ACTIVITY_FOR_RESULT_TAG";

    @Override
    protected Fragment createFragment() {
        // Callers put IS_JOB_LOGIN into the intent; the fragment reads it from its arguments.
        boolean jobLogin = getIntent().getBooleanExtra(LoginAccountFragment.IS_JOB_LOGIN, false);
        return LoginAccountFragment.newInstance(jobLogin);
    }
}
