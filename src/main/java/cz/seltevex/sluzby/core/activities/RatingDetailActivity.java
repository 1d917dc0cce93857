package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.RatingDetailFragment;

/**
 * A firm's ratings ("data", a Rating array) with the button to its rating form ("id").
 */
public class RatingDetailActivity extends AppCompatActivity {

    public static final String ID_EXTRA = "id";
    public static final String DATA_EXTRA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            RatingDetailFragment fragment = RatingDetailFragment.newInstance(getIntent().getIntExtra(ID_EXTRA, 0),
                    getIntent().getSerializableExtra(DATA_EXTRA));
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
