package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.AddDetailInfoFragment;

/**
 * Owner unlock of the firm given as "detail_sluzby_id". The fragment returns "detail_edit_url".
 */
public class AddDetailInfoActivity extends FragmentHostActivity {

    public static final String SLUZBY_ID_EXTRA = "detail_sluzby_id";
    public static final String EDIT_URL_EXTRA = "detail_edit_url";

    @Override
    protected Fragment createFragment() {
        return AddDetailInfoFragment.newInstance();
    }
}
