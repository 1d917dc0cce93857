package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.LoginAccountFragment;

/**
 * Hosts the login. The fragment sets the result and finishes this activity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Boolean extra: the caller waits for a result (LOGIN_EVENT_EXTRA in the returned intent).
     */
    public static final String IS_ACTIVITY_FOR_RESULT_TAG = "IS_ACTIVITY_FOR_RESULT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Callers put IS_JOB_LOGIN into the intent; the fragment reads it from its arguments.
        if (savedInstanceState == null) {
            boolean jobLogin = getIntent().getBooleanExtra(LoginAccountFragment.IS_JOB_LOGIN, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LoginAccountFragment.newInstance(jobLogin)).commit();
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
