/*
 * Form row for an uploaded file, whose value lives in the definition's value field as a
 * FileResponseData. The constructor sets the hint text, using the select text when the definition
 * has a choicesUrl and the upload text otherwise, and tags the row with the item's name. setValue
 * and setThubnailUrl record the upload result and show its thumbnail.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.FileResponseData;

public class FileFormItem extends FormItem<FileResponseData> {
    private View row;

    @Expose
    private String thubnailUrl;

    @Expose
    private FormDefinition.FormItem data;

    public FileFormItem(View row,  FormDefinition.FormItem data, boolean isRequired) {
        this.row = row;
        this.data = data;
        this.name = data.name;
        this.isRequired = isRequired;
        TextView hintTextView = (TextView) this.row.findViewById(R.id.hintTextView);
        hintTextView.setText((data.choicesUrl == null ? R.string.upload_background_image : R.string.select_background_image));
        row.setTag(this.name);

    }

    public View getRow() {
        return row;
    }

    @Override
    public FileResponseData getValue() {
        // Casts data.value, so whatever setValue or the definition put there must be a
        // FileResponseData or null.
        return (FileResponseData) this.data.value;
    }

    @Override
    public boolean isValid() {
        String errorString = null;
        boolean isValid = true;
        // Only a visible, required row with no value fails; a hidden row always passes.
        if (this.row.getVisibility() == View.VISIBLE && this.isRequired && this.getValue() == null) {
            isValid = false;
        }
        if (isValid) {
            setErrorString(null);
        } else {
            errorString = this.row.getContext().getString(R.string.form_error_required);
            // The message is built, but this item's setErrorString draws nothing, so the failure
            // shows only through Form.isValid and Form.getFormItemsWithError.
            setErrorString(errorString);
        }
        return isValid;
    }

    @Override
    public View getView() {
        return this.row;
    }

    public void setValue(FileResponseData fileResponseData) {
        this.data.value = fileResponseData;
    }

    public FormDefinition.FormItem getData() {
        return data;
    }

    public void setThubnailUrl(String thubnailUrl) {
        this.thubnailUrl = thubnailUrl;
        ImageView imageView = (ImageView) this.row.findViewById(R.id.imageView);
        Picasso.with(this.row.getContext()).load(thubnailUrl).into(imageView);
    }

    @Override
    public void setErrorString(String error) {
        //nema chybovy text
    }


}
