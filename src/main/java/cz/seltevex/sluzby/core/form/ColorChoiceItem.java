/*
 * Spinner field whose choices come from sections, each shown only when another form item has a
 * given value. addVisibleSections checks each section's visibility map against the selected item
 * through isChoiceVisible. If any section matches, the spinner's choices are replaced by the
 * matching sections' choices in section order.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorChoiceItem extends SpinnerFormItem {

    @Expose
    private ArrayList<ChoiceSection> sections;

    @Expose
    private int selectedSection;

    public ColorChoiceItem(View spinnerView, boolean isRequired, String name, ArrayList<ChoiceSection> sections) {
        super(spinnerView, isRequired, name);
        this.sections = sections;
    }

    @Override
    public void setChoices(List<ChoiceItem> choices) {
        super.setChoices(choices);
    }


    public ArrayList<ChoiceSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<ChoiceSection> sections) {
        this.sections = sections;
    }

    public int getSelectedSection() {
        return selectedSection;
    }

    public void addVisibleSections(FormItem selectedFormItem) {
        ArrayList<ChoiceItem> items = new ArrayList<>();

        for (int i = 0; i < getSections().size(); i++) {
            ChoiceSection section = getSections().get(i);
            // Only the entry keyed by the selected item's name can match, so each section's
            // choices are added at most once.
            for (Map.Entry<String, Object> item : ((LinkedTreeMap<String, Object>) section.visibility).entrySet()) {
                if (isChoiceVisible(item, selectedFormItem)) {
                    items.addAll(getSections().get(i).choices);
                }
            }
        }
        // With no match the current choices are kept.
        if (items.size() > 0) {
            setChoices(items);
        }
    }

    public boolean isChoiceVisible(Map.Entry<String, Object> visibilityItem, FormItem selectedItem) {
        if (visibilityItem != null && selectedItem != null && selectedItem.getValue() != null) {
            // Values compare as strings: an entry "kind"="A" matches an item named "kind" whose
            // value prints as "A".
            if (visibilityItem.getKey().equals(selectedItem.getName()))
                return visibilityItem.getValue().toString().equals(selectedItem.getValue().toString());
        }
        return false;
    }
}
