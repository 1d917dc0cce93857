package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.FormImageGridFragment;

/**
 * Picks an image-list form item's value from a grid. Request code and item name: see ImageListFormSingleItemActivity.
 */
public class ImageListFormGridItemActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new FormImageGridFragment();
    }
}
