/*
 * Screen for picking one image file, optionally labeling it, and uploading it. onCreate reads the
 * field's definition from the DATA_JSON_EXTRA JSON and sets up the description and any existing
 * thumbnail. The file button opens the picker, and onActivityResult stores the picked path in
 * filePath and previews it. Done calls save, which posts the file's raw bytes to the definition's
 * storageUrl and, on success, finishes with RESULT_OK and the returned picture id, local path and
 * label; Cancel finishes with RESULT_CANCELED. filePath is the state linking picking, previewing
 * and saving.
 */
package cz.seltevex.sluzby.core.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.TepmPictureId;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ImageFormHelper;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFormActivity extends AppCompatActivity {

    private FormDefinition.FormItem formItemData;
    private View loadingView;
    private ImageView imageView;
    private ImageView editImageView;
    private EditText descriptionEditText;
    private Button fileButton;
    /**
     * Set only from a picker result; while null, loadImage draws nothing and save returns at once.
     */
    private String filePath;

    public static final String DATA_JSON_EXTRA = "DATA_JSON_EXTRA";
    public static final String PICTURE_ID_EXTRA = "PICTURE_ID_EXTRA";
    public static final String PICTURE_LOCAL_PATH = "PICTURE_LOCAL_PATH";
    public static final String PICTURE_LABEL_EXTRA = "PICTURE_LABEL_EXTRA";
    public static final String FILE_ITEM_NAME_EXTRA = "FILE_ITEM_NAME_EXTRA";
    public static final int ADD_IMAGE_ACTIVITY_REQUEST_KEY = 50;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_form_image);
        this.initActionBar();

        String json = this.getIntent().getStringExtra(DATA_JSON_EXTRA);
        // The JSON must describe a FormDefinition.FormItem; it supplies the hasTitle, title,
        // thumbnailUrl and storageUrl read below.
        this.formItemData = new Gson().fromJson(json, FormDefinition.FormItem.class);

        this.loadingView = findViewById(R.id.loadingView);
        this.imageView = (ImageView) findViewById(R.id.imageView);
        this.editImageView = (ImageView) findViewById(R.id.editImageView);
        this.descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        this.fileButton = (Button) findViewById(R.id.fileButton);
        this.fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile();
            }
        });
        // Without hasTitle the description is hidden, yet save still returns its text as the
        // label.
        if (!this.formItemData.hasTitle) {
            this.descriptionEditText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(formItemData.title) == false) {
            this.descriptionEditText.setText(this.formItemData.title);
        }

        // An existing thumbnail takes the button's place: the button text is cleared and the edit
        // icon shown.
        if (TextUtils.isEmpty(formItemData.thumbnailUrl) == false) {
            Picasso.with(this).load(formItemData.thumbnailUrl).into(this.imageView);
            this.fileButton.setText(null);
            this.editImageView.setVisibility(View.VISIBLE);
        } else {
            this.editImageView.setVisibility(View.GONE);
        }
        // Nothing in onCreate has set filePath yet, so this draws nothing here; the preview
        // appears after a pick.
        this.loadImage();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker of openFile answers here with the picked file's content URI.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // ImageFormHelper turns the returned data into a path, and loadImage then draws that
            // file in place of any thumbnail.
            filePath = ImageFormHelper.getFilePath(data, this);
            loadImage();
        }
    }

    private void initActionBar() {
        // Replaces the action bar's title with a custom bar: Done triggers save, and Cancel ends
        // with RESULT_CANCELED and no data.
        View customView = ((LayoutInflater) this.getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom_view_done_cancel,
                null);
        customView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileFormActivity.this.save();
            }
        });
        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileFormActivity.this.setResult(RESULT_CANCELED);
                FileFormActivity.this.finish();
            }
        });
        ActionBar actionBar = this.getSupportActionBar();
        // The first argument is the options to set and the second the mask they apply within, so
        // the custom view is turned on and the home icon and title are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void loadImage() {
        if (filePath != null) {
            // Loads from the local file, so the preview shows the picked file rather than the
            // server thumbnail.
            Picasso.with(this).load(new File(filePath)).into(this.imageView);
        }
    }


    /**
     * Without a picked file (filePath unset) Done does nothing. The file's bytes are posted
     * unchanged as the body to storageUrl.
     */
    private void save() {
        if (filePath == null) {
            return;
        }
        final File file = new File(filePath);
        FileEntity fileEntity = new FileEntity(file);


        new SluzbyRestClient().postAsync(formItemData.storageUrl, new RestCallback<TepmPictureId>() {
            @Override
            public void onStarting() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse<TepmPictureId> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isValid()) {
                    // Reusing the starting intent sends its extras, including the JSON, back
                    // together with the three new ones.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra(PICTURE_ID_EXTRA, response.getResult().id);
                    resultIntent.putExtra(PICTURE_LOCAL_PATH, filePath);
                    resultIntent.putExtra(PICTURE_LABEL_EXTRA, descriptionEditText.getText().toString());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    // On failure the screen stays open with filePath kept, so Done can be tapped
                    // again.
                    ErrorDialogBuilder.createAndShow(response.getException(), FileFormActivity.this);
                }
            }

            @Override
            public List<Header> getHeaders() {
                List<Header> headers = new ArrayList<>();
                // The body is the bare file bytes, so the file name travels in this header.
                headers.add(new BasicHeader("X-Orneo-Filename", file.getName()));
                return headers;
            }


        }, TepmPictureId.class, fileEntity);
    }


    private void openFile(){
        ImageFormHelper.openNativePicturePicker(this.formItemData, null, this);

    }

}
