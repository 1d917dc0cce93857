/*
 * Form field for choosing a category, whose picked value and title are set from outside through
 * setSelectedItem. The constructor copies name, title, suggestion types and webview handlers from
 * the form definition and draws the row's text: the title, or a gray italic prompt when there is
 * none. setSelectedItem stores the category's value and title and redraws the same text view in
 * normal black, undoing the prompt style. The item always counts as valid and shows no errors.
 */
package cz.seltevex.sluzby.core.form;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class CategoryFormItem extends FormItem<String> {
    @Expose
    private String title;
    @Expose
    private String value;
    @Expose
    private ArrayList<String> suggestionTypes;
    @Expose
    private Map<String, String> webviewHandlers;
    @Expose
    private View view;
    public static final String CATEGORY_FORM_ITEM_NAME = "CATEGORY_FORM_ITEM_NAME";

    public CategoryFormItem(FormDefinition.FormItem data, final View view) {
        this.name = data.name;
        this.suggestionTypes = data.suggestionTypes;
        this.title = data.title;
        this.webviewHandlers = data.webviewHandlers;
        this.view = view;
        TextView valueTextView = (TextView) view.findViewById(R.id.valueTextView);
        // value is still unassigned at this point, so only a non-empty title selects the first
        // branch.
        if (this.value != null || !TextUtils.isEmpty(this.title)) {
            valueTextView.setText(this.title);
        } else {
            valueTextView.setText(R.string.select_category);
            valueTextView.setTextColor(Color.GRAY);
            valueTextView.setTypeface(null, Typeface.ITALIC);
        }
    }

    @Override
    public String getValue() {
        // Null until setSelectedItem runs, so Form.getValuesForPost leaves an unpicked category
        // out of the post.
        return this.value;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public View getView() {
        return this.view;
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList<String> getSuggestionTypes() {
        return this.suggestionTypes;
    }

    @Override
    public void setErrorString(String error) {

    }

    public void setSelectedItem(Category category) {
        this.value = category.getValue();
        this.title = category.getTitle();
        TextView valueTextView = (TextView) this.view.findViewById(R.id.valueTextView);
        valueTextView.setTextColor(Color.BLACK);
        valueTextView.setTypeface(null, Typeface.NORMAL);
        valueTextView.setText(this.title);
    }

    public Map<String, String> getWebviewHandlers() {
        return webviewHandlers;
    }
}
