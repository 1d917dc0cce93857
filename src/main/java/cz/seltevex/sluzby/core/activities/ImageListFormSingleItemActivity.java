package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.ImageListFormSingleItemFragment;

/**
 * Picks an image-list form item's value from a pager. The fragment returns this intent with the choice.
 */
public class ImageListFormSingleItemActivity extends AppCompatActivity {

    /**
     * Request code of both image-list pickers; it differs from FormFragment's other codes.
     */
    public static final int REGISTRATION_FEATURE_REQUEST_KEY = 210;
    public static final String IMAGE_LIST_ITEM_NAME_EXTRA = "IMAGE_LIST_ITEM_NAME_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            ImageListFormSingleItemFragment fragment = new ImageListFormSingleItemFragment();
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
