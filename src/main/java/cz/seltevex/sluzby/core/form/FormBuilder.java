/*
 * Builds a Form from a FormDefinition and fills the given LinearLayout with its views. build
 * copies the definition's settings onto a new Form. For each group it adds a section title view,
 * one view per item and a footer view, then appends a submit button. createFormItem picks a helper
 * by the item's type string, and each helper inflates a layout and wraps it in a FormItem
 * subclass. Every helper reads the static layoutInflater, which build sets first and clears last,
 * so the helpers work only inside a build call, and overlapping calls share that one field.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import cz.seltevex.sluzby.core.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * All members are static; the inflater that build sets is the only state kept between calls.
 */
public class FormBuilder {

    /**
     * Type strings a definition item may carry; createFormItem matches them with case-sensitive
     * equals, and the int and float constants also steer getTypedStringValue.
     */
    private static final String FORM_TYPE_TEXT = "text";
    private static final String FORM_TYPE_TEXTAREA = "textarea";
    private static final String FORM_TYPE_EMAIL = "email";
    private static final String FORM_TYPE_PHONE = "phone";
    private static final String FORM_TYPE_CHECKBOX = "checkbox";
    private static final String FORM_TYPE_HIDDEN = "hidden";
    private static final String FORM_TYPE_SELECT = "select";
    private static final String FORM_TYPE_COLOR_SELECT = "color_select";
    private static final String FORM_TYPE_DATE = "date";
    private static final String FORM_TYPE_GPS = "gps";
    private static final String FORM_TYPE_WYSIWYG = "wysiwyg";
    private static final String FORM_TYPE_CHECKBOX_LIST = "checkbox_list";
    private static final String FORM_TYPE_IMAGE_LIST = "image_list";
    private static final String FORM_TYPE_RADIO = "radio";
    private static final String FORM_TYPE_PASSWORD = "password";
    private static final String FORM_TYPE_INT = "int";
    private static final String FORM_TYPE_FLOAT = "float";
    private static final String FORM_TYPE_IMAGE = "image";
    private static final String FORM_TYPE_FILE = "file";
    private static final String FORM_TYPE_SMART_GROUPED_CHOICE = "smart_grouped_choice";
    private static final String FORM_TYPE_SECTIONAL_COLOR_SELECT = "sectional_color_select";
    private static final String FORM_TYPE_WEBVIEW = "webview";
    private static final String FORM_TYPE_CATEGORY = "category";

    /**
     * Taken from the parent's Context at the start of build and set to null at its end, so the
     * static field does not keep that Context reachable afterwards; a helper called outside build
     * would hit a null inflater.
     */
    private static LayoutInflater layoutInflater;

    /**
     * Views are added to parent in definition order, and the returned Form holds the same items
     * keyed by name; isSecured is only copied onto the form.
     */
    public static Form build(FormDefinition definition, LinearLayout parent, boolean isSecured) throws JSONException {
        layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Form form = new Form(definition.getSubmitUrl());
        form.setTitle(definition.getTitle());
        form.setSecured(isSecured);
        form.setChecksumSequnce(definition.getChecksumSequnce());
        form.setSubmitTitle(definition.getSubmitTitle());
        form.setHasNextStep(definition.hasNext());
        form.setHasPreviousStep(definition.hasPrevious());
        form.setSubmitMethod(definition.getSubmitMethod());
        form.setBackUrl(definition.getBackUrl());

        // Every group always adds exactly one title view and one footer view, even when both texts
        // are empty, because the helpers fall back to a dummy layout.
        for (FormDefinition.FormGroup group : definition.getGroups()) {
            View groupTitle = createSectionTitle(group.title, parent);
            parent.addView(groupTitle);
            for (FormDefinition.FormItem formItem : group.items) {
                // A null or unrecognised type gives null, so that definition item is skipped
                // entirely: it gets no view and no entry in the form's items.
                FormItem item = createFormItem(formItem, parent);
                if (item != null) {
                    View view = item.getView();
                    // Hidden items have no view, so they are not added to the layout and keep null
                    // visibility, visibility type and label; autofill and the items entry still
                    // apply to them.
                    if (view != null) {
                        parent.addView(view);
                        item.setVisibility(formItem.visibility);
                        item.setVisibilityType(formItem.visibilityType);
                        item.setLabel(formItem.label);
                    }
                    if (!TextUtils.isEmpty(formItem.autofill))
                        item.setAutofillItemKey(formItem.autofill);
                    // Every created item is stored under its name; when two items share a name,
                    // both views stay in the layout but the same key is put twice.
                    form.getItems().put(item.getName(), item);
                }
            }
            View groupFooter = createSectionFooter(group.footer, parent);
            parent.addView(groupFooter);
        }
        // The same submit title is also stored on the form; the button is added last, below all
        // groups.
        final Button button = createSubmitButton(definition.getSubmitTitle(), parent);
        parent.addView(button);
        form.setSubmitButton(button);
        layoutInflater = null;//after form builds - erase layout inflater
        return form;
    }

