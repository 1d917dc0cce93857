package cz.seltevex.sluzby.core.form;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.activities.FragmentHostActivity;
import cz.seltevex.sluzby.core.fragments.MapFormFragment;

/**
 * Picks a map form item's position. The fragment returns this intent with the position.
 */
public class MapFormActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new MapFormFragment();
    }
}
