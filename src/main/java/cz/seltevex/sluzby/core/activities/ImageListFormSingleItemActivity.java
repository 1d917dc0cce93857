package cz.seltevex.sluzby.core.activities;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.fragments.ImageListFormSingleItemFragment;

/**
 * Picks an image-list form item's value from a pager. The fragment returns this intent with the choice.
 */
public class ImageListFormSingleItemActivity extends FragmentHostActivity {

    /**
     * Request code of both image-list pickers; it differs from FormFragment's other codes.
     */
    public static final int REGISTRATION_FEATURE_REQUEST_KEY = 210;
    public static final String IMAGE_LIST_ITEM_NAME_EXTRA = "IMAGE_LIST_ITEM_NAME_EXTRA";

    @Override
    protected Fragment createFragment() {
        return new ImageListFormSingleItemFragment();
    }
}