    /**
     * An empty or null title gives the dummy layout as a spacer; otherwise the form_section_title
     * root must be a TextView, or the cast fails.
     */
    private static View createSectionTitle(String title, ViewGroup parent) throws JSONException {
        if (TextUtils.isEmpty(title)) {
            return layoutInflater.inflate(R.layout.form_section_dummy_title, parent, false);
        } else {
            TextView titleTextView = (TextView) layoutInflater.inflate(R.layout.form_section_title, parent, false);
            titleTextView.setText(title);
        return titleTextView;
        }
    }

    /**
     * Reuses the dummy title layout when the footer text is empty, so title and footer spacers
     * match.
     */
    private static View createSectionFooter(String text, ViewGroup parent) {
        if (TextUtils.isEmpty(text)) {
            return layoutInflater.inflate(R.layout.form_section_dummy_title, parent, false);
        } else {

            TextView footerTextView = (TextView) layoutInflater.inflate(R.layout.form_section_footer, parent, false);
            footerTextView.setText(text);
            return footerTextView;
        }
    }

    private static Button createSubmitButton(String buttonTitle, ViewGroup parent) throws JSONException {
        // Inflated with attachToRoot false so that build can add it itself; the layout root must
        // be a Button.
        Button button = (Button) layoutInflater.inflate(R.layout.form_button, parent, false);
        button.setText(buttonTitle);
        return button;
    }

