package cz.seltevex.sluzby.core.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.BackgroundWork;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.ImageListFormGridItemActivity;
import cz.seltevex.sluzby.core.model.FileResponseData;
import cz.seltevex.sluzby.core.model.LatLngSerializable;
import cz.seltevex.sluzby.core.model.dao.Category;

/**
 * The forms engine (J27-J35) in FormActivity against forms/showcase of the stand-in server:
 * items filled through their views, pickers answered as their activities would answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends ApiTestBase {

    private FormActivity activity;

    private FormActivity open() throws Exception {
        Intent intent = new Intent().putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, server.url() + "forms/showcase");
        activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        BackgroundWork.settle();
        return activity;
    }

    /** The step shown: the last FormFragment added. */
    private FormFragment step() {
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
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        return started.intent;
    }

    private void submit() throws Exception {
        step().getForm().getSubmitButton().performClick();
        settle();
    }

    /** Step 1 with its one empty required field filled, submitted. */
    private void toStepTwo() throws Exception {
        edit("email").setText("jan@example.cz");
        submit();
        assertEquals("Ukázka formuláře (2/2)", step().getForm().getTitle());
    }

    /** Step 2 submitted once its web page has loaded; returns the values the server stored. */
    private JsonObject finish() throws Exception {
        WebView webView = row("terms").findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        submit();
        AlertDialog dialog = null;
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(FormFragment.FORM_JSON_RESPONSE));
        try (InputStream in = new URL(server.url() + "submissions").openStream()) {
            com.google.gson.JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("submissions");
            return all.get(all.size() - 1).getAsJsonObject().getAsJsonObject("values");
        }
    }

    private static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // J27, J32, J35: every item type built, filled through its view, both steps submitted.
    @Test
    public void fullDefinitionFilledAndSubmittedWithChecksum() throws Exception {
        open();
        edit("email").setText("jan@example.cz");
        edit("note").setText("Volejte odpoledne");
        edit("password").setText("tajne123");
        edit("employees").setText("25");
        edit("score").setText("3.75");
        assertEquals(View.GONE, row("invoiceName").getVisibility());
        row("wantsInvoice").performClick();
        assertEquals(View.VISIBLE, row("invoiceName").getVisibility());
        edit("contactName").requestFocus();
        edit("note").requestFocus();
        assertEquals("Jan Novák", edit("invoiceName").getText().toString());
        ((Spinner) row("kind").findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) row("city").findViewById(R.id.spinner)).setSelection(1);
        settle();
        ((RadioGroup) row("size").findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        ((android.view.ViewGroup) row("services").findViewById(R.id.checkboxLinearLayout)).getChildAt(2).performClick();
        row("position").performClick();
        Intent map = answer(new Intent().putExtra("MAP_ITEM_NAME_EXTRA", "position").putExtra("GPS_POSITION_TAG", new LatLngSerializable(49.195, 16.608)));
        assertEquals(MapFormActivity.class.getName(), map.getComponent().getClassName());
        submit();

        row("about").performClick();
        Intent wysiwyg = answer(new Intent().putExtra("WYSIWYG_ITEM_NAME_EXTRA", "about").putExtra("WYSIWYG_DATA_EXTRA", "<p>Rodinná firma</p>"));
        assertEquals(server.url() + "pages/about-editor", wysiwyg.getStringExtra("WYSIWYG_URL_EXTRA"));
        assertEquals(server.url() + "pages/terms", shadowOf((WebView) row("terms").findViewById(R.id.webView)).getLastLoadedUrl());
        JsonObject stored = finish();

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
}
