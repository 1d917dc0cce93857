package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.FirmEditFragment;

/**
 * The edit menu of one of the user's firms, with the extras AccountFragment writes.
 */
public class FirmEditActivity extends FragmentHostActivity {

    public static final String FIRM_NAME_EXTRA = "FIRM_NAME_EXTRA";
    public static final String FIRM_LANGUAGE_URL_EXTRA = "FIMR_LANGUAGE_URL_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra(FIRM_NAME_EXTRA));
    }

    @Override
    protected Fragment createFragment() {
        return FirmEditFragment.newInstance(getIntent().getStringExtra(FIRM_LANGUAGE_URL_EXTRA),
                getIntent().getStringExtra(FIRM_NAME_EXTRA));
    }
}
