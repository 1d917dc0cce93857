/*
 * Lets the user pick one item from a list of choices passed in the hosting activity's launch
 * intent, then hands the pick back as the activity result. onActivityCreated reads the list, the
 * preselected key and an optional title from that intent. Subclasses call chooseSelected when the
 * user picks, which finishes the activity.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.form.ChoiceItem;

import java.util.List;

public abstract class ImageListFormItemFragment extends Fragment {
    public static String URL_LIST_KEY = "URL_LIST_KEY";
    public static String SELECTED_KEY_KEY = "SELECTED_KEY_KEY";
    public static String SELECTED_KEY_VALUE = "SELECTED_KEY_VALUE";
    public static String LABEL_KEY = "LABEL_KEY";
    public static String BUTTON_TEXT_KEY = "BUTTON_TEXT_KEY";

    protected List<ChoiceItem> choiceItems;
    /**
     * Defaults to the first item; a selected key that matches no item also resolves to 0.
     */
    protected int selectedItemIndex = 0;
    protected String label;


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        choiceItems = (List<ChoiceItem>) getActivity().getIntent().getSerializableExtra(URL_LIST_KEY);

        selectedItemIndex = getSelectedItemIndex(getActivity().getIntent().getStringExtra(SELECTED_KEY_KEY));

        label = getActivity().getIntent().getStringExtra(LABEL_KEY);
        if (label != null) {
            getActivity().setTitle(label);
        }
    }

    protected void chooseSelected(String selectedKey, String selectedValue) {
        // The launch intent itself is reused as the result, so the caller gets back its own extras
        // along with the chosen key and value.
        Intent returnIntent = getActivity().getIntent();
        returnIntent.putExtra(SELECTED_KEY_KEY,selectedKey);
        returnIntent.putExtra(SELECTED_KEY_VALUE,selectedValue);
        getActivity().setResult(Activity.RESULT_OK,returnIntent);
        getActivity().finish();
    }

    /**
     * Linear scan over the keys of choiceItems, so the list must already be read from the intent
     * before this is called.
     */
    protected int getSelectedItemIndex(String selectedKey) {
        for (int i = 0; i < choiceItems.size(); i++) {
            if (choiceItems.get(i).k.equals(selectedKey)) {
                return i;
            }
        }
        return 0;
    }
}
