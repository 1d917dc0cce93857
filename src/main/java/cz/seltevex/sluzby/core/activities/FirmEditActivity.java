package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.FirmEditFragment;

/**
 * The edit menu of one of the user's firms, with the extras AccountFragment writes.
 */
public class FirmEditActivity extends AppCompatActivity {

    public static final String FIRM_NAME_EXTRA = "FIRM_NAME_EXTRA";
    public static final String FIRM_LANGUAGE_URL_EXTRA = "FIMR_LANGUAGE_URL_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String firmName = getIntent().getStringExtra(FIRM_NAME_EXTRA);
        setTitle(firmName);

        if (savedInstanceState == null) {
            FirmEditFragment fragment = FirmEditFragment.newInstance(getIntent().getStringExtra(FIRM_LANGUAGE_URL_EXTRA), firmName);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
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
