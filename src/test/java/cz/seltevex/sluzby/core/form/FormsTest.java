/*
 * Opens FormActivity on the server's forms/showcase definition and exercises the forms engine end
 * to end: building each item type, showing validation and server violations, moving between the
 * two steps and back (also after recreation), and the picker flows for map, editor, gallery,
 * camera, crop, file, grouped choice, category suggestion, image lists and date. open() stores
 * controller and activity, which every helper reads; step() looks up the newest FormFragment on
 * each call, so the helpers follow step changes and recreation. Pickers are mostly answered rather
 * than run: answer() takes the next intent started for a result and feeds a result back. finish()
 * completes step two, confirms the dialog and reads back the values the server stored last; native
 * graphics mode lets png() write real images that the upload path can decode.
 */
package cz.seltevex.sluzby.core.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.ImageListFormGridItemActivity;
import cz.seltevex.sluzby.core.activities.ImageListFormSingleItemActivity;
import cz.seltevex.sluzby.core.model.FileResponseData;
import cz.seltevex.sluzby.core.model.LatLngSerializable;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.ws.QueueProvider;

/**
 * The forms engine in FormActivity against forms/showcase of the stand-in server:
 * items filled through their views, pickers answered as their activities would answer. Pictures
 * are decoded by native graphics, as on a device and in the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest extends ApiTestBase {

    /**
     * Both are set by open(); tests that recreate the screen reassign activity, because the old
     * instance is destroyed and the helpers read this field.
     */
    private ActivityController<FormActivity> controller;
    private FormActivity activity;

    private FormActivity open() throws Exception {
        // FORM_DEFINION_URL_EXTRA tells FormActivity where to fetch its definition; settle() waits
        // for that fetch and the build of step one.
        Intent intent = new Intent().putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, server.url() + "forms/showcase");
        controller = Robolectric.buildActivity(FormActivity.class, intent).setup();
        activity = controller.get();
        BackgroundWork.settle();
        return activity;
    }

    /** The step shown: the last FormFragment added. */
    private FormFragment step() {
        // getFragments() lists fragments in the order they were added, so the last FormFragment
        // found is the step on top; with none the method returns null and callers such as item()
        // would fail.
        FormFragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FormFragment) top = (FormFragment) f;
        }
        return top;
    }

    private FormItem item(String name) {
        return step().getForm().getItem(name);
    }

    private EditText edit(String name) {
        // Text-like items wrap their EditText in a TextInputLayout with id textInputLayout, so
        // edit() works only on those rows.
        return ((TextInputLayout) row(name).findViewById(R.id.textInputLayout)).getEditText();
    }

    private View row(String name) {
        return item(name).getView();
    }

    private void settle() throws Exception {
        BackgroundWork.settle();
    }

    /** Starts the picker the last click asked for and answers it with data. */
    private Intent answer(Intent data) throws Exception {
        // getNextStartedActivityForResult() removes the intent from the queue, so each call pairs
        // with one click; the started intent is returned so callers can check its action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        return started.intent;
    }

    private void submit() throws Exception {
        // Clicks the current step's own submit button and settles, so validation, uploads and the
        // server's reply are done before the caller checks the next step.
        step().getForm().getSubmitButton().performClick();
        settle();
    }

    /** Step 1 with its one empty required field filled, submitted. */
    private void toStepTwo() throws Exception {
        // email is step one's only empty required field, so filling it lets the step pass; the
        // "(2/2)" title confirms the server answered with step two.
        edit("email").setText("jan@example.cz");
        submit();
        assertEquals("Ukázka formuláře (2/2)", step().getForm().getTitle());
    }

    /** Step 2 submitted once its web page has loaded; returns the values the server stored. */
    private JsonObject finish() throws Exception {
        // Robolectric's WebView loads no pages, so onPageFinished is called by hand with the last
        // loaded URL; the submission is expected to wait for this before it goes through.
        WebView webView = row("terms").findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        submit();
        // The confirmation is the latest dialog shown; its positive button finishes the activity
        // with the server's JSON answer under FORM_JSON_RESPONSE.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Formulář byl odeslán.", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(FormFragment.FORM_JSON_RESPONSE));
        // The server lists every submission it received; the last entry is the one this test just
        // sent, and only its values object is returned.
        try (InputStream in = new URL(server.url() + "submissions").openStream()) {
            com.google.gson.JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("submissions");
            return all.get(all.size() - 1).getAsJsonObject().getAsJsonObject("values");
        }
    }

    private static File png(File file, int width, int height) throws Exception {
        // A blank ARGB_8888 bitmap of the given size saved as PNG; the quality argument has no
        // effect for lossless PNG, and the file is returned for chaining.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Every item type built, filled through its view, both steps submitted.
    @Test
    public void fullDefinitionFilledAndSubmittedWithChecksum() throws Exception {
        open();
        // note stays hidden until the third radio button of size is clicked, which also makes the
        // stored size "l".
        assertEquals(View.GONE, row("note").getVisibility());
        ((RadioGroup) row("size").findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, row("note").getVisibility());
        edit("email").setText("jan@example.cz");
        edit("note").setText("Volejte odpoledne");
        edit("password").setText("tajne123");
        edit("employees").setText("25");
        edit("score").setText("3.75");
        assertEquals(View.GONE, row("invoiceName").getVisibility());
        // Clicking wantsInvoice reveals invoiceName; moving focus into contactName and then away
        // from it is what fills invoiceName, checked on the next line.
        row("wantsInvoice").performClick();
        assertEquals(View.VISIBLE, row("invoiceName").getVisibility());
        edit("contactName").requestFocus();
        edit("note").requestFocus();
        assertEquals("Jan Novák", edit("invoiceName").getText().toString());
        ((Spinner) row("kind").findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) row("city").findViewById(R.id.spinner)).setSelection(1);
        // Spinner selections are applied through listeners that may start requests, hence the
        // settle before continuing.
        settle();
        ((ViewGroup) row("services").findViewById(R.id.checkboxLinearLayout)).getChildAt(2).performClick();
        row("position").performClick();
        // peekNextStartedActivityForResult() leaves the intent queued, so answer() can still take
        // it afterwards.
        Intent map = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // the map screen runs up to the map itself (Google Maps is absent here)
        assertNotNull(Robolectric.buildActivity(MapFormActivity.class, map).setup().get().getSupportFragmentManager().findFragmentById(R.id.container));
        // The map answers with its own launch intent plus GPS_POSITION_TAG; latitude 49.195 and
        // longitude 16.608 are stored as the string "49.195,16.608".
        answer(new Intent(map).putExtra("GPS_POSITION_TAG", new LatLngSerializable(49.195, 16.608)));
        // This submit moves to step two, where the about, terms and picture items live.
        submit();

        row("about").performClick();
        Intent wysiwyg = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // the editor screen loads its page into the WebView, also for a user not logged in
        WysiwygActivity editor = Robolectric.buildActivity(WysiwygActivity.class, wysiwyg).setup().get();
        settle();
        assertEquals(server.url() + "pages/about-editor", shadowOf((WebView) editor.findViewById(R.id.webView)).getLastLoadedUrl());
        answer(new Intent(wysiwyg).putExtra("WYSIWYG_DATA_EXTRA", "<p>Rodinná firma</p>"));
        WebView terms = row("terms").findViewById(R.id.webView);
        assertEquals(server.url() + "pages/terms", shadowOf(terms).getLastLoadedUrl());
        // once loaded, the page's formItem gets the initial value
        shadowOf(terms).getWebViewClient().onPageFinished(terms, server.url() + "pages/terms");
        // After the page loads, the item pushes its initial value into the page through a
        // javascript: URL calling formItem.setValue.
        assertEquals("javascript:formItem.setValue(\"accepted\")", shadowOf(terms).getLastLoadedUrl());
        JsonObject stored = finish();

        // Values never touched through a view, such as source, founded, theme, badge and branch,
        // come from the definition's defaults; checksum must be present among the stored values.
        assertEquals("Jan Novák", stored.get("invoiceName").getAsString());
        assertEquals("jan@example.cz", stored.get("email").getAsString());
        assertEquals("Volejte odpoledne", stored.get("note").getAsString());
        assertEquals(25, stored.get("employees").getAsInt());
        assertEquals(3.75, stored.get("score").getAsDouble(), 0.001);
        assertTrue(stored.get("wantsInvoice").getAsBoolean());
        assertEquals(3, stored.get("source").getAsInt());
        assertEquals("2010-05-01", stored.get("founded").getAsString());
        assertEquals("49.195,16.608", stored.get("position").getAsString());
        assertEquals("b", stored.get("kind").getAsString());
        assertEquals("brno", stored.get("city").getAsString());
        assertEquals("red", stored.get("theme").getAsString());
        assertEquals("y", stored.get("badge").getAsString());
        assertEquals("l", stored.get("size").getAsString());
        assertEquals("['web','mail','sms']", stored.get("services").getAsString());
        assertEquals(2, stored.get("branch").getAsInt());
        assertEquals(12, stored.get("trade").getAsInt());
        assertEquals("accepted", stored.get("terms").getAsString());
        assertEquals("<p>Rodinná firma</p>", stored.get("about").getAsString());
        assertTrue(stored.has("checksum"));
    }

    // The server's violations shown on their items and in the summary.
    @Test
    public void serverViolationsShownOnTheirItems() throws Exception {
        open();
        // Submitting with email empty stops at the local required-field check, which puts the
        // error on email's TextInputLayout.
        submit();
        assertEquals("Tato položka je povinná", String.valueOf(((TextInputLayout) row("email").findViewById(R.id.textInputLayout)).getError()));
        // These values get past the local checks, so the server judges them; the step stays at
        // 1/2, each violation is shown on its row, and the summary names both fields' labels.
        edit("email").setText("jan@");
        edit("phone").setText("12");
        submit();

        assertEquals("Ukázka formuláře (1/2)", step().getForm().getTitle());
        assertEquals("Neplatný e-mail.", String.valueOf(((TextInputLayout) row("email").findViewById(R.id.textInputLayout)).getError()));
        assertEquals("Neplatné telefonní číslo.", String.valueOf(((TextInputLayout) row("phone").findViewById(R.id.textInputLayout)).getError()));
        String summary = ((TextView) step().getView().findViewById(R.id.errorTextView)).getText().toString();
        assertTrue(summary, summary.contains("E-mail") && summary.contains("Telefon"));
    }

    // The next step comes from the server's answer; back shows the first step as it was.
    @Test
    public void secondStepAndBack() throws Exception {
        open();
        toStepTwo();
        assertEquals("Odeslat", step().getForm().getSubmitButton().getText().toString());
        assertNotNull("the last step keeps its own submit button", step().getForm().getSubmitButton().getParent());

        // Back pops step two; the first step must come back visible with the email still filled
        // and the activity title following it.
        activity.onBackPressed();
        settle();
        assertEquals("Ukázka formuláře (1/2)", step().getForm().getTitle());
        assertEquals("Ukázka formuláře (1/2)", activity.getTitle().toString());
        assertTrue(step().isVisible());
        assertEquals("jan@example.cz", edit("email").getText().toString());
        // The options menu's menuFormItem action view acts as the way forward again, submitting
        // step one a second time to reach step two.
        View next = shadowOf(activity).getOptionsMenu().findItem(R.id.menuFormItem).getActionView();
        next.performClick();
        settle();
        assertEquals("Ukázka formuláře (2/2)", step().getForm().getTitle());
    }

    // After the screen is recreated (e.g. turned), back still shows the first step.
    @Test
    public void backAfterRecreationShowsTheFirstStep() throws Exception {
        open();
        toStepTwo();
        // recreate() returns the controller, and get() then gives the new activity whose fragments
        // the fragment manager restored; back must still reach step one.
        activity = controller.recreate().get();
        settle();
        activity.onBackPressed();
        settle();
        assertEquals("Ukázka formuláře (1/2)", step().getForm().getTitle());
        assertEquals("Ukázka formuláře (1/2)", activity.getTitle().toString());
        assertTrue(step().isVisible());
        assertTrue(edit("email").isShown());
    }

    // A number the field cannot read stops the step, as an empty required field does.
    @Test
    public void unreadableNumberStopsTheStep() throws Exception {
        open();
        edit("email").setText("jan@example.cz");
        // A comma decimal is something the field cannot read as a number, so the step stays at 1/2
        // with the error on score, as for an empty required field.
        edit("score").setText("1,5");
        submit();
        assertEquals("Ukázka formuláře (1/2)", step().getForm().getTitle());
        assertEquals("Zadané údaje nejsou v pořádku.", String.valueOf(((TextInputLayout) row("score").findViewById(R.id.textInputLayout)).getError()));
    }

    // A text area takes text on several lines.
    @Test
    public void textAreaTakesTextOnSeveralLines() throws Exception {
        open();
        int type = edit("note").getInputType();
        // The class bits must be plain text and the multi-line flag must be set.
        assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
        assertTrue((type & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }

    // A default given as a JSON number selects the choice with that key.
    @Test
    public void numericDefaultSelectsItsChoice() throws Exception {
        open();
        // Gson parses these unquoted names and single-quoted strings; the default is the JSON
        // number 2, and getValue() returning "2" shows it was matched to the choice keyed '2'.
        FormDefinition definition = new Gson().fromJson("{groups: [{items: [{type: 'select', name: 'rooms', value: 2,"
                + " choices: [{k: '1', v: 'Jeden'}, {k: '2', v: 'Dva'}]}]}]}", FormDefinition.class);
        assertEquals("2", FormBuilder.build(definition, new LinearLayout(activity), false).getItem("rooms").getValue());
    }

    // A picture from the gallery, cropped, resized and uploaded to storage.
    @Test
    public void pictureFromGalleryCroppedAndUploaded() throws Exception {
        open();
        toStepTwo();
        // Clicking the logo opens a chooser dialog; its item at index 1 is the gallery, confirmed
        // by ACTION_GET_CONTENT on the started intent.
        assertEquals("Klepněte pro přidání loga", ((TextView) row("logo").findViewById(R.id.hintTextView)).getText().toString());
        row("logo").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picked = png(new File(activity.getCacheDir(), "picked.png"), 1600, 1200);
        assertEquals(Intent.ACTION_GET_CONTENT, answer(new Intent().setData(Uri.fromFile(picked))).getAction());
        // the crop screen writes the cropped picture where it was asked to
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(out.getPath()), 1600, 1200);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        settle();

        // After crop and upload the value is a FileResponseData whose id names the stored file;
        // fetching storage/ plus that id returns bytes, and the submitted logo carries the same
        // id.
        FileResponseData value = (FileResponseData) item("logo").getValue();
        assertEquals(View.VISIBLE, row("logo").findViewById(R.id.imageView).getVisibility());
        try (InputStream in = new URL(server.url() + "storage/" + value.id).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        JsonObject logo = finish().getAsJsonObject("logo");
        assertEquals(value.id.intValue(), logo.get("id").getAsInt());
    }

    // A photo from the camera uploaded, then removed: the server is told to delete it.
    @Test
    public void photoFromCameraThenRemoved() throws Exception {
        open();
        toStepTwo();
        // With CAMERA granted, chooser item 0 starts the capture directly instead of asking for
        // the permission first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row("logo").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the camera writes its photo where it was asked to and answers without data
        png(new File(activity.getExternalFilesDir(null), FormFragment.CAPTURE_FILE_NAME), 1024, 768);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(null).getAction());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(out.getPath()), 1024, 768);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        settle();
        assertNotNull(((FileResponseData) item("logo").getValue()).id);

        // Removing an uploaded picture makes the item submit a delete flag for it instead of an
        // id.
        row("logo").findViewById(R.id.deleteButton).performClick();
        assertTrue(finish().getAsJsonObject("logo").get("delete").getAsBoolean());
    }

    // A file with its description through FileFormActivity.
    @Test
    public void fileWithDescriptionUploaded() throws Exception {
        open();
        toStepTwo();
        row("document").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // FileFormActivity is built from the launch intent, so its description starts with the
        // definition's value before the test changes it.
        FileFormActivity files = Robolectric.buildActivity(FileFormActivity.class, started.intent).setup().get();
        EditText description = files.findViewById(R.id.descriptionEditText);
        assertEquals("Ceník", description.getText().toString());
        description.setText("Ceník 2027");
        files.findViewById(R.id.fileButton).performClick();
        // the gallery answers with a media URI, whose file the media provider names
        Gallery.path = png(new File(files.getCacheDir(), "cenik.png"), 400, 300).getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The done button sits in the custom action bar view; it finishes FileFormActivity with a
        // result that is then forwarded to the form.
        files.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        settle();
        assertTrue(files.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        settle();
        assertNotNull(((BitmapDrawable) ((ImageView) row("document").findViewById(R.id.imageView)).getDrawable()).getBitmap());

        JsonObject document = finish().getAsJsonObject("document");
        assertEquals("Ceník 2027", document.get("title").getAsString());
        assertTrue(document.get("id").getAsInt() > 0);
    }

    // A grouped choice loaded from groupsUrl, picked in the dialog.
    @Test
    public void groupedChoicePickedInTheDialog() throws Exception {
        open();
        // trade starts with a preset value shown in valueTextView; clicking it loads the groups
        // and opens the dialog tagged groupedChoiceDialog.
        assertEquals("Instalatér", ((TextView) row("trade").findViewById(R.id.valueTextView)).getText().toString());
        row("trade").findViewById(R.id.valueTextView).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("groupedChoiceDialog");
        ListView list = dialog.getDialog().findViewById(R.id.listView);
        // One click at position 1, then one at position 3 of the list as it stands after the
        // first, pick the value that is then shown and submitted as 22.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 3, 0);
        settle();

        assertEquals("Účetnictví", ((TextView) row("trade").findViewById(R.id.valueTextView)).getText().toString());
        toStepTwo();
        assertEquals(22, finish().get("trade").getAsInt());
    }

    // The queue loads the groups of every grouped choice put in it, not only of the first.
    @Test
    public void queuedGroupedChoicesAllGetTheirGroups() throws Exception {
        open();
        // Four items share the trade row view, each with empty groups and a groupsUrl; each must
        // get its own groups, so a queue that served only the first would leave the wait for the
        // others unmet.
        QueueProvider queue = new QueueProvider(new WeakReference<FragmentActivity>(activity));
        SmartGroupedChoiceFormItem[] items = new SmartGroupedChoiceFormItem[4];
        for (int i = 0; i < items.length; i++) {
            FormDefinition.FormItem definition = new FormDefinition.FormItem();
            definition.groups = new ArrayList<>();
            definition.groupsUrl = server.url() + "groups/trades";
            items[i] = new SmartGroupedChoiceFormItem(row("trade"), definition);
            queue.insertItem(items[i]);
        }
        for (SmartGroupedChoiceFormItem item : items) waitUntil(() -> !item.groups.groups.isEmpty());
        // Stopping the queue ends its work once every item has its groups.
        queue.stopQueue();
    }

    // A category picked on the suggestion screen.
    @Test
    public void categoryPickedOnTheSuggestionScreen() throws Exception {
        open();
        row("category").findViewById(R.id.valueTextView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The click starts the suggestion screen with SUGGEST_WHAT_TYPE set to the form-category
        // mode.
        assertEquals("SUGGEST_FORM_CATEGORY", started.intent.getStringExtra("SUGGEST_WHAT_TYPE"));
        Category category = new Category();
        category.setTitle("Elektrikář");
        category.setValue("elektrikar");
        // the suggestion screen answers with its launching intent and the picked category
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent(started.intent).putExtra("SUGGEST_RETURN_OBJECT_KEY", category));
        settle();

        assertEquals("Elektrikář", ((TextView) row("category").findViewById(R.id.valueTextView)).getText().toString());
        toStepTwo();
        assertEquals("elektrikar", finish().get("category").getAsString());
    }

    // An image-list item picked from the grid; an empty one shows its hint.
    @Test
    public void imageListPickedFromTheGrid() throws Exception {
        open();
        toStepTwo();
        // The empty banner item shows its hint until a picture is chosen.
        assertEquals(View.VISIBLE, row("banner").findViewById(R.id.hintTextView).getVisibility());
        assertEquals("Vybrat obrázek", ((TextView) row("banner").findViewById(R.id.hintTextView)).getText().toString());
        row("header").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // header uses the grid picker: clicking its first cell finishes the grid with a result
        // that is forwarded to the form and submitted as "h1".
        ImageListFormGridItemActivity grid = Robolectric.buildActivity(ImageListFormGridItemActivity.class, started.intent).setup().get();
        settle();
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        assertTrue(grid.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        settle();

        row("banner").performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // banner uses the pager picker: clicking its first page yields the result submitted as
        // "b1".
        ImageListFormSingleItemActivity pager = Robolectric.buildActivity(ImageListFormSingleItemActivity.class, started.intent).setup().get();
        settle();
        ((ViewGroup) pager.findViewById(R.id.pager)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        settle();

        JsonObject stored = finish();
        assertEquals("h1", stored.get("header").getAsString());
        assertEquals("b1", stored.get("banner").getAsString());
    }

    // The picked date is submitted.
    @Test
    public void pickedDateSubmitted() throws Exception {
        open();
        edit("founded").performClick();
        settle();
        // The date dialog lives in the step's child fragment manager under the tag date_dialog.
        DialogFragment picker = (DialogFragment) step().getChildFragmentManager().findFragmentByTag("date_dialog");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months start at zero, so month 2 is March and the submitted date is
        // "2015-03-14".
        dialog.updateDate(2015, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        toStepTwo();
        assertEquals("2015-03-14", finish().get("founded").getAsString());
    }

    @Test
    public void datePickedAfterTurningIsSet() throws Exception {
        open();
        edit("founded").performClick();
        settle();
        // The screen is recreated with the dialog open; the restored dialog must still deliver the
        // date to the item in the new step.
        activity = controller.recreate().get();
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) step().getChildFragmentManager().findFragmentByTag("date_dialog")).getDialog();
        dialog.updateDate(2015, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2015-03-14", ((DateFormItem) item("founded")).getValue());
    }

    /** The media provider as a gallery's answer needs it: the picked file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test cannot hand
         * the path to that instance directly.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection and returns a single row whose DATA column
            // holds the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
