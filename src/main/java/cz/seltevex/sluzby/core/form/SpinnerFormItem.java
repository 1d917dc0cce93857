/*
 * Backs a form field with a drop-down Spinner whose choices are either given directly or fetched
 * from a URL. setChoicesUrl starts a ChoicesTask that downloads the list off the main thread and
 * hands it to setChoices, which builds a plain or colour-swatch adapter. setDefaultValue then
 * moves the selection. getValue reads the selected ChoiceItem's key as text, isValid checks it
 * against the required flag, and setErrorString shows the message in the row's own error TextView.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.RestClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.List;

public class SpinnerFormItem extends FormItem<String> {

    /**
     * Root row view; the spinner and the error text are looked up inside it by id.
     */
    private View spinnerView;
    /**
     * Stays null until setChoicesUrl or setChoices runs, so getSpinner returns null before either
     * of them.
     */
    private Spinner spinner;
    @Expose
    private String choicesUrl;

    /**
     * Read only when setChoices builds its adapter, so changing it later does not affect an
     * adapter already set.
     */
    private boolean isColourSpinner = false;

    public SpinnerFormItem(View spinnerView, boolean isRequired, String name) {
        this.spinnerView = spinnerView;
        this.isRequired = isRequired;
        this.name = name;
    }

    public void setColourSpinner(boolean colourSpinner) {
        isColourSpinner = colourSpinner;
    }

    @Override
    public String getValue() {
        // Looked up fresh instead of using the field, so this works even before the field is
        // assigned.
        Spinner spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
        ChoiceItem choiceItem = (ChoiceItem) spinner.getSelectedItem();
        // With no adapter or no selection this gives null; otherwise the key is turned into its
        // text form.
        return choiceItem == null ? null : String.valueOf(choiceItem.k);
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // Hidden or optional rows always pass. A required visible row fails when nothing is
        // selected (null) or when the key text is empty.
        if (spinnerView.getVisibility() == View.VISIBLE && isRequired) {
            isValid = !TextUtils.isEmpty(getValue());
        }
        if (isValid) {
            setErrorString(null);
        } else {
            setErrorString(spinnerView.getContext().getString(R.string.form_error_required));
        }
        return isValid;
    }

    @Override
    public View getView() {
        return spinnerView;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setChoicesUrl(String choicesUrl) {
        // The spinner is there at once, so listeners can be set before the choices arrive.
        spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
        // An invalid or null URL leaves choicesUrl unchanged and starts no fetch, and the spinner
        // keeps whatever adapter it had.
        if (URLUtil.isValidUrl(choicesUrl)) {
            this.choicesUrl = choicesUrl;
            new ChoicesTask().execute();
        }
    }

    public void setChoices(List<ChoiceItem> choices) {
        // The spinner field is assigned here and in setChoicesUrl. setDefaultValue must not run
        // before this, or it gets a NullPointerException.
        spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
        ArrayAdapter<ChoiceItem> adapter;
        if (!isColourSpinner) {
            adapter = new ArrayAdapter<>(spinnerView.getContext(), R.layout.spinner_item, choices);
        } else {
            adapter = new ColorSpinnerArrayAdapter(spinnerView.getContext(), choices);
        }
        // ColorSpinnerArrayAdapter draws its drop-down rows itself through getDropDownView, so
        // this layout shapes only the plain adapter's list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the first choice whose key equals formItem.value, a number taken by its plain form
     * (FormBuilder.asKey). It indexes formItem.choices, so
     * that list must match the adapter's list in content and order. No match leaves the selection
     * unchanged.
     */
    public void setDefaultValue(FormDefinition.FormItem formItem) {
        if (formItem.value == null) return;
        for (int i = 0; i < formItem.choices.size(); i++) {
            if (formItem.choices.get(i).k.equals(FormBuilder.asKey(formItem.value))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void setErrorString(String errorString) {
        TextView errorTextView = (TextView) spinnerView.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    class ChoicesTask extends AsyncTask<Void, Void, List<ChoiceItem>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ChoiceItem> doInBackground(Void... params) {
            // The choicesUrl answers with the choices as a form item holds them: {"choices":[..]}.
            FormDefinition.FormItem result = (FormDefinition.FormItem) new SluzbyRestClient().makeRequestSync(choicesUrl, null, RestClient.RequestType.GET, null, null, FormDefinition.FormItem.class).getResult();
            // A null result is passed on as null, which onPostExecute skips, so the spinner stays
            // as it was.
            return result != null ? result.choices : null;
        }

        @Override
        protected void onPostExecute(List<ChoiceItem> choices) {
            // This runs on the main thread, so setChoices may touch the spinner. Any exception it
            // throws is printed and the field keeps its old choices.
            try {
                if (choices != null) setChoices(choices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows each choice as its text v beside a rectangle filled with its colour. The closed
     * spinner and the drop-down use the same row layout.
     */
    public class ColorSpinnerArrayAdapter extends ArrayAdapter<ChoiceItem> {
        Context context;
        List<ChoiceItem> choices;

        public ColorSpinnerArrayAdapter(Context context, List<ChoiceItem> objects) {
            // Resource 0 is passed because the base class never inflates rows here; getMyView
            // inflates them.
            super(context, 0, objects);

            this.context = context;
            this.choices = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getMyView(position, convertView, parent);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getMyView(position, convertView, parent);
        }

        private View getMyView(int position, View convertView, ViewGroup parent) {
            ChoiceItem data = getItem(position);

            // Recycled rows are reused as they are, so every field below is set again on each
            // call.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.spinner_item_color, parent, false);
            }

            TextView name = ((TextView) convertView.findViewById(R.id.text));
            View rect = convertView.findViewById(R.id.rectangleView);
            rect.setVisibility(View.VISIBLE);
            name.setText(data.v);
            // data.color must be hex digits without the leading hash; for example, ff0000 becomes
            // #ff0000. A value Color.parseColor cannot read makes it throw
            // IllegalArgumentException.
            rect.setBackgroundColor(Color.parseColor("#" + data.color));

            return convertView;
        }

    }
}
