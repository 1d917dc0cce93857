/*
 * Shows a form described by the server inside a fragment. The definition comes either from a URL
 * fetched over REST, as a secured call when a user is logged in, or from JSON passed in the
 * arguments. FormBuilder turns it into views, and setListeners wires each item type to a dialog or
 * a child activity. Results come back through onActivityResult, which finds the target item by a
 * name carried in the intent or, for camera, gallery and crop results, by lastCallFormItemName
 * stored before launch. Value changes re-run changeVisibility, and submitForm validates, posts,
 * then finishes the activity, hands off to a listener or marks violations.
 */
package cz.seltevex.sluzby.core.form;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.soundcloud.android.crop.Crop;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.ImageListFormGridItemActivity;
import cz.seltevex.sluzby.core.activities.ImageListFormSingleItemActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.fragments.DatePickerDialogFragment;
import cz.seltevex.sluzby.core.fragments.ImageListFormItemFragment;
import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.fragments.SmartGroupedChoiceDialogFragment;
import cz.seltevex.sluzby.core.model.FileResponseData;
import cz.seltevex.sluzby.core.model.FormMessage;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.LatLngSerializable;
import cz.seltevex.sluzby.core.model.TepmPictureId;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.ImageFormHelper;
import cz.seltevex.sluzby.core.ws.QueueProvider;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as the form's value-change listener and as the date dialog's listener, so both kinds of
 * callback land here and are routed to the right item by its name.
 */
public class FormFragment extends Fragment implements Form.FormListener, DatePickerDialogFragment.NoticeDateDialogListener {

    /**
     * Argument keys written by the factory methods and read back in onCreate. The URL key and the
     * JSON key are alternatives, and onActivityCreated prefers the URL when both are present.
     */
    protected static final String FORM_DEFINITION_URL_PARAM = "formDefinitionUrlParam";
    protected static final String FORM_JSON_PARAM = "FORM_JSON_PARAM";
    protected static final String MUST_BE_SECURED = "MUST_BE_SECURED";
    protected static final String INLUDE_SUBMIT_BUTTON = "INLUDE_SUBMIT_BUTTON";
    /**
     * Extras exchanged with the grouped choice dialog. The label identifies the item the result
     * belongs to, and the group is cached in smartGroups under that label.
     */
    public static final String SMART_GROUPED_CHOICE_GROUP = "SMART_GROUPED_CHOICE_GROUP";
    public static final int SMART_GROUPED_CHOICE_REQUEST_CODE = 201;
    public static final String SMART_GROUPED_CHOICE_LABEL = "SMART_GROUPED_CHOICE_LABEL";
    public static final String SMART_GROUPED_CHOICE_SELECTED_ITEM = "SMART_GROUPED_CHOICE_SELECTED_ITEM";
    public static final int CATEGORY_SELECT_REQUEST_CODE = 202;
    /**
     * Extra key under which finishActivityWithResult stores the submit response JSON on the host
     * activity's intent.
     */
    public static final String FORM_JSON_RESPONSE = "FORM_JSON_RESPONSE";
    public static final int IMAGE_EDIT_REQUEST_CODE = 203;

    /**
     * Optional host callback set from outside. The submit path prefers an activity that implements
     * the interface over this field, while onFormLoaded notifies both.
     */
    protected FormFragmentListener formFragmentListener;

    /**
     * Only one source is used. The URL wins when it is non-null, and the JSON is tried only when
     * the URL is null and the string is non-empty.
     */
    protected String formDefinitionUrl;
    protected String formDefinitionJson;
    /**
     * Content URI of the camera output file, set by startCamera. The capture result handler crops
     * from this field instead of reading anything from the result intent.
     */
    protected Uri selectedImageUri;

    /**
     * Container that FormBuilder fills with item views. It is reassigned on every view creation,
     * and the old container's children are moved into the new one.
     */
    protected LinearLayout formContainerLayout;

    protected TextView errorTextView;
    protected ScrollView formScrollView;
    protected View loadingView;
    protected Form form;
    protected boolean isFormSecured = false;
    protected boolean includeSubmitButton = true;
    /**
     * Cache of choice groups keyed by item label, filled from the dialog result the first time a
     * choice is made. Later clicks open the dialog with the cached groups instead of the item's
     * own groups field.
     */
    protected Map<String, GroupedChoiceGroups> smartGroups = new HashMap<>();
    /**
     * Name of the file item that started the last camera or gallery pick. Pick, crop and capture
     * results carry no item name, so they look the item up with this value, which must be set
     * before launching.
     */
    protected String lastCallFormItemName = "";

    /**
     * String resource used as the title of the success dialog after the final step is submitted.
     * It is protected so code outside the class can replace the default.
     */
    protected int dialogMessage = R.string.submit_confirm_message;

    public void setFormFragmentListener(FormFragmentListener formFragmentListener) {
        this.formFragmentListener = formFragmentListener;
    }

