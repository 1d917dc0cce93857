/*
 * Runs a multi-step form in one activity, with each step shown as a FormFragment in a single
 * container. The first step loads from a definition URL, taken from an intent extra or from an
 * overridable method. Each submitted step's response JSON becomes the next fragment, which is
 * added on top while the previous step is hidden. fragmentBackstackList mirrors that stack in
 * order. Fragment callbacks drive the toolbar's next button and home indicator. Back and home both
 * pop one step; on the first step they finish with RESULT_CANCELED, asking first if the form was
 * changed.
 */
package cz.seltevex.sluzby.core.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestResponse;

import java.util.ArrayList;

/**
 * FormActivity - this activity can be used for creating forms. It uses Form class and FormFragment to make forms with
 * multiple steps. This needs: Service url of form definition and related fragments.
 */
public class FormActivity extends AppCompatActivity
        implements FormFragment.FormFragmentListener {


    public static final String FORM_DEFINION_URL_EXTRA = "FORM_DEFINION_URL_EXTRA";

    public static final String FORM_TITLE_EXTRA = "FORM_TITLE_EXTRA";

    public static final String STATUS_BAR_COLOR = "STATUS_BAR_COLOR";

    public static final String ACTION_BAR_COLOR = "ACTION_BAR_COLOR";

    public static final int FORM_ELEMENT_REQUEST_CODE = 245;

    public static final String FORM_IS_ADD_PICTURE_EXTRA = "FORM_IS_ADD_PICTURE_EXTRA";

    public static final String IS_ACCOUNT_FORM = "IS_ACCOUNT_FORM";

    public static final String MUST_BE_SECURED = "MUST_BE_SECURED";

    /**
     * Custom view of the toolbar's next item; clicking it submits the step that is currently on
     * top.
     */
    private View actionView;

    private boolean isFormSecured = false;

    /**
     * Steps in the order they were added: the last element is the visible step, and the one before
     * it is the hidden step shown again on back. It must match the fragments added to the fragment
     * manager.
     */
    private ArrayList<FormFragment> fragmentBackstackList = new ArrayList<>();

    /**
     * Read by onPrepareOptionsMenu to show or hide the next item; fragments set it through
     * setDisplayRightMenuButton, and onPreviousPressed sets it from the step it returns to.
     */
    private boolean hasNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        //colors and title can be set by intent extras when the activity is started
        String formUrl = getIntent().getStringExtra(FORM_DEFINION_URL_EXTRA);
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank extra falls back to
        // getFormDefinitionUrl, which returns null unless a subclass overrides it.
        if (TextUtils.isEmpty(formUrl)) {
            formUrl = getFormDefinitionUrl();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        if (getIntent().hasExtra(STATUS_BAR_COLOR)) {
            // The 0 default is never used because hasExtra is checked first; the same holds for
            // the action bar color below.
            getWindow().setStatusBarColor(getIntent().getIntExtra(STATUS_BAR_COLOR, 0));
        }
        if (getIntent().hasExtra(ACTION_BAR_COLOR)) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra(ACTION_BAR_COLOR, 0)));
        }

        if (getIntent().hasExtra(FORM_TITLE_EXTRA)) {
            setTitle(getIntent().getStringExtra(FORM_TITLE_EXTRA));
        } else {
            // An explicit empty title keeps the toolbar blank instead of showing the activity's
            // default label.
            setTitle("");
        }
        isFormSecured = getIntent().getBooleanExtra(MUST_BE_SECURED, false);
        // After recreation the fragment manager restores the added fragments, so a new first step
        // is only added on a fresh start; otherwise the steps are the restored ones, in order.
        if (savedInstanceState == null) {
            FormFragment form = FormFragment.newInstance(formUrl, isFormSecured);
            form.setFormFragmentListener(this);
            fragmentBackstackList.add(form);
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.formStepContainer, form).commit();
            // If getForm() is still null here, updateToolbar does nothing; onFormLoaded calls it
            // again once the fragment reports its form.
            updateToolbar(form.getForm());
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FormFragment) {
                    ((FormFragment) fragment).setFormFragmentListener(this);
                    fragmentBackstackList.add((FormFragment) fragment);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_form, menu);
        MenuItem menuFormItem = menu.findItem(R.id.menuFormItem);

        actionView = getLayoutInflater().inflate(R.layout.item_form_menu, null);
        MenuItemCompat.setActionView(menuFormItem, actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextFormStep();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuFormItem = menu.findItem(R.id.menuFormItem);
        // The next item stays hidden until a fragment reports that there is a next step.
        menuFormItem.setVisible(hasNext);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any other item counts as handled without any action.
        if (item.getItemId() == android.R.id.home) {
            onPreviousPressed();
        }
        return true;
    }

    /**
     * Switches the indicator to the close icon only when the form has no previous step; it never
     * sets another icon, so in any other case the current one stays.
     */
    private void updateToolbar(Form form) {
        if (form != null) {
            if (!form.hasPreviousStep()) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
            }
        }
    }

    //subclasses can supply the form definition url when no intent extra is given
    protected String getFormDefinitionUrl() {
        return null;
    }

    @Override
    public void setDisplayRightMenuButton(boolean hasNext) {
        this.hasNext = hasNext;
        supportInvalidateOptionsMenu();
    }

    /**
     * onFormLoaded - callback method from fragment.
     */
    @Override
    public void onFormLoaded(Form form) {
        updateToolbar(form);
    }

    /**
     * onFormSubmited - callback method from fragment.
     */
    @Override
    public void onFormSubmited(Form form, RestResponse res) {
        // The submit response's JSON becomes the definition of the next step, so the server
        // decides what follows.
        FormFragment nextFragment = FormFragment.newInstanceWithJson(
                res.getJsonData().toString(), false, false);
        nextFragment.setFormFragmentListener(this);
        fragmentBackstackList.add(nextFragment);
        // After the add, a list that already held the first step has two entries. For example,
        // index 0 is hidden in the same transaction that adds the new step, so only the top step
        // stays visible.
        if (fragmentBackstackList.size() > 1) {
            Fragment fragment = fragmentBackstackList.get(fragmentBackstackList.size() - 2);
            getSupportFragmentManager()
                    .beginTransaction().hide(fragment).add(R.id.formStepContainer, nextFragment).commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.formStepContainer, nextFragment).commit();
        }
        updateToolbar(nextFragment.getForm());
    }

    private void goToNextFormStep() {
        if (fragmentBackstackList.size() > 0) {
            FormFragment form = fragmentBackstackList.get(fragmentBackstackList.size() - 1);
            // Submission result comes back through onFormSubmited, which pushes the next step.
            form.submitForm();
        }
    }

    @Override
    public void onBackPressed() {
        onPreviousPressed();
    }

    public void onPreviousPressed() {
        FormFragment form =
                fragmentBackstackList.get(fragmentBackstackList.size() - 1);
        if (fragmentBackstackList.size() > 1) {
            FormFragment previousFragment = fragmentBackstackList.get(fragmentBackstackList.size() - 2);
            // Removes by object rather than by index; the list and the transaction below must both
            // drop the same fragment.
            fragmentBackstackList.remove(form);
            getSupportFragmentManager()
                    .beginTransaction().show(previousFragment).remove(form).commit();
            // Title, indicator and next button are all restored from the previous step's form,
            // since the popped step may have changed them.
            setTitle(previousFragment.getForm().getTitle());
            updateToolbar(previousFragment.getForm());
            hasNext = previousFragment.getForm().hasNextStep();
            supportInvalidateOptionsMenu();
        } else {
            FormFragment fragment = fragmentBackstackList.get(fragmentBackstackList.size() - 1);
            // On the first step, a changed form asks for confirmation before leaving; an unchanged
            // or not yet loaded form closes at once.
            if (fragment.getForm() != null && fragment.getForm().isFormChanged()) {
                presentBackPressDialog();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private void presentBackPressDialog() {
        // Only the leave button gets a listener, and it cancels the result and finishes.
        ErrorDialogBuilder.createAndShow(R.string.on_back_pressed_dialog_message, R.string.leave,
            R.string.stay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, this);
    }

}