    /**
     * Each definition is logged through its toString before dispatch, which helps when an item
     * silently disappears because its type matched nothing.
     */
    private static FormItem createFormItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        Log.d("FormBuilder.FormItem", item.toString());
        String type = item.type;
        // A null type skips the whole chain and ends in the null return below.
        if (type != null) {
            if (type.equals(FORM_TYPE_TEXT)) {
                return createTextItem(item, parent);
            } else if (type.equals(FORM_TYPE_TEXTAREA)) {
                return createTextAreaItem(item, parent);
            } else if (type.equals(FORM_TYPE_EMAIL)) {
                return createEmailItem(item, parent);
            } else if (type.equals(FORM_TYPE_PASSWORD)) {
                return createPasswordItem(item, parent);
            } else if (type.equals(FORM_TYPE_INT)) {
                // Int and float share one helper, and the type constant decides the input flags
                // and the item class.
                return createNumberItem(item, parent, FORM_TYPE_INT);
            } else if (type.equals(FORM_TYPE_FLOAT)) {
                return createNumberItem(item, parent, FORM_TYPE_FLOAT);
            } else if (type.equals(FORM_TYPE_PHONE)) {
                return createPhoneItem(item, parent);
            } else if (type.equals(FORM_TYPE_CHECKBOX)) {
                return createCheckboxItem(item, parent);
            } else if (type.equals(FORM_TYPE_HIDDEN)) {
                // Hidden items get no parent because they never inflate a view.
                return createHiddenItem(item);
            } else if (type.equals(FORM_TYPE_SELECT)) {
                return createSelectItem(item, parent);
            } else if (type.equals(FORM_TYPE_COLOR_SELECT)) {
                return createColorSelectItem(item, parent);
            } else if (type.equals(FORM_TYPE_DATE)) {
                return createDate(item, parent);
            } else if (type.equals(FORM_TYPE_GPS)) {
                return createMapItem(item, parent);
            } else if (type.equals(FORM_TYPE_WYSIWYG)) {
                return createWysiwygItem(item, parent);
            } else if (type.equals(FORM_TYPE_CHECKBOX_LIST)) {
                return createCheckBoxListItem(item, parent);
            } else if (type.equals(FORM_TYPE_IMAGE_LIST)) {
                return createImageList(item, parent);
            } else if (type.equals(FORM_TYPE_RADIO)) {
                return createRadioListItem(item, parent);
            } else if (type.equals(FORM_TYPE_IMAGE)) {
                return createImageItem(item, parent);
            } else if (type.equals(FORM_TYPE_FILE)) {
                return createFileItem(item, parent);
            } else if (type.equals(FORM_TYPE_SMART_GROUPED_CHOICE)) {
                return createSmartGroupedChoiceElement(item, parent);
            } else if (type.equals(FORM_TYPE_SECTIONAL_COLOR_SELECT)) {
                return createSectionalColorElement(item, parent);
            } else if (type.equals(FORM_TYPE_WEBVIEW)) {
                return createWebViewElement(item, parent);
            } else if (type.equals(FORM_TYPE_CATEGORY)) {
                return createCategoryItem(item, parent);
            }
        }
        return null;
    }


    /**
     * With a choices URL, only the URL is handed to the item, and the definition's inline choices
     * and default are not applied here; without one, the inline choices are set before the
     * default, which receives the whole definition item.
     */
    private static FormItem createSelectItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {

        String choicesUrl = item.choicesUrl;

        View view = layoutInflater.inflate(R.layout.form_spinner, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        SpinnerFormItem formItem = new SpinnerFormItem(view, item.isRequired, item.name);
        if (!TextUtils.isEmpty(choicesUrl)) {
            formItem.setChoicesUrl(choicesUrl);
        } else {
            formItem.setChoices(item.choices);
            formItem.setDefaultValue(item);
        }
        return formItem;
    }

    /**
     * Same flow as createSelectItem, except that the colour flag is set before any choices or URL
     * are given to the item.
     */
    private static FormItem createColorSelectItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {

        String choicesUrl = item.choicesUrl;

        View view = layoutInflater.inflate(R.layout.form_spinner, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        SpinnerFormItem formItem = new SpinnerFormItem(view, item.isRequired, item.name);
        formItem.setColourSpinner(true);
        if (!TextUtils.isEmpty(choicesUrl)) {
            formItem.setChoicesUrl(choicesUrl);
        } else {
            formItem.setChoices(item.choices);
            formItem.setDefaultValue(item);
        }
        return formItem;
    }

    /**
     * The whole row toggles the switch on click, not just the switch itself; the value must be a
     * Boolean.
     */
    private static CheckboxFormItem createCheckboxItem(final FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_checkbox, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(android.R.id.text1);
        TextView descriptionTextView = (TextView) view.findViewById(android.R.id.text2);
        final SwitchCompat checkBox = (SwitchCompat) view.findViewById(R.id.checkBoxSwitch);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        titleTextView.setText(item.label);
        // An empty or null description hides its TextView entirely, so the row collapses to the
        // title and switch.
        if (TextUtils.isEmpty(item.description))
            descriptionTextView.setVisibility(View.GONE);
        else {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(item.description);
        }
        // A null value fails on unboxing and a non-Boolean value fails the cast; both are caught
        // and printed, and the switch keeps the state from the layout.
        try {
            checkBox.setChecked((Boolean) item.value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new CheckboxFormItem(view, item.isRequired, item.name);
    }

    /**
     * Each choice becomes its own form_checkbox row handed to addChoice, with the ChoiceItem as
     * its tag so the choice can be read back from the row. A row starts checked when isInDefault
     * matches its key against the value: for a value of [1.0, "b"] and keys "1", "b" and "c", the
     * first two are checked.
     */
    private static FormItem createCheckBoxListItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        View view = layoutInflater.inflate(R.layout.form_checkbox_list, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        LinearLayout checkboxLinearLayout = (LinearLayout) view.findViewById(R.id.checkboxLinearLayout);

        titleTextView.setText(item.label);
        CheckBoxListFormItem formItem = new CheckBoxListFormItem(view, item.isRequired, item.name);
        formItem.clearChoices();
        for (ChoiceItem choiceItem : item.choices) {
            // Inflated against checkboxLinearLayout for its layout params but not attached;
            // attaching is left to addChoice.
            View child = layoutInflater.inflate(R.layout.form_checkbox, checkboxLinearLayout, false);
            TextView choiceTitleTextView = (TextView) child.findViewById(android.R.id.text1);
            final SwitchCompat checkBox = (SwitchCompat) child.findViewById(R.id.checkBoxSwitch);
            child.setTag(choiceItem);

            checkBox.setChecked(isInDefault(choiceItem.k, item.value));

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());

                }
            });
            choiceTitleTextView.setText(choiceItem.v);
            formItem.addChoice(child);
        }
        return formItem;
    }

    /**
     * The index of the choice whose key equals asKey(value) is passed on with the buttons. If none
     * matches, or the value is null, index 0 is passed, and if keys repeat, the last match wins
     * because the loop does not stop. For example, a value of 3.0 with keys "1" and "3" gives
     * asKey "3" and index 1.
     */
    private static FormItem createRadioListItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        View view = layoutInflater.inflate(R.layout.form_radio_list, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        titleTextView.setText(item.label);
        RadioListFormItem formItem = new RadioListFormItem(view, item.isRequired, item.name);
        List<RadioButton> choices = new ArrayList<>();
        int checkedIndex = 0;
        for (int i = 0; i < item.choices.size(); i++) {
            ChoiceItem choiceItem = item.choices.get(i);
            // Inflated with radioGroup as parent only for layout params; the buttons reach the
            // group through setChoices.
            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.form_radio, radioGroup, false);
            if (choiceItem.k.equals(asKey(item.value)))
                checkedIndex = i;

            radioButton.setText(choiceItem.v);
            radioButton.setTag(choiceItem);
            choices.add(radioButton);
        }
        formItem.setChoices(choices, checkedIndex);
        return formItem;
    }

    /**
     * The label is shown as the TextInputLayout hint, and the name tag sits on that layout, not on
     * the root FrameLayout. A non-String value makes getTypedStringValue return null, and
     * setText(null) leaves the field empty.
     */
    private static TextFormItem createTextItem(FormDefinition.FormItem item, LinearLayout parent) {
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, parent, false);
        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout);
        inputLayout.setTag(item.name);
        inputLayout.setHint(item.label);

        // The required marker starts hidden in the layout and is only turned on here; it is never
        // turned off.
        if (item.isRequired) {
            TextView isRequiredTextView = (TextView) view.findViewById(R.id.isRequiredTextView);
            isRequiredTextView.setVisibility(View.VISIBLE);
        }

        inputLayout.getEditText().setText(getTypedStringValue(item.value, FORM_TYPE_TEXT));

        return new TextFormItem(view, item.isRequired, item.name);
    }

    /**
     * Int values must arrive as Double and are truncated, so 12.0 shows "12" and 3.7 shows "3".
     * Float values go through String.valueOf, so 2.0 shows "2.0".
     */
    private static FormItem createNumberItem(FormDefinition.FormItem item, LinearLayout parent, String type) {
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, parent, false);
        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout);
        inputLayout.setTag(item.name);
        inputLayout.setHint(item.label);

        if (item.isRequired) {
            TextView isRequiredTextView = (TextView) view.findViewById(R.id.isRequiredTextView);
            isRequiredTextView.setVisibility(View.VISIBLE);
        }

        inputLayout.getEditText().setText(getTypedStringValue(item.value, type));

        // The int field allows a minus sign through the signed flag; the float field allows a
        // decimal point but, without that flag, no minus sign.
        if (type.equals(FORM_TYPE_INT)) {
            inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            return new IntegerFormItem(view, item.isRequired, item.name);
        } else {
            inputLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            return new FloatFormItem(view, item.isRequired, item.name);
        }
    }

    /**
     * Builds a plain text item, then replaces its input type. Clearing the IME options and
     * single-line mode lets Enter insert new lines instead of acting as a keyboard action.
     */
    private static TextFormItem createTextAreaItem(FormDefinition.FormItem item, LinearLayout parent) {
        TextFormItem formItem = createTextItem(item, parent);
        formItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        formItem.getEditText().setImeOptions(0);
        formItem.getEditText().setSingleLine(false);
        return formItem;
    }

    /**
     * Only the input type differs from a text item; the value and hint were already set by
     * createTextItem.
     */
    private static TextFormItem createEmailItem(FormDefinition.FormItem item, LinearLayout parent) {
        TextFormItem formItem = createTextItem(item, parent);
        formItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return formItem;
    }

    /**
     * The password variation makes the EditText mask its characters; everything else comes from
     * createTextItem.
     */
    private static TextFormItem createPasswordItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        TextFormItem formItem = createTextItem(item, parent);
        formItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return formItem;
    }

    /**
     * The phone class brings up a dial-pad style keyboard; the value is still set as plain text by
     * createTextItem.
     */
    private static TextFormItem createPhoneItem(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        TextFormItem formItem = createTextItem(item, parent);
        formItem.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        return formItem;
    }

    /**
     * The raw definition value is passed to the item, which keeps it without any view.
     */
    private static HiddenFormItem createHiddenItem(FormDefinition.FormItem item) {
        return new HiddenFormItem(item.value, item.name);
    }

    /**
     * Only the label is set here; the editor URL is handed to the item unchanged.
     */
    private static WysiwygFormItem createWysiwygItem(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_wysiwyg_item, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        return new WysiwygFormItem(view, item.isRequired, item.name, item.wysiwygUrl);
    }

    /**
     * The delete button is shown only when a thumbnail URL exists, which is the only case where
     * setThubnailUrl is called.
     */
    private static FileFormItem createImageItem(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_image_item, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView hintTextView = (TextView) view.findViewById(R.id.hintTextView);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);

        titleTextView.setText(item.label);
        FileFormItem formItem = new FileFormItem(view, item, item.isRequired);
        // When chooseTitle is null, the hint FileFormItem set stays.
        if (item.chooseTitle != null)
            hintTextView.setText(item.chooseTitle);
        if (!TextUtils.isEmpty(item.thumbnailUrl)) {
            formItem.setThubnailUrl(item.thumbnailUrl);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        return formItem;
    }
    /**
     * Uses the same layout as a single image, but the hint falls back to a string resource when
     * chooseTitle is null. Here the thumbnail URL only decides whether the delete button is
     * visible.
     */
    private static FormItem createImageList(FormDefinition.FormItem item, LinearLayout parent) throws JSONException {
        View view = layoutInflater.inflate(R.layout.form_image_item, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView hintTextView = (TextView) view.findViewById(R.id.hintTextView);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);

        titleTextView.setText(item.label);
        if (item.chooseTitle != null)
            hintTextView.setText(item.chooseTitle);
        else
            hintTextView.setText(R.string.select_background_image);
        ImageListFormItem formItem = new ImageListFormItem(view, item);
        if (!TextUtils.isEmpty(item.thumbnailUrl))
            deleteButton.setVisibility(View.VISIBLE);
        else
            deleteButton.setVisibility(View.GONE);
        return formItem;
    }
    /**
     * Reuses the image layout but sets only its title, leaving the hint and delete button to the
     * layout and FileFormItem.
     */
    private static FileFormItem createFileItem(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_image_item, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        titleTextView.setText(item.label);
        return new FileFormItem(view, item, item.isRequired);
    }

    /**
     * Reuses the wysiwyg layout. The value is cast to String without a catch, so a non-String,
     * non-null value throws ClassCastException out of build.
     */
    private static MapFormItem createMapItem(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_wysiwyg_item, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        return new MapFormItem(view, item.isRequired, item.name, (String) item.value);
    }

    /**
     * The name tag goes on both the input layout and its EditText. The initial value goes through
     * setValue rather than setText, and a non-String value arrives as null.
     */
    private static DateFormItem createDate(FormDefinition.FormItem item, LinearLayout parent) {
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.form_text_item, parent, false);
        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout);
        inputLayout.setTag(item.name);
        inputLayout.setHint(item.label);
        if (item.isRequired) {
            TextView isRequiredTextView = (TextView) view.findViewById(R.id.isRequiredTextView);
            isRequiredTextView.setVisibility(View.VISIBLE);
        }
        inputLayout.getEditText().setTag(item.name);
        DateFormItem dateFormItem = new DateFormItem(view, item.isRequired, item.name);
        dateFormItem.setValue(getTypedStringValue(item.value, FORM_TYPE_TEXT));
        return dateFormItem;
    }
    /**
     * The whole definition item is handed to the item, which reads what it needs beyond the label
     * set here.
     */
    private static SmartGroupedChoiceFormItem createSmartGroupedChoiceElement(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_grouped_choice, parent, false);
        view.setTag(item.name);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        return new SmartGroupedChoiceFormItem(view, item);
    }

    /**
     * Only a choices URL is applied here. Unlike createColorSelectItem, there is no branch for
     * inline choices; the definition's sections are passed to the constructor instead.
     */
    private static ColorChoiceItem createSectionalColorElement(FormDefinition.FormItem item, LinearLayout parent) {
        String choicesUrl = item.choicesUrl;

        View view = layoutInflater.inflate(R.layout.form_spinner, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        ColorChoiceItem formItem = new ColorChoiceItem(view, item.isRequired, item.name, item.sections);
        formItem.setColourSpinner(true);
        if (!TextUtils.isEmpty(choicesUrl)) {
            formItem.setChoicesUrl(choicesUrl);
        }
        return formItem;
    }

    /**
     * Loading starts during build, before the view is attached to parent.
     */
    private static WebViewItem createWebViewElement(final FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_webview_item, parent, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // let the WebView load links itself
                return false;
            }
        });
        webView.loadUrl(item.webviewUrl);
        webView.setVisibility(View.VISIBLE);
        return new WebViewItem(item, view, webView);
    }
    /**
     * Reuses the grouped-choice layout and, unlike the other helpers, sets no name tag on the
     * view.
     */
    private static CategoryFormItem createCategoryItem(FormDefinition.FormItem item, LinearLayout parent) {
        View view = layoutInflater.inflate(R.layout.form_grouped_choice, parent, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(item.label);
        return new CategoryFormItem(item,view);
    }

    /**
     * Returns whether key matches the value or any element of a value list. A null value matches
     * nothing. Matching uses the String key's equals on asKey, so a number such as 2.0 matches the
     * key "2".
     */
    private static boolean isInDefault(String key, Object value) {
        ArrayList<Object> choices;
        // Only an ArrayList counts as a list; any other collection or array is wrapped below as a
        // single value and compared as a whole.
        if (value instanceof ArrayList<?>) {
            choices = (ArrayList<Object>) value;
        } else {
            // A single value, including null, becomes a one-element list so that one loop handles
            // both shapes.
            choices = new ArrayList<>();
            choices.add(value);
        }

        for (Object choice : choices) {
            if (key.equals(asKey(choice))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A JSON number is read as a Double, so it stands for the key of its plain form: 2.0 gives "2"
     * and 2.5 gives "2.5". Any other value is returned as it is.
     */
    static Object asKey(Object value) {
        // The number's toString is reparsed exactly, so 1.0E7 gives "10000000"; a NaN or infinite
        // Double has no BigDecimal form and throws NumberFormatException.
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value;
    }

    /**
     * Converts a definition value to the text a field shows; null in gives null out.
     */
    private static String getTypedStringValue(Object value, String type) {
        String str = null;
        try {
            if (value != null)
                switch (type) {
                    // Requires a Double; an Integer or Long value fails the cast and ends up as
                    // null through the catch.
                    case FORM_TYPE_INT:
                        str = String.valueOf(((Double) value).intValue());
                        break;
                    case FORM_TYPE_FLOAT:
                        str = String.valueOf(value);
                        break;
                    // Text and any other type expect a String; anything else fails the cast.
                    default:
                        str = (String) value;
                }
        } catch (Exception e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }
}