    /**
     * Creates a fragment with no arguments, so both sources stay null and onActivityCreated builds
     * nothing. createFormFromStaticView is the path shown here that gives such a fragment a form.
     */
    public static FormFragment newInstance() {
        return new FormFragment();
    }

    /**
     * Delegates to the three-argument variant with the submit button kept.
     */
    public static FormFragment newInstance(String formDefinitionUrl, boolean isSecured) {
        return newInstance(formDefinitionUrl, isSecured, true);
    }

    /**
     * Stores the URL and the two flags in the arguments bundle so they survive recreation.
     * onCreate copies them into fields.
     */
    public static FormFragment newInstance(String formDefinitionUrl, boolean isSecured, boolean includeSubmitButton) {
        FormFragment myFragment = new FormFragment();

        Bundle args = new Bundle();
        args.putString(FORM_DEFINITION_URL_PARAM, formDefinitionUrl);
        args.putBoolean(MUST_BE_SECURED, isSecured);
        args.putBoolean(INLUDE_SUBMIT_BUTTON, includeSubmitButton);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Takes the same flags as the URL variant but carries the definition itself. The JSON is
     * parsed with Gson into FormDefinition when the activity is created, and no network call is
     * made.
     */
    public static FormFragment newInstanceWithJson(String formJson, boolean isSecured, boolean includeSubmitButton) {
        FormFragment myFragment = new FormFragment();

        Bundle args = new Bundle();
        args.putString(FORM_JSON_PARAM, formJson);
        args.putBoolean(MUST_BE_SECURED, isSecured);
        args.putBoolean(INLUDE_SUBMIT_BUTTON, includeSubmitButton);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps form, smartGroups, queueProvider and formContainerLayout
        // across configuration changes. onViewCreated and onActivityCreated rely on this to reuse
        // a built form instead of loading it again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Without arguments every field keeps its default. includeSubmitButton also falls back to
        // true when its key is absent.
        if (getArguments() != null) {
            formDefinitionUrl = getArguments().getString(FORM_DEFINITION_URL_PARAM);
            isFormSecured = getArguments().getBoolean(MUST_BE_SECURED);
            includeSubmitButton = getArguments().getBoolean(INLUDE_SUBMIT_BUTTON, true);
            formDefinitionJson = getArguments().getString(FORM_JSON_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the previous container before the field is overwritten. On first creation it is
        // null and the loop below is skipped.
        LinearLayout retainedContainer = formContainerLayout;
        formContainerLayout = (LinearLayout) view.findViewById(R.id.formContainer);
        // After recreation a retained form's views move from the old container into the new one.
        while (retainedContainer != null && retainedContainer.getChildCount() > 0) {
            // Each child is removed before it is added, because a view that still has a parent
            // cannot be added elsewhere. Index 0 is taken every time because each removal shifts
            // the remaining children down.
            View child = retainedContainer.getChildAt(0);
            retainedContainer.removeViewAt(0);
            formContainerLayout.addView(child);
        }
        formScrollView = (ScrollView) view.findViewById(R.id.formScrollView);
        loadingView = view.findViewById(R.id.loadingView);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads only when no form exists yet, so a retained fragment that already holds one skips
        // both the network call and the parse.
        if (form == null) {

            if (formDefinitionUrl != null) {

                RestCallback<FormDefinition> callback = new RestCallback<FormDefinition>() {

                    @Override
                    public void onStarting() {
                        // onStarting hides the scroll view behind the loading view. onCompleted
                        // reverses both changes before it builds the form or reports the error.
                        loadingView.setVisibility(View.VISIBLE);
                        formScrollView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted(RestResponse<FormDefinition> response) {
                        loadingView.setVisibility(View.GONE);
                        formScrollView.setVisibility(View.VISIBLE);
                        if (response.isValid()) {
                            buildForm(response.getResult());
                        } else {
                            // On failure form stays null, so a later recreation of the activity
                            // runs this load again.
                            ErrorHandler.displayError(getView(), response.getException().statusCode, response.getException(), getActivity());
                        }
                    }

                };

                SluzbyRestClient client = new SluzbyRestClient();

                // The choice between secured and plain requests depends only on the login state.
                // isFormSecured is not consulted here and is passed only to FormBuilder.
                if (AccountManager.isAnyUserLogedIn()) {
                    client.getSecuredAsync(formDefinitionUrl, callback, FormDefinition.class, null);
                } else {
                    client.getAsync(formDefinitionUrl, callback, FormDefinition.class);
                }

            } else if (!TextUtils.isEmpty(formDefinitionJson)) {
                try {
                    // The loading view is hidden before parsing, because no asynchronous step
                    // follows.
                    loadingView.setVisibility(View.GONE);
                    formScrollView.setVisibility(View.VISIBLE);

                    Gson gson = new Gson();
                    buildForm(gson.fromJson(formDefinitionJson, FormDefinition.class));
                } catch (Exception e) {
                    // A parse or build exception is printed and nothing else happens. The
                    // visibility switch above has already run.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers forms without smart grouped choice items, which never create a
        // queue. Clearing the field makes the next setListeners run create a fresh queue.
        if (queueProvider != null) {
            queueProvider.stopQueue();
            queueProvider = null;
        }
    }

    private void buildForm(FormDefinition formDefinition) {
        try {
            // FormBuilder receives the container and the secured flag and returns the form model
            // whose items are used below.
            form = FormBuilder.build(formDefinition, formContainerLayout, isFormSecured);
            // A step asked for without a submit button loses the one the builder added while the
            // host's next button can submit it, i.e. while a next step follows.
            if (!includeSubmitButton && form.hasNextStep()) formContainerLayout.removeView(form.getSubmitButton());
            // Registering this fragment routes item value changes to onFormItemValueChanged and
            // from there to changeVisibility.
            form.setFormListener(this);
            if (formFragmentListener != null) {
                // The host shows its own next button only when another step follows.
                formFragmentListener.setDisplayRightMenuButton(form.hasNextStep());
            }
            if(getActivity() !=null) {
                getActivity().setTitle(form.getTitle());
            }
            // Runs every item's visibility rules once against each item in turn, so the initial
            // values decide what is shown before the user touches anything. With 3 items,
            // changeVisibility runs 3 times and checks all 3 items each time, 9 checks in total.
            for (Entry<String, FormItem> entry : form.getItems().entrySet()) {
                changeVisibility(form, entry.getValue());

                Log.d("Okay: ", entry.getKey());
            }
            setListeners(form.getItems().values());
            // The click is wired even when the button was removed from the container above. Hosts
            // without the button can call submitForm directly.
            form.getSubmitButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitForm();

                }
            });
            // Listeners are told last, after the items, listeners and submit handler are in place.
            onFormLoaded(form);
        } catch (Exception e) {
            // An exception in any step stops the remaining steps and is only printed. form keeps
            // whatever FormBuilder returned.
            e.printStackTrace();
        }
    }

    /**
     * Gives each item one handler, chosen by the first instanceof check that matches. Because of
     * the continue statements the order matters: a type that extends another listed type must be
     * checked before it.
     */
    private void setListeners(Collection<FormItem> values) {
        for (final FormItem formItem : values) {

            if (formItem instanceof DateFormItem) {
                final DateFormItem dateFormItem = (DateFormItem) formItem;

                // Both focus and click open the picker. Focus covers the tap that first moves
                // focus into the field, and click covers taps while the field already has focus.
                dateFormItem.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            onDateItemClicked(v);
                        }

                    }
                });

                dateFormItem.getEditText().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateItemClicked(v);

                    }
                });
                continue;
            }

            if (formItem instanceof MapFormItem) {
                final MapFormItem mapFormItem = (MapFormItem) formItem;
                // The row's tag holds the item name, which onMapItemClicked uses to find the item.
                mapFormItem.getRow().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onMapItemClicked(v);
                    }
                });
                continue;
            }

            if (formItem instanceof WysiwygFormItem) {
                final WysiwygFormItem wysiwygFormItem = (WysiwygFormItem) formItem;
                wysiwygFormItem.getRow().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onWysiwygItemClicked(v);
                    }
                });
                continue;
            }

            if (formItem instanceof ImageListFormItem) {
                final ImageListFormItem imageListFormItem = (ImageListFormItem) formItem;
                // Shows the image that matches the current value before any selection is made.
                imageListFormItem.setImage(getActivity(), imageListFormItem.findImage(imageListFormItem.getValue()));
                imageListFormItem.getRow().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode chooses the picker activity. Any other mode makes the click do
                        // nothing.
                        switch (imageListFormItem.getModeEnum()) {
                            case GRID:
                                onImageListItemClicked(v, ImageListFormGridItemActivity.class);
                                break;
                            case SINGLE:
                                onImageListItemClicked(v, ImageListFormSingleItemActivity.class);
                                break;
                            default:
                                break;
                        }
                    }
                });
                continue;
            }

            if (formItem instanceof FileFormItem) {
                final FileFormItem imageFormItem = (FileFormItem) formItem;

                imageFormItem.getRow().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Items whose data asks for a title go through FileFormActivity. The
                        // others offer camera or gallery, followed by cropping and the upload in
                        // saveFile.
                        if (imageFormItem.getData().hasTitle) {
                            openFileChooserWithTitleEdit(v);
                        } else {
                            openCameraOrGallery(imageFormItem);
                        }
                    }
                });

                imageFormItem.getRow().findViewById(R.id.deleteButton).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView)imageFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(null);
                        FileResponseData fileResponseData= new FileResponseData();
                        fileResponseData.delete = true;
                        imageFormItem.setValue(fileResponseData);
                    }
                });
                continue;
            }
            if (formItem instanceof SmartGroupedChoiceFormItem) {
                final SmartGroupedChoiceFormItem groupedChoiceFormItem = (SmartGroupedChoiceFormItem) formItem;
                // All smart grouped choice items share one QueueProvider, created lazily for the
                // first of them. It holds the activity only through a weak reference.
                if (queueProvider == null) {
                    queueProvider = new QueueProvider(new WeakReference<FragmentActivity>(getActivity()));
                }
                queueProvider.insertItem(groupedChoiceFormItem);
                groupedChoiceFormItem.getView().findViewById(R.id.valueTextView).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label links the click, the smartGroups cache and the result in
                        // onActivityResult. Items that share a label therefore share cached
                        // groups, and a result goes to the first of them.
                        String currentLabel = groupedChoiceFormItem.getLabel();
                        SmartGroupedChoiceDialogFragment dialog = null;
                        if (smartGroups.containsKey(currentLabel)) {
                            dialog = SmartGroupedChoiceDialogFragment.newInstance(smartGroups.get(currentLabel), currentLabel);
                        } else if (groupedChoiceFormItem.groups != null) {
                            dialog = SmartGroupedChoiceDialogFragment.newInstance(groupedChoiceFormItem.groups, currentLabel);
                        }
                        // With neither cached groups nor the item's own groups, the click does
                        // nothing.
                        if (dialog != null) {
                            // The target fragment lets the dialog report back to this fragment
                            // under SMART_GROUPED_CHOICE_REQUEST_CODE, which onActivityResult
                            // handles.
                            dialog.setTargetFragment(FormFragment.this, SMART_GROUPED_CHOICE_REQUEST_CODE);
                            dialog.show(getActivity().getSupportFragmentManager(), "groupedChoiceDialog");
                        }

                    }
                });
                continue;
            }

            if (formItem instanceof TextFormItem) {
                final TextFormItem textFormItem = (TextFormItem) formItem;

                textFormItem.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // When a field loses focus its text is copied into every item whose
                        // autofillItemKey equals this field's layout tag. Only empty targets are
                        // filled, so text already typed there is kept, and targets are cast to
                        // TextFormItem, so any item with an autofill key must be a text item.
                        if (!hasFocus) {
                            String autofillItemKey = (String) textFormItem.textInputLayout.getTag();
                            for (final FormItem formItemAutofill : form.getItems().values()) {
                                if (!TextUtils.isEmpty(formItemAutofill.autofillItemKey) && autofillItemKey.equals(formItemAutofill.autofillItemKey)) {
                                    TextInputLayout textInputLayout = ((TextFormItem) formItemAutofill).textInputLayout;
                                    if (TextUtils.isEmpty(textInputLayout.getEditText().getText())) {
                                        textInputLayout.getEditText().setText(textFormItem.getEditText().getText());
                                    }
                                }
                            }
                        }

                    }
                });
                continue;
            }

            if (formItem instanceof SpinnerFormItem) {
                final SpinnerFormItem spinnerFormItem = (SpinnerFormItem) formItem;

                spinnerFormItem.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A new selection re-runs the visibility rules with the spinner as the
                        // changed item.
                        changeVisibility(form, spinnerFormItem);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                continue;
            }
            if (formItem instanceof CategoryFormItem) {
                final CategoryFormItem categoryFormItem = (CategoryFormItem) formItem;
                categoryFormItem.getView().findViewById(R.id.valueTextView).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the category suggestion search. The item name travels in the
                        // intent and comes back in the result, where it is used to find the item.
                        Intent intent = new Intent(getActivity(), SearchSuggestActivity.class);
                        intent.putExtra("SUGGEST_TYPE_KEY", SearchSuggestFragment.Type.WHAT);
                        intent.putExtra("SUGGEST_WHAT_TYPE", "SUGGEST_FORM_CATEGORY");
                        intent.putExtra("CATEGORY_FORM_ITEM_NAME", categoryFormItem.getName());
                        intent.putStringArrayListExtra("SUGGEST_CATEGORY_TYPES", categoryFormItem.getSuggestionTypes());
                        startActivityForResult(intent, CATEGORY_SELECT_REQUEST_CODE);
                    }
                });
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every block checks its own request code together with RESULT_OK. Canceled results change
        // nothing.
        if (requestCode == WysiwygActivity.WYSIWYG_REQUEST_KEY && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("WYSIWYG_ITEM_NAME_EXTRA")) {
                WysiwygFormItem item = (WysiwygFormItem) form.getItem(data.getStringExtra("WYSIWYG_ITEM_NAME_EXTRA"));
                item.setValue(data.getStringExtra("WYSIWYG_DATA_EXTRA"));
            }
        }
        // This request code matches the literal used in onMapItemClicked, so the two must change
        // together.
        if (requestCode == 58 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("MAP_ITEM_NAME_EXTRA")) {
                MapFormItem item = (MapFormItem) form.getItem(data.getStringExtra("MAP_ITEM_NAME_EXTRA"));
                LatLngSerializable latLng = (LatLngSerializable) data.getSerializableExtra("GPS_POSITION_TAG");
                item.setLatLngSerializable(latLng);
            }
        }
        if (requestCode == FileFormActivity.ADD_IMAGE_ACTIVITY_REQUEST_KEY && resultCode == Activity.RESULT_OK) {
            // FileFormActivity returns a picture id, its label and a local path. The id and title
            // become the value, and the file at that path is decoded for the preview.
            if (data.hasExtra("PICTURE_ID_EXTRA")) {
                FileFormItem item = (FileFormItem) form.getItem(data.getStringExtra("FILE_ITEM_NAME_EXTRA"));
                int pictureId = data.getIntExtra("PICTURE_ID_EXTRA", -1);
                String pictureTitle = data.getStringExtra("PICTURE_LABEL_EXTRA");

                FileResponseData fileResponseData = new FileResponseData();
                fileResponseData.id = pictureId;
                fileResponseData.title = pictureTitle;
                item.setValue(fileResponseData);

                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("PICTURE_LOCAL_PATH"));
                ((ImageView)item.getView().findViewById(R.id.imageView)).setImageBitmap(bitmap);
            }
        }
        // A gallery pick goes straight to cropping with the item's maxWidth to maxHeight as the
        // aspect ratio, so 800 and 600 give 4:3. The output file "cropped" in the cache directory
        // is reused for every crop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {//to handle gallery callback
            FileFormItem item = (FileFormItem) form.getItem(lastCallFormItemName);
            int maxWidth = item.getData().maxWidth;
            int maxHeight = item.getData().maxHeight;
            Crop.of(data.getData(), Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"))).withAspect(maxWidth, maxHeight).start(getActivity(), this);
        }
        // The cropped file belongs to the item that started the pick or capture, found again
        // through lastCallFormItemName.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri croppedUri = Crop.getOutput(data);
            File file = new File(croppedUri.getPath());
            FileFormItem imageFormItem = (FileFormItem) form.getItem(lastCallFormItemName);
            saveFile(file, imageFormItem);
        }

        if (requestCode == ImageListFormSingleItemActivity.REGISTRATION_FEATURE_REQUEST_KEY && resultCode == Activity.RESULT_OK) {
            ImageListFormItem item = (ImageListFormItem) form.getItem(data.getStringExtra(ImageListFormSingleItemActivity.IMAGE_LIST_ITEM_NAME_EXTRA));

            String newValue = data.getStringExtra(ImageListFormItemFragment.SELECTED_KEY_KEY);
            String imageUrl = data.getStringExtra(ImageListFormItemFragment.SELECTED_KEY_VALUE);
            // The value and the image come from the picker result. Visibility rules are re-run
            // with this item as the changed one, because other items may depend on it.
            item.setValue(newValue);
            item.setImage(getActivity(), imageUrl);
            changeVisibility(form, item);
        }

        if (requestCode == SMART_GROUPED_CHOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Finds the first item whose label equals the returned label. The groups are cached
            // only the first time, so later results keep the groups cached first.
            final String currentLabel = data.getStringExtra(SMART_GROUPED_CHOICE_LABEL);
            for (Map.Entry<String, FormItem> entry : form.getItems().entrySet()) {
                if (currentLabel.equals(entry.getValue().getLabel())) {
                    SmartGroupedChoiceFormItem groupedChoiceFormItem = (SmartGroupedChoiceFormItem) entry.getValue();
                    GroupedChoiceItem choiceItem = (GroupedChoiceItem) data.getSerializableExtra(SMART_GROUPED_CHOICE_SELECTED_ITEM);
                    groupedChoiceFormItem.setSelectedItem(choiceItem);
                    if (!smartGroups.containsKey(currentLabel)) {
                        GroupedChoiceGroups groupedChoiceGroups = (GroupedChoiceGroups) data.getSerializableExtra(SMART_GROUPED_CHOICE_GROUP);
                        smartGroups.put(currentLabel, groupedChoiceGroups);
                    }
                    break;
                }
            }
        }

        if (requestCode == CATEGORY_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CategoryFormItem categoryFormItem = (CategoryFormItem) form.getItem(data.getStringExtra("CATEGORY_FORM_ITEM_NAME"));
            Category category = (Category) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
            // After the category is set, each webview handler entry maps a WebViewItem name to a
            // JS method that is called with the category title. A lookup that returns null is
            // skipped.
            categoryFormItem.setSelectedItem(category);

            if (categoryFormItem.getWebviewHandlers() != null) {
                for (Map.Entry<String, String> item : categoryFormItem.getWebviewHandlers().entrySet()) {
                    WebViewItem webViewItem = (WebViewItem) form.getItem(item.getKey());
                    if (webViewItem != null) {
                        webViewItem.handleJSMethod(item.getValue(), categoryFormItem.getTitle());
                    }
                }
            }
        }

        // Crops the file the camera wrote to selectedImageUri, with the same aspect rule as
        // gallery picks. Any exception here shows a short toast and is logged.
        if (requestCode == IMAGE_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                FileFormItem imageFormItem = (FileFormItem) form.getItem(lastCallFormItemName);
                int maxWidth = imageFormItem.getData().maxWidth;
                int maxHeight = imageFormItem.getData().maxHeight;
                Crop.of(selectedImageUri, Uri.fromFile(new File(getActivity().getCacheDir(), "cropped")))
                        .withAspect(maxWidth, maxHeight)
                        .start(getActivity(), this);

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Failed to load", Toast.LENGTH_SHORT).show();
                Log.e("Camera", e.toString());
            }

        }
    }

    private void saveFile(File file, final FileFormItem fileFormItem) {
        // Resizes the image according to the item's data. A null result skips the upload, and the
        // item keeps its previous value.
        final Bitmap bitmap = ImageFormHelper.resizeImage(file, fileFormItem.getData());
        if (bitmap != null) {
            try {
                // The fixed name means each upload overwrites the previous temporary file.
                final File bitmapFile = FileUtils.saveBitmap(bitmap, getActivity().getCacheDir(), "temp1");

                FileEntity fileEntity = new FileEntity(bitmapFile);

                SluzbyRestClient client = new SluzbyRestClient();
                // Posts the raw file to the item's storageUrl. The id the server returns becomes
                // the item's value.
                client.postAsync(fileFormItem.getData().storageUrl, new RestCallback<TepmPictureId>() {
                    @Override
                    public void onStarting() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted(RestResponse<TepmPictureId> result) {
                        loadingView.setVisibility(View.GONE);
                        if (result.isValid()) {
                            FileResponseData fileResponseData = new FileResponseData();
                            fileResponseData.id = result.getResult().id;
                            fileFormItem.setValue(fileResponseData);
                            ((ImageView)fileFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(bitmap);
                            fileFormItem.getView().findViewById(R.id.hintTextView).setVisibility(View.GONE);
                            fileFormItem.getView().findViewById(R.id.imageView).setVisibility(View.VISIBLE);

                        } else {
                            // On failure the preview and title are cleared, but the item's
                            // previous value is left unchanged.
                            ErrorDialogBuilder.createAndShow(result.getException(), getActivity());
                            ((ImageView)fileFormItem.getView().findViewById(R.id.imageView)).setImageBitmap(null);
                            ((TextView)fileFormItem.getView().findViewById(R.id.titleTextView)).setText(null);
                        }

                    }

                    @Override
                    public List<Header> getHeaders() {
                        List<Header> list = new ArrayList<>();
                        // The body is the bare file, so its name travels in a custom header.
                        list.add(new BasicHeader("X-Orneo-Filename", bitmapFile.getName()));
                        return list;
                    }
                }, TepmPictureId.class, fileEntity);

            } catch (Exception e) {
                // Exceptions from saving the file or starting the request are printed, and no
                // dialog is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * The camera writes to this fixed file in the app's external files directory, so each capture
     * replaces the previous one.
     */
    public static final String CAPTURE_FILE_NAME = "capturedImage.jpg";
    public static final int  IMAGE_CAPTURE_REQUEST_CODE = 455;
    public void startCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(requireContext().getExternalFilesDir(null), CAPTURE_FILE_NAME);
        // The FileProvider content URI is given to the camera as EXTRA_OUTPUT and kept for the
        // result. The authority string must match the provider the app declares.
        selectedImageUri = FileProvider.getUriForFile(requireContext(), "cz.seltevex.sluzby.fileprovider", photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
        startActivityForResult(cameraIntent, IMAGE_CAPTURE_REQUEST_CODE);
    }

    public void submitForm() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Local validation runs first, and only a valid form reaches the network.
        if (form.isValid()) {

            if (errorTextView != null) {
                errorTextView.setVisibility(View.GONE);
            }

            SluzbyRestClient client = new SluzbyRestClient();
            client.submitFormAsync(form, new RestCallback() {

                @Override
                public void onStarting() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted(final RestResponse response) {
                    loadingView.setVisibility(View.GONE);
                    if (response.isValid()) {
                        // On the last step a confirmation dialog appears, using the server's
                        // message when a result is present. OK finishes the activity with the
                        // response JSON, and the dialog cannot be canceled.
                        if (!form.hasNextStep()) {
                            if (response.getResult() != null) {
                                FormMessage message = (FormMessage) response.getResult();
                                ErrorDialogBuilder.createAndShowUncancelable(getString(dialogMessage), message.message, android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishActivityWithResult(response.getJsonData());
                                    }
                                }, getActivity());
                            } else {
                                ErrorDialogBuilder.createAndShowUncancelable(dialogMessage, android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishActivityWithResult(response.getJsonData());
                                    }
                                }, getActivity());
                            }

                        } else {
                            // On an intermediate step an activity listener wins over
                            // formFragmentListener. Without either, the activity finishes with
                            // RESULT_OK and its own intent.
                            if (getActivity() instanceof FormFragmentListener) {
                                ((FormFragmentListener) getActivity()).onFormSubmited(form, response);
                            } else if (formFragmentListener != null) {
                                formFragmentListener.onFormSubmited(form, response);
                            } else {
                                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                                getActivity().finish();
                            }
                        }
                    } else {
                        // Status 422 means server-side validation failed. Violations are pushed
                        // onto the items and summarized at the top, and any other error shows a
                        // dialog.
                        if (response.getException().statusCode == HttpStatus.SC_UNPROCESSABLE_ENTITY) {
                            List<String> formItemsWithError = getFormItemsWithError(response.getException().violations);
                            formScrollView.scrollTo(0, 0);
                            showViolationsSummary(formItemsWithError);
                        } else {
                            ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        }
                    }
                }

            });

        } else {

            // Scrolls to the top so the summary in errorTextView is visible.
            formScrollView.scrollTo(0, 0);
            showViolationsSummary(form.getFormItemsWithError());
        }
    }

    protected void finishActivityWithResult(JSONObject json) {
        // Stores the JSON string on the activity's own intent and returns that intent as the
        // result. json must not be null.
        getActivity().getIntent().putExtra(FORM_JSON_RESPONSE, json.toString());
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onFormItemValueChanged(Form form, FormItem changeItem) {
        // Every value change re-evaluates all visibility rules against the changed item.
        changeVisibility(form, changeItem);
    }

    private void changeVisibility(Form form, FormItem changeItem) {
        for (final FormItem formItem : form.getItems().values()) {

            if (formItem.getVisibility() != null) {
                try {
                    // Rules are cast to the map type Gson produces for untyped JSON objects, and
                    // each entry goes to setViewVisibility with the changed item. A rule of
                    // another type throws, and the exception is caught and printed for that item
                    // only.
                    Set<?> set = ((LinkedTreeMap<?, ?>) formItem.getVisibility()).entrySet();
                    for (Object s : set) {
                        formItem.setViewVisibility((Map.Entry) s, changeItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (formItem instanceof ColorChoiceItem) {
                ((ColorChoiceItem) formItem).addVisibleSections(changeItem);
            }
        }

    }

    private List<String> getFormItemsWithError(Map<String, String> violations) {
        List<String> violatedItemsLabels = new ArrayList<>();

        // A null map yields an empty list, so the summary shows only its heading.
        if (violations == null) return violatedItemsLabels;

        for (Entry<String, String> item : violations.entrySet()) {
            String key = item.getKey();
            // The key "null" carries a root-level message, which is added as it is. Other keys are
            // item names: the matching item gets the message and adds its label, and unknown names
            // are dropped. For example, a violation keyed email, with an item of that name
            // labelled E-mail, sets that item's error and adds E-mail.
            if (key.equals("null")) {//this is root key
                violatedItemsLabels.add(item.getValue());
            }

            for (FormItem formItem : form.getItems().values()) {
                if (formItem.getName().equals(key)) {
                    formItem.setErrorString(item.getValue());
                    violatedItemsLabels.add(formItem.getLabel());
                    break;
                }
            }
        }

        return violatedItemsLabels;
    }

    private void showViolationsSummary(List<String> violatedItemsLabels) {
        if (errorTextView != null) {
            String itemsString = "";
            // Labels are joined after the heading text. For Name and Phone the first pass gives "
            // Name" and the second appends ", Phone", and an empty list leaves only the heading.
            for (String item : violatedItemsLabels) {
                itemsString += (TextUtils.isEmpty(itemsString) ? " " : ", ") + item;
            }
            errorTextView.setText(getActivity().getApplicationContext().getString(R.string.topFromError) + itemsString);
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    protected void createFormFromStaticView() {
        // For subclasses that lay the form out themselves: an empty Form with this fragment as its
        // listener. None of buildForm's listeners or submit wiring is applied.
        form = new Form();
        form.setFormListener(this);

        onFormLoaded(form);
    }

    public void onImageListItemClicked(View view, Class<?> activity) {
        // The row's tag holds the item name. The current value is passed along, and the result
        // returns under REGISTRATION_FEATURE_REQUEST_KEY.
        String formItemKey = (String) view.getTag();
        final ImageListFormItem imageListFormItem = (ImageListFormItem) form.getItem(formItemKey);


        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra(ImageListFormSingleItemActivity.IMAGE_LIST_ITEM_NAME_EXTRA, imageListFormItem.getName());
        intent.putExtra(ImageListFormItemFragment.URL_LIST_KEY, imageListFormItem.getChoicesUrl());
        intent.putExtra(ImageListFormItemFragment.LABEL_KEY, imageListFormItem.getLabel());
        intent.putExtra(ImageListFormItemFragment.BUTTON_TEXT_KEY, imageListFormItem.getButtonTitle());
        intent.putExtra(ImageListFormItemFragment.SELECTED_KEY_KEY, imageListFormItem.getValue());
        startActivityForResult(intent, ImageListFormSingleItemActivity.REGISTRATION_FEATURE_REQUEST_KEY);
    }

    public void onWysiwygItemClicked(View view) {
        String formItemKey = (String) view.getTag();
        WysiwygFormItem wysiwygFormItem = (WysiwygFormItem) form.getItem(formItemKey);
        // The item name goes out in the intent and comes back in the result to find the item.
        Intent intent = new Intent(getActivity(), WysiwygActivity.class);
        intent.putExtra("WYSIWYG_URL_EXTRA", wysiwygFormItem.getService());
        intent.putExtra("WYSIWYG_ITEM_NAME_EXTRA", wysiwygFormItem.getName());
        startActivityForResult(intent, WysiwygActivity.WYSIWYG_REQUEST_KEY);
    }

    public void onDateItemClicked(View view) {
        String formItemKey = (String) view.getTag();
        DialogFragment newFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        // The picker always opens at the current date, not the item's value. The item name travels
        // in the arguments and returns through onDateSet.
        Date date = new Date();
        bundle.putLong(DatePickerDialogFragment.DATE_LONG_DATE, date.getTime());
        bundle.putString(DatePickerDialogFragment.FORM_ITEM_NAME_TAG, formItemKey);
        newFragment.setArguments(bundle);
        ((DatePickerDialogFragment) newFragment).setListener(this);
        newFragment.show(getChildFragmentManager(), "date_dialog");
    }

    public void onMapItemClicked(View view) {
        String formItemKey = (String) view.getTag();
        MapFormItem mapFormItem = (MapFormItem) form.getItem(formItemKey);
        Intent intent = new Intent(getActivity(), MapFormActivity.class);
        // The current position is passed so the map activity can start from it. The result returns
        // under the same literal code checked in onActivityResult.
        Bundle args = new Bundle();
        args.putSerializable("GPS_POSITION_TAG", mapFormItem.getLatLngSerializable());
        intent.putExtras(args);
        intent.putExtra("MAP_ITEM_NAME_EXTRA", mapFormItem.getName());
        startActivityForResult(intent, 58);
    }

    public void openFileChooserWithTitleEdit(View view) {
        String formItemKey = (String) view.getTag();
        FileFormItem imageFormItem = (FileFormItem) form.getItem(formItemKey);
        Gson gson = new Gson();
        // The item's data is serialized with Gson so FileFormActivity receives the full file
        // settings as one extra.
        String fileJson = gson.toJson(imageFormItem.getData());

        Intent intent = new Intent(getActivity(), FileFormActivity.class);
        intent.putExtra("FILE_ITEM_NAME_EXTRA", imageFormItem.getName());
        intent.putExtra("DATA_JSON_EXTRA", fileJson);
        startActivityForResult(intent, FileFormActivity.ADD_IMAGE_ACTIVITY_REQUEST_KEY);
    }

    public static final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            boolean isCameraGranted = false;

            // permissions and grantResults are parallel arrays, and the camera counts as granted
            // only when its own entry is granted. An empty result from an interrupted request
            // leaves the flag false.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.CAMERA) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    isCameraGranted = true;
                }
            }

            // Only the camera permission is requested in openCamera()
            if (isCameraGranted) {
                startCamera();
            }

        }
    }

    public void openCameraOrGallery(final FileFormItem fileFormItem) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(R.string.choose_source);
        String[] optionList = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_gallery)};
        // Position 0 is the camera and position 1 the gallery, matching the order of optionList.
        alertDialog.setItems(optionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 0) {
                    openCamera(fileFormItem);
                } else if (pos == 1) {
                    pickImageFromGallery(fileFormItem);
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void openCamera(FileFormItem fileFormItem) {
        // The name is stored before any branch, so the capture result can still find the item
        // after the permission round trip.
        lastCallFormItemName = fileFormItem.getName();
        // Below Android 6 permissions are granted at install time, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = getActivity().checkSelfPermission(android.Manifest.permission.CAMERA);

            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            startCamera();
        }
    }

    public void pickImageFromGallery(FileFormItem fileFormItem) {
        lastCallFormItemName = fileFormItem.getName();
        // Passing this fragment lets the result arrive here under Crop.REQUEST_PICK.
        Crop.pickImage(getActivity(), this);
    }

    @Override
    public void onDateSet(String formItemName, int year, int month, int day) {
        DateFormItem dateFormItem = (DateFormItem) form.getItem(formItemName);
        // Builds local midnight of the chosen day, starting from the current time. Month is
        // zero-based as in Calendar, so month 0 means January, and all time fields are cleared to
        // 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date date = calendar.getTime();
        dateFormItem.setDate(date);
    }

    public Form getForm() {
        // Null until a build succeeds or createFormFromStaticView runs.
        return form;
    }

    public void onFormLoaded(Form form) {
        // Unlike the submit path, both the activity and formFragmentListener are notified when
        // both exist. An activity that also registers itself as listener hears the event twice.
        if (getActivity() instanceof FormFragmentListener) {
            ((FormFragmentListener) getActivity()).onFormLoaded(form);
        }

        if (formFragmentListener != null) {
            formFragmentListener.onFormLoaded(form);
        }
    }

    /**
     * Shared by all smart grouped choice items. It is created in setListeners and stopped and
     * cleared in onStop.
     */
    private QueueProvider queueProvider;

    /**
     * Host callbacks for form loading, showing the host's next button, and an intermediate step's
     * successful submit.
     */
    public interface FormFragmentListener {
        void onFormLoaded(Form form);


        void setDisplayRightMenuButton(boolean display);

        void onFormSubmited(Form form, RestResponse response);
    }

}
