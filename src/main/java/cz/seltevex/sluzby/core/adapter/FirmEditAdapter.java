/*
 * Lays out a firm-editing list as three sections: the fixed menu items, then one row with a
 * language spinner, then the items of the chosen language menu. Every position maps to a section
 * by comparing it with menuItems.size(). Choosing a language in the spinner updates
 * selectedLangItem and calls notifyDataSetChanged, so the count and the trailing rows are rebuilt
 * for that language.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.Menu;

import java.util.List;

public class FirmEditAdapter extends BaseAdapter {

    private List<Menu.MenuItem> menuItems;
    private LayoutInflater layoutInflater;
    /**
     * Index into langMenus; set to the first menu marked isDefault, or left at 0 when none is.
     */
    private int selectedLangItem = 0;
    private List<Menu.LangMenu> langMenus;

    private Context context;
    /**
     * Holds the spinner from the one spinner row created, so later binds can hide it.
     */
    private Spinner langMenuSpinner;

    public FirmEditAdapter(Context context, List<Menu.MenuItem> menuItems, List<Menu.LangMenu> langMenus) {

        this.menuItems = menuItems;
        this.langMenus = langMenus;
        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < langMenus.size(); i++) {
            if (langMenus.get(i).isDefault) {
                selectedLangItem = i;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // Example: 3 menu items and a chosen language with 4 items give 3 + 4 + 1 = 8 rows, the
        // extra one being the spinner. langMenus must not be empty, because the selected menu is
        // read here.
        return menuItems.size() + langMenus.get(selectedLangItem).items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < menuItems.size()) {
            return menuItems.get(position);
        } else if (position > menuItems.size()) {
            // Example: with 3 menu items, position 5 maps to language item 5 - 3 - 1 = 1, the
            // index skipping the spinner row.
            return langMenus.get(selectedLangItem).items.get(position - menuItems.size() - 1);
        } else return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids are not usable with this adapter.
        return 0;
    }

    // The spinner row (type 1) and the text rows (type 0) are recycled apart.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == menuItems.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            if (position == menuItems.size()) {
                convertView = layoutInflater.inflate(R.layout.item_edit_firm_spinner, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.titleTextView);
                textView.setText(R.string.edit_firm_list);
                langMenuSpinner = (Spinner) convertView.findViewById(R.id.spinner);

                // ArrayAdapter shows each LangMenu by its toString().
                ArrayAdapter<Menu.LangMenu> adapter = new ArrayAdapter(context, R.layout.spinner_item, langMenus);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                langMenuSpinner.setAdapter(adapter);
                langMenuSpinner.setSelection(selectedLangItem);

                langMenuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The list length depends on the chosen language, so the whole list is
                        // refreshed.
                        selectedLangItem = position;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                convertView = layoutInflater.inflate(R.layout.list_item_single_line, parent, false);
            }
        }

        if (position == menuItems.size()) {
            // With just one language there is nothing to choose, so the spinner is hidden and only
            // its title stays visible.
            if (langMenus.size() == 1) {
                langMenuSpinner.setVisibility(View.GONE);
            }
        } else if (position < menuItems.size()) {
            ((TextView) convertView).setText(menuItems.get(position).title);
        } else {
            ((TextView) convertView).setText(langMenus.get(selectedLangItem).items.get(position - menuItems.size() - 1).title);
        }

        return convertView;
    }
}
