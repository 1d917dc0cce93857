/*
 * Backs a form text field with a Material TextInputLayout. The value is the inner EditText's text,
 * validation checks it against the required flag, and errors appear on the layout's own error
 * line.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputLayout;

import cz.seltevex.sluzby.core.R;

public class TextFormItem extends FormItem<String> {

    /**
     * The item's visible view; its visibility decides whether the required check applies.
     */
    protected ViewGroup frameLayout;
    protected TextInputLayout textInputLayout;

    public TextFormItem(FrameLayout frameLayout, boolean isRequired, String name) {
        this.frameLayout = frameLayout;
        // The frame must contain a TextInputLayout with id textInputLayout, otherwise later calls
        // meet a null field.
        this.textInputLayout = (TextInputLayout) frameLayout.findViewById(R.id.textInputLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    /**
     * A text field laid out by hand: the TextInputLayout is the item's view.
     */
    public TextFormItem(TextInputLayout textInputLayout, boolean isRequired, String name) {
        this.frameLayout = textInputLayout;
        this.textInputLayout = textInputLayout;
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public String getValue() {
        return textInputLayout.getEditText().getText().toString();
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // Hidden or optional fields always pass. A required visible field fails only on empty
        // text, so text made only of spaces passes.
        if (frameLayout.getVisibility() == View.VISIBLE && isRequired) {
            isValid = !TextUtils.isEmpty(getValue());
        }
        if (isValid) {
            setErrorString(null);
        } else {
            setErrorString(textInputLayout.getContext().getString(R.string.form_error_required));
        }
        return isValid;
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    public EditText getEditText() {
        return textInputLayout.getEditText();
    }

    @Override
    public void setErrorString(String errorString) {
        // Passing null clears the error, which isValid relies on to remove an earlier message.
        textInputLayout.setError(errorString);
    }

    @Override
    public boolean isChanged() {
        // Any text at all counts as a change, whatever the starting value was.
        return !TextUtils.isEmpty(getEditText().getText().toString());
    }
}
