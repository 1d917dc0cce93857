package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.AddDetailInfoFragment;

/**
 * Owner unlock of the firm given as "detail_sluzby_id". The fragment returns "detail_edit_url".
 */
public class AddDetailInfoActivity extends AppCompatActivity {

    public static final String SLUZBY_ID_EXTRA = "detail_sluzby_id";
    public static final String EDIT_URL_EXTRA = "detail_edit_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            AddDetailInfoFragment fragment = AddDetailInfoFragment.newInstance();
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
